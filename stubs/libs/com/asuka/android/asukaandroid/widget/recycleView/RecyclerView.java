// Stand-in for the asuka framework's (com.asuka.android.asukaandroid) table-view style RecyclerView: a support RecyclerView whose
// rows come from a UITableViewDelegate and whose item count is the size of the list given to setDataSource.
package com.asuka.android.asukaandroid.widget.recycleView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Collections;
import java.util.List;

public class RecyclerView extends FrameLayout {

    private final android.support.v7.widget.RecyclerView list;
    private UITableViewDelegate delegate;
    private List<?> data = Collections.emptyList();

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new android.support.v7.widget.RecyclerView(context);
        // Callers may replace it with their own layout manager.
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder>() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return delegate.getItemViewHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
                delegate.onBindData((BaseViewHolder) holder, position);
            }

            @Override
            public int getItemCount() {
                return delegate == null ? 0 : data.size();
            }
        });
        addView(list, new LayoutParams(-1, -1));
    }

    public android.support.v7.widget.RecyclerView getRecyclerView() {
        return list;
    }

    public void setDelegate(UITableViewDelegate delegate) {
        this.delegate = delegate;
    }

    /** Rebinds every row, also when the same list is given again. */
    public void setDataSource(List<?> data) {
        this.data = data;
        list.getAdapter().notifyDataSetChanged();
    }
}
