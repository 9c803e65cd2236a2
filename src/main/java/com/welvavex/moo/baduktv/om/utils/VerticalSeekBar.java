/*
 * A SeekBar turned upright: measure and size are handed to the base class with width and height
 * swapped, and the canvas is rotated so the horizontal track draws from the bottom up. Touches are
 * handled here instead of by the base class. Progress comes from the touch's y, and this class's
 * own listener is notified.
 */
package com.welvavex.moo.baduktv.om.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and dragged vertically: the top is the maximum and the bottom is 0. It reports
 * to its own listener, which gets this bar.
 */
public class VerticalSeekBar extends SeekBar {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(VerticalSeekBar seekBar);

        void onStopTrackingTouch(VerticalSeekBar seekBar);
    }

    /**
     * Separate from SeekBar's own listener; only this one hears about the touches handled below.
     * When it is null no callbacks are made.
     */
    private OnSeekBarChangeListener mOnSeekBarChangeListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mOnSeekBarChangeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base class gets the height as its width, so it lays the track out along the view's
        // long side.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring with the specs swapped and then swapping the result makes the view tall where
        // the base class would make it wide.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Together with the translate, a point the base class draws at x lands at height h − x, so
        // progress 0 sits at the bottom.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    /**
     * A touch at height y of the bar sets the progress to max - max * y / height, kept within 0 and
     * max.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves a disabled bar's touches to other views.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The start callback comes before the first progress change of the gesture.
            if (mOnSeekBarChangeListener != null) {
                mOnSeekBarChangeListener.onStartTrackingTouch(this);
            }
            trackTouch(event);
            break;
        case MotionEvent.ACTION_MOVE:
            trackTouch(event);
            break;
        case MotionEvent.ACTION_UP:
            // The lift position is applied first, so the stop callback sees the final progress.
            trackTouch(event);
            if (mOnSeekBarChangeListener != null) {
                mOnSeekBarChangeListener.onStopTrackingTouch(this);
            }
            break;
        default:
            break;
        }
        // Consuming ACTION_DOWN is what makes the later MOVE and UP events of the gesture come
        // here.
        return true;
    }

    private void trackTouch(MotionEvent event) {
        // For example, with max 100 and height 200, a touch at y = 50 gives 100 − 25 = 75. A touch
        // above the top gives more than max, which setProgress clamps.
        setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
        // Moves the thumb to the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);

        // This fires on every down, move and up event, even when the progress did not change,
        // always with fromUser true.
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onProgressChanged(this, getProgress(), true);
        }
    }
}
