/*
 * Draws a grey track, the selected span in the accent colour, two thumb circles and m:ss labels
 * above them, and lets the user drag either thumb. Values and x positions convert through valueToX
 * and xToValue, which both use the track between the paddings inset by one thumb radius, so a
 * thumb at either end is drawn whole. The selected min and max and pressedThumb are the state
 * shared by drawing and touch handling. ACTION_DOWN picks a thumb, each move rewrites the
 * selection, and only ACTION_UP reports it. setRangeValues and setRangeInterval reset the
 * selection without calling the listener.
 */
package com.prinenor.indeemo.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * A horizontal bar with two thumbs that select a range of seconds between an absolute minimum and
 * maximum. The range interval is the widest selection allowed: dragging one thumb further than
 * that from the other pulls the other thumb along. The listener is told the new range when a drag
 * ends.
 */
public class RangeSeekBar extends View {

    /**
     * Receives the selected range, in the bar's units, each time the user releases a thumb.
     */
    public interface OnRangeSeekBarChangeListener {
        /**
         * The values arrive boxed; setRangeValues and setRangeInterval never trigger this call.
         */
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, Double minValue, Double maxValue);
    }

    /**
     * pressedThumb holds one of these. THUMB_NONE between gestures makes moveThumb change nothing.
     */
    private static final int THUMB_NONE = 0;
    private static final int THUMB_MIN = 1;
    private static final int THUMB_MAX = 2;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Pixel sizes fixed once in the constructor from the display density: 12, 4 and 4 dp.
     */
    private final float thumbRadius;
    private final float lineHeight;
    private final float textGap;

    /**
     * These defaults select the whole 0..100 bar until setRangeValues is called. moveThumb keeps
     * selectedMinValue at or below selectedMaxValue.
     */
    private double absoluteMinValue = 0.0;
    private double absoluteMaxValue = 100.0;
    private double selectedMinValue = 0.0;
    private double selectedMaxValue = 100.0;
    /**
     * Widest allowed selection; 0 means no limit.
     */
    private double rangeInterval = 0.0;

    private int pressedThumb = THUMB_NONE;
    private OnRangeSeekBarChangeListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // For example, density 2 gives a 24 px thumb radius and a 12 dp track height of 8 px.
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        lineHeight = 4 * density;
        textGap = 4 * density;

        int accent = resolveAccentColor(context);
        linePaint.setColor(Color.LTGRAY);
        rangePaint.setColor(accent);
        thumbPaint.setColor(accent);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Uses the theme's colorAccent only when it resolves, following references, to a literal
     * colour int. A missing attribute or any other value type falls back to dark grey.
     */
    private static int resolveAccentColor(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return Color.DKGRAY;
    }

    /**
     * Sets the ends of the bar and selects all of it (or as much as the range interval allows).
     */
    public void setRangeValues(double minValue, double maxValue) {
        absoluteMinValue = minValue;
        absoluteMaxValue = maxValue;
        selectedMinValue = minValue;
        // The start of the bar plus the interval, capped at the end: a 0..120 bar with interval 30
        // selects 0..30.
        selectedMaxValue = limitedMax(minValue);
        invalidate();
    }

    /**
     * Sets the widest selection allowed and shrinks the current one to it from its start.
     */
    public void setRangeInterval(int interval) {
        // Zero or a negative interval turns the limit off, because limitedMax and moveThumb test
        // for a value above 0.
        rangeInterval = interval;
        // The min keeps this from ever growing the selection. With 10..40 selected, interval 20
        // gives limitedMax(10) = 30, so max becomes 30; a later interval of 60 leaves it at 30.
        selectedMaxValue = Math.min(selectedMaxValue, limitedMax(selectedMinValue));
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public Double getSelectedMinValue() {
        return selectedMinValue;
    }

    public Double getSelectedMaxValue() {
        return selectedMaxValue;
    }

    /**
     * The furthest the max may lie for a selection starting at from, never past the absolute max.
     */
    private double limitedMax(double from) {
        return rangeInterval > 0 ? Math.min(from + rangeInterval, absoluteMaxValue) : absoluteMaxValue;
    }

    /**
     * A linear map onto the inset track. Width 400, no padding and radius 24 give left 24 and a
     * track 352 wide, so 50 on 0..100 lands at 24 + 0.5 × 352 = 200. An empty or inverted span
     * puts every value at the left edge instead of dividing by zero.
     */
    private float valueToX(double value) {
        double span = absoluteMaxValue - absoluteMinValue;
        float left = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingRight() - thumbRadius - left;
        if (span <= 0) {
            return left;
        }
        return (float) (left + (value - absoluteMinValue) / span * width);
    }

    /**
     * Clamping the ratio to 0..1 snaps touches beyond either end to the absolute min or max.
     * Before layout the width is 0, and every touch then maps to the minimum.
     */
    private double xToValue(float x) {
        float left = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingRight() - thumbRadius - left;
        if (width <= 0) {
            return absoluteMinValue;
        }
        double ratio = Math.max(0, Math.min(1, (x - left) / width));
        return absoluteMinValue + ratio * (absoluteMaxValue - absoluteMinValue);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits one label line, the gap and a thumb diameter plus vertical padding;
        // resolveSize lets an exact or at-most height spec override it.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int height = (int) Math.ceil((fm.descent - fm.ascent) + textGap + 2 * thumbRadius)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Font ascent is negative, so this puts the label line's top at the top padding. The track
        // centre then lies one line, the gap and one radius lower, so the thumb's top meets the
        // gap.
        float textBaseline = getPaddingTop() - fm.ascent;
        float centerY = getPaddingTop() + (fm.descent - fm.ascent) + textGap + thumbRadius;

        float left = valueToX(absoluteMinValue);
        float right = valueToX(absoluteMaxValue);
        float minX = valueToX(selectedMinValue);
        float maxX = valueToX(selectedMaxValue);

        // Order matters: the grey track, then the selected span over it, then both thumbs on top.
        canvas.drawRect(left, centerY - lineHeight / 2, right, centerY + lineHeight / 2, linePaint);
        canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, rangePaint);
        canvas.drawCircle(minX, centerY, thumbRadius, thumbPaint);
        canvas.drawCircle(maxX, centerY, thumbRadius, thumbPaint);

        drawLabel(canvas, formatSeconds(selectedMinValue), minX, textBaseline);
        drawLabel(canvas, formatSeconds(selectedMaxValue), maxX, textBaseline);
    }

    /**
     * Centres the label over its thumb, but keeps it inside the view at both ends.
     */
    private void drawLabel(Canvas canvas, String label, float x, float baseline) {
        float half = textPaint.measureText(label) / 2;
        // A 40 px wide label whose thumb sits at x 5 is centred at 20, so it does not spill off
        // the left edge.
        float centre = Math.max(half, Math.min(getWidth() - half, x));
        canvas.drawText(label, centre, baseline, textPaint);
    }

    /**
     * Whole seconds as m:ss, e.g. 95.4 gives "1:35".
     */
    private static String formatSeconds(double seconds) {
        // Locale.US keeps ASCII digits on any device. Minutes are not wrapped into hours, so 3725
        // gives "62:05".
        int total = (int) seconds;
        return String.format(Locale.US, "%d:%02d", total / 60, total % 60);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets a disabled bar's touches reach its parent.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The press also moves the chosen thumb straight to the finger, so a tap makes the
                // nearest thumb jump there.
                pressedThumb = nearestThumb(event.getX());
                setPressed(true);
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture while a thumb is
                    // dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveThumb(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                // The release position is applied before the listener reads the selection.
                moveThumb(event.getX());
                pressedThumb = THUMB_NONE;
                setPressed(false);
                if (listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, selectedMinValue, selectedMaxValue);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture keeps the position set by the last move and tells the
                // listener nothing.
                pressedThumb = THUMB_NONE;
                setPressed(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * When both thumbs sit at the same place, a touch left of them takes the min thumb.
     */
    private int nearestThumb(float x) {
        float minX = valueToX(selectedMinValue);
        float maxX = valueToX(selectedMaxValue);
        // When the thumbs coincide, distance cannot choose, so the side decides: left of them
        // drags the min, anywhere else the max, and the pair can be pulled apart either way.
        // Otherwise an exact tie goes to the min.
        if (minX == maxX) {
            return x < minX ? THUMB_MIN : THUMB_MAX;
        }
        return Math.abs(x - minX) <= Math.abs(x - maxX) ? THUMB_MIN : THUMB_MAX;
    }

    private void moveThumb(float x) {
        // Each thumb is clamped so it cannot pass the other, then the interval drags the other
        // along. With interval 30 and 10..40 selected, dragging the min to 5 leaves a gap of 35,
        // so the max becomes 35. The dragged thumb only ever shrinks the gap, so both thumbs stay
        // within the bar.
        double value = xToValue(x);
        if (pressedThumb == THUMB_MIN) {
            selectedMinValue = Math.min(value, selectedMaxValue);
            if (rangeInterval > 0 && selectedMaxValue - selectedMinValue > rangeInterval) {
                selectedMaxValue = selectedMinValue + rangeInterval;
            }
        } else if (pressedThumb == THUMB_MAX) {
            selectedMaxValue = Math.max(value, selectedMinValue);
            if (rangeInterval > 0 && selectedMaxValue - selectedMinValue > rangeInterval) {
                selectedMinValue = selectedMaxValue - rangeInterval;
            }
        }
        // Only a redraw; the listener waits for ACTION_UP.
        invalidate();
    }
}
