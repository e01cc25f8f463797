/*
 * A GridLayoutManager that adds no behaviour; it only passes the context and column count to its
 * parent.
 */
package com.sybetec.android.bswashcar.utils;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 嵌在 ScrollView 里的网格：RecyclerView 自动测量在高度不限时会排下全部行，所以列表按内容撑开
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
