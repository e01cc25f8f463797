// Stand-in for the asuka framework's (com.asuka.android.asukaandroid) AsukaToolbar: the action bar of every AsukaActivity.
package com.asuka.android.asukaandroid.widget;

import android.content.Context;
import android.widget.Toolbar;

public class AsukaToolbar extends Toolbar {

    public AsukaToolbar(Context context) {
        super(context);
    }
}
