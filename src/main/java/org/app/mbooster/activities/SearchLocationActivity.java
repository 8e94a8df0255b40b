/*
 * Turns a typed place name into up to five Geocoder matches and stores the one the user taps as
 * the selected location. The search button runs searchPlace, which refills addressList and
 * addressNames side by side. A row tap passes addressList at the same position to pickPlace.
 * pickPlace writes the shared ConstantData.SelectedLocationModel, tells the dashboard when there
 * is no calling activity, and closes the screen.
 */
package org.app.mbooster.activities;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.tlslaj.nativeweb.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.app.mbooster.dashboard.DashboardActivityV3;
import org.app.mbooster.data.ConstantData;
import org.app.mbooster.data.DeviceInfo;

/**
 * Location picker: the typed place name is looked up with the Geocoder and the picked place is
 * written to ConstantData.SelectedLocationModel. MoneyChangerMainActivity starts it for a result
 * and searches again on return; DashboardActivityV3 starts it plainly, so then its
 * updateLocationSearch is called here.
 */
public class SearchLocationActivity extends Activity {

    private EditText searchET;
    /**
     * Parallel to addressNames: row i of the list shows addressNames i and picks addressList i.
     * Both are cleared and refilled in place because the adapter holds addressNames.
     */
    private ArrayList<Address> addressList = new ArrayList<>();
    private ArrayList<String> addressNames = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location);

        DeviceInfo.loadFont(this);
        DeviceInfo.setTypefaceTitleTxtView(findViewById(R.id.app_title));

        findViewById(R.id.arrow_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchET = (EditText) findViewById(R.id.sla_edit_search);

        findViewById(R.id.sla_btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchPlace();
            }
        });

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, addressNames);
        ListView list = (ListView) findViewById(R.id.sla_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pickPlace(addressList.get(position));
            }
        });
    }

    private void searchPlace() {
        // The keyboard is hidden and the old results cleared first, so a blank or failed search
        // leaves an empty list, not the previous results.
        DeviceInfo.exitSoftKeyboard(this, searchET);
        addressList.clear();
        addressNames.clear();

        String name = searchET.getText().toString().trim();
        if (!name.equals("")) {
            try {
                // Asks for at most five matches in the device's default locale.
                List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocationName(name, 5);
                if (addresses != null) {
                    for (Address address : addresses) {
                        addressList.add(address);
                        // getMaxAddressLineIndex is -1 when the address has no lines, so such a
                        // match is labelled by its feature name instead.
                        addressNames.add(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getFeatureName());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached alike for blank input, a null or empty Geocoder answer, and a thrown exception.
        if (addressList.isEmpty()) {
            Toast.makeText(this, "No place found.", Toast.LENGTH_SHORT).show();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Updated in place, so the current-location fields the dashboard keeps stay as they are.
     */
    private void pickPlace(Address address) {
        // Falls back to the typed text when the match has no feature name. The next line likewise
        // falls back to the country name when there is no locality.
        ConstantData.SelectedLocationModel.placeName = address.getFeatureName() != null ? address.getFeatureName() : searchET.getText().toString().trim();
        ConstantData.SelectedLocationModel.cityName = address.getLocality() != null ? address.getLocality() : address.getCountryName();
        ConstantData.SelectedLocationModel.ccode = address.getCountryCode();
        ConstantData.SelectedLocationModel.latitude = address.getLatitude();
        ConstantData.SelectedLocationModel.longitude = address.getLongitude();

        if (getCallingActivity() == null) {
            DashboardActivityV3.instance.updateLocationSearch();
        }
        // No data is returned; callers read the picked place from
        // ConstantData.SelectedLocationModel.
        setResult(RESULT_OK);
        finish();
    }
}
