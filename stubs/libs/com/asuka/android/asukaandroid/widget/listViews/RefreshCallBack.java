// Stand-in for the asuka framework's (com.asuka.android.asukaandroid) RefreshCallBack: pull-to-refresh callbacks of AsukaPullRecyclerView.
package com.asuka.android.asukaandroid.widget.listViews;

public interface RefreshCallBack {

    void onRefresh();

    void onLoadMore();
}
