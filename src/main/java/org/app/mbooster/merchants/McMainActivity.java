/*
 * Adds all four merchant fragments to one container in a single transaction and shows one at a
 * time. The tab index and the fragments array index are the same, so showTab hides every fragment
 * except the one at the selected position. updateFromNotification picks a branch and passes it,
 * with the notification's parameter, to the overview fragment. onActivityResult turns a scanned
 * code into a verification screen.
 */
package org.app.mbooster.merchants;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.tlslaj.nativeweb.R;

import org.app.mbooster.data.ConstantData;
import org.app.mbooster.merchants.fragment.McOrderFragment;
import org.app.mbooster.merchants.fragment.McOverviewFragment;
import org.app.mbooster.merchants.fragment.McRateUpdateFragment;
import org.app.mbooster.merchants.fragment.McVerificationFragment;

/**
 * The merchant home: a bottom tab bar switches between the overview, orders, verification and
 * rates fragments. All four stay added, because the overview's branch spinner updates the order
 * fragment through its static instance.
 */
public class McMainActivity extends AppCompatActivity {

    /**
     * The order is overview, orders, verify, rates, matching the tabs added below.
     */
    private Fragment[] fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mc_main);

        // McOrderFragment first, so its instance exists when the overview's spinner selects.
        Fragment orders = McOrderFragment.newInstance();
        fragments = new Fragment[]{McOverviewFragment.newInstance(), orders,
                McVerificationFragment.newInstance(), McRateUpdateFragment.newInstance()};

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            transaction.add(R.id.mcma_content, fragment);
        }
        // Tab 0 is the overview, and only it is visible after this first commit.
        showTab(transaction, 0).commit();

        TabLayout tabLayout = (TabLayout) findViewById(R.id.mcma_tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Overview"));
        tabLayout.addTab(tabLayout.newTab().setText("Orders"));
        tabLayout.addTab(tabLayout.newTab().setText("Verify"));
        tabLayout.addTab(tabLayout.newTab().setText("Rates"));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each selection commits a fresh transaction; reselecting the current tab does
                // nothing.
                showTab(getSupportFragmentManager().beginTransaction(), tab.getPosition()).commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Fills the transaction but does not commit it; callers commit the returned transaction.
     */
    private FragmentTransaction showTab(FragmentTransaction transaction, int position) {
        for (int i = 0; i < fragments.length; i++) {
            if (i == position) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        return transaction;
    }

    /**
     * Selects the branch the tapped notification targets (else the current one) and opens the
     * order it names.
     */
    public void updateFromNotification() {
        // Starts from the current branch's index, which is -1 if that branch is not in the list.
        int position = ConstantData.UserBranchList.indexOf(ConstantData.CurrentBranch);
        for (int i = 0; i < ConstantData.UserBranchList.size(); i++) {
            // A branch whose id equals the notification target overrides that start, and the last
            // match wins. For example, with list A, B, C and B current, position starts at 1; a
            // target matching C's id makes it 2.
            if (ConstantData.NotificationTarget.equals(ConstantData.UserBranchList.get(i).id)) {
                position = i;
            }
        }
        // If neither the current branch nor the target is found, nothing is updated.
        if (position >= 0) {
            McOverviewFragment.mcOverviewFragmentInstance.updateBranchSpinner(position, ConstantData.NotificationParameter);
        }
    }

    /**
     * McVerificationFragment starts the scan from this activity; a scanned "orderId,refId" goes to
     * McOrderVerificationActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that do not come from the barcode scan;
        // those go to the default handling.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanningResult != null) {
            // Null contents mean the scan was cancelled.
            if (scanningResult.getContents() == null) {
                Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
            } else {
                Intent orderIntent = new Intent(this, McOrderVerificationActivity.class);
                orderIntent.putExtra("from_activity", 1);
                // The scanned text is passed as it is, without being split here.
                orderIntent.putExtra("values", scanningResult.getContents());
                startActivity(orderIntent);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
