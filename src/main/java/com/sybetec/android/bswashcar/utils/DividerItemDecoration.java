/*
 * Reserves a 1-pixel gap after each RecyclerView item and paints it light grey, below items in
 * vertical lists and to their right otherwise. getItemOffsets and onDraw share hasDivider, so the
 * reserved gap and the painted line always agree.
 */
package com.sybetec.android.bswashcar.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 1px 分割线；showLast 为 false 时最后一项后面不画
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    /**
     * Any value other than LinearLayoutManager.VERTICAL is treated as horizontal.
     */
    private final int orientation;
    private final boolean showLast;

    public DividerItemDecoration(Context context, int orientation, boolean showLast) {
        this.orientation = orientation;
        this.showLast = showLast;
        paint.setColor(0xFFE5E5E5);
    }

    private boolean hasDivider(View view, RecyclerView parent, RecyclerView.State state) {
        // With showLast false and 4 items, positions 0 to 2 pass because they are less than 3,
        // while position 3 gets no divider.
        return showLast || parent.getChildAdapterPosition(view) < state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!hasDivider(view, parent, state)) {
            // Clears any offset left in the reused rect, so the last item sits flush.
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            // One pixel below the item; this is the row that onDraw paints.
            outRect.set(0, 0, 0, 1);
        } else {
            outRect.set(0, 0, 1, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only the children currently attached are drawn, which is enough because off-screen items
        // are not visible.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent, state)) {
                continue;
            }
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Fills exactly the pixel row reserved under the child, spanning the parent's
                // width inside its padding.
                c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + 1, paint);
            } else {
                c.drawRect(child.getRight(), parent.getPaddingTop(), child.getRight() + 1, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
