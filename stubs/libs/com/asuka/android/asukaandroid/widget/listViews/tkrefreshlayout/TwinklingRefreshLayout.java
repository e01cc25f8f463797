// Stand-in for the asuka framework's (com.asuka.android.asukaandroid) TwinklingRefreshLayout: the pull-to-refresh layout of
// AsukaPullRecyclerView, here the support SwipeRefreshLayout.
package com.asuka.android.asukaandroid.widget.listViews.tkrefreshlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;

public class TwinklingRefreshLayout extends SwipeRefreshLayout {

    public TwinklingRefreshLayout(Context context) {
        super(context);
    }

    /** This stand-in never loads more; the only caller turns load-more off. */
    public void setEnableLoadmore(boolean enable) {
    }
}
