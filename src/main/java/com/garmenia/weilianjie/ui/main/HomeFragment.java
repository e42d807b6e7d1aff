/*
 * Shows the project progress screen: a title bar with a search button, and a tab strip over a
 * ViewPager holding five ProjectFragment pages, one per project state. initView sets up the title
 * bar and finds the views, then calls addData, which builds the pages, attaches the adapter and
 * binds the tab strip to the pager. The adapter reads the fragments list and the titles array by
 * the same index. onPageSelected keeps currFragment pointing at the page on screen.
 */
package com.garmenia.weilianjie.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.normelor.base.util.DensityUtil;
import com.astuetz.PagerSlidingTabStrip;
import com.garmenia.weilianjie.ui.base.BaseCommonFragment;
import com.garmenia.weilianjie.ui.project.ProjectFragment;
import com.garmenia.weilianjie.ui.project.ProjectSearchActivity;
import com.dianxun.linkv.R;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseCommonFragment {
    public PagerSlidingTabStrip pagerTabs;
    protected ViewPager viewPager;
    /**
     * Tab labels by position. Each must stay at the same index as the page built for it in
     * addData, because getPageTitle reads titles[position] while getItem reads
     * fragments.get(position).
     */
    protected String[] titles = {"全部", "审核中","批复中", "融资中", "已终止"};
    protected List<BaseCommonFragment> fragments;
    private BaseCommonFragment currFragment;
    private BaseCommonFragment allFragment;
    private BaseCommonFragment pifuFragment;
    private BaseCommonFragment shenheFragment;
    private BaseCommonFragment rongziFragment;
    private BaseCommonFragment endFragment;
    @Override
    protected boolean showTitleBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView() {
        titleBarView.getLeftBtn().setVisibility(View.GONE);
        titleBarView.setTitleText("项目进度");
        titleBarView.setBtnRight(R.drawable.ic_search);
        titleBarView.setBtnRightOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ProjectSearchActivity.class));
            }
        });
        // Resizes the search button to a 30 dp square, converted to pixels for the screen density.
        ViewGroup.LayoutParams params = titleBarView.getRightBtn().getLayoutParams();
        params.width = DensityUtil.dipToPixels(getActivity(), 30);
        params.height = DensityUtil.dipToPixels(getActivity(), 30);
        titleBarView.getRightBtn().setLayoutParams(params);
        pagerTabs = (PagerSlidingTabStrip) baseView.findViewById(R.id.tabs);
        // Tab text is 16 sp converted to pixels, black when idle and the primary color when
        // selected.
        pagerTabs.setTextColorResource(com.normelor.base.R.color.black);
        pagerTabs.setSelectedTextColorResource(R.color.colorPrimary);
        pagerTabs.setTextSize(DensityUtil.sp2px(getActivity(),16));
        pagerTabs.setTabPaddingLeftRight(5);
        viewPager = (ViewPager) baseView.findViewById(R.id.pager);
        viewPager.setOffscreenPageLimit(0);
        // Must come after both views are found above, because addData sets the adapter on one and
        // binds the other to it.
        addData();
    }

    @Override
    protected void click(View view) {

    }

    /**
     * Builds one ProjectFragment per tab, each given its state in a Bundle under the key "type".
     * The order is all, TYPE_SH, TYPE_PF, TYPE_RZ, TYPE_END, which matches titles. The adapter is
     * set before pagerTabs.setViewPager so the strip has an adapter to read the page count and
     * titles from.
     */
    private void addData() {
        fragments = new ArrayList<>();
        allFragment = new ProjectFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type",ProjectFragment.TYPE_ALL);
        allFragment.setArguments(bundle);
        fragments.add(allFragment);
        shenheFragment = new ProjectFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("type",ProjectFragment.TYPE_SH);
        shenheFragment.setArguments(bundle1);
        fragments.add(shenheFragment);
        pifuFragment = new ProjectFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("type",ProjectFragment.TYPE_PF);
        pifuFragment.setArguments(bundle2);
        fragments.add(pifuFragment);
        rongziFragment = new ProjectFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putInt("type",ProjectFragment.TYPE_RZ);
        rongziFragment.setArguments(bundle3);
        fragments.add(rongziFragment);
        endFragment = new ProjectFragment();
        Bundle bundle4 = new Bundle();
        bundle4.putInt("type",ProjectFragment.TYPE_END);
        endFragment.setArguments(bundle4);
        fragments.add(endFragment);
        // The child fragment manager keeps the pages nested in this fragment rather than in the
        // activity.
        viewPager.setAdapter(new MyViewPagerAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(onPageChangeListener);
        pagerTabs.setUnderlineHeight(1);
        pagerTabs.setViewPager(viewPager);
        pagerTabs.setShouldExpand(false);
        pagerTabs.setAllCaps(false);
        // Set directly so that currFragment is filled before any page change is reported.
        currFragment = fragments.get(0);
        viewPager.setCurrentItem(0);
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener
            () {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            currFragment = fragments.get(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Hands out the prebuilt fragments. FragmentPagerAdapter calls getItem only for a position
     * whose fragment the manager does not already hold.
     */
    private class MyViewPagerAdapter extends FragmentPagerAdapter {
        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // If fragments ever holds more entries than titles, this index goes out of bounds.
            return titles[position];
        }
    }
}
