/*
 * Runs the home screen of the washing app: a banner carousel, a member-center entry, a wash entry
 * and an in-service shortcut, all driven by one server response. onCreateView inflates the layout
 * once and caches it, binds the views, wires the clicks and starts an update check. Each onResume
 * calls setData, whose GET_BANNER response does three things: it may show an HTML notice dialog,
 * it stores orderId and toggles the in-service icon, and the first time it builds the pager and
 * starts a self-repeating handler loop. The orderId field is shared state: it gates the wash click
 * and is handed to the in-service screen. onDestroy cancels the pending carousel message.
 */
package com.sybetec.android.bswashcar.app.Main.Fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.AsukaFragment;
import com.asuka.android.asukaandroid.comm.utils.StringUtils;
import com.asuka.android.asukaandroid.http.EGRequestParams;
import com.asuka.android.asukaandroid.widget.viewpagerindicator.LinePageIndicator;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.app.Auth.UI.AuthActivity;
import com.sybetec.android.bswashcar.app.MemberCenter.MemberCenterActivity;
import com.sybetec.android.bswashcar.app.WashCar.UserWashCarActivity;
import com.sybetec.android.bswashcar.base.UpdateManager;
import com.sybetec.android.bswashcar.dialog.CustomAlertDialog;
import com.sybetec.android.bswashcar.dialog.OnNewClickListener;
import com.sybetec.android.bswashcar.utils.APKVersionCodeUtils;
import com.sybetec.android.bswashcar.utils.HttpHelper;
import com.sybetec.android.bswashcar.utils.ImageUtil;
import com.sybetec.android.bswashcar.utils.PreferencesUtil;
import com.sybetec.android.bswashcar.utils.UrlConfig;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class UserFragment1 extends AsukaFragment {

    /**
     * Message code that the handler uses for the carousel auto-advance, both when scheduling it
     * and when removing it.
     */
    private static final int TIME_START = 1;
    /**
     * Cached across onCreateView calls, so the inflation, view binding, listeners and update check
     * run only once per fragment instance.
     */
    private View rootView;
    private LinePageIndicator indicator;
    private ViewPager pager;
    private PagerAdapter adapter;
    private LinearLayout member;
    private ImageView is_service;
    private LinearLayout wash;
    /**
     * Holds the banner ImageViews in server order; it is filled once, and while it is empty each
     * setData tries again to build the carousel.
     */
    private List<View> picList;
    /**
     * Kept in memory only, so the notice dialog appears once per fragment instance and again after
     * the fragment is recreated.
     */
    private Boolean hasShowDialog = false;
    /**
     * Null before the first response, "" when the server reports no status, otherwise the id of
     * the order in progress.
     */
    private String orderId;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null){
            rootView = inflater.inflate(R.layout.user_fragment1, null);
            initFragmentView(rootView);
            initListener();
            initUpdate();
        }
        // The cached view may still be attached to the container of an earlier onCreateView;
        // returning it while it has a parent would make the framework throw IllegalStateException
        // when it adds the view.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null){
            parent.removeView(rootView);
        }
        return rootView;
    }
    /**
     * The dialog is not cancelable, so the close text is the only way out; it dismisses the
     * dialog, stores isFirstLogin as false and then runs the real-name check, in that order.
     */
    private void showFirstLogin(String content) {
        View view =  LayoutInflater.from(getActivity()).inflate(R.layout.dialog_shouye, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(null).setView(view).show();
        dialog.setCancelable(false);
        WebView webView = (WebView) view.findViewById(R.id.webView);
        TextView close = (TextView) view.findViewById(R.id.close);
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);  //支持缩放，默认为true。
        settings.setTextSize(WebSettings.TextSize.SMALLER);
        settings.setJavaScriptEnabled(true);
        // Injects an inline style into every img tag so images shrink to the dialog width; for
        // example, <img src=a> becomes <img style=max-width:100%;height:auto src=a>.
        webView.loadDataWithBaseURL(null, content.replace("<img", "<img style=max-width:100%;height:auto"), "text/html", "UTF-8", null);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                PreferencesUtil.getInstatnce(getActivity()).save("isFirstLogin", false);
                nameCheck();
            }
        });
        // Set right after show so that later resumes in this instance skip the dialog even if it
        // is still open.
        hasShowDialog = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume makes the order state, and with it the in-service icon,
        // current after returning from the wash or auth screens.
        setData();
    }

    /**
     * Uses the request without a progress indicator; the complete callback is empty, so a failed
     * request simply shows nothing.
     */
    private void initUpdate() {
        EGRequestParams para = new EGRequestParams();
        HttpHelper.getNoProgress((AsukaActivity) getActivity(), UrlConfig.CHECK_UPDATE, para, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                JSONObject object = JSON.parseObject(result);
                if (object != null){
                    JSONObject version = object.getJSONObject("version");
                    final String versionNum = version.getString("versionNum");
                    String apkCodeName = APKVersionCodeUtils.getVerName(getActivity());
                    // This is a case-insensitive string inequality, not an ordering, so any
                    // difference triggers the prompt; "1.0.3" on the server against "1.0.2"
                    // installed prompts, and so would an older server value.
                    if (!apkCodeName.equalsIgnoreCase(versionNum)) {
                        //检测安装更新
                        new RxPermissions(getActivity()).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean granted) {
                                if (granted) {
                                    UpdateManager mUpdateManager = new UpdateManager(getActivity());
                                    mUpdateManager.showNoticeDialog(versionNum, version.getString("remark"), version.getString("downloadUrl"));
                                } else {
                                    showOpenCameraPermissionDialog(getActivity(), "请打开相应权限");
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * Reads the stored user; fastjson's getIntValue returns 0 for a missing key, so an absent
     * realNameStatus is treated the same as 0 and shows the full-screen popup.
     */
    private void nameCheck() {
        JSONObject user = PreferencesUtil.getInstatnce(getActivity()).getUser();
        int realNameStatus = user.getJSONObject("loginUser").getIntValue("realNameStatus");
        if (realNameStatus == 0){
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_name, null);
            final PopupWindow mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
            mPopWindow.setContentView(contentView);
            ImageView close = (ImageView) contentView.findViewById(R.id.close);
            TextView auth = (TextView) contentView.findViewById(R.id.auth);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopWindow.dismiss();
                }
            });
            auth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopWindow.dismiss();
                    // The popup is dismissed before navigating so it does not stay over the
                    // fragment when the user comes back.
                    startActivity(AuthActivity.class,"实名认证");
                }
            });

            // Anchoring on rootView needs the view to be attached, which holds here because this
            // runs from a dialog click after onCreateView.
            mPopWindow.showAtLocation(rootView,Gravity.BOTTOM , 0, 0);
        }
    }

    /**
     * Left empty because the view setup happens in initFragmentView, which onCreateView calls on
     * the first inflation only.
     */
    @Override
    protected void initView(View view) {
    }

    private void initFragmentView(View view) {
        indicator = (LinePageIndicator) view.findViewById(R.id.indicator);
        pager = (ViewPager) view.findViewById(R.id.pager);
        member = (LinearLayout) view.findViewById(R.id.member);
        wash = (LinearLayout) view.findViewById(R.id.wash);
        is_service = (ImageView) view.findViewById(R.id.is_service);
        picList = new ArrayList<>();
    }

    private void initListener() {
        member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(MemberCenterActivity.class,"会员中心");
            }
        });
        wash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty orderId, whether null or "", means no wash in progress; only then is
                // the real-name status checked before opening the wash screen.
                if (StringUtils.isEmpty(orderId)){
                    JSONObject user = PreferencesUtil.getInstatnce(getActivity()).getUser();
                    int realNameStatus = user.getJSONObject("loginUser").getIntValue("realNameStatus");
                    if (realNameStatus == 0){
                        showWarning("请先进行实名认证");
                        // The warning and the jump to the auth screen both fire, so the user lands
                        // on real-name authentication directly.
                        startActivity(AuthActivity.class,"实名认证");
                    }else {
                        startActivity(UserWashCarActivity.class,"我要洗车");
                    }

                }else {
                    showWarning("您的洗车服务正在进行中");
                }

            }
        });
        is_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The orderId passed here is the one stored by the latest setData response; the
                // icon is visible only when that response carried a status.
                Bundle bundle = new Bundle();
                bundle.putString("orderId",orderId);
                startActivity(UserWashCarActivity.class,"洗车中",bundle);
            }
        });
    }

    // 页面数据处理
    private void setData() {
        // Assumes a stored user with a loginUser object; userId and loginType are sent as body
        // parameters of the banner request.
        JSONObject user = PreferencesUtil.getInstatnce(getActivity()).getUser();
        JSONObject loginUser = user.getJSONObject("loginUser");
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("userId",loginUser.getString("userId"));
        para.addBodyParameter("loginType",user.getString("loginType"));
        HttpHelper.get((AsukaActivity) getActivity(), UrlConfig.GET_BANNER, para, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                JSONObject object = JSON.parseObject(result);
                if (!hasShowDialog){
                    showFirstLogin(object.getString("content"));
                }
                JSONObject orderStatus = object.getJSONObject("orderStatus");
                // A non-empty status marks an active order and shows the shortcut; otherwise
                // orderId is reset to "" so the wash button becomes usable again.
                if (!StringUtils.isEmpty(orderStatus.getString("status"))){
                    orderId = orderStatus.getString("orderId");
                    is_service.setVisibility(View.VISIBLE);
                }else {
                    orderId = "";
                    is_service.setVisibility(View.GONE);
                }
                // Banners are built only while picList is empty, so later resumes update only the
                // dialog check and the order state; a null banners array leaves it empty for the
                // next try.
                if (picList.size() == 0){
                    JSONArray banners = object.getJSONArray("banners");
                    if (banners != null){
                        for (int i = 0 ; i < banners.size() ; i ++){
                            ImageView iv = new ImageView(getActivity());
                            iv.setLayoutParams(new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));
                            iv.setScaleType(ImageView.ScaleType.FIT_XY);
                            ImageUtil.ShowIamge(iv, ((JSONObject) banners.get(i)).getString("filePath"));
                            picList.add(iv);
                        }
                        // The pages are the prebuilt ImageViews themselves: instantiateItem adds
                        // the stored view, destroyItem removes it, and isViewFromObject compares
                        // by identity.
                        adapter = new PagerAdapter() {
                            @Override
                            public int getCount() {
                                return picList.size();
                            }

                            @Override
                            public void destroyItem(View container, int position,
                                                    Object object) {
                                ((ViewPager) container).removeView(picList
                                        .get(position));
                            }

                            @Override
                            public Object instantiateItem(View container, int position) {
                                ((ViewPager) container).addView(picList.get(position), 0);
                                return picList.get(position);
                            }

                            @Override
                            public boolean isViewFromObject(View view,
                                                            Object obj) {
                                return view == obj;
                            }
                        };
                        pager.setAdapter(adapter);
                        indicator.setViewPager(pager);
                        // The carousel loop is started only in this branch, which runs once per
                        // instance, so only one chain of TIME_START messages exists.
                        handler.sendEmptyMessageDelayed(TIME_START, 3000);
                    }

                }
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String type, JSONObject object) {

    }

    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case TIME_START:
                    // The carousel wraps from the last page to the first; with three banners it
                    // shows 0, 1, 2, 0, and so on every 3000 ms.
                    if (pager.getCurrentItem() == picList.size() - 1)
                        pager.setCurrentItem(0);
                    else
                        pager.setCurrentItem(pager.getCurrentItem() + 1);
                    // Rescheduling inside the handler keeps the loop going until onDestroy removes
                    // the pending message.
                    handler.sendEmptyMessageDelayed(TIME_START, 3000);
                    break;
            }
        }

        ;
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the queued message stops the handler from touching the pager after the fragment
        // is gone.
        if (handler.hasMessages(TIME_START)) {
            handler.removeMessages(TIME_START);
        }
    }

    /**
     * Static so any activity can use it; the left button opens this app's system details page, and
     * the right button runs no code of its own.
     */
    public static void showOpenCameraPermissionDialog(final Activity activity, String message) {
        CustomAlertDialog dialog = new CustomAlertDialog(activity);
        dialog.setTitle("提示");
        dialog.setLeftButton("去设置");
        dialog.setRightButton("取消");

        TextView textView = new TextView(activity);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(16);
        textView.setText(message);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.addContentView(textView);
        dialog.setOnNewClickListener(new OnNewClickListener() {
            @Override
            public void onLeftClick() {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The settings action expects a "package:" URI naming the app whose details page
                // should open.
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
            }

            @Override
            public void onRightClick() {

            }
        });
        dialog.show();
    }
}
