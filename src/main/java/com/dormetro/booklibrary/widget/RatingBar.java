/*
 * Draws five stars as paths: the off color underneath, then the on color clipped to the filled
 * fraction, so 3.5 lights three stars and the left half of the fourth. The default is 15dp stars
 * with 4dp gaps. onMeasure asks for that size, and size() rescales the stars to whatever size the
 * view receives, keeping the gap in proportion to the star. Touches are handled only while a
 * listener is set. They turn the x position into a whole star count, update the display and report
 * the new count.
 */
package com.dormetro.booklibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dormetro.booklibrary.R;

/**
 * 五星评分：setStar 显示 0~5 颗（可有半颗）；设置了 OnRatingChangeListener 时可点选/滑选整颗星。
 */
public class RatingBar extends View {
    private static final int STAR_COUNT = 5;
    /**
     * Current rating, kept within 0..5 by setStar.
     */
    private float star;
    private OnRatingChangeListener onRatingChangeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private final int onColor;
    private final int offColor;
    //星星大小和间距（px）；宽高固定时按可用空间缩放
    private float starSize;
    /**
     * After measuring, only the ratio starGap / starSize (4/15) is used, to scale the gap to the
     * drawn star size.
     */
    private float starGap;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatingBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        starSize = 15 * density;
        starGap = 4 * density;
        onColor = ContextCompat.getColor(context, R.color.rating_star_on);
        offColor = ContextCompat.getColor(context, R.color.rating_star_off);
    }

    /**
     * @param star 0~5，超出时取边界
     */
    public void setStar(float star) {
        this.star = Math.max(0, Math.min(STAR_COUNT, star));
        invalidate();
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Preferred width at density 2: stars are 30px and gaps 8px, giving 5*30 + 4*8 = 182px
        // plus horizontal padding. resolveSize then applies the parent's limits.
        int width = (int) (STAR_COUNT * starSize + (STAR_COUNT - 1) * starGap) + getPaddingLeft() + getPaddingRight();
        int height = (int) starSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Star size in px for the measured size: the default, shrunk or grown to the view's height
     * and width (a gap is a quarter of a star).
     */
    private float size() {
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        // Solves 5s + 4g = w with g = s*4/15, that is s = w / (5 + 16/15), so a 182px content
        // width yields 30px stars.
        float byWidth = w / (STAR_COUNT + (STAR_COUNT - 1) * starGap / starSize);
        // Takes the smaller of the height-based and width-based sizes, and never less than 1px.
        return Math.max(1, Math.min(h, byWidth));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = size();
        float gap = size * starGap / starSize;
        // Centers the row vertically in the padded area when the view is taller than the stars.
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (size + gap);
            buildStar(left, top, size);
            paint.setColor(offColor);
            canvas.drawPath(starPath, paint);
            // The lit part: whole stars, then the fraction of the next one.
            float fill = Math.max(0, Math.min(1, star - i));
            if (fill > 0) {
                // save and restore keep the clip to this star, so the next star draws unclipped.
                canvas.save();
                canvas.clipRect(left, top, left + size * fill, top + size);
                paint.setColor(onColor);
                canvas.drawPath(starPath, paint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float left, float top, float size) {
        starPath.reset();
        float cx = left + size / 2, cy = top + size / 2;
        // Inner vertices at 40% of the outer radius set how deep the points are cut.
        float outer = size / 2, inner = outer * 0.4f;
        for (int k = 0; k < 10; k++) {
            // Ten vertices 36 degrees apart, starting straight up at -90 degrees and alternating
            // between the outer and inner radius.
            double angle = Math.PI / 5 * k - Math.PI / 2;
            float r = k % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            // The lower points reach only about 0.81 of the radius below the center. Shifting down
            // by a tenth of the radius moves the shape toward the middle of its square.
            float y = cy + (float) (r * Math.sin(angle)) + outer * 0.1f;
            if (k == 0) starPath.moveTo(x, y);
            else starPath.lineTo(x, y);
        }
        starPath.close();
    }

    /**
     * Only a bar with a listener takes touches: the touched star and all before it light up.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (onRatingChangeListener == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float size = size();
            float gap = size * starGap / starSize;
            // ceil maps any x within a star's slot (the star plus the gap after it) to that star's
            // number. With 30px stars and 8px gaps, x = 40 past the padding gives ceil(40/38) = 2.
            int count = (int) Math.ceil((event.getX() - getPaddingLeft()) / (size + gap));
            // A touch left of the first star still selects one star and one past the end selects
            // five, so a touch can never choose zero.
            count = Math.max(1, Math.min(STAR_COUNT, count));
            // Compares the int count with the float rating, so the listener fires only on a real
            // change and not on every move event.
            if (count != star) {
                setStar(count);
                onRatingChangeListener.onRatingChange(count);
            }
            if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
                // Keeps a scrolling parent from taking over the gesture, so dragging across the
                // stars keeps updating the rating.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // Consuming DOWN is what lets the view receive the following MOVE and UP events.
            return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }
}
