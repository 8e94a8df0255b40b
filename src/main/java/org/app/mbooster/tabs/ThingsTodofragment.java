/*
 * Shows a list of nearby places worth visiting. It reads the selected location's coordinates, asks
 * RequestData for nearby places, keeps those whose types match a fixed set and whose rating is at
 * least 3.5, and binds them to a RecyclerView through the inner ThingsAdapter. A progress dialog
 * is shown before the request and dismissed in both the success and the failure callback. Tapping
 * a row hands the chosen ThingsInfo to the ThingsTodoInfo activity through its static fields and
 * starts it.
 */
package org.app.mbooster.tabs;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tlslaj.nativeweb.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.app.mbooster.MainApplication;
import org.app.mbooster.activities.ThingsTodoInfo;
import org.app.mbooster.data.ConstantData;
import org.app.mbooster.data.RequestData;
import org.app.mbooster.data.RequestDataCallback;
import org.app.mbooster.model.ThingsInfo;
import org.json.JSONArray;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ThingsTodofragment extends Fragment {
    private RecyclerView recyclerView;
    public ThingsAdapter thingsAdapter;
    /**
     * Filtered places, built afresh on each successful response and passed to the adapter.
     */
    private ArrayList<ThingsInfo> thingsList;
    private View view;

    public ThingsTodofragment() {
    }

    @SuppressLint("NewApi")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.things_to_do_fragment, container, false);
        // Must run after inflation, since it looks up the RecyclerView inside view.
        setRecyclerView();

        return view;
    }

    private void setRecyclerView() {
        recyclerView = (RecyclerView) view.findViewById(R.id.things_recyclerView);
        // Coordinates come from the shared selected-location model and are turned into strings
        // with + "" for the request.
        double lat = ConstantData.SelectedLocationModel.latitude;
        double lng = ConstantData.SelectedLocationModel.longitude;

        MainApplication.getInstance().showProgressDialog(getActivity());
        // The list stays empty until a callback arrives; on failure only the dialog is dismissed
        // and nothing is bound.
        RequestData.getInstance().getGTrips(lat + "", lng + "", new RequestDataCallback() {
            @Override
            public void completedGetServerSuccess(JSONArray places) {
                MainApplication.getInstance().dismissProgressDialog();

                thingsList = new ArrayList<>();
                List<JSONArray> jsonArrayList = new ArrayList<>();
                try {
                    for (int i = 0; i < places.length(); i++) {
                        ThingsInfo thingsInfo = new ThingsInfo();
                        JSONArray mJsonArray = places.getJSONObject(i).getJSONArray("types");
                        // Arrays.asList wraps the whole types array as one element, so toString
                        // gives the array's JSON text in brackets, and the checks below are
                        // substring matches on that text; for example "park" also matches
                        // "amusement_park".
                        List<JSONArray> mList = Arrays.asList(mJsonArray);
                        //  keep only places of one of the listed types
                        if (mList.toString().contains("amusement_park") ||
                                mList.toString().contains("aquarium") ||
                                mList.toString().contains("art_gallery") ||
                                mList.toString().contains("bakery") ||
                                mList.toString().contains("beauty_salon") ||
                                mList.toString().contains("book_store") ||
                                mList.toString().contains("cafe") ||
                                mList.toString().contains("casino") ||
                                mList.toString().contains("church") ||
                                mList.toString().contains("laundry") ||
                                mList.toString().contains("mosque") ||
                                mList.toString().contains("museum") ||
                                mList.toString().contains("night_club") ||
                                mList.toString().contains("park") ||
                                mList.toString().contains("restaurant") ||
                                mList.toString().contains("shopping_mall") ||
                                mList.toString().contains("spa") ||
                                mList.toString().contains("subway_station") ||
                                mList.toString().contains("train_station") ||
                                mList.toString().contains("zoo")) {
                            //  filter JSON array to show data which contain rating >= value
                            if (!places.getJSONObject(i).optString("rating").equals("") &&
                                    Float.parseFloat(places.getJSONObject(i).optString("rating")) >= 3.5) {
                                // Latitude and longitude are kept as strings. A place missing
                                // geometry, name or vicinity makes these getters throw, which ends
                                // the loop in the outer catch, so no adapter is set.
                                JSONObject geoObj = places.getJSONObject(i).getJSONObject("geometry");
                                JSONObject locObj = geoObj.getJSONObject("location");
                                thingsInfo.latitude = locObj.getString("lat");
                                thingsInfo.longitude = locObj.getString("lng");
                                thingsInfo.placeName = places.getJSONObject(i).getString("name");
                                thingsInfo.address = places.getJSONObject(i).getString("vicinity");
                                try {
                                    // A photo is optional: a missing photos array leaves image
                                    // unset and skips only this step. The URL uses the first
                                    // photo's width as maxwidth.
                                    JSONArray photoArray = places.getJSONObject(i).getJSONArray("photos");
                                    JSONObject imgObj = photoArray.getJSONObject(0);
                                    thingsInfo.image = "https://maps.googleapis.com/maps/api/place/photo" +
                                            "?maxwidth=" + imgObj.getString("width") +
                                            "&photoreference=" + imgObj.getString("photo_reference") +
                                            "&key=YOUR_GOOGLE_MAPS_API_KEY";
                                } catch (Throwable err) {
                                    err.printStackTrace();
                                }
                                try {
                                    // The rating was already checked as non-empty and at least 3.5
                                    // above, so it is normally present here.
                                    thingsInfo.rating = places.getJSONObject(i).getString("rating");
                                } catch (Throwable err) {
                                    err.printStackTrace();
                                }

                                Log.d("List", String.valueOf(thingsInfo));
                                thingsList.add(thingsInfo);
                            }

                        }
                    }
                    // The adapter and layout manager are created only after the whole response is
                    // parsed, so each successful request replaces the previous adapter.
                    thingsAdapter = new ThingsAdapter(thingsList);
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(thingsAdapter);
                    // updateList only replaces the adapter's source list; the rows shown come from
                    // the copy the constructor built.
                    thingsAdapter.updateList(thingsList);
                    thingsAdapter.notifyDataSetChanged();
                } catch (Throwable t) {
                    t.printStackTrace();
                }

            }

            @Override
            public void completedGetBranchDetailsFail(Map<String, String> response) {
                MainApplication.getInstance().dismissProgressDialog();

            }


        });

    }


    /**
     * Holds two lists: updatedThingList is the source given by the fragment, and thingList is the
     * copy that rows are read from. predata rebuilds the copy from the source.
     */
    public class ThingsAdapter extends RecyclerView.Adapter<ThingsAdapter.MyViewHolder> {
        private ArrayList<ThingsInfo> updatedThingList;
        private ArrayList<ThingsInfo> thingList;

        public ThingsAdapter(ArrayList<ThingsInfo> list) {

            this.updatedThingList = list;
            thingList = new ArrayList<>();
            thingList.addAll(updatedThingList);
            // thingList already holds the items from addAll; predata clears it and refills it from
            // the same source, leaving one copy of each.
            predata();
        }
        public void updateList(ArrayList<ThingsInfo> thingList){
            this.updatedThingList=thingList;

        }
        public class MyViewHolder extends RecyclerView.ViewHolder {

            LinearLayout rowItem;
            ImageView imageView;
            TextView address, rating, desc;
            RatingBar ratingBar;

            public MyViewHolder(View view) {
                super(view);
                rowItem = (LinearLayout) view.findViewById(R.id.thing_row);
                imageView = (ImageView) view.findViewById(R.id.bg_img);
                rating = (TextView) view.findViewById(R.id.item_starcount);
                desc = (TextView) view.findViewById(R.id.item_title);
                ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
                address = (TextView) view.findViewById(R.id.item_content);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.things_to_do_item_row, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Rows are read from the copied list, not the source list.
            final ThingsInfo item = thingList.get(position);
            Glide.with(getActivity()).load(item.image)
                    .into(holder.imageView);
            holder.desc.setText(item.placeName);
            holder.rating.setText(item.rating);
            // Items reach here only after the numeric 3.5 check, so the rating text parses to a
            // float for the bar.
            holder.ratingBar.setRating(Float.parseFloat(item.rating));
            holder.address.setText(item.address);
            holder.rowItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen item and fromActivity are passed through static fields of
                    // ThingsTodoInfo. They are set before startActivity so they are in place when
                    // the activity reads them.
                    Intent intent = new Intent(getActivity(), ThingsTodoInfo.class);
                    ThingsTodoInfo.info = item;
                    ThingsTodoInfo.fromActivity = 0;
                    startActivity(intent);

                }
            });
        }

        @Override
        public int getItemCount() {
            return thingList.size();
        }
        public void predata(){
            // Clearing first keeps repeated calls from duplicating items.
            thingList.clear();
            for(ThingsInfo thingsinfo : updatedThingList){
                thingList.add(thingsinfo);
            }
            notifyDataSetChanged();

        }


    }
}
