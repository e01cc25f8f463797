/*
 * Lays out every item as a fixed-height row in a ScrollView, with two blank rows above and two
 * below, so item i sits in the middle row when the scroll offset is i × itemHeight. Touch events
 * set the touching and scrolling flags, and each scroll change reposts the snap runnable, which
 * runs 100 ms after motion stops. snap rounds the offset to the nearest row, animates there if
 * needed and then commits currentItem. Listeners hear changes, scroll start and end, and row taps.
 */
package com.sybetec.android.bswashcar.views.WhileView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择：竖排显示 VISIBLE_ITEMS 行，中间一行是当前项；拖动/快滑后停在最近的一项，点某一项即选中它
 */
public class WheelView extends ScrollView {
    /**
     * Five rows are visible and the middle one (index 2) is the selection; onMeasure fixes the
     * view's height to five rows.
     */
    private static final int VISIBLE_ITEMS = 5;
    private final LinearLayout itemsLayout;
    /**
     * 44 dp per row, used for every row including padding, so offsets are always whole multiples
     * of it.
     */
    private final int itemHeight;
    private final Paint linePaint = new Paint();
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();
    private WheelViewAdapter adapter;
    private int currentItem;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
     */
    private boolean touching;
    /**
     * True from the first scroll change during a drag or fling until snap lands on a row.
     */
    private boolean scrolling;

    private final Runnable snap = new Runnable() {
        @Override
        public void run() {
            // Does nothing while the finger is down; releasing posts snap again.
            if (touching) {
                return;
            }
            // With itemHeight 132 and scrollY 200: 200 / 132 = 1.52, which rounds to 2, so the
            // target is 264. The scroll changes caused by smoothScrollTo repost snap while
            // scrolling is set, so a later run finds the offset aligned and commits.
            int index = Math.round(getScrollY() / (float) itemHeight);
            if (getScrollY() != index * itemHeight) {
                smoothScrollTo(0, index * itemHeight);
                return;
            }
            // The offset cannot go past the last item: n items plus 4 padding rows in a 5-row view
            // allow at most (n − 1) × itemHeight of scroll.
            changeCurrent(index);
            // The finished event fires once for each started event.
            if (scrolling) {
                scrolling = false;
                for (OnWheelScrollListener l : scrollingListeners) {
                    l.onScrollingFinished(WheelView.this);
                }
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = (int) (44 * getResources().getDisplayMetrics().density);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        linePaint.setColor(0xFFDDDDDD);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemsLayout);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        itemsLayout.removeAllViews();
        // VISIBLE_ITEMS / 2 = 2 blank rows, so item 0 can reach the middle row at offset 0.
        for (int i = 0; i < VISIBLE_ITEMS / 2; i++) {
            addItem(adapter.getEmptyItem(null, itemsLayout));
        }
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            final int index = i;
            // A tap selects the row without animation and reports the item index; padding rows
            // have no handler.
            addItem(adapter.getItem(i, null, itemsLayout)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                    for (OnWheelClickedListener l : clickingListeners) {
                        l.onItemClicked(WheelView.this, index);
                    }
                }
            });
        }
        // Two trailing blank rows let the last item reach the middle row; with 3 items there are 7
        // rows and at most 2 × itemHeight of scroll.
        for (int i = 0; i < VISIBLE_ITEMS / 2; i++) {
            addItem(adapter.getEmptyItem(null, itemsLayout));
        }
        // Set directly, so changing listeners are not told about the reset.
        currentItem = 0;
        scrollTo(0, 0);
    }

    private View addItem(View item) {
        // A null row from the adapter becomes a blank View, so the row count and the offset
        // arithmetic still hold.
        if (item == null) {
            item = new View(getContext());
        }
        itemsLayout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        return item;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        changeCurrent(index);
        // Uses the clamped currentItem, not the raw index, and jumps without animation; since
        // neither flag is set, onScrollChanged ignores the jump.
        scrollTo(0, currentItem * itemHeight);
    }

    private void changeCurrent(int index) {
        // With no adapter or no items, the selection stays as it is.
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        // With 3 items, an index of 7 becomes 2 and −1 becomes 0.
        index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        int old = currentItem;
        currentItem = index;
        // Listeners fire only on a real change, and receive the old and new indexes.
        if (old != index) {
            for (OnWheelChangedListener l : changingListeners) {
                l.onChanged(this, old, index);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces the height to exactly five rows whatever the parent asks; the width follows the
        // parent's spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * VISIBLE_ITEMS, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Reapplies the selection's offset after layout, so a scrollTo clamped to an unmeasured
        // content still ends centred; this is skipped mid-gesture so the user's position is kept.
        if (!touching && !scrolling) {
            scrollTo(0, currentItem * itemHeight);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // The flags are set before ScrollView handles the event, so onScrollChanged during the
            // gesture sees touching.
            touching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            // A tap with no movement causes no scroll change, so snap is posted here as well;
            // removing it first leaves only one pending copy.
            removeCallbacks(snap);
            postDelayed(snap, 100);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Scrolls made in code while idle are ignored and fire no events.
        if (!touching && !scrolling) {
            return;
        }
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
        // Each movement pushes snap back, so it runs only once a fling has been still for 100 ms.
        removeCallbacks(snap);
        postDelayed(snap, 100);
    }

    /**
     * 中间一行上下各画一条线
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the lines sit on top of the rows.
        super.dispatchDraw(canvas);
        // In content coordinates: with itemHeight 132 and scrollY 264, the lines fall at 528 and
        // 660, which is 264 and 396 on screen, the edges of the middle row.
        float top = getScrollY() + itemHeight * (VISIBLE_ITEMS / 2);
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
    }
}
