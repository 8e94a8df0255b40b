/*
 * Shows a rate and inventory list in a RecyclerView and a branch spinner. onCreateView loads
 * currencyArray from ConstantFunction.getCurrencyList() and fills mcRateInventoryList with 50
 * identical USD entries before attaching the list adapter. On each bind, the list adapter looks up
 * the CurrencyModel whose code matches the entry's currencyTo to get its icon and name. The
 * spinner is filled with fixed strings and has no selection listener, and onClick has no cases, so
 * no user action here changes the list.
 */
package org.app.mbooster.merchants.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tlslaj.nativeweb.R;

import java.util.ArrayList;

import org.app.mbooster.model.CurrencyModel;
import org.app.mbooster.model.McRateInventoryModel;
import org.app.mbooster.util.ConstantFunction;

public class McRateUpdateFragment extends Fragment implements View.OnClickListener
{
    public View view = null;

    private Spinner branchSelectionSpinner;
    private RecyclerView recyclerView;
    private McRateInventoryListAdapter mcRateInventoryListAdapter;

    private ArrayList<McRateInventoryModel> mcRateInventoryList;
    /**
     * Read by the list adapter on every bind, so it must be set before the RecyclerView binds
     * rows.
     */
    private ArrayList<CurrencyModel> currencyArray;

    public static McRateUpdateFragment newInstance(){
        return new McRateUpdateFragment();
    }

    public McRateUpdateFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_mc_rate_update, container, false);

        branchSelectionSpinner = (Spinner) view.findViewById(R.id.mcruf_spinner_branch_selection);
        recyclerView = (RecyclerView) view.findViewById(R.id.mcruf_recycler_view);

        mcRateInventoryList = new ArrayList<>();
        // Assigned before setAdapter because onBindViewHolder iterates this list.
        currencyArray = ConstantFunction.getCurrencyList();

        //test data
        for (int i = 0; i < 50; i++)
        {
            // Every entry gets the same values (USD, unit 10000, inventory 1000). The list adapter
            // displays only currencyTo, currencyUnit and inventory.
            McRateInventoryModel model = new McRateInventoryModel();
            model.currencyTo = "USD";
            model.currencyUnit = 10000;
            model.inventory = 1000;
            model.sellRate = 4.4;
            model.updateTime = "123456789";
            mcRateInventoryList.add(model);
        }

        // The adapter keeps a reference to this same list rather than a copy of its contents.
        mcRateInventoryListAdapter = new McRateInventoryListAdapter(mcRateInventoryList);
        // A LinearLayoutManager with default settings stacks the rows vertically.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mcRateInventoryListAdapter);

        initSpinner();

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    private void initSpinner(){
        // Double-brace initialization creates an anonymous ArrayList subclass. Position 0 holds
        // "Select branch", followed by eight more strings.
        final ArrayList<String> dataList = new ArrayList<String>(){{
            add("Select branch");
            add("Male");
            add("Female");
            add("Male");
            add("Female");
            add("Male");
            add("Female");
            add("Male");
            add("Female");
        }};

        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(getActivity(), dataList);
        branchSelectionSpinner.setAdapter(adapter);
    }

    /**
     * Unlike the overview adapter, this one reuses convertView and caches the TextView in a view
     * holder. The closed and drop-down rows share one layout.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter
    {
        private ArrayList<String> dataList;
        private final Context activity;

        CustomSpinnerAdapter(Context context,ArrayList<String> dataList) {
            this.dataList = dataList;
            activity = context;
        }
        //show the selected view in spinners
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            SpinnerViewHolder viewHolder;

            // Inflates only when there is no recycled view, so findViewById runs once per row view
            // and later calls read the holder from the tag.
            if ( convertView == null )
            {
                LayoutInflater inflater = McRateUpdateFragment.this.getActivity().getLayoutInflater();
                convertView = inflater.inflate(R.layout.item_spinner_branch_selection, parent, false);

                viewHolder = new SpinnerViewHolder();
                viewHolder.name = (TextView)convertView.findViewById(R.id.sbsi_text);

                convertView.setTag(viewHolder);
            }
            else
            {
                // A recycled view is assumed to carry the SpinnerViewHolder set by this adapter
                // when it was inflated.
                viewHolder = (SpinnerViewHolder) convertView.getTag();
            }

            viewHolder.name.setText(dataList.get(position));

            return convertView;
        }

        // Similar to getview but here you can provide with view which will be inflated
        // when spinner is clicked.
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            SpinnerViewHolder viewHolder;

            if ( convertView == null )
            {
                LayoutInflater inflater = McRateUpdateFragment.this.getActivity().getLayoutInflater();
                convertView = inflater.inflate(R.layout.item_spinner_branch_selection, parent, false);

                viewHolder = new SpinnerViewHolder();
                viewHolder.name = (TextView)convertView.findViewById(R.id.sbsi_text);

                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (SpinnerViewHolder) convertView.getTag();
            }

            viewHolder.name.setText(dataList.get(position));

            return convertView;

        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class SpinnerViewHolder
        {
            private TextView name;
        }
    }

    //Adapter of McRateInventoryList.
    public class McRateInventoryListAdapter extends RecyclerView.Adapter<McRateInventoryListAdapter.McRateInventoryViewHolder>
    {
        private ArrayList<McRateInventoryModel> mcRateInventoryList;

        /**
         * Caches the five row views so that binding doesn't repeat the lookups.
         */
        class McRateInventoryViewHolder extends RecyclerView.ViewHolder
        {
            ImageView iconImg;
            TextView currencyNameText;
            TextView currencyCodeText;
            TextView currencyUnitText;
            TextView currencyInventoryText;

            McRateInventoryViewHolder(View view)
            {
                super(view);

                iconImg = (ImageView) view.findViewById(R.id.mcrui_img_icon);
                currencyNameText = (TextView)view.findViewById(R.id.mcrui_text_currency_name);
                currencyCodeText = (TextView)view.findViewById(R.id.mcrui_text_currency_code);
                currencyUnitText = (TextView)view.findViewById(R.id.mcrui_text_currency_unit);
                currencyInventoryText = (TextView)view.findViewById(R.id.mcrui_text_inventory);
            }
        }

        McRateInventoryListAdapter(ArrayList<McRateInventoryModel> mcRateInventoryList)
        {
            this.mcRateInventoryList = mcRateInventoryList;
        }

        @Override
        public McRateInventoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mc_rate_update, parent, false);

            return new McRateInventoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(McRateInventoryViewHolder holder, int position)
        {
            // A fresh CurrencyModel is the fallback when no code matches; its name and iconUrl
            // then stay at whatever a new model holds.
            CurrencyModel currencyModel = new CurrencyModel();
            McRateInventoryModel model = mcRateInventoryList.get(position);

            // Linear scan where the first matching code wins, costing one pass over currencyArray
            // per bind. Every currency code must be non-null, because equals is called on it.
            for (int i = 0; i < currencyArray.size(); i++)
            {
                if (currencyArray.get(i).code.equals(model.currencyTo))
                {
                    currencyModel = currencyArray.get(i);
                    break;
                }
            }

            // Glide is tied to the fragment's context, so the image load follows the fragment.
            Glide.with(McRateUpdateFragment.this.getContext()).load(currencyModel.iconUrl).into(holder.iconImg);
            holder.currencyNameText.setText(currencyModel.name);
            holder.currencyCodeText.setText(model.currencyTo);
            // The ints are shown unformatted: 10000 displays as "10000".
            holder.currencyUnitText.setText(Integer.toString(model.currencyUnit));
            holder.currencyInventoryText.setText(Integer.toString(model.inventory));
        }

        @Override
        public int getItemCount()
        {
            return mcRateInventoryList.size();
        }
    }


}
