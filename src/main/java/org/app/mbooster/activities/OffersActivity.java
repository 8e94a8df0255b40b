/*
 * Builds a tabbed pager in which each page is a WebView that loads one entry of urlTab. The tab
 * labels come from tabTitle and the tab icons from imgList, and all three static arrays are read
 * at creation. The page count comes from urlTab alone, so the other two arrays need at least that
 * many entries. After the shared title font is applied, appTitle replaces the header text.
 */
package org.app.mbooster.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tlslaj.nativeweb.R;

import org.app.mbooster.data.DeviceInfo;

/**
 * City guide pages ("Getting Around", "Need To Know"): one tab per guide page, each shown in a
 * WebView. DashboardActivityV3.startPromo sets the static fields before starting it; imgList,
 * tabTitle and urlTab hold one entry per tab, in the same order.
 */
public class OffersActivity extends Activity {

    public static String appTitle = "";
    public static int[] imgList = new int[0];
    public static String[] tabTitle = new String[0];
    public static String[] urlTab = new String[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);

        DeviceInfo.loadFont(this);
        DeviceInfo.setTypefaceTitleTxtView(findViewById(R.id.app_title));
        ((TextView) findViewById(R.id.app_title)).setText(appTitle);

        findViewById(R.id.arrow_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ViewPager pager = (ViewPager) findViewById(R.id.oa_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The default empty arrays give zero pages and no tabs.
                return urlTab.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the WebView itself as the page key, so a page matches
                // only its own view.
                return view == object;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitle[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                WebView webView = new WebView(OffersActivity.this);
                webView.getSettings().setJavaScriptEnabled(true);
                // Links open inside the page rather than in a browser.
                webView.setWebViewClient(new WebViewClient());
                // Each WebView is created on demand, and the pager keeps only the pages next to
                // the current one. A page removed in destroyItem is loaded again from its URL when
                // the user swipes back to it.
                webView.loadUrl(urlTab[position]);
                container.addView(webView);
                return webView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        TabLayout tabs = (TabLayout) findViewById(R.id.oa_tabs);
        // setupWithViewPager makes one tab per page from getPageTitle. The icons can only be set
        // after that, and imgList[i] goes with page i.
        tabs.setupWithViewPager(pager);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).setIcon(imgList[i]);
        }
    }
}
