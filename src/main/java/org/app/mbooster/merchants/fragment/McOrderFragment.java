/*
 * Shows a branch's merchant orders in two swipeable tabs, pending and completed. updateUi fetches
 * page 1 of pending orders (type 0). Inside that callback it fetches page 1 of completed orders
 * (type 1) and stores each result in the matching list field. Only after both succeed does it call
 * showMcOrderList, which builds a fresh pair of list fragments and a new pager adapter while
 * keeping the tab the pager was on. When an order id is passed, a matching order in either result
 * opens the details screen with that order serialized as JSON.
 */
package org.app.mbooster.merchants.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.tlslaj.nativeweb.R;

import java.util.ArrayList;
import java.util.Map;

import org.app.mbooster.data.ConstantData;
import org.app.mbooster.data.RequestData;
import org.app.mbooster.data.RequestDataCallback;
import org.app.mbooster.merchants.McOrderDetailsActivity;
import org.app.mbooster.model.McOrderModel;
import org.app.mbooster.util.CustomViewPager;

public class McOrderFragment extends Fragment {

    /**
     * Set by newInstance and cleared in that instance's onDestroy. It holds only instances created
     * through newInstance.
     */
    public static McOrderFragment mcOrderFragmentInstance;

    public View view = null;

    private TabLayout tabLayout;
    private CustomViewPager viewPager;

    private MainPagerAdapter adapter;

    private McOrderListFragment pendingFragment;
    private McOrderListFragment completedFragment;

    /**
     * Filled by updateUi's two requests; each success replaces the list object rather than adding
     * to it, and showMcOrderList hands these exact lists to the child fragments.
     */
    ArrayList<McOrderModel> pendingList = new ArrayList<McOrderModel>();
    ArrayList<McOrderModel> completedList = new ArrayList<McOrderModel>();


    public static McOrderFragment newInstance() {
        mcOrderFragmentInstance = new McOrderFragment();
        return mcOrderFragmentInstance;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mc_order, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.mcorf_tab_layout);
        viewPager = (CustomViewPager) view.findViewById(R.id.mcorf_main_pager);
        // An empty id loads both lists without opening any details screen; the pager has no
        // adapter until both requests have returned.
        updateUi("");
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A newer instance may already have taken the field; only this one's own entry is cleared.
        if (mcOrderFragmentInstance == this) {
            mcOrderFragmentInstance = null;
        }
    }

    /**
     * orderId must not be null, since it is compared with equals; an empty string means no order
     * is opened. Example: updateUi("42") starts the details screen for the order whose id is "42"
     * if it is in page 1 of the pending or completed result.
     */
    public void updateUi(final String orderId) {
        // Arguments are the current branch id, page 1 and order type 0; the completed request is
        // started only from this success callback, so the two calls run one after the other.
        RequestData.getInstance().getMcOrderHistory(ConstantData.CurrentBranch.id, 1, 0, new RequestDataCallback() {

            @Override
            public void completedGetMcOrderHistorySuccess(final ArrayList<McOrderModel> pendingList) {
                McOrderFragment.this.pendingList = pendingList;
                if (!orderId.equals("")) {
                    for (McOrderModel mcOrderModel : McOrderFragment.this.pendingList) {
                        if (mcOrderModel.id.equals(orderId)) {
                            final String json = new Gson().toJson(mcOrderModel);
                            Intent intent = new Intent(getActivity(), McOrderDetailsActivity.class);
                            intent.putExtra("details", json);
                            startActivity(intent);
                            break;
                        }
                    }
                }
                // Same request with type 1, nested here so the pager is rebuilt only once both
                // lists are in hand.
                RequestData.getInstance().getMcOrderHistory(ConstantData.CurrentBranch.id, 1, 1, new RequestDataCallback() {

                    @Override
                    public void completedGetMcOrderHistorySuccess(final ArrayList<McOrderModel> completedList) {
                        McOrderFragment.this.completedList = completedList;
                        if (!orderId.equals("")) {
                            for (McOrderModel mcOrderModel : McOrderFragment.this.completedList) {
                                if (mcOrderModel.id.equals(orderId)) {
                                    final String json = new Gson().toJson(mcOrderModel);
                                    Intent intent = new Intent(getActivity(), McOrderDetailsActivity.class);
                                    intent.putExtra("details", json);
                                    startActivity(intent);
                                    break;
                                }
                            }
                        }
                        // Passing the pager's current index keeps the user on the tab they were
                        // viewing across a refresh; on the first load it is 0, the pending tab.
                        showMcOrderList(viewPager.getCurrentItem());
                    }

                    @Override
                    public void completedGetMcOrderHistoryFail(Map<String, String> errMap) {

                    }
                });
            }

            // A failed first request leaves the lists and the pager as they were, and the
            // completed request is never made.
            @Override
            public void completedGetMcOrderHistoryFail(Map<String, String> errMap) {

            }
        });
    }

    /**
     * Rebuilds from scratch: new child fragments carrying the current lists and a new adapter on
     * the child fragment manager, so refreshed data reaches the pager.
     */
    private void showMcOrderList(int pageToShow) {
        pendingFragment = McOrderListFragment.newInstance(0, pendingList);
        completedFragment = McOrderListFragment.newInstance(1, completedList);

        adapter = new MainPagerAdapter(getChildFragmentManager());
        adapter.addFragment(pendingFragment, "Pending");
        adapter.addFragment(completedFragment, "Completed");

        // With two pages and a limit of 1, the page beside the visible one is kept alive, so both
        // tabs stay created while switching.
        viewPager.setOffscreenPageLimit(1);

        viewPager.setAdapter(adapter);

        viewPager.setCurrentItem(pageToShow);
        // setupWithViewPager creates one tab per adapter page title and selects the pager's
        // current item set just above.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Serves a fixed list of fragments with a parallel list of titles; both lists must grow
     * together, which addFragment keeps by adding to each in one call.
     */
    static class MainPagerAdapter extends FragmentStatePagerAdapter {
        private final ArrayList<Fragment> mFragmentList = new ArrayList<>();
        private final ArrayList<String> mFragmentTitleList = new ArrayList<>();

        private FragmentManager mFragmentManager;

        MainPagerAdapter(FragmentManager fm) {
            super(fm);
            mFragmentManager = fm;
        }

        /**
         * Return fragment with respect to Position .
         */

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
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

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes it possible to reload the PagerAdapter
            return POSITION_NONE;
        }
    }

}
