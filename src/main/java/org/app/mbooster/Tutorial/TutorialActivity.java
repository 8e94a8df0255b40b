/*
 * Shows a six-page swipeable tutorial. onCreate builds one TutorialFragment per page, hands the
 * list to the nested FragmentPagerAdapter on the ViewPager, and ties a CirclePageIndicator to the
 * pager. A page-change listener hides the indicator on the last page. The activity keeps itself in
 * a static field so that the last page's start button can close it.
 */
package org.app.mbooster.Tutorial;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tlslaj.nativeweb.R;

import java.util.ArrayList;
import java.util.List;

import org.app.mbooster.util.CirclePageIndicator;

public class TutorialActivity extends FragmentActivity {

    TutorialFragment tutorialFragment;
    /**
     * The page shown first when the activity opens. It is 0 unless other code sets this static
     * before onCreate.
     */
    public static int pageno = 0;

    public ViewPager pager;
    public static Activity tutorialActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial);
        // This is published statically so TutorialFragment's start button can finish this
        // activity, so it is set before any page is built.
        tutorialActivity = this;

        pager = (ViewPager) findViewById(R.id.viewpager_tutorial);
        TutorialPageAdapter adapter = new TutorialPageAdapter(getSupportFragmentManager(), initTutorialFragments());
        pager.setAdapter(adapter);

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator_tutorial);
        indicator.setViewPager(pager);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The indicator is hidden on the last page, which shows the start button
                findViewById(R.id.indicator_tutorial).setVisibility(position == 5 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pager.setCurrentItem(pageno);
    }

    private List<Fragment> initTutorialFragments() {
        List<Fragment> fList = new ArrayList<Fragment>();
        // This must stay in step with the fixed 5 in onPageSelected and with TutorialFragment's
        // page cases, which expect indexes 0 to 5.
        final int pageCount = 6;

        for(int i = 0;i < pageCount; i++){
            fList.add(TutorialFragment.newInstance(i));
        }

        return fList;
    }

    public class TutorialPageAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        public TutorialPageAdapter(FragmentManager fm, List<Fragment> fList) {
            super(fm);
            this.fragments = fList;
        }

        @Override
        public Fragment getItem(int position) {
            // This returns the prebuilt fragment for the index, so it never creates a page itself.
            // Positions run from 0 to getCount() - 1.
            return this.fragments.get(position);
        }
        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
