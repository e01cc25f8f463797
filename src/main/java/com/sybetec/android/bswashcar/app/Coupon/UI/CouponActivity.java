/*
 * Shows the user's coupons in two swipeable tabs. initView creates one fragment per title, gives
 * them to a pager adapter, and then links the tab strip to the pager so that tabs and pages stay
 * in step. Titles and fragments are matched by index, so both lists must keep the same length and
 * order.
 */
package com.sybetec.android.bswashcar.app.Coupon.UI;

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
import com.sybetec.android.bswashcar.app.Coupon.Fragment.UnuseCouponFragment;
import com.sybetec.android.bswashcar.app.Coupon.Fragment.UseCouponFragment;

import java.util.ArrayList;

@ContentView(R.layout.activity_coupon)
public class CouponActivity extends AsukaActivity {

    @ViewInject(R.id.pager)
    private ViewPager pager;
    @ViewInject(R.id.tabLayout)
    private SlidingTabLayout tabLayout;

    /**
     * getPageTitle reads these by position, so index 0 titles the first fragment added in initView
     * and index 1 titles the second.
     */
    private final String[] mTitles = {"未使用卡券", "已使用卡券"};
    /**
     * Filled once in initView before the adapter is attached. getCount returns its size, so an
     * empty list would show no pages.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();


    @Override
    protected void initView() {
        mFragments.add(UnuseCouponFragment.getInstance());
        mFragments.add(UseCouponFragment.getInstance());
        // The adapter is set first because the tab strip reads its tab count and titles from the
        // pager's adapter when setViewPager is called.
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        tabLayout.setViewPager(pager);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String msg, JSONObject data) {

    }


    /**
     * Each page is the fragment at that index in mFragments, titled by the entry at the same index
     * in mTitles. Adding a fragment without a matching title would make getPageTitle throw
     * ArrayIndexOutOfBoundsException.
     */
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
