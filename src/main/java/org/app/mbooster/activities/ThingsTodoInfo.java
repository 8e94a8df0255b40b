/*
 * Fills a detail screen from one of two static holders, chosen by fromActivity. It then sets the
 * texts, the rating bar and the photo, which is loaded with Glide.
 */
package org.app.mbooster.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tlslaj.nativeweb.R;

import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.model.AtmModel;
import org.app.mbooster.model.ThingsInfo;

/**
 * Details of one place: its photo, name, rating and address. fromActivity 1 means ATMActivity set
 * atmItem; 0 means ThingsTodofragment set info.
 */
public class ThingsTodoInfo extends Activity {

    /**
     * The caller sets these statics before starting the activity. fromActivity is never reset
     * here, so it keeps whatever value was last set and must be set on every start.
     */
    public static AtmModel atmItem;
    public static ThingsInfo info;
    public static int fromActivity = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_things_todo_info);

        DeviceInfo.loadFont(this);
        DeviceInfo.setTypefaceTitleTxtView(findViewById(R.id.app_title));

        findViewById(R.id.arrow_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String name, address, rating, image;
        if (fromActivity == 1) {
            name = atmItem.name;
            address = atmItem.address;
            rating = atmItem.rating;
            image = atmItem.image;
        } else {
            name = info.placeName;
            address = info.address;
            rating = info.rating;
            image = info.image;
        }

        ((TextView) findViewById(R.id.tti_text_name)).setText(name);
        ((TextView) findViewById(R.id.tti_text_address)).setText(address);
        ((TextView) findViewById(R.id.tti_text_rating)).setText(rating);
        // A rating that is not a number, or is null, throws here. The bar then keeps its default,
        // while the text view still shows the raw value.
        try {
            ((RatingBar) findViewById(R.id.tti_rating_bar)).setRating(Float.parseFloat(rating));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Glide.with(this).load(image).into((ImageView) findViewById(R.id.tti_img_place));
    }
}
