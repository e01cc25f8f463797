/*
 * A LinearLayoutManager that adds no behaviour; it only passes the context to its parent.
 */
package com.sybetec.android.bswashcar.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 嵌在 ScrollView 里的纵向列表：RecyclerView 自动测量在高度不限时会排下全部行，所以列表按内容撑开
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }
}
