// Stand-in for the asuka framework's (com.asuka.android.asukaandroid) CommonHolder: row holder of BaseRecyclerAdapter.
package com.asuka.android.asukaandroid.widget.listViews;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public abstract class CommonHolder<T> extends RecyclerView.ViewHolder {

    /** Inflates the row here, so itemView is set before the subclass's field initialisers run. */
    public CommonHolder(Context context, ViewGroup root, int layoutRes) {
        super(LayoutInflater.from(context).inflate(layoutRes, root, false));
    }

    public abstract void bindData(T data);
}
