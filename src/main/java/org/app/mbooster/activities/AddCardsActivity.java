/*
 * Lists the saved cards from the local database and lets the user delete them or open
 * AddCardDialogActivity to add one. The list is rebuilt in onResume, so a card saved in the dialog
 * shows up when this screen returns to the front, and each delete redraws it the same way.
 */
package org.app.mbooster.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tlslaj.nativeweb.R;

import java.util.List;

import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.util.DefaultExceptionHandler;
import org.app.mbooster.util.dbase.CDCards;
import org.app.mbooster.util.dbase.DatabaseHandler;

public class AddCardsActivity extends Activity implements View.OnClickListener {

    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_addccard);

        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this));

        findViewById(R.id.arrow_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_addcard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddCardsActivity.this, AddCardDialogActivity.class);
                startActivity(intent);
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilding here rather than in onCreate picks up cards added while the dialog was on
        // top.
        displayList();

    }

    public void displayList(){
        try {
            final DatabaseHandler db = new DatabaseHandler(this);
            ((LinearLayout) findViewById(R.id.cards_list)).removeAllViews();

            // Each stored card becomes one inflated item_cdcard row, in the order the database
            // returns them.
            List<CDCards> contacts = db.getAllCards();

            for (int i = 0; i < contacts.size(); i++) {
                final CDCards card = contacts.get(i);

                View v = LayoutInflater.from(AddCardsActivity.this).inflate(R.layout.item_cdcard, null);
                // Show only the last four digits of the card number
                if (card.KEY_CARDNO.length() > 4) {
                    // Numbers of four characters or fewer skip this block and keep the layout's
                    // default text; for a stored ************1111 the row shows 1111.
                    try {
                        ((TextView) v.findViewById(R.id.txt_add_cardbackno)).setText("" + card.KEY_CARDNO.substring(card.KEY_CARDNO.length() - 4));
                    }catch (Throwable t){
                        ((TextView) v.findViewById(R.id.txt_add_cardbackno)).setText(""+card.KEY_CARDNO);
                    }
                }

                // The stored type is the card.io enum name, so VISA matches here regardless of
                // case; every other type gets the Mastercard icon.
                if (card.KEY_TYPE.equalsIgnoreCase("visa")) {
                    ((ImageView) v.findViewById(R.id.card_type)).setImageResource(R.drawable.visa);
                } else {
                    ((ImageView) v.findViewById(R.id.card_type)).setImageResource(R.drawable.mastercard);
                }

                v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes this row's card, then redraws the whole list from the database.
                        db.deleteCard(card);
                        displayList();
                    }
                });

                ((LinearLayout) findViewById(R.id.cards_list)).addView(v);

            }

        }catch(Throwable t){
            // Any failure ends the loop, leaving the rows added so far on screen.
            t.printStackTrace();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        DeviceInfo.exitSoftKeyboard(this, view);
    }
}
