/*
 * Hosts six article pages in a ViewPager, each an ArticleListFragment given its position as
 * "index", with a row of tab labels that follows the current page. onCreateView builds the tabs
 * and the page fragments, and lazyLoad attaches the pager adapter once per view. A tab click moves
 * the pager and recolours the tabs. A swipe is caught in the adapter's finishUpdate, which
 * recolours the tabs to match the page. mCurrentTab holds the highlighted index so that
 * recolouring is skipped when nothing has changed.
 */
package com.syvenix.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvenix.app.R;
import com.syvenix.app.base.BaseFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FindFragment extends BaseFragment implements View.OnClickListener {

    private List<Fragment>      mFragments = new ArrayList<>();
    private List<TextView>      mTabs = new ArrayList<>();
    private ViewPager           mViewPager;
    /**
     * Starts at -1 so the first finishUpdate, with page 0 current, always applies the highlight.
     */
    private int                 mCurrentTab = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find, container, false);
        // A view made again for this fragment starts with fresh tabs and pages.
        mTabs.clear();
        mFragments.clear();

        // Tab view ids are looked up by name, tv_tab_0 to tv_tab_5. A name without an id gives 0
        // and adds no tab, but its page fragment is still created.
        for (int i = 0; i < 6; i++) {
            int tabId = getId("tv_tab_" + i);
            if (tabId != 0) {
                TextView tab = (TextView) view.findViewById(tabId);
                tab.setOnClickListener(this);
                mTabs.add(tab);
            }

            Fragment fragment = new ArticleListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("index", i);
            fragment.setArguments(bundle);
            mFragments.add(fragment);
        }

        mViewPager = (ViewPager) view.findViewById(R.id.find_view_pager);
        // With six pages, a limit of 5 keeps every page alive. For example, from page 0 pages 1 to
        // 5 stay, so lists are not rebuilt when switching.
        mViewPager.setOffscreenPageLimit(5);
        return view;
    }

    @Override
    public void lazyLoad() {
        if (mViewPager.getAdapter() == null) {
            Log.v(TAG, "FindFragment::lazyLoad");
            // The adapter is set only on the first lazy load of each view, so child pages are not
            // created before this fragment is shown. The pages are this fragment's children.
            MyFragmentStatePagerAdapter adapter = new MyFragmentStatePagerAdapter(getChildFragmentManager());
            mViewPager.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View view) {
        // Each tab id maps to the page of the same number; the pager moves first, then the labels
        // are recoloured.
        switch (view.getId()) {
            case R.id.tv_tab_0:
                setCurrentPager(0);
                setCurrentTab(0);
                break;

            case R.id.tv_tab_1:
                setCurrentPager(1);
                setCurrentTab(1);
                break;

            case R.id.tv_tab_2:
                setCurrentPager(2);
                setCurrentTab(2);
                break;

            case R.id.tv_tab_3:
                setCurrentPager(3);
                setCurrentTab(3);
                break;

            case R.id.tv_tab_4:
                setCurrentPager(4);
                setCurrentTab(4);
                break;

            case R.id.tv_tab_5:
                setCurrentPager(5);
                setCurrentTab(5);
                break;

            default:
                break;
        }
    }

    /**
     * Gives the selected label the green colour and the rest the primary text colour; the loop
     * reads six entries from mTabs.
     */
    private void setCurrentTab(int index) {
        mCurrentTab = index;
        for (int i = 0; i < 6; ++i) {
            TextView tab = mTabs.get(i);
            if (i == index) {
                tab.setTextColor(getResources().getColor(R.color.green_color));
            } else {
                tab.setTextColor(getResources().getColor(R.color.text_primary_color));
            }
        }
    }

    private void setCurrentPager(int index) {
        mViewPager.setCurrentItem(index, true);
    }

    /**
     * Reads the static int field of R.id named tabName by reflection; the instance passed to
     * getInt is ignored for a static field. Any lookup failure returns 0.
     */
    private int getId(String tabName) {
        int id = 0;
        try {
            Field field = R.id.class.getField(tabName);
            id = field.getInt(new R.drawable());
        } catch (Exception e) {}
        return id;
    }

    /**
     * Serves pages from mFragments, so its count and order follow that list.
     */
    class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
        public MyFragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return mFragments.get(i);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public void finishUpdate(ViewGroup viewPager) {
            super.finishUpdate(viewPager);
            // Runs after each pager update, including swipes, so the tab colours follow the page
            // shown.
            int currentItem = mViewPager.getCurrentItem();
            if (currentItem != mCurrentTab) {
                setCurrentTab(currentItem);
            }
        }
    }

}
