// Stand-in for the asuka framework's (com.asuka.android.asukaandroid) BaseViewHolder: row holder of its RecyclerView.
package com.asuka.android.asukaandroid.widget.recycleView;

import android.view.View;

public abstract class BaseViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
