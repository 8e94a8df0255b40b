/*
 * Lets the user narrow a currency list by typing and pick one entry. onCreate loads the full list
 * once, binds the list view to shownNames and runs filter on every text change. filter rebuilds
 * shownList and shownNames together, so a tapped row's position indexes the same currency in
 * shownList, and pickCurrency hands that currency back.
 */
package org.app.mbooster.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.tlslaj.nativeweb.R;

import java.util.ArrayList;
import java.util.Locale;

import org.app.mbooster.dashboard.DashboardActivityV3;
import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.model.CurrencyModel;
import org.app.mbooster.util.ConstantFunction;

/**
 * Currency picker with a search box. It returns RESULT_OK with the picked CurrencyModel in the
 * "currency" extra. DashboardActivityV3 starts it without asking for a result and sets fromOrTo
 * first, so then the pick goes to its updateCurrency.
 */
public class SearchCurrencyActivity extends Activity {

    /**
     * Filled from ConstantFunction in onCreate; if loading throws, it stays empty and the screen
     * lists nothing.
     */
    private ArrayList<CurrencyModel> currencyList = new ArrayList<>();
    /**
     * shownList and shownNames are parallel: entry i of one belongs to entry i of the other. Both
     * are cleared and refilled in place rather than replaced, because the adapter was built on
     * shownNames.
     */
    private ArrayList<CurrencyModel> shownList = new ArrayList<>();
    private ArrayList<String> shownNames = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_currency);

        DeviceInfo.loadFont(this);
        DeviceInfo.setTypefaceTitleTxtView(findViewById(R.id.app_title));

        findViewById(R.id.arrow_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        try {
            currencyList = ConstantFunction.getCurrencyList();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, shownNames);
        ListView list = (ListView) findViewById(R.id.sca_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pickCurrency(shownList.get(position));
            }
        });

        ((EditText) findViewById(R.id.sca_edit_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });

        // An empty key is contained in every string, so the screen opens showing every currency.
        filter("");
    }

    /**
     * Keeps the currencies whose code or name contains the text, ignoring case.
     */
    private void filter(String text) {
        String key = text.toLowerCase(Locale.getDefault());
        shownList.clear();
        shownNames.clear();
        for (CurrencyModel item : currencyList) {
            // Code and name are joined with a space and lowercased in the default locale, like the
            // key. For example, "Usd" and "d us" both match code USD with name US Dollar, since
            // "usd us dollar" contains each of them.
            if ((item.code + " " + item.name).toLowerCase(Locale.getDefault()).contains(key)) {
                shownList.add(item);
                shownNames.add(item.code + " - " + item.name);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void pickCurrency(CurrencyModel currency) {
        // getCallingActivity is null when the screen was started with plain startActivity, as the
        // dashboard does. The result below is still set for callers that asked for one.
        if (getCallingActivity() == null) {
            DashboardActivityV3.instance.updateCurrency(currency);
        }
        Intent data = new Intent();
        // CurrencyModel goes in as an extra, so it must stay Serializable or Parcelable.
        data.putExtra("currency", currency);
        setResult(RESULT_OK, data);
        finish();
    }
}
