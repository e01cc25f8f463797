/*
 * Entry screen with swipeable login and register tabs: initView fills mFragments with the two
 * fragments, binds them to the ViewPager through MyPagerAdapter and links the SlidingTabLayout to
 * the pager. Each time the screen is created it reads the "is_show_private" preference and, while
 * it is false, shows a non-cancelable consent dialog; agreeing stores true so the dialog is
 * skipped next time, and disagreeing closes the activity. A RESULT_OK from a child screen switches
 * back to the login tab.
 */
package com.sybetec.android.bswashcar.app.UserCenter.UI;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.flyco.tablayout.SlidingTabLayout;
import com.githang.statusbar.StatusBarCompat;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.app.UserCenter.Fragment.LoginFragment;
import com.sybetec.android.bswashcar.app.UserCenter.Fragment.RegisterFragment;
import com.sybetec.android.bswashcar.utils.PreferencesUtil;

import java.util.ArrayList;

/*登录页面*/
@ContentView(R.layout.activity_login)
public class LoginActivity extends AsukaActivity {
    @ViewInject(R.id.tabLayout)
    private SlidingTabLayout tabLayout;
    @ViewInject(R.id.pager)
    private ViewPager pager;

    /**
     * Tab titles indexed by page position; they must match mFragments in order and length, since
     * getPageTitle reads mTitles[position].
     */
    private final String[] mTitles = {
            "登录", "注册"
    };

    private ArrayList<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void initView() {
        //状态栏透明
        StatusBarCompat.setTranslucent(getWindow(), true);
        getToolBar().setVisibility(View.GONE);
        mFragments.add(LoginFragment.getInstance());
        mFragments.add(RegisterFragment.getInstance());
        // Fragments are added before the adapter is set, because getCount reads mFragments.size().
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        tabLayout.setViewPager(pager);

        boolean isShowPrivate = PreferencesUtil.getInstatnce(this).getBoolean("is_show_private", false);
        if (!isShowPrivate) {
            showPrivateDialog();
        }

    }


    private void showPrivateDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_private, null, false);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(null)
                .setView(view)
                .show();
        // Applied after show so that neither the back key nor an outside tap can close the dialog
        // without a choice of agree or disagree.
        dialog.setCancelable(false);
        WebView webView = (WebView) view.findViewById(R.id.webView);
        TextView agree = (TextView) view.findViewById(R.id.agree);
        TextView disagree = (TextView) view.findViewById(R.id.disagree);
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setJavaScriptEnabled(true);
        String content = "请你务必审慎阅读、充分理解“用户协议” 和“隐私政策”各条款，包括但不限于：" +
                "为了更精确的向你展示附近技师信息，提供洗车服务，我们需要收集您的设备信息，申请位置权限等。" +
                "你可以在“设置”中查看、变更、删除个人信息并管理你的授权。你可以阅读" + "<a href=" +
                "'http://www.washapp.example/a/guanyuwomen/gongsijianjie/a/yhxy/'" +
                ">《用户协议》</a>" +
                "和"
                + "<a href=" +
                "'http://www.washapp.example/a/guanyuwomen/gongsijianjie/a/privacy/'" +
                ">《隐私政策》</a>" +
                "了解详细信息。如你同意，请点击“同意”开始接受我们的服务。";
        // With a null base URL the string is rendered directly as HTML, so its two anchors show as
        // links.
        webView.loadDataWithBaseURL(null,content, "text/html", "UTF-8", null);

        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Saved only on agree, so a user who disagrees or leaves the app sees the dialog
                // again on the next launch.
                PreferencesUtil.getInstatnce(LoginActivity.this).save("is_show_private", true);
            }
        });

        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Disagreeing closes the login screen and leaves the preference false.
                finish();
            }
        });

    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String msgName, JSONObject param) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Tab 0 is the login page, following the order of mTitles and mFragments.
            tabLayout.setCurrentTab(0);
        }
    }

    /**
     * Serves pages straight from mFragments, so the page count, order and items all follow that
     * list.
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
