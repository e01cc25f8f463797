// Stand-in for the asuka framework's (com.asuka.android.asukaandroid) base fragment: inflates its @ContentView, binds
// @ViewInject/@Event, and hands starts and toasts to its AsukaActivity.
package com.asuka.android.asukaandroid;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.view.annotation.ContentView;

public abstract class AsukaFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getClass().getAnnotation(ContentView.class).value(), container, false);
        AsukaActivity.inject(this, root);
        initView(root);
        initEvent();
        return root;
    }

    private AsukaActivity host() {
        return (AsukaActivity) getActivity();
    }

    public Context getApplicationContext() {
        return getActivity().getApplicationContext();
    }

    public void startActivity(Class<?> cls, String title) {
        host().startActivity(cls, title);
    }

    public void startActivity(Class<?> cls, String title, Bundle extras) {
        host().startActivity(cls, title, extras);
    }

    /** Started by the activity, so the result reaches the activity's onActivityResult. */
    public void startActivityForResult(Class<?> cls, String title, Bundle extras) {
        host().startActivityForResult(cls, title, extras);
    }

    public void showWarning(String text) {
        host().showWarning(text);
    }

    public void showSuccess(String text) {
        host().showSuccess(text);
    }

    protected abstract void initView(View rootView);

    protected abstract void initEvent();

    protected abstract void oberserMsg(String type, JSONObject object);
}
