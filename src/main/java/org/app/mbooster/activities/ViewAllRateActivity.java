/*
 * Lists every exchange rate in ConstantData.ExchangeRateList, inflating one row per rate into a
 * scrolling layout. Each rate's currencyTo code is matched against the currency list from
 * ConstantFunction to get a display name and icon. When the rate list is empty, a reminder text is
 * shown instead of the list. The back button and the system back key both just finish the
 * activity.
 */
package org.app.mbooster.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tlslaj.nativeweb.R;

import java.util.ArrayList;

import org.app.mbooster.data.ConstantData;
import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.model.CurrencyModel;
import org.app.mbooster.model.ExchangeRatesModel;
import org.app.mbooster.util.ConstantFunction;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ViewAllRateActivity extends AppCompatActivityWithOnTouch implements View.OnClickListener {

    private LinearLayout backBtnLL;
    private ArrayList<CurrencyModel> currencyArray;
    private TextView reminderText;
    private ScrollView listScrollView;
    private LinearLayout listLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_all_rate);
        DeviceInfo.setTypefaceTitleTxtView(findViewById(R.id.app_title));
        // A failure here is swallowed and leaves currencyArray null. The inner loop in
        // initAllRateList then throws on its first row, before that row is added, so the list
        // shows no rows.
        try {
            currencyArray = ConstantFunction.getCurrencyList();
        } catch (Throwable e) {
        }
        DeviceInfo.loadFont(this);

        backBtnLL = (LinearLayout) findViewById(R.id.vara_layout_btn_back);
        reminderText = (TextView) findViewById(R.id.vara_text_reminder);
        listScrollView = (ScrollView) findViewById(R.id.vara_scroll_view_list);
        listLL = (LinearLayout) findViewById(R.id.vara_layout_list);

        backBtnLL.setOnClickListener(this);

        // An empty rate list shows the reminder and hides the scroll view. Rows are built only
        // when there is at least one rate.
        if (ConstantData.ExchangeRateList.size() == 0) {
            reminderText.setVisibility(View.VISIBLE);
            listScrollView.setVisibility(View.GONE);
        } else {
            reminderText.setVisibility(View.GONE);
            listScrollView.setVisibility(View.VISIBLE);
            initAllRateList();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its custom fonts to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vara_layout_btn_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Adds the rate rows to listLL in the order of ConstantData.ExchangeRateList.
     */
    private void initAllRateList() {
        LinearLayout itemLayout;
        TextView currencyUnitText, currencyText, buyText, sellText, lastUpdateText;
        ImageView currencyIcon;

        try {
            for (int i = 0; i < ConstantData.ExchangeRateList.size(); i++) {
                itemLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.item_view_all_rate, null);

                currencyUnitText = (TextView) itemLayout.findViewById(R.id.vari_text_currency_units);
                currencyIcon = (ImageView) itemLayout.findViewById(R.id.vari_img_icon);
                currencyText = (TextView) itemLayout.findViewById(R.id.vari_text_currency);
                buyText = (TextView) itemLayout.findViewById(R.id.vari_text_buy);
                sellText = (TextView) itemLayout.findViewById(R.id.vari_text_sell);
                lastUpdateText = (TextView) itemLayout.findViewById(R.id.vari_text_update_date);

                ExchangeRatesModel rateModel = ConstantData.ExchangeRateList.get(i);

                // If no currency code matches, this fresh model is used for the icon and
                // currencyText keeps its layout text.
                CurrencyModel cm = new CurrencyModel();
                for (int j = 0; j < currencyArray.size(); j++) {
                    DeviceInfo.prtlg("currency " + currencyArray.get(j).code + " [" + currencyArray.get(j).name + "]");
                    // Only the first currency whose code equals currencyTo is used, because the
                    // loop breaks on that match.
                    if (currencyArray.get(j).code.equals(rateModel.currencyTo)) {
                        cm = currencyArray.get(j);
                        currencyText.setText(currencyArray.get(j).name + " (" + currencyArray.get(j).code + ")");
                        break;
                    }
                }

                currencyUnitText.setText(Integer.toString(rateModel.currencyUnit));
                Picasso.with(this).load(cm.iconUrl).into(currencyIcon);
                // Rates are rounded to two decimals before formatting, for example 4.12567 * 100 =
                // 412.567, which rounds to 413 and gives 4.13.
                buyText.setText("We buy: " + ConstantFunction.formatCurrency2(Math.round(rateModel.buyRate * 100.0) / 100.0));
                sellText.setText("We sell: " + ConstantFunction.formatCurrency2(Math.round(rateModel.sellRate * 100.0) / 100.0));
                lastUpdateText.setText("Last update: " + ConstantFunction.formatToReadableDate2(rateModel.updateTime));

                listLL.addView(itemLayout);
            }
        } catch (Throwable e) {
        }
    }
}
