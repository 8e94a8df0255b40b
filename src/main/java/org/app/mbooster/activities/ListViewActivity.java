/*
 * Builds a screen with a back arrow that embeds a new MoneyChangerFragment and ties a search box
 * to it. Each edit is lowercased with the device locale and handed to the fragment adapter's
 * filter. The field and the screen are published in static fields at creation so the fragment can
 * read the query and close this screen.
 */
package org.app.mbooster.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.tlslaj.nativeweb.R;

import java.util.Locale;

import org.app.mbooster.tabs.MoneyChangerFragment;

/**
 * The dashboard's list view: MoneyChangerFragment's branch list under a search field that filters
 * it. MoneyChangerFragment reads the field and finishes this screen through the statics.
 */
public class ListViewActivity extends AppCompatActivity {

    public static EditText listViewSearch;
    public static Activity lisviewActivity;

    private MoneyChangerFragment moneyChangerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view);
        // Each new instance overwrites this static, so it names the most recently created list
        // screen.
        lisviewActivity = this;

        findViewById(R.id.arrow_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        moneyChangerFragment = new MoneyChangerFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.lva_content, moneyChangerFragment).commit();

        listViewSearch = (EditText) findViewById(R.id.lva_edit_search);
        listViewSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The adapter belongs to the fragment, so the fragment must have created it before
                // the first keystroke arrives here.
                moneyChangerFragment.mAdapter.filter(s.toString().toLowerCase(Locale.getDefault()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }
}
