/*
 * Home screen fragment whose behaviour depends on the stored user's loginType. onCreateView builds
 * the view once, then wires the click listeners and starts a one-off update check. Each onResume
 * calls setData, which fetches the point name, the current order status and the banner list in one
 * request. The order status is kept in orderId and status, and those fields decide what the
 * take-order button and the in-service icon do. Banner pages are built only from the first
 * response that finds picList empty, and building them starts the Handler loop that pages through
 * them.
 */
package com.sybetec.android.bswashcar.app.Main.Fragment;

import android.Manifest;
import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.sybetec.android.bswashcar.app.Order.UI.GetOrderListActivity;
import com.sybetec.android.bswashcar.app.Order.UI.ManageOrderActivity;
import com.sybetec.android.bswashcar.app.WashCar.TechWashCarActivity;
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

public class TechFragment1 extends AsukaFragment {

    /**
     * Cached for the life of this fragment instance, so inflation, listener wiring and the update
     * check happen only on the first onCreateView.
     */
    private View rootView;
    private LinePageIndicator indicator;
    private ViewPager pager;
    private PagerAdapter adapter;
    private LinearLayout get_order;
    /**
     * Holds the banner pages and backs the adapter; while it is empty, setData treats the banners
     * as not yet built.
     */
    private List<View> picList;
    private TextView address;
    private TextView name;
    private ImageView is_service;
    /**
     * Set by setData: the active order's id, or "" when the server reports no status. It stays
     * null until the first response arrives, and both click listeners read it.
     */
    private String orderId;
    private String status;
    /**
     * This is the banner auto-advance message. Each time it is handled, it is posted again with a
     * 3000 ms delay, so one post starts a cycle that runs until onDestroy removes it.
     */
    private static final int TIME_START = 1;

    // Advances the banner to the next page every 3 seconds, wrapping to the first
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_START:
                    // Wraps from the last page to the first; with 3 banners the pages go 0, 1, 2,
                    // 0, 1 and so on.
                    if (pager.getCurrentItem() == picList.size() - 1) {
                        pager.setCurrentItem(0);
                    } else {
                        pager.setCurrentItem(pager.getCurrentItem() + 1);
                    }
                    handler.sendEmptyMessageDelayed(TIME_START, 3000);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initView(View view) {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A later onCreateView call on the same instance skips this block and returns the existing
        // view with its listeners already attached.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.tech_fragment1, null);
            initFragmentView(rootView);
            initListener();
            initUpdate();
        }
        // A reused rootView can still be attached to its previous container, and Android throws
        // IllegalStateException when a view that already has a parent is added again, so it is
        // detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so order status and point name refresh after returning from the
        // order screens.
        setData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending message breaks the self-reposting cycle, so the handler stops
        // touching the pager once the fragment is gone.
        handler.removeMessages(TIME_START);
    }

    private void initFragmentView(View view) {
        indicator = (LinePageIndicator) view.findViewById(R.id.indicator);
        pager = (ViewPager) view.findViewById(R.id.pager);
        address = (TextView) view.findViewById(R.id.address);
        get_order = (LinearLayout) view.findViewById(R.id.get_order);
        name = (TextView) view.findViewById(R.id.name);
        is_service = (ImageView) view.findViewById(R.id.is_service);
        // Only type 3 relabels this entry; every other type keeps the layout's own text.
        int type = PreferencesUtil.getInstatnce(getActivity()).getUser().getIntValue("loginType");
        if (type == 3) {
            name.setText("服 务 大 厅");
        }
        picList = new ArrayList<>();
    }

    private void initListener() {
        // For type 2, a take-order screen opens only when no order is in progress; type 3 goes to
        // the manage-order screen; any other type does nothing.
        get_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int type = PreferencesUtil.getInstatnce(getActivity()).getUser().getIntValue("loginType");
                if (type == 2) {
                    // orderId comes from the latest setData response. A non-empty id means an
                    // order is still being washed, so taking another is refused.
                    if (!StringUtils.isEmpty(orderId)) {
                        showWarning("您有订单正在洗车中，不可重复接单");
                    } else {
                        startActivity(GetOrderListActivity.class, "接单大厅");
                    }
                } else if (type == 3) {
                    startActivity(ManageOrderActivity.class, "服务大厅");
                }
            }
        });
        is_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundleSub = new Bundle();
                // Passes whatever orderId the last response set. The icon is visible only while a
                // status was reported.
                bundleSub.putString("orderId", orderId);
                startActivity(TechWashCarActivity.class, "前往服务地址", bundleSub);
            }
        });
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setData() {
        // The stored user JSON supplies loginType at its top level and userId inside its nested
        // loginUser object.
        JSONObject user = PreferencesUtil.getInstatnce(getActivity()).getUser();
        JSONObject loginUser = user.getJSONObject("loginUser");
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("loginType", user.getString("loginType"));
        para.addBodyParameter("userId", loginUser.getString("userId"));
        HttpHelper.get((AsukaActivity) getActivity(), UrlConfig.GET_BANNER, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                JSONObject object = JSON.parseObject(response);
                address.setText(object.getString("pointName"));
                JSONObject orderStatus = object.getJSONObject("orderStatus");
                status = orderStatus.getString("status");
                // A non-empty status records the order id and shows the icon. Otherwise orderId is
                // reset to "", which lets the take-order button work again.
                if (!StringUtils.isEmpty(status)) {
                    orderId = orderStatus.getString("orderId");
                    is_service.setVisibility(View.VISIBLE);
                } else {
                    orderId = "";
                    is_service.setVisibility(View.GONE);
                }
                // Banners are built only once. Later resumes update text and order state without
                // duplicating pages or starting a second handler loop. If a response carries no
                // banners array, picList stays empty and the next resume tries again.
                if (picList.size() == 0) {
                    JSONArray bannersArray = object.getJSONArray("banners");
                if (bannersArray != null) {
                    for (int j = 0; j < bannersArray.size(); j++) {
                        // Each banner becomes a full-size ImageView stretched with FIT_XY and
                        // loaded from the entry's filePath.
                        ImageView imageView = new ImageView(getActivity());
                        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        ImageUtil.ShowIamge(imageView, ((JSONObject) bannersArray.get(j)).getString("filePath"));
                        picList.add(imageView);
                    }
                    // The pages are the prebuilt views in picList: instantiateItem attaches the
                    // stored view and returns it as the page key, and isViewFromObject matches by
                    // identity.
                    adapter = new PagerAdapter() {
                        @Override
                        public int getCount() {
                            return picList.size();
                        }

                        @Override
                        public void destroyItem(View container, int position, Object object) {
                            ((ViewPager) container).removeView(picList.get(position));
                        }

                        @Override
                        public Object instantiateItem(View container, int position) {
                            ((ViewPager) container).addView(picList.get(position), 0);
                            return picList.get(position);
                        }

                        @Override
                        public boolean isViewFromObject(View view, Object object) {
                            return view == object;
                        }
                    };
                    pager.setAdapter(adapter);
                    indicator.setViewPager(pager);
                    // Starts the auto-advance cycle exactly once, right after the adapter and
                    // indicator are attached.
                    handler.sendEmptyMessageDelayed(TIME_START, 3000);
                }
            }
            }

            @Override
            public void complete(String response) {
            }
        });
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void oberserMsg(String type, JSONObject response) {

    }

    /**
     * Shows a prompt whose left button opens this app's system details settings page, where
     * permissions can be changed; the right button runs no action of its own.
     */
    public static void showOpenCameraPermissionDialog(final Activity activity,String meg) {
        final CustomAlertDialog customAlertDialog = new CustomAlertDialog(activity);
        customAlertDialog.setTitle("提示");
        customAlertDialog.setLeftButton("去设置");
        customAlertDialog.setRightButton("取消");
        TextView textView = new TextView(activity);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(16);
        textView.setText(meg);
        LinearLayout.LayoutParams lp;
        lp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(lp);
        customAlertDialog.addContentView(textView);
        customAlertDialog.setOnNewClickListener(new OnNewClickListener() {
            @Override
            public void onLeftClick() {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // ACTION_APPLICATION_DETAILS_SETTINGS expects a "package:<name>" URI that names
                // the app whose settings to show.
                Uri uri = Uri.parse("package:" + activity.getPackageName());
                intent.setData(uri);
                activity.startActivity(intent);
            }

            @Override
            public void onRightClick() {
            }
        });
        customAlertDialog.show();
    }

    private void initUpdate(){
        final EGRequestParams para = new EGRequestParams();
        HttpHelper.getNoProgress((AsukaActivity) getActivity(), UrlConfig.CHECK_UPDATE, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                JSONObject object = JSON.parseObject(response);
                if(object != null){
                    final JSONObject versionObj = object.getJSONObject("version");
                    final String versionNum = versionObj.getString("versionNum");
                    String verName = APKVersionCodeUtils.getVerName(getActivity());
                    // Any difference from the installed version name triggers the prompt, compared
                    // case-insensitively. For example, installed "1.0.2" against server "1.0.3"
                    // prompts, while "1.0.3" against "1.0.3" does not.
                    if (!verName.equalsIgnoreCase(versionNum)) {
                        RxPermissions rxPermission = new RxPermissions(getActivity());
                        // The update dialog only appears after write-storage permission is
                        // granted; a denial shows the settings prompt instead.
                        rxPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean granted) {
                                        if(granted){
                                            UpdateManager updateManager = new UpdateManager(getActivity());
                                            updateManager.showNoticeDialog(versionNum, versionObj.getString("remark"), versionObj.getString("downloadUrl"));
                                        } else {
                                            showOpenCameraPermissionDialog(getActivity(), "请打开相应权限");
                                        }
                                    }
                                });


                    }
                }
            }

            @Override
            public void complete(String response) {

            }
        });
    }
}
