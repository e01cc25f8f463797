/*
 * Draws five stars as paths, a grey base with a gold overlay clipped to the rating, and keeps the
 * rating in half steps from 0 to 5. setStar is the only place that writes the rating, and touches
 * map the x position to a rating through it.
 */
package com.sybetec.android.bswashcar.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 五星评分，支持半星；可点击且可用时点按选星
 */
public class RatingBar extends View {
    private static final int COUNT = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Always a multiple of 0.5 between 0 and COUNT, since setStar is its only writer.
     */
    private float star;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    /**
     * 显示星数，按半星取整
     */
    public void setStar(float star) {
        // 3.3 gives round(6.6) = 7, then 3.5; values above 5 clamp to 5 and negative values to 0.
        this.star = Math.max(0, Math.min(COUNT, Math.round(star * 2) / 2f));
        invalidate();
    }

    public float getStarStep() {
        return star;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred star size is 28 dp, and resolveSize lets the parent's measure specs
        // override the total.
        int size = (int) (28 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size * COUNT + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    private float starSize() {
        // Takes the smaller of the per-star width and the inner height, so stars stay square and
        // fit both ways.
        return Math.min((getWidth() - getPaddingLeft() - getPaddingRight()) / (float) COUNT, getHeight() - getPaddingTop() - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = starSize();
        for (int i = 0; i < COUNT; i++) {
            float left = getPaddingLeft() + i * size;
            path.reset();
            // Ten points alternate between an outer radius (0.45 of the size) and an inner one
            // (0.18), 36° apart, starting straight up at −π/2.
            for (int k = 0; k < 10; k++) {
                double angle = Math.PI / 5 * k - Math.PI / 2;
                float r = size * (k % 2 == 0 ? 0.45f : 0.18f);
                float x = left + size / 2 + (float) (r * Math.cos(angle));
                float y = getPaddingTop() + size / 2 + (float) (r * Math.sin(angle));
                if (k == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            paint.setColor(0xFFDDDDDD);
            canvas.drawPath(path, paint);
            // For a rating of 2.5: star 0 gets fill 1, star 2 gets 0.5 (the left half), and star 3
            // gets −0.5, so it is skipped.
            float fill = Math.min(1, star - i);
            if (fill > 0) {
                // save and restore keep this star's clip from carrying over to the next star.
                canvas.save();
                canvas.clipRect(left, 0, left + size * fill, getHeight());
                paint.setColor(0xFFFFB400);
                canvas.drawPath(path, paint);
                canvas.restore();
            }
        }
    }

    /**
     * Down, move and up all set the rating, so dragging follows the finger; returning true keeps
     * the following events coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled or not clickable, returns false so the touch can go to other views.
        if (!isEnabled() || !isClickable()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float size = starSize();
            if (size > 0) {
                // With a size of 50 and x 120 past the padding: 120 / 50 × 2 = 4.8, ceil gives 5,
                // so 2.5 stars. Touches left of the first star give at least 0.5, and touches past
                // the end clamp to 5 in setStar.
                setStar(Math.max(0.5f, (float) Math.ceil((event.getX() - getPaddingLeft()) / size * 2) / 2f));
            }
        }
        return true;
    }
}
