/*
 * Shows the user's orders on two swipeable pages, Pending and Completed, or a reminder text when
 * no email is stored. updateUi fetches the first list and, only after that succeeds, the second.
 * showTransactionList then builds a fresh pager adapter with one TransactionListFragment per list.
 * onCreateView and pull-to-refresh both run this same chain. The MainApplication progress dialog
 * is shown before the requests and dismissed when the chain ends, whether it succeeds or fails.
 */
package org.app.mbooster.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tlslaj.nativeweb.R;

import java.util.ArrayList;
import java.util.Map;

import org.app.mbooster.MainApplication;
import org.app.mbooster.activities.OrderHistoryActivity;
import org.app.mbooster.activities.TranxDetailsActivity;
import org.app.mbooster.data.LocalData;
import org.app.mbooster.data.RequestData;
import org.app.mbooster.data.RequestDataCallback;
import org.app.mbooster.model.TransactionModel;
import org.app.mbooster.util.CustomViewPager;

public class TransactionFragment extends Fragment {

    /**
     * Assigned only by newInstance and cleared in that instance's onDestroy, so it is null when the
     * fragment is created any other way or after it is destroyed.
     */
    public static TransactionFragment transactionFragmentInstance = null;
    public View view = null;

    private SwipeRefreshLayout swipeRefreshLayout = null;

    private TabLayout tabLayout = null;
    private CustomViewPager viewPager = null;
    private MainPagerAdapter adapter = null;

    private TextView reminderText = null;
    private LinearLayout contentLL = null;

    /**
     * Both list fragments are rebuilt on every successful load, and the previous instances are
     * dropped.
     */
    private TransactionListFragment pendingFragment = null;
    private TransactionListFragment completedFragment = null;

    /**
     * Each list is replaced wholesale by its server response, not appended to.
     */
    ArrayList<TransactionModel> pendingList = new ArrayList<>();
    ArrayList<TransactionModel> completedList = new ArrayList<>();

    public static TransactionFragment newInstance() {
        transactionFragmentInstance = new TransactionFragment();
        return transactionFragmentInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_transaction, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.tf_swipe_refresh_layout);

        tabLayout = (TabLayout) view.findViewById(R.id.tf_tab_layout);
        viewPager = (CustomViewPager) view.findViewById(R.id.tf_main_pager);

        reminderText = (TextView)view.findViewById(R.id.tf_text_reminder);

        contentLL = (LinearLayout)view.findViewById(R.id.tf_layout_transaction_content);

        // Loads right away without opening a transaction details screen.
        updateUi(false);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull refresh also passes false, so it never opens the details screen.
                updateUi(false);
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


        // A newer instance may already have taken the field; only this one's own entry is cleared.
        if(transactionFragmentInstance == this)
            transactionFragmentInstance = null;
    }

    /**
     * An empty "key_email" disables refresh, shows the reminder and sends no request. Otherwise
     * the two requests are chained, so the pager is built only after both lists have arrived. A
     * showTransaction of true also opens the first pending order's details.
     */
    public void updateUi(final Boolean showTransaction) {
        String email = LocalData.getInstance().loadStringData("key_email");

        if (email.equals("")) {
            swipeRefreshLayout.setEnabled(false);

            reminderText.setVisibility(View.VISIBLE);
            contentLL.setVisibility(View.GONE);
        }
        else {
            swipeRefreshLayout.setEnabled(true);

            reminderText.setVisibility(View.GONE);
            contentLL.setVisibility(View.VISIBLE);

            // show progress dialog
            MainApplication.getInstance().showProgressDialog(getActivity());

            // load pending orders first, then completed orders
            RequestData.getInstance().getUserOrderHistory(LocalData.getInstance().loadStringData("key_id"), 1, 0, new RequestDataCallback() {
                @Override
                public void completedGetUserOrderHistorySuccess(ArrayList<TransactionModel> response) {

                    pendingList = response;

                    // The only difference from the first request is the third argument, 1 here
                    // instead of 0, and this response becomes completedList.
                    RequestData.getInstance().getUserOrderHistory(LocalData.getInstance().loadStringData("key_id"), 1, 1, new RequestDataCallback() {
                        @Override
                        public void completedGetUserOrderHistorySuccess(ArrayList<TransactionModel> response) {
                            // dismiss progress dialog
                            MainApplication.getInstance().dismissProgressDialog();

                            completedList = response;
                            // Stops the pull-to-refresh spinner. The failure callbacks stop it too
                            // and leave the existing pages as they were.
                            swipeRefreshLayout.setRefreshing(false);

                            // The current page index is read before the adapter is replaced, so
                            // the user stays on the same tab after a refresh.
                            showTransactionList(showTransaction, viewPager.getCurrentItem());
                        }

                        @Override
                        public void completedGetUserOrderHistoryFail(Map<String, String> responseData) {
                            MainApplication.getInstance().dismissProgressDialog();

                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }

                @Override
                public void completedGetUserOrderHistoryFail(Map<String, String> responseData) {
                    MainApplication.getInstance().dismissProgressDialog();

                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    private void showTransactionList(Boolean showTransaction, int position) {

        pendingFragment = TransactionListFragment.newInstance(0, pendingList);

        completedFragment = TransactionListFragment.newInstance(1, completedList);

        // The child fragment manager is used because these pages live inside this fragment.
        adapter = new MainPagerAdapter(getChildFragmentManager());
        adapter.addFragment(pendingFragment, "Pending");
        adapter.addFragment(completedFragment, "Completed");

        // A limit of 2 keeps both pages alive, since there are only two.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);

        viewPager.setCurrentItem(position);

        // Called after the adapter is set, so the tabs take their titles from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        // Sends the first pending order as JSON in the "details" extra. It finishes the activity
        // held by OrderHistoryActivity.mainActivityInstance before starting the details screen.
        if (showTransaction){

            Gson gson = new Gson();
            String json = gson.toJson(pendingList.get(0));

            Intent intent = new Intent(getActivity(), TranxDetailsActivity.class);
            intent.putExtra("details", json);
            OrderHistoryActivity.mainActivityInstance.finish();
            startActivity(intent);
        }
    }

    /**
     * Holds the page fragments in the order they are added, and getItem returns those same
     * instances rather than creating new ones.
     */
    static class MainPagerAdapter extends FragmentStatePagerAdapter {

        private final ArrayList<Fragment> mFragmentList = new ArrayList<>();
        private final ArrayList<String> mFragmentTitleList = new ArrayList<>();
        private FragmentManager mFragmentManager;

        MainPagerAdapter(FragmentManager manager) {
            super(manager);

            mFragmentManager = manager;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        /**
         * POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so it
         * recreates the pages instead of keeping stale ones.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }
    }
}
