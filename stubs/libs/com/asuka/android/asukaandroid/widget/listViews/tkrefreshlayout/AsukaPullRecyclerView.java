// Stand-in for the asuka framework's (com.asuka.android.asukaandroid) AsukaPullRecyclerView: a support RecyclerView inside a
// pull-to-refresh layout; a pull calls RefreshCallBack.onRefresh.
package com.asuka.android.asukaandroid.widget.listViews.tkrefreshlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.asuka.android.asukaandroid.widget.listViews.BaseRecyclerAdapter;
import com.asuka.android.asukaandroid.widget.listViews.RefreshCallBack;

import java.util.List;

/**
 * Puts a vertical list inside the refresh layout, so a pull down reaches the callback from
 * setCallBack and endRefresh stops the spinner; unlike the framework's class, this one has no
 * pull-up loading.
 */
public class AsukaPullRecyclerView extends FrameLayout {

    private final TwinklingRefreshLayout refreshLayout;
    private final RecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;

    public AsukaPullRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshLayout = new TwinklingRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        refreshLayout.addView(recyclerView, new LayoutParams(-1, -1));
        addView(refreshLayout, new LayoutParams(-1, -1));
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public TwinklingRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public void setAdapter(BaseRecyclerAdapter adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
    }

    public void setCallBack(final RefreshCallBack callBack) {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callBack.onRefresh();
            }
        });
    }

    public void setList(List<?> data) {
        adapter.setList(data);
    }

    public void endRefresh() {
        refreshLayout.setRefreshing(false);
    }
}
