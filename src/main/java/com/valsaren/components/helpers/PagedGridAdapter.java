/*
 * Base adapter that gives every bound item the row height computed by a PagedGridLayoutManager, so
 * a page of rows fills the list's height. Subclasses that override onBindViewHolder must call
 * super to keep this sizing. Until setLayoutManager is called, items keep their own layout
 * parameters.
 */
package com.valsaren.components.helpers;

import androidx.recyclerview.widget.RecyclerView;

public abstract class PagedGridAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private PagedGridLayoutManager mLayoutManager = null;
    private int mVerticalItemMargin = 0;
    private int mHorizontalItemMargin = 0;

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (mLayoutManager != null && holder != null && holder.itemView != null) {
            holder.itemView.setLayoutParams(
                    mLayoutManager.createItemLayoutParams(mVerticalItemMargin,
                            mHorizontalItemMargin));
        }
    }

    public final void setLayoutManager(PagedGridLayoutManager aManager,
                                       int aVerticalItemMargin,
                                       int aHorizontalItemMargin) {
        mLayoutManager = aManager;
        mVerticalItemMargin = aVerticalItemMargin;
        mHorizontalItemMargin = aHorizontalItemMargin;
    }
}
