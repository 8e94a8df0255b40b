/*
 * Supplies ScrollableTabView with one inflated button per tab, labelled from the tab_titles string
 * array. Only titles saved as enabled in the default shared preferences are used. The last
 * inflated button is kept in the public tab field, which getBtn returns.
 */
package org.app.mbooster.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.tlslaj.nativeweb.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.app.mbooster.data.DeviceInfo;

public class ScrollingTabsAdapter implements ScrollableTabView.TabAdapter {
	
    private final Activity activity;
    public Button tab = null;

    public ScrollingTabsAdapter(Activity activity) {
        this.activity = activity;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
    public View getView(int pos) {

        // A new button is inflated on every call, replacing the one held in tab.
        tab = (Button)activity.getLayoutInflater().inflate(R.layout.tabs, null);

        String[] TABS = activity.getResources().getStringArray(R.array.tab_titles);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		int size = TABS.length;

        Set<String> defaultset = new HashSet<>(Arrays.asList(TABS));

        // With no stored set, all titles are enabled. An empty stored set is also treated as all
        // enabled below.
        Set<String> enables = prefs.getStringSet(DeviceInfo.TABS_ENABLED, defaultset);

		if (enables.size() == 0) enables = defaultset;

        // keep the enabled titles in their original order
        String list[] = new String[enables.size()];
        int count = 0;
        // Titles A, B, C with {C, A} stored give list [A, C], so position 1 is labelled C.
        for (int i = 0; i < size; i++) {
            String title = TABS[i];
            if (enables.contains(title)) {
                list[count] = title;
                count++;
            }
        }

		// A position past the enabled titles gets a plain, unlabelled button.
		if (pos >= list.length)  return tab;

        // The tab starts in the unselected look, and ScrollableTabView.selectTab applies the
        // selected look afterwards.
        tab.setBackgroundResource(DeviceInfo.UNSELECT_IMG[pos]);
        tab.setText(list[pos]);
        tab.setTextColor(DeviceInfo.INSELECTED_TAB);
        DeviceInfo.setTypefaceBtn(tab);

        return tab;

	}

    @Override
    public Button getBtn() {
        return tab;
    }
}
