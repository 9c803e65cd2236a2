/*
 * Checks that VerticalSeekBar turns a touch's height into progress, with the top giving the
 * maximum. Touches above or below the bar are clamped. One gesture reports one start and one stop
 * of tracking, and the last progress is reported as coming from the user.
 */
package com.welvavex.moo.baduktv.om.utils;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.welvavex.moo.baduktv.om.AppTestCase;

import org.junit.Test;

public class VerticalSeekBarTest extends AppTestCase {

    @Test
    public void touchHeightSetsTheProgressFromTheTopDown() {
        VerticalSeekBar bar = new VerticalSeekBar(app);
        bar.setMax(20);
        // A height of 200 with a maximum of 20 gives 10 pixels per step of progress.
        bar.layout(0, 0, 30, 200);
        // Slot 0 holds the last progress reported as coming from the user (-2 if it was not), slot
        // 1 counts starts of tracking and slot 2 counts stops.
        final int[] reported = { -1, 0, 0 };
        bar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
                reported[0] = fromUser ? progress : -2;
            }

            public void onStartTrackingTouch(VerticalSeekBar seekBar) {
                reported[1]++;
            }

            public void onStopTrackingTouch(VerticalSeekBar seekBar) {
                reported[2]++;
            }
        });

        // y 50 gives 20 - 50 / 10 = 15.
        touch(bar, MotionEvent.ACTION_DOWN, 50);
        assertEquals(15, bar.getProgress());
        touch(bar, MotionEvent.ACTION_MOVE, 200);
        assertEquals(0, bar.getProgress());
        // -40 lies above the top, so progress is clamped to the maximum of 20.
        touch(bar, MotionEvent.ACTION_MOVE, -40);
        assertEquals(20, bar.getProgress());
        touch(bar, MotionEvent.ACTION_UP, 150);
        assertEquals(5, bar.getProgress());
        assertEquals(5, reported[0]);
        assertEquals(1, reported[1]);
        assertEquals(1, reported[2]);
    }
}
