// Stand-in for the Tencent map SDK (no registry serves it): an icon, from a resource or a bitmap.
package com.tencent.tencentmap.mapsdk.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {

    private final int resId;
    private final Bitmap bitmap;
    private Drawable drawable;

    BitmapDescriptor(int resId, Bitmap bitmap) {
        this.resId = resId;
        this.bitmap = bitmap;
    }

    /**
     * The icon as the map draws it; a resource is loaded on first use.
     */
    public Drawable getDrawable(Context context) {
        if (drawable == null) {
            drawable = bitmap != null
                    ? new BitmapDrawable(context.getResources(), bitmap)
                    : context.getResources().getDrawable(resId, context.getTheme());
        }
        return drawable;
    }
}
