package org.app.mbooster.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tlslaj.nativeweb.R;

import org.app.mbooster.data.ConstantData;
import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.model.UserModel;
import org.app.mbooster.util.ConstantFunction;

/**
 * Payment method list for a cash voucher booked in PremiumDeliveryActivityV2, which sets
 * UserModel.ReviewPayAmount/ReviewRecAmount and UserModel.bMmodel, then finishes before starting
 * this screen. Online banking through Billplz is the one method the payment screen takes.
 */
public class PaymentMethodListView extends Activity {

    private String[] methods = {"Online Banking (Billplz)"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_method_list);

        DeviceInfo.loadFont(this);
        DeviceInfo.setTypefaceTitleTxtView(findViewById(R.id.app_title));

        findViewById(R.id.arrow_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        try {
            ((TextView) findViewById(R.id.pml_text_pay)).setText("You pay: "
                    + ConstantFunction.formatTwoCurrency2(Double.parseDouble(UserModel.ReviewPayAmount)) + " " + ConstantData.Currency1.code);
            ((TextView) findViewById(R.id.pml_text_receive)).setText("You receive: "
                    + ConstantFunction.formatTwoCurrency2(Double.parseDouble(UserModel.ReviewRecAmount)) + " " + ConstantData.Currency2.code);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        ListView list = (ListView) findViewById(R.id.pml_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, methods));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The voucher is collected from the agent. Set before starting, as the other
                // booking screens do.
                OrderSummaryActivity.orderType = 1;
                OrderSummaryActivity.PaymentCarriourId = "1";
                Intent intent = new Intent(PaymentMethodListView.this, OrderSummaryActivity.class);
                // The amounts the payment screen reads; an agent voucher has no fee, so the total
                // is the amount to pay.
                intent.putExtra("pay_amount", UserModel.ReviewPayAmount);
                intent.putExtra("receive_amount", UserModel.ReviewRecAmount);
                intent.putExtra("total_pay_amount", UserModel.ReviewPayAmount);
                startActivity(intent);
                finish();
            }
        });
    }
}
