// Stand-in for status-bar-compat's StatusBarCompat (com.githang.statusbar): makes the status bar translucent.
package com.githang.statusbar;

import android.view.Window;
import android.view.WindowManager;

public class StatusBarCompat {

    public static void setTranslucent(Window window, boolean translucent) {
        if (translucent) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
