/*
 * Shows one type of transaction as a scrolling list, starting from the list given to newInstance
 * and appending more pages from the server as the user scrolls to the bottom. The nested adapter
 * watches scrolls. When the last row is fully in view, it calls the fragment's load-more listener
 * and blocks further calls until setLoaded. That listener appends a null entry that the adapter
 * draws as a spinner and removes it five seconds later. It then requests page listPage of the
 * order history and appends only the returned entries whose status matches the type. The fragment
 * and the adapter share one list, so each change to it is followed by an adapter notify call.
 */
package org.app.mbooster.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.tlslaj.nativeweb.R;

import java.util.ArrayList;
import java.util.Map;

import org.app.mbooster.activities.OrderHistoryActivity;
import org.app.mbooster.activities.TranxDetailsActivity;
import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.data.LocalData;
import org.app.mbooster.data.RequestData;
import org.app.mbooster.data.RequestDataCallback;
import org.app.mbooster.model.TransactionModel;
import org.app.mbooster.util.ConstantFunction;
import org.app.mbooster.util.DividerItemDecoration;
import org.app.mbooster.util.OnLoadMoreListener;

public class TransactionListFragment extends Fragment {
    public static TransactionListFragment newInstance(int transactionType, ArrayList<TransactionModel> currentTransactionList) {
        TransactionListFragment transactionListFragment = new TransactionListFragment();
        Bundle args = new Bundle();
        args.putInt("transactionType", transactionType);
        // The list goes in the arguments, so a fragment the system recreates reads it back. The
        // adapter shares the list read there, so items added to it show up in it directly.
        args.putSerializable("currentTransactionList", currentTransactionList);
        transactionListFragment.setArguments(args);
        return transactionListFragment;
    }

    public View  view = null;

    private RecyclerView recyclerView;
    private TextView noTransactionText;
    private ArrayList<TransactionModel> currentTransactionList;
    private TransactionListAdapter transactionListAdapter;


    /**
     * Defaults to 1 but is overwritten from the arguments in onCreateView. The same number is also
     * turned into a string to filter fetched entries by status.
     */
    private int transactionType = 1;
    /**
     * Next server page to ask for. It starts at 2, so the first request skips page 1, and it only
     * advances when a request returns a non-empty page.
     */
    private int listPage = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_transaction_list, container, false);

        noTransactionText = (TextView) view.findViewById(R.id.tlf_text_reminder);
        recyclerView = (RecyclerView) view.findViewById(R.id.tlf_recycler_view);

        transactionType = getArguments().getInt("transactionType");
        currentTransactionList = (ArrayList<TransactionModel>) getArguments().getSerializable("currentTransactionList");
        // An empty starting list shows only the reminder text and sets up no adapter or scroll
        // listener, so such a fragment never loads more pages.
        if (currentTransactionList.size() > 0) {
            noTransactionText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            // The layout manager must be set before the adapter is built, because the adapter's
            // constructor reads it back from recyclerView for its scroll checks.
            recyclerView.setLayoutManager(linearLayoutManager);
            transactionListAdapter = new TransactionListAdapter(currentTransactionList);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
            recyclerView.setAdapter(transactionListAdapter);

            transactionListAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // The null entry is the loading placeholder: getItemViewType maps null to
                    // VIEW_TYPE_LOADING, so a spinner row appears at the bottom.
                    currentTransactionList.add(null);
                    transactionListAdapter.notifyItemInserted(currentTransactionList.size() - 1);

                    // The request only starts after a fixed 5000 ms delay, during which the
                    // spinner stays shown; the Handler posts to the looper of the thread that runs
                    // onLoadMore.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //remove progress item
                            currentTransactionList.remove(currentTransactionList.size() - 1);
                            // After the removal the size equals the placeholder's old index. For
                            // example, ten items plus the null give size 11 with the null at 10;
                            // removing it leaves size 10, which is the position reported as
                            // removed.
                            transactionListAdapter.notifyItemRemoved(currentTransactionList.size());

                            // Asks for page listPage for the id stored under key_id. Both
                            // callbacks below end with setLoaded, which re-enables the scroll
                            // trigger.
                            RequestData.getInstance().getUserOrderHistory(LocalData.getInstance().loadStringData("key_id"), listPage, transactionType, new RequestDataCallback() {
                                @Override
                                public void completedGetUserOrderHistorySuccess(ArrayList<TransactionModel> transactionModelArrayList) {
                                    // An empty page leaves listPage unchanged, so the next scroll
                                    // to the bottom asks for the same page again.
                                    if (transactionModelArrayList.size() > 0) {
                                        listPage++;
                                        String transactionTypeString = Integer.toString(transactionType);
                                        for (TransactionModel transactionModel : transactionModelArrayList) {

                                            // Status is compared as a string, so type 1 keeps only
                                            // entries whose status is "1". listPage has already
                                            // advanced even if every entry on the page is filtered
                                            // out.
                                            if (transactionModel.status.equals(transactionTypeString)) {
                                                currentTransactionList.add(transactionModel);
                                            }
                                        }
                                    }
                                    transactionListAdapter.notifyDataSetChanged();
                                    transactionListAdapter.setLoaded();
                                }

                                @Override
                                public void completedGetUserOrderHistoryFail(Map<String, String> headers) {
                                    // On failure nothing is added and listPage stays, so a later
                                    // scroll to the bottom retries the same page.
                                    transactionListAdapter.notifyDataSetChanged();
                                    transactionListAdapter.setLoaded();
                                }
                            });
                        }
                    }, 5000);
                }
            });
        } else {
            noTransactionText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Renders the shared list, drawing null entries as loading rows and all others as transaction
     * rows, and detects when the user has scrolled to the end.
     */
    class TransactionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_LOADING = 1;

        private OnLoadMoreListener mOnLoadMoreListener;

        /**
         * True from the moment a load is triggered until setLoaded is called, which keeps repeated
         * scroll events from firing onLoadMore again.
         */
        private boolean isLoading;
        private int visibleThreshold = 5;
        private int lastVisibleItem, totalItemCount;

        private ArrayList<TransactionModel> transactionList;

        TransactionListAdapter(ArrayList<TransactionModel> transactionList) {
            this.transactionList = transactionList;
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            //set load more listener for the RecyclerView adapter
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                int visibleItemCount, totalItemCount, pastVisibleItems, lastVisibleItemPosition;

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Only scrolls with a positive dy, meaning downward, can trigger a load;
                    // callbacks with dy of zero or less are ignored.
                    if (dy > 0) {
                        if (!isLoading) {
                            visibleItemCount = linearLayoutManager.getChildCount();
                            totalItemCount = linearLayoutManager.getItemCount();
                            pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();
                            lastVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();

                            // Fires only when the last item is completely visible; with 20 items,
                            // position 19 must be fully on screen. NO_POSITION, returned when no
                            // item is completely visible, is excluded.
                            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == totalItemCount-1) {
                                if (mOnLoadMoreListener != null) {
                                    mOnLoadMoreListener.onLoadMore();
                                }
                                // Set even when no listener is attached, so without one the
                                // trigger stays off until setLoaded.
                                isLoading = true;
                            }
                        }
                    }
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // Null entries are the placeholders added by the fragment's load-more listener.
            if ( transactionList.get(position) == null ) {
                return VIEW_TYPE_LOADING;
            }
            return VIEW_TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if ( viewType == VIEW_TYPE_ITEM ) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transaction_list, parent, false);
                return new TransactionViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_list, parent, false);
                return new LoadingViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if ( holder instanceof TransactionViewHolder ) {
                final TransactionModel transactionModel = transactionList.get(position);
                TransactionViewHolder transactionHolder = ((TransactionViewHolder)holder);
                transactionHolder.fromCurrencyText.setText(transactionModel.currFrom);
                transactionHolder.toCurrencyText.setText(transactionModel.currTo);
                transactionHolder.dateText.setText(ConstantFunction.formatToReadableDate2(transactionModel.createdAt));

                // The thumbnail is loaded only for a URL starting with "http". A null branch or
                // URL throws here, and the throwable is swallowed, so the image view is left as it
                // was.
                try {
                    if (transactionModel.branch.thumbUrl.startsWith("http")) {
                        Picasso.with(getActivity()).load(transactionModel.branch.thumbUrl).into(transactionHolder.img_history_company);
                    }
                } catch (Throwable t) {

                }

                if (transactionModel.branch != null) {
                    try {
                        // Courier id "2" replaces the branch name with a fixed label. If
                        // orderCourier or its id is null, the exception falls back to the branch
                        // name.
                        if (transactionModel.orderCourier.courierId.equalsIgnoreCase("2")) {
                            transactionHolder.branchNameText.setText("Premium Delivery");
                        } else {
                            transactionHolder.branchNameText.setText(transactionModel.branch.name);
                        }
                    } catch (Throwable t) {
                        transactionHolder.branchNameText.setText(transactionModel.branch.name);
                    }
                }
                else {
                    transactionHolder.branchNameText.setText("This branch is no longer exist.");
                }

                // Reads the static company_type on OrderHistoryActivity. Type 2 hides the branch
                // name and keeps the amount line; any other value hides the amount line.
                if (OrderHistoryActivity.company_type == 2) {
                    transactionHolder.branchNameText.setVisibility(View.GONE);
                } else {
                    transactionHolder.branchAmount.setVisibility(View.GONE);
                }


                // With payAmount 100, currFrom USD, receiveAmount 90 and currTo EUR, this gives
                // "100 USD > 90 EUR".
                transactionHolder.branchAmount.setText(transactionModel.payAmount + " " + transactionModel.currFrom + " > " + transactionModel.receiveAmount + " " + transactionModel.currTo);

                transactionHolder.history_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The model reaches the details screen two ways: as JSON in the "details"
                        // extra and through the static TranxDetailsActivity field. The order
                        // history activity is finished before the new activity starts.
                        Gson gson = new Gson();
                        String history_details = gson.toJson(transactionModel);
                        TranxDetailsActivity.transactionModel = transactionModel;
                        Intent intent = new Intent(getActivity(), TranxDetailsActivity.class);
                        intent.putExtra("details", history_details);
                        OrderHistoryActivity.mainActivityInstance.finish();
                        startActivity(intent);
                    }
                });
                transactionHolder.detailText.setVisibility(View.GONE);
                transactionHolder.view_details.setVisibility(View.GONE);

                DeviceInfo.setTypefaceTxtView(transactionHolder.dateText);
            } else if ( holder instanceof LoadingViewHolder ) {
                LoadingViewHolder loadingViewHolder = ((LoadingViewHolder)holder);
                loadingViewHolder.progressBar.setIndeterminate(true);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items.
            return transactionList == null ? 0 : transactionList.size();
        }

        void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
            this.mOnLoadMoreListener = mOnLoadMoreListener;
        }

        /**
         * Called after each load attempt ends, on success or failure, so the scroll listener can
         * fire onLoadMore again.
         */
        void setLoaded() {
            isLoading = false;
        }
    }

    class TransactionViewHolder extends RecyclerView.ViewHolder {
        TextView fromCurrencyText;
        TextView toCurrencyText;
        TextView branchNameText;
        TextView branchAmount;
        TextView dateText;
        TextView detailText;
        LinearLayout history_item;
        LinearLayout view_details;
        ImageView img_history_company;


        TransactionViewHolder(View v) {
            super(v);
            fromCurrencyText = (TextView) v.findViewById(R.id.tli_text_from_currency);
            toCurrencyText = (TextView)v.findViewById(R.id.tli_text_to_currency);
            branchNameText = (TextView) v.findViewById(R.id.tli_text_branch_name);
            branchAmount = (TextView)v.findViewById(R.id.tli_text_amount);
            dateText = (TextView)v.findViewById(R.id.tli_text_date);
            detailText = (TextView)v.findViewById(R.id.tli_text_details);
            history_item = (LinearLayout)v.findViewById(R.id.btn_history_item);
            view_details = (LinearLayout) v.findViewById(R.id.btn_history_details);
            img_history_company = (ImageView)v.findViewById(R.id.img_history_company);
        }
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar)v.findViewById(R.id.lli_progress_bar);
        }
    }
}
