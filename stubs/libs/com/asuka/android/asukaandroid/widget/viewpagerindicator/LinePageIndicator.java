// Stand-in for the asuka framework's (com.asuka.android.asukaandroid) LinePageIndicator: one line per page of a ViewPager,
// the current page's line highlighted.
package com.asuka.android.asukaandroid.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one centred 16 dp line per page, 6 dp apart, with the current page in green; sizes and
 * colours are fixed here, and layout attributes are ignored.
 */
public class LinePageIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp = getResources().getDisplayMetrics().density;
    private ViewPager pager;

    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(3 * dp);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                resolveSize((int) (3 * dp) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        float line = 16 * dp;
        float gap = 6 * dp;
        float x = (getWidth() - count * line - (count - 1) * gap) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++, x += line + gap) {
            paint.setColor(i == pager.getCurrentItem() ? 0xFF1AAD19 : 0x88FFFFFF);
            canvas.drawLine(x, y, x + line, y, paint);
        }
    }
}
