/*
 * Shows three order-status fragments in a ViewPager, with a sliding tab strip on top. The fragment
 * at each list index is paired with the title at the same index of mTitles. The index order is
 * pending, in progress, then finished. The tab layout reads its page count and titles from
 * MyPagerAdapter.
 */
package com.sybetec.android.bswashcar.app.Order.UI;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.flyco.tablayout.SlidingTabLayout;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.app.Order.Fragment.DealedOrderFragment;
import com.sybetec.android.bswashcar.app.Order.Fragment.DealingOrderFragment;
import com.sybetec.android.bswashcar.app.Order.Fragment.UndealOrderFragment;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_manage_order)
public class ManageOrderActivity extends AsukaActivity {

    @ViewInject(R.id.pager)
    private ViewPager pager;
    @ViewInject(R.id.tabLayout)
    private SlidingTabLayout tabLayout;

    /**
     * The titles must stay in the same order as the fragments added in initView. getPageTitle
     * indexes this array by page position, so adding a fragment without adding a title would throw
     * ArrayIndexOutOfBoundsException.
     */
    private final String[] mTitles = {
            "待处理订单", "订单处理中", "已完成订单"
    };
    private List<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void initView() {
        mFragments.add(UndealOrderFragment.getInstance());
        mFragments.add(DealingOrderFragment.getInstance());
        mFragments.add(DealedOrderFragment.getInstance());
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        // The limit equals the fragment count (3), so none of the pages is destroyed when the user
        // swipes between tabs.
        pager.setOffscreenPageLimit(mFragments.size());
        // This is attached after the adapter is set, because the tab layout builds its tabs from
        // the pager's adapter.
        tabLayout.setViewPager(pager);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String action, JSONObject json) {

    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
