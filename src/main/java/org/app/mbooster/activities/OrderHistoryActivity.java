package org.app.mbooster.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.tlslaj.nativeweb.R;

import org.app.mbooster.fragment.TransactionFragment;

/**
 * My orders: hosts TransactionFragment, whose pending and completed lists are requested for
 * company_type.
 */
public class OrderHistoryActivity extends AppCompatActivity {

    /**
     * 1 = money changer, 2 = p2p (agent), the app's default search type. Callers set it before the
     * start; RequestData.getUserOrderHistory sends it as branchType.
     */
    public static int company_type = 2;
    /**
     * The running instance; the order lists finish it before opening an order's details.
     */
    public static Activity mainActivityInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);
        mainActivityInstance = this;

        findViewById(R.id.arrow_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.oha_content, TransactionFragment.newInstance()).commit();
        }
    }
}
