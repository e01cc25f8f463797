/*
 * PopupWindow subclass that keeps the given Context in a field and runs init from its constructor.
 */
package com.sybetec.android.bswashcar.app.UserCenter.Popwindow;

import android.content.Context;
import android.widget.PopupWindow;

public class NamePopwindow extends PopupWindow {

    private Context context;

    public NamePopwindow(Context context) {
        super();
        this.context = context;
        init();
    }

    private void init() {

    }
}
