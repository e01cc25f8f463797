// Stand-in for the asuka framework's (com.asuka.android.asukaandroid) UITableViewDelegate: row factory and binder of its RecyclerView.
package com.asuka.android.asukaandroid.widget.recycleView;

import android.view.ViewGroup;

public interface UITableViewDelegate {

    /** Must return a BaseViewHolder. */
    android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType);

    /** position indexes the list last given to RecyclerView.setDataSource. */
    void onBindData(BaseViewHolder holder, int position);
}
