/*
 * Shows a pageable list of money-changer branches fetched one page per request from
 * RequestData.getAllBranch. For each fetched branch, the exchange rate whose target currency
 * matches ConstantData.Currency2 is found, and its fields are copied onto the branch before it is
 * appended to branchlist. After the first page arrives, loadAllBg fetches further pages in a chain
 * until countPage reaches preloadPageNum. From then on, scrolling down fetches one page at a time.
 * BranchAdapter keeps the full list and shows a filtered copy of it.
 */
package org.app.mbooster.tabs;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tlslaj.nativeweb.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.app.mbooster.MainApplication;
import org.app.mbooster.activities.ListViewActivity;
import org.app.mbooster.activities.MoneyChangerActivity;
import org.app.mbooster.dashboard.DashboardActivityV3;
import org.app.mbooster.data.ConstantData;
import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.data.RequestData;
import org.app.mbooster.data.RequestDataCallback;
import org.app.mbooster.model.BranchModel;
import org.app.mbooster.model.LocationModel;
import org.app.mbooster.model.UserModel;
import org.app.mbooster.util.ConstantFunction;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MoneyChangerFragment extends Fragment {

    /**
     * Every branch loaded so far, in page order. Each load path appends to it, and it is the
     * adapter's source list.
     */
    private ArrayList<BranchModel> branchlist;
    private RecyclerView recyclerView;
    public BranchAdapter mAdapter;
    int mNum;
    /**
     * The page number where the background chain stops and scroll paging begins. With 30, pages 1
     * through 29 load without scrolling, and page 30 is the first one fetched by a scroll.
     */
    public int preloadPageNum = 30;

    /**
     * True while the first-page request or a scroll request is pending. The scroll handler starts
     * no request while it is set.
     */
    public boolean appLoad = false;
    /**
     * The next page to request. It starts at 1 and is incremented only after a successful page, so
     * a failed page is asked for again.
     */
    public int countPage = 1;
    /**
     * The last page that loaded successfully.
     */
    public int currPage = 0;


    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 1 when the fragment was created without arguments.
        mNum = getArguments() != null ? getArguments().getInt("num") : 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.tab_moneychanger, container,
                false);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.list_view_all);
        branchlist = new ArrayList<BranchModel>();
        // The adapter copies branchlist when it is built, so it starts out empty. Later pages
        // reach it through updateList followed by filter.
        mAdapter = new BranchAdapter(branchlist);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // Each new view starts from page 1. appLoad is set so that scrolling cannot start a
        // request before the first page answers.
        countPage = 1;
        appLoad = true;
        // This dialog is dismissed on success or failure of the first page, and again by each
        // loadAllBg callback.
        MainApplication.getInstance().showProgressDialog(getActivity());
        RequestData.getInstance().getAllBranch(countPage, new RequestDataCallback() {
            @Override
            public void completedGetSearchResultSuccess(ArrayList<BranchModel> list) {
                MainApplication.getInstance().dismissProgressDialog();
                appLoad = false;
                // For each branch, the first rate whose currencyTo equals Currency2.code, ignoring
                // case, supplies the branch's display fields. A branch with no such rate keeps its
                // own values and is still added.
                for (int i = 0; i < list.size(); i++) {
                    curloop:
                    for (int zz = 0; zz < list.get(i).exchangeRates.size(); zz++) {
                        if (list.get(i).exchangeRates.get(zz).currencyTo.equalsIgnoreCase(ConstantData.Currency2.code)) {
                            list.get(i).exSellRate = list.get(i).exchangeRates.get(zz).sellRate;
                            list.get(i).exUpdateDate = list.get(i).exchangeRates.get(zz).updateTime;
                            list.get(i).exchangeRate = list.get(i).exchangeRates.get(zz).sellRate;
                            list.get(i).currencyTo = list.get(i).exchangeRates.get(zz).currencyTo;
                            list.get(i).unit = list.get(i).exchangeRates.get(zz).currencyUnit;
                            list.get(i).currencyFrom = list.get(i).exchangeRates.get(zz).currencyFrom;
                            list.get(i).unitQuantity = list.get(i).exchangeRates.get(zz).unitQuantity;
                            list.get(i).updatedAt = list.get(i).exchangeRates.get(zz).updateTime;
                            list.get(i).company.payment_status = list.get(i).company.payment_status;
                            break curloop;
                        }
                    }

                    branchlist.add(list.get(i));
                }

                // updateList passes the same list object to the adapter. filter("") then copies it
                // into the displayed list and refreshes the view.
                mAdapter.updateList(branchlist);
                mAdapter.filter("");

                // After page 1 succeeds, currPage is 1 and countPage is 2.
                currPage = countPage;
                countPage++;

                DeviceInfo.prtlg(preloadPageNum + " vs " + countPage);
                // Starts the background chain at countPage, which is 2 here. It runs until
                // countPage reaches preloadPageNum.
                loadAllBg(preloadPageNum);

            }

            @Override
            public void completedGetSearchResultFail(Map<String, String> errors) {
                // On failure countPage stays at 1 and no chain starts. Because 1 is below
                // preloadPageNum, the scroll handler will not load pages either.
                MainApplication.getInstance().dismissProgressDialog();
                appLoad = false;
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView v, int x, int dy) {
                // Only downward scrolls, where dy is positive, can trigger a page load.
                if (dy > 0) {
                    if (!appLoad) {
                        // Scroll paging stays off while countPage is below preloadPageNum, that
                        // is, until the background chain has fetched up to page 29.
                        if (countPage < preloadPageNum)
                            return;
                        // no paging while a search filter is active
                        try {
                            // If the search field cannot be read, the exception is ignored and
                            // paging goes ahead.
                            if (!("" + ListViewActivity.listViewSearch.getText()).equalsIgnoreCase(""))
                                return;
                        } catch (Throwable e) {

                        }
                        if (countPage == currPage)
                            return;
                        // Set before the request so that further scroll events are ignored until
                        // this page answers.
                        appLoad = true;
                        RequestData.getInstance().getAllBranch(countPage, new RequestDataCallback() {
                            @Override
                            public void completedGetSearchResultSuccess(ArrayList<BranchModel> list) {
                                appLoad = false;
                                for (int i = 0; i < list.size(); i++) {
                                    curloop:
                                    for (int zz = 0; zz < list.get(i).exchangeRates.size(); zz++) {
                                        if (list.get(i).exchangeRates.get(zz).currencyTo.equalsIgnoreCase(ConstantData.Currency2.code)) {
                                            list.get(i).exSellRate = list.get(i).exchangeRates.get(zz).sellRate;
                                            list.get(i).exUpdateDate = list.get(i).exchangeRates.get(zz).updateTime;
                                            list.get(i).exchangeRate = list.get(i).exchangeRates.get(zz).sellRate;
                                            list.get(i).currencyTo = list.get(i).exchangeRates.get(zz).currencyTo;
                                            list.get(i).unit = list.get(i).exchangeRates.get(zz).currencyUnit;
                                            list.get(i).currencyFrom = list.get(i).exchangeRates.get(zz).currencyFrom;
                                            list.get(i).updatedAt = list.get(i).exchangeRates.get(zz).updateTime;
                                            list.get(i).company.payment_status = list.get(i).company.payment_status;
                                            list.get(i).unitQuantity = list.get(i).exchangeRates.get(zz).unitQuantity;
                                            break curloop;
                                        }
                                    }

                                    branchlist.add(list.get(i));
                                }

                                mAdapter.updateList(branchlist);
                                mAdapter.filter("");

                                currPage = countPage;
                                countPage++;
                            }

                            @Override
                            public void completedGetSearchResultFail(Map<String, String> errors) {
                                // countPage is left unchanged, so the next downward scroll asks
                                // for the same page again.
                                appLoad = false;
                            }
                        });

                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Displays the branches filtered by name. oriBranchlist is the full source list, which is the
     * fragment's own list after updateList. branchlist here is the adapter's separate copy that is
     * shown, and it is rebuilt by predata and filter.
     */
    public class BranchAdapter extends RecyclerView.Adapter<BranchAdapter.MyViewHolder> {
        private ArrayList<BranchModel> oriBranchlist;
        private ArrayList<BranchModel> branchlist;


        /**
         * Copies the source list, then predata drops the branches without a target currency.
         */
        public BranchAdapter(ArrayList<BranchModel> oriBranchlist) {
            this.oriBranchlist = oriBranchlist;
            this.branchlist = new ArrayList<BranchModel>();
            branchlist.addAll(oriBranchlist);
            predata();
        }

        /**
         * Only swaps the source reference. The shown rows change once filter or predata runs, and
         * those two are what notify the view.
         */
        public void updateList(ArrayList<BranchModel> oriBranchlist) {
            this.oriBranchlist = oriBranchlist;
        }

        /**
         * Looks up a row's views once, so that binding a recycled row does not repeat
         * findViewById.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView toCurrencyText, fromCurrencyText, branchNameText, dateText, detailText;
            LinearLayout history_item, view_details;
            ImageView img_history_company;
            LinearLayout layout_date, layout_rate;

            public MyViewHolder(View view) {
                super(view);
                fromCurrencyText = (TextView) view.findViewById(R.id.tli_text_from_currency);
                branchNameText = (TextView) view.findViewById(R.id.tli_text_branch_name);
                dateText = (TextView) view.findViewById(R.id.tli_text_date);
                detailText = (TextView) view.findViewById(R.id.tli_text_details);
                history_item = (LinearLayout) view.findViewById(R.id.btn_history_item);
                view_details = (LinearLayout) view.findViewById(R.id.btn_history_details);
                img_history_company = (ImageView) view.findViewById(R.id.img_history_company);
                layout_date = (LinearLayout) view.findViewById(R.id.layout_date);
                layout_rate = (LinearLayout) view.findViewById(R.id.layout_rate);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_listview, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            final BranchModel branch = branchlist.get(position);
            try {
                holder.branchNameText.setText(branch.name);
                try {
                    // Only https thumbnail URLs are loaded. A null thumbUrl throws here and is
                    // caught, which leaves the image view unchanged.
                    if (branch.thumbUrl.startsWith("https")) {
                        Glide.with(MoneyChangerFragment.this.getContext())
                                .load(branch.thumbUrl).into(holder.img_history_company);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // The current time is formatted as yyyy-MM-dd HH:mm:ss so it can be compared with
                // branch.updatedAt.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String formattedDate = dateFormat.format(new Date());
                // rates older than 36 hours are treated as unavailable
                boolean isUpDateDataOk = false;
                // A null updatedAt, as when no matching rate was found, also counts as
                // unavailable. For example, a 35.5-hour difference passes, while 36.0 does not.
                if (branch.updatedAt != null) {
                    double time = ConstantFunction.calculateTimeDiffInHours(branch.updatedAt, formattedDate);
                    if (time < 36) {
                        isUpDateDataOk = true;
                    } else {
                        isUpDateDataOk = false;
                    }
                }
                holder.dateText.setText(isUpDateDataOk == true ? branch.updatedAt : "No update date available");
                // With unit 1, currencyTo X, exchangeRate 3.5 and currencyFrom Y, the text is "1 X
                // =  ", then formatCurrency2(3.5), then " Y".
                holder.fromCurrencyText.setText(isUpDateDataOk == true ? branch.unit + " " + branch.currencyTo + " =  "
                        + ConstantFunction.formatCurrency2(Double.parseDouble("" + branch.exchangeRate)) + " " + branch.currencyFrom : "No exchange rate available");

                holder.history_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When searchType is 1, a tap opens the branch details. Any other value
                        // makes the branch the selected location instead.
                        if (RequestData.searchType == 1) {
                            try {
                                // The branch reaches MoneyChangerActivity through the static
                                // UserModel.bMmodel. The screen opens only when the branch's
                                // exchangeRate is non-zero.
                                UserModel.bMmodel = branch;
                                if (UserModel.bMmodel.exchangeRate != 0) {
                                    Intent intent = new Intent(getActivity(), MoneyChangerActivity.class);
                                    startActivity(intent);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        } else {

                            // Reverse-geocodes the branch's coordinates, asking for at most one
                            // address. On IOException, addresses stays null.
                            Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
                            List<Address> addresses = null;
                            try {
                                addresses = geocoder.getFromLocation(branch.latitude, branch.longitude, 1);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            LocationModel locationModel = new LocationModel();
                            locationModel.placeName = branch.name;
                            // Without an address (no network, or none found) the branch's city
                            // is shown and the country is left empty.
                            boolean found = addresses != null && !addresses.isEmpty();
                            locationModel.cityName = found ? addresses.get(0).getCountryName() : branch.city;
                            locationModel.ccode = found ? addresses.get(0).getCountryCode() : "";
                            locationModel.latitude = branch.latitude;
                            locationModel.longitude = branch.longitude;

                            // The choice is passed back through static state. The dashboard then
                            // reruns its location search and the list screen closes.
                            ConstantData.SelectedLocationModel = locationModel;

                            DashboardActivityV3.instance.updateLocationSearch();
                            ListViewActivity.lisviewActivity.finish();
                        }
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return branchlist.size();
        }

        /**
         * Rebuilds the shown list from the source, dropping branches whose currencyTo is null or
         * the text "null" in any case. A null becomes "null" when concatenated with "", so both
         * cases are caught by one check.
         */
        public void predata() {
            branchlist.clear();
            for (BranchModel dp : oriBranchlist) {
                if (!(dp.currencyTo + "").toLowerCase(Locale.getDefault()).equalsIgnoreCase("null")) {
                    branchlist.add(dp);
                }
            }
            this.notifyDataSetChanged();
        }

        /**
         * Filters the source list by name, ignoring case. Empty text shows every source branch,
         * including any that predata would drop. For example, "cen" matches "Central Branch".
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            branchlist.clear();
            if (charText.length() == 0) {
                branchlist.addAll(oriBranchlist);
            } else {
                for (BranchModel dp : oriBranchlist) {
                    if (dp.name.toLowerCase(Locale.getDefault()).contains(charText)) {
                        branchlist.add(dp);
                    }
                }
            }
            this.notifyDataSetChanged();
        }
    }

    /**
     * Fetches page countPage and, on success, calls itself for the next page while countPage is
     * below maxPage. Pages in the chain therefore load one after another. Each success also
     * dismisses the progress dialog and clears appLoad. A failure ends the chain with countPage
     * unchanged, and since countPage then stays below preloadPageNum, scroll paging stays off too.
     */
    public void loadAllBg(final int maxPage) {
        RequestData.getInstance().getAllBranch(countPage, new RequestDataCallback() {
            @Override
            public void completedGetSearchResultSuccess(ArrayList<BranchModel> list) {
                MainApplication.getInstance().dismissProgressDialog();
                appLoad = false;
                for (int i = 0; i < list.size(); i++) {
                    curloop:
                    for (int zz = 0; zz < list.get(i).exchangeRates.size(); zz++) {
                        if (list.get(i).exchangeRates.get(zz).currencyTo.equalsIgnoreCase(ConstantData.Currency2.code)) {
                            list.get(i).exSellRate = list.get(i).exchangeRates.get(zz).sellRate;
                            list.get(i).exUpdateDate = list.get(i).exchangeRates.get(zz).updateTime;
                            list.get(i).exchangeRate = list.get(i).exchangeRates.get(zz).sellRate;
                            list.get(i).currencyTo = list.get(i).exchangeRates.get(zz).currencyTo;
                            list.get(i).unit = list.get(i).exchangeRates.get(zz).currencyUnit;
                            list.get(i).currencyFrom = list.get(i).exchangeRates.get(zz).currencyFrom;
                            list.get(i).unitQuantity = list.get(i).exchangeRates.get(zz).unitQuantity;
                            list.get(i).updatedAt = list.get(i).exchangeRates.get(zz).updateTime;
                            list.get(i).company.payment_status = list.get(i).company.payment_status;
                            break curloop;
                        }
                    }

                    branchlist.add(list.get(i));
                }

                mAdapter.updateList(branchlist);
                mAdapter.filter("");

                currPage = countPage;
                countPage++;

                // With maxPage 30, the last page fetched here is 29. After it, countPage becomes
                // 30 and the chain stops.
                if (countPage < maxPage) {
                    loadAllBg(maxPage);
                }
            }

            @Override
            public void completedGetSearchResultFail(Map<String, String> errors) {
                MainApplication.getInstance().dismissProgressDialog();
                appLoad = false;
            }
        });
    }
}
