// Stand-in for the asuka framework's (com.asuka.android.asukaandroid) BaseRecyclerAdapter: the adapter of AsukaPullRecyclerView,
// binding each item of its list with CommonHolder.bindData.
package com.asuka.android.asukaandroid.widget.listViews;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<CommonHolder> {

    private List<Object> list = new ArrayList<>();

    public abstract CommonHolder setViewHolder(ViewGroup parent);

    /** Shows a copy of data, so later changes to the caller's list cannot disagree with the shown rows. */
    public void setList(List<?> data) {
        list = data == null ? new ArrayList<>() : new ArrayList<Object>(data);
        notifyDataSetChanged();
    }

    @Override
    public CommonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return setViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(CommonHolder holder, int position) {
        holder.bindData(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
