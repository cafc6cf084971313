// Stand-in for the apptik MultiSlider 1.3 library (unserved here), written from this app's calls.
package io.apptik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a range slider with two thumbs that start at min and max, whose values snap to min plus
 * whole multiples of step and are clamped to min..max. With no drawables set, it paints a grey
 * track, a blue range and blue circles. A touch picks the nearer thumb and drags it without
 * letting it pass the other one. Each value change calls the listener with thumb index 0 or 1.
 */
public class MultiSlider extends View {

    public interface OnThumbValueChangeListener {
        void onValueChanged(MultiSlider multiSlider, Thumb thumb, int thumbIndex, int value);
    }

    public class Thumb {
        private int value;
        private Drawable thumb;
        private Drawable range;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = snap(value, min, max);
            notifyChange(this);
        }

        public void setThumb(Drawable thumb) {
            this.thumb = thumb;
            requestLayout();
            invalidate();
        }

        public void setRange(Drawable range) {
            this.range = range;
            invalidate();
        }
    }

    private final Thumb[] thumbs = {new Thumb(), new Thumb()};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int min = 0;
    private int max = 100;
    private int step = 1;
    private Drawable track;
    private Thumb dragged;
    private OnThumbValueChangeListener listener;

    public MultiSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        thumbs[1].value = max;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public void setMin(int min) {
        this.min = min;
        resnap();
    }

    public void setMax(int max) {
        this.max = max;
        resnap();
    }

    public void setStep(int step) {
        this.step = step;
        resnap();
    }

    public Thumb getThumb(int index) {
        return thumbs[index];
    }

    public void setTrackDrawable(Drawable track) {
        this.track = track;
        requestLayout();
        invalidate();
    }

    public void setOnThumbValueChangeListener(OnThumbValueChangeListener listener) {
        this.listener = listener;
    }

    private int snap(int value, int low, int high) {
        value = min + Math.round((value - min) / (float) step) * step;
        return Math.max(low, Math.min(high, value));
    }

    private void resnap() {
        for (Thumb t : thumbs) t.value = snap(t.value, min, max);
        invalidate();
    }

    private void notifyChange(Thumb t) {
        invalidate();
        if (listener != null) listener.onValueChanged(this, t, t == thumbs[0] ? 0 : 1, t.value);
    }

    private int thumbSize() {
        Drawable d = thumbs[0].thumb;
        return d != null && d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : (int) (24 * density);
    }

    private float xOf(int value) {
        int size = thumbSize();
        float usable = getWidth() - getPaddingLeft() - getPaddingRight() - size;
        return getPaddingLeft() + size / 2f + (max > min ? usable * (value - min) / (max - min) : 0);
    }

    private int valueAt(float x) {
        int size = thumbSize();
        float usable = getWidth() - getPaddingLeft() - getPaddingRight() - size;
        return usable <= 0 ? min : min + Math.round((x - getPaddingLeft() - size / 2f) / usable * (max - min));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = thumbSize();
        if (thumbs[0].thumb != null) h = Math.max(h, thumbs[0].thumb.getIntrinsicHeight());
        if (track != null) h = Math.max(h, track.getIntrinsicHeight());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        int half = thumbSize() / 2;
        int left = (int) xOf(min), right = (int) xOf(max);
        int x0 = (int) xOf(thumbs[0].value), x1 = (int) xOf(thumbs[1].value);
        int lineHalf = (int) (2 * density);
        if (track != null) {
            int th = Math.max(track.getIntrinsicHeight(), 2 * lineHalf) / 2;
            track.setBounds(left, cy - th, right, cy + th);
            track.draw(canvas);
        } else {
            paint.setColor(0xFFCCCCCC);
            canvas.drawRect(left, cy - lineHalf, right, cy + lineHalf, paint);
        }
        Drawable range = thumbs[1].range != null ? thumbs[1].range : thumbs[0].range;
        paint.setColor(0xFF3F51B5);
        if (range != null) {
            int rh = Math.max(range.getIntrinsicHeight(), 2 * lineHalf) / 2;
            range.setBounds(x0, cy - rh, x1, cy + rh);
            range.draw(canvas);
        } else {
            canvas.drawRect(x0, cy - lineHalf, x1, cy + lineHalf, paint);
        }
        for (Thumb t : thumbs) {
            int x = (int) xOf(t.value);
            if (t.thumb != null) {
                int w = t.thumb.getIntrinsicWidth() > 0 ? t.thumb.getIntrinsicWidth() / 2 : half;
                int h = t.thumb.getIntrinsicHeight() > 0 ? t.thumb.getIntrinsicHeight() / 2 : half;
                t.thumb.setBounds(x - w, cy - h, x + w, cy + h);
                t.thumb.draw(canvas);
            } else {
                canvas.drawCircle(x, cy, half, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean first = Math.abs(x - xOf(thumbs[0].value)) < Math.abs(x - xOf(thumbs[1].value))
                        || (thumbs[0].value == thumbs[1].value && x < xOf(thumbs[0].value));
                dragged = first ? thumbs[0] : thumbs[1];
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
                if (dragged == null) break;
                int value = dragged == thumbs[0] ? snap(valueAt(x), min, thumbs[1].value)
                        : snap(valueAt(x), thumbs[0].value, max);
                if (value != dragged.value) {
                    dragged.value = value;
                    notifyChange(dragged);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = null;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }
}
