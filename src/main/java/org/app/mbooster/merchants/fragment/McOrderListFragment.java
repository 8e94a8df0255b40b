/*
 * Shows one tab's orders, pending or completed as chosen by orderType, in a RecyclerView, or a
 * no-transactions message when the list it is given is empty. Tapping a row opens the details
 * screen with the order as JSON. Scrolling down until the last row is fully visible starts paging:
 * the adapter's scroll listener calls onLoadMore and marks itself loading, then the fragment
 * appends a null placeholder that the adapter draws as a spinner. After 5 seconds the placeholder
 * is removed, the next page is requested, and setLoaded re-enables loading. The fragment and its
 * adapter share one list object, so changes made through either are what the view shows.
 */
package org.app.mbooster.merchants.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tlslaj.nativeweb.R;

import java.util.ArrayList;
import java.util.Map;

import org.app.mbooster.data.ConstantData;
import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.data.RequestData;
import org.app.mbooster.data.RequestDataCallback;
import org.app.mbooster.merchants.McOrderDetailsActivity;
import org.app.mbooster.merchants.utils.DividerItemDecoration;
import org.app.mbooster.merchants.utils.OnLoadMoreListener;
import org.app.mbooster.merchants.utils.RecyclerTouchListener;
import org.app.mbooster.model.McOrderModel;

public class McOrderListFragment extends Fragment {
    public View view = null;

    /**
     * Read in onCreateView from the "currentMcOrderList" argument, so a fragment the system
     * recreates gets it back; otherwise it is the same list object the parent fragment holds.
     */
    private ArrayList<McOrderModel> currentMcOrderList;

    private RecyclerView recyclerView;
    private McOrderListAdapter mcOrderListAdapter;
    private TextView noTransactionText;

    /**
     * Both are replaced or advanced later: orderType is read from the arguments in onCreateView,
     * and listPage starts at 2 because page 1 comes from the parent fragment's first request.
     */
    private int orderType = 1;
    private int listPage = 2;


    /**
     * orderType 0 or 1 selects pending or completed, matching the parent's requests; the list must
     * be non-null, since onCreateView calls size on it.
     */
    public static McOrderListFragment newInstance(final int orderType, final ArrayList<McOrderModel> currentMcOrderList) {
        final McOrderListFragment fragment = new McOrderListFragment();

        final Bundle args = new Bundle();
        args.putInt("orderType", orderType);
        args.putSerializable("currentMcOrderList", currentMcOrderList);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mc_order_list, container, false);
        noTransactionText = (TextView) view.findViewById(R.id.mcorf_text_reminder);
        recyclerView = (RecyclerView) view.findViewById(R.id.mcorlf_recycler_view);
        DeviceInfo.loadFont(getActivity());
        DeviceInfo.setTypefaceTxtView(noTransactionText);
        orderType = getArguments().getInt("orderType");
        currentMcOrderList = (ArrayList<McOrderModel>) getArguments().getSerializable("currentMcOrderList");



        // An empty first page sets up no adapter and no scroll listener, so this tab never
        // requests further pages.
        if (currentMcOrderList.size() > 0) {
            noTransactionText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            // The adapter's constructor reads recyclerView's layout manager, so the manager must
            // be set first, as done two lines above.
            mcOrderListAdapter = new McOrderListAdapter(currentMcOrderList);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.addItemDecoration(
                    new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
            recyclerView.setAdapter(mcOrderListAdapter);

            recyclerView.addOnItemTouchListener(
                    new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {

                        @Override
                        public void onClick(final View view, final int position) {
                            // position comes from the touch listener and indexes the shared list,
                            // which may end in the null placeholder while a load is pending.
                            final McOrderModel mcOrderModel = currentMcOrderList.get(position);

                            final String json = new Gson().toJson(mcOrderModel);
                            // The loading placeholder row is a null entry
                            if (mcOrderModel != null && mcOrderModel.userProfile != null) {
                                final Intent intent = new Intent(getActivity(), McOrderDetailsActivity.class);
                                intent.putExtra("details", json);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onLongClick(final View view, final int position) {

                        }
                    })
            );

            mcOrderListAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // getItemViewType reports a null entry as the loading type, so this appends a
                    // spinner row at the end of the list.
                    currentMcOrderList.add(null);
                    mcOrderListAdapter.notifyItemInserted(currentMcOrderList.size() - 1);

                    //Load more data for reyclerview
                    new Handler().postDelayed(new Runnable() {
                        // Runs 5000 ms later on the thread whose looper the Handler was created
                        // on; onLoadMore is called from a scroll callback, so that is the main
                        // thread.
                        @Override
                        public void run() {

                            //Remove loading item
                            currentMcOrderList.remove(currentMcOrderList.size() - 1);
                            // After removal, size() equals the index the placeholder had: with 20
                            // orders the placeholder sat at index 20, and removing it leaves size
                            // 20.
                            mcOrderListAdapter.notifyItemRemoved(currentMcOrderList.size());

                            // Requests page listPage for this tab's type; results arrive through
                            // exactly one of the two callbacks below.
                            RequestData.getInstance().
                                    getMcOrderHistory(
                                            ConstantData.CurrentBranch.id,
                                            listPage,
                                            orderType,
                                            new RequestDataCallback() {
                                                @Override
                                                public void completedGetMcOrderHistorySuccess(ArrayList<McOrderModel> receivedList) {
                                                    // An empty page leaves listPage unchanged, so the
                                                    // next scroll asks for the same page again. Only
                                                    // orders whose status string equals the tab type are
                                                    // kept, e.g. for type 1 only status "1" is appended.
                                                    if (receivedList.size() > 0) {
                                                        listPage++;
                                                        final String sOrderType = Integer.toString(orderType);
                                                        for (McOrderModel mcOrderModel : receivedList) {
                                                            if (mcOrderModel.status.equals(sOrderType)) {
                                                                currentMcOrderList.add(mcOrderModel);
                                                            }
                                                        }
                                                    }
                                                    // Both callbacks end by clearing the loading flag;
                                                    // without setLoaded the scroll listener would never
                                                    // call onLoadMore again.
                                                    mcOrderListAdapter.notifyDataSetChanged();
                                                    mcOrderListAdapter.setLoaded();
                                                }

                                                @Override
                                                public void completedGetMcOrderHistoryFail(Map<String, String> errMap) {
                                                    mcOrderListAdapter.notifyDataSetChanged();
                                                    mcOrderListAdapter.setLoaded();
                                                }
                                            }
                                    );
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

    class McOrderViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView amountText;

        McOrderViewHolder(final View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.mcoli_text_name);
            amountText = (TextView) view.findViewById(R.id.mcoli_text_amount);
        }
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(final View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.lli_progress_bar);
        }
    }

    /**
     * Draws orders from the shared list as name-and-amount rows and null entries as spinner rows;
     * isLoading stops a second load from starting while one is still in progress.
     */
    class McOrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_LOADING = 1;

        private ArrayList<McOrderModel> mcOrderList;

        private boolean isLoading;
        private OnLoadMoreListener mOnLoadMoreListener;

        McOrderListAdapter(ArrayList<McOrderModel> mcOrderList) {
            this.mcOrderList = mcOrderList;
            // Assumes the layout manager is already set and is a LinearLayoutManager; it is
            // captured once here for use by the scroll listener.
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                int visibleItemCount;
                int totalItemCount;
                int pastVisibleItems;
                int lastVisibleItemPosition;

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView,
                                       int dx,
                                       int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Only downward scrolls (positive dy) can start a load, and not while
                    // isLoading is set.
                    if (dy > 0) {
                        if (!isLoading) {
                            visibleItemCount = linearLayoutManager.getChildCount();
                            totalItemCount = linearLayoutManager.getItemCount();
                            pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();
                            lastVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                            // NO_POSITION means no item is completely visible yet.
                            if (lastVisibleItemPosition != RecyclerView.NO_POSITION) {
                                // Fires when the last item is completely visible: with 20 items,
                                // findLastCompletelyVisibleItemPosition must return 19.
                                if (lastVisibleItemPosition == totalItemCount - 1) {
                                    if (mOnLoadMoreListener != null) {
                                        mOnLoadMoreListener.onLoadMore();
                                    }
                                    // Set even if no listener is attached; only setLoaded clears
                                    // it again.
                                    isLoading = true;
                                }
                            }
                        }
                    }
                }
            });
        }

        /**
         * Method to decide which view type it will be load,according to list item.
         */
        @Override
        public int getItemViewType(int position) {
            // A null entry, the placeholder added by onLoadMore, maps to the spinner layout; any
            // real order maps to the order row.
            return mcOrderList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                          int viewType) {
            if (viewType == VIEW_TYPE_ITEM) {
                final View mcOrderView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_mc_order_list, parent, false);
                return new McOrderViewHolder(mcOrderView);
            } else {
                final View loadingView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_loading_list, parent, false);
                return new LoadingViewHolder(loadingView);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder,
                                     int position) {
            // Dispatches on holder class; order holders are never bound to null entries, because
            // getItemViewType routes those to the loading holder.
            if (viewHolder instanceof McOrderViewHolder) {
                final McOrderModel mcOrderModel = mcOrderList.get(position);
                final McOrderViewHolder holder = (McOrderViewHolder) viewHolder;

                // An order without a user profile shows fixed text instead of a first name; taps
                // on such rows are also ignored by the click handler.
                if (mcOrderModel.userProfile != null) {
                    holder.nameText.setText(mcOrderModel.userProfile.firstName);
                } else {
                    holder.nameText.setText("Unknown User");
                }

                DeviceInfo.setTypefaceTxtView(holder.nameText);
                DeviceInfo.setTypefaceTxtView(holder.amountText);

                // Shows currency and amount joined by a space, e.g. currTo "USD" with
                // receiveAmount 10 gives "USD 10".
                holder.amountText.setText(mcOrderModel.currTo + " " + mcOrderModel.receiveAmount);

            } else if (viewHolder instanceof LoadingViewHolder) {
                final LoadingViewHolder loadingViewHolder = (LoadingViewHolder) viewHolder;
                loadingViewHolder.progressBar.setIndeterminate(true);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so no rows are drawn.
            return mcOrderList == null ? 0 : mcOrderList.size();
        }

        void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
            this.mOnLoadMoreListener = onLoadMoreListener;
        }

        void setLoaded() {
            isLoading = false;
        }
    }

}
