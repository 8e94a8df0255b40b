/*
 * Draws a horizontal, scrollable strip of tab buttons that mirrors a ViewPager. Once both a
 * TabAdapter and a pager are set, in either order, initTabs builds one tab per pager page from the
 * adapter. The view then listens for page changes, recolours the buttons, marks the matching tab
 * selected and scrolls so the current tab sits in the middle. Colours, backgrounds and the font
 * come from static DeviceInfo values indexed by tab position.
 */
package org.app.mbooster.fragment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.app.mbooster.data.DeviceInfo;

public class ScrollableTabView extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private ViewPager mPager = null;
    private TabAdapter mAdapter = null;

    /**
     * The single horizontal row holding the tab views, since a HorizontalScrollView takes only one
     * direct child.
     */
    private final LinearLayout mContainer;
    /**
     * initTabs fills mTabs and mBtns in step, so index i in each refers to page i.
     */
    private final ArrayList<View> mTabs = new ArrayList<>();
    private final ArrayList<View> mBtns = new ArrayList<>();

    public ScrollableTabView(Context context) {
        this(context, null);
    }

    public ScrollableTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * defStyle is not passed on; the view is built with the two-argument parent constructor.
     */
    public ScrollableTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        this.setHorizontalScrollBarEnabled(false);
        this.setHorizontalFadingEdgeEnabled(false);

        mContainer = new LinearLayout(context);
        mContainer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(mContainer);
    }

    /**
     * Tabs are built only when the pager is also set, and every later call rebuilds them from
     * scratch.
     */
    public void setAdapter(TabAdapter adapter) {
        mAdapter = adapter;
        if(mPager != null && mAdapter != null)
            initTabs();
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        mPager.setOnPageChangeListener(this);
        if(mPager != null && mAdapter != null)
            initTabs();
    }

    private void initTabs() {
        mContainer.removeAllViews();
        mTabs.clear();
        mBtns.clear();

        if(mAdapter == null) {
            return;
        }

        // The count comes from the pager's own adapter, not the TabAdapter, so the number of tabs
        // matches the number of pages.
        for(int i = 0; i < mPager.getAdapter().getCount(); ++i) {
            View tabView = mAdapter.getView(i);

            // getBtn is read right after getView, so with ScrollingTabsAdapter it returns the
            // button just made for this same index.
            Button tabButton = mAdapter.getBtn();
            DeviceInfo.setTypefaceBtn(tabButton);

            mContainer.addView(tabView);
            tabView.setFocusable(true);
            mBtns.add(tabButton);
            mTabs.add(tabView);

            // A final copy of i is needed for the listener. Tapping the current tab reselects it,
            // while tapping another tab asks the pager to animate there, and the resulting page
            // change calls selectTab.
            final int index = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mPager.getCurrentItem() == index) {
                        selectTab(index);
                    }
                    else {
                        mPager.setCurrentItem(index, true);
                    }
                }
            });
        }
        // Highlights whichever page the pager already shows, which is 0 on a new pager.
        selectTab(mPager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Widths and left edges are known only after layout, so the centring is redone whenever
        // the size or position changes.
        if(changed && mPager != null) {
            selectTab(mPager.getCurrentItem());
        }
    }

    /**
     * The position indexes SELECT_IMG and UNSELECT_IMG, so those arrays need at least as many
     * entries as there are tabs. With no tab at the index nothing is scrolled.
     */
    private void selectTab(int index) {

        for (int position = 0; position < mBtns.size(); position++) {
            if (position == index) {
                Button btn = (Button)mBtns.get(position);
                btn.setBackgroundResource(DeviceInfo.SELECT_IMG[position]);
                btn.setTextColor(DeviceInfo.SELECTED_TAB);
                btn.setTypeface(DeviceInfo.custom_font);
            } else {
                Button btn = (Button)mBtns.get(position);
                btn.setBackgroundResource(DeviceInfo.UNSELECT_IMG[position]);
                btn.setTextColor(DeviceInfo.INSELECTED_TAB);
                btn.setTypeface(DeviceInfo.custom_font);
            }
        }

        // pos always equals i, so the child at the index is marked selected and every other child
        // is cleared.
        for(int i = 0, pos = 0; i < mContainer.getChildCount(); ++i, ++pos) {
            mContainer.getChildAt(i).setSelected(pos == index);
        }
        View selectedChild = mContainer.getChildAt(index);
        // No tab is built yet (no adapter, or a pager without pages): there is nothing to centre.
        if (selectedChild == null) return;

        final int tabWidth = selectedChild.getMeasuredWidth();

        // center the selected tab in the scroll view
        final int scrollPos = selectedChild.getLeft() - getWidth() / 2 + tabWidth / 2;
        smoothScrollTo(scrollPos, getScrollY());
    }

    /**
     * getView(i) builds the tab view for page i, and getBtn returns the button of the view built
     * last.
     */
    public static interface TabAdapter {
        public View getView(int index);
        public Button getBtn();
    }
}
