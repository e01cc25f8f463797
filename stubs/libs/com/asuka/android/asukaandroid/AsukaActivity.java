// Stand-in for the asuka framework's (com.asuka.android.asukaandroid) base activity: a toolbar above the @ContentView layout,
// @ViewInject/@Event binding, starts that pass a toolbar title, toasts and a progress dialog.
package com.asuka.android.asukaandroid;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.Event;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.asuka.android.asukaandroid.widget.AsukaToolbar;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class AsukaActivity extends FragmentActivity {

    public static final int REQUEST_CODE = 1;

    private AsukaToolbar toolBar;
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        toolBar = new AsukaToolbar(this);
        root.addView(toolBar, new LinearLayout.LayoutParams(-1, -2));
        ContentView layout = getClass().getAnnotation(ContentView.class);
        if (layout != null) {
            root.addView(getLayoutInflater().inflate(layout.value(), root, false), new LinearLayout.LayoutParams(-1, 0, 1));
        }
        setContentView(root);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            // The action bar takes the activity title now and again in onPostCreate.
            setTitle(title);
        }
        setActionBar(toolBar);
        inject(this, root);
        initView();
        initEvent();
    }

    /** Fills @ViewInject fields and binds @Event methods of target's classes below the asuka base classes. */
    static void inject(final Object target, View root) {
        for (Class<?> c = target.getClass(); c != AsukaActivity.class && c != AsukaFragment.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject != null) {
                    field.setAccessible(true);
                    try {
                        field.set(target, root.findViewById(inject.value()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            for (final Method method : c.getDeclaredMethods()) {
                Event event = method.getAnnotation(Event.class);
                if (event == null) {
                    continue;
                }
                method.setAccessible(true);
                for (int id : event.value()) {
                    View view = root.findViewById(id);
                    if (view != null) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    method.invoke(target, v);
                                } catch (InvocationTargetException e) {
                                    Throwable cause = e.getCause();
                                    if (cause instanceof RuntimeException) {
                                        throw (RuntimeException) cause;
                                    }
                                    if (cause instanceof Error) {
                                        throw (Error) cause;
                                    }
                                    throw new IllegalStateException(cause);
                                } catch (IllegalAccessException e) {
                                    throw new IllegalStateException(e);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    public AsukaToolbar getToolBar() {
        return toolBar;
    }

    public void startActivity(Class<?> cls, String title) {
        startActivity(cls, title, null);
    }

    public void startActivity(Class<?> cls, String title, Bundle extras) {
        startActivity(intent(cls, title, extras));
    }

    public void startActivityForResult(Class<?> cls, String title, Bundle extras) {
        startActivityForResult(intent(cls, title, extras), REQUEST_CODE);
    }

    private Intent intent(Class<?> cls, String title, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent.putExtra("title", title);
    }

    public void showWarning(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showSuccess(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showLoging() {
        if (loading == null) {
            loading = new ProgressDialog(this);
            loading.setMessage("加载中...");
        }
        if (!isFinishing()) {
            loading.show();
        }
    }

    public void dissmisLoging() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    public void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected abstract void initView();

    protected abstract void initEvent();

    protected abstract void oberserMsg(String type, JSONObject object);
}
