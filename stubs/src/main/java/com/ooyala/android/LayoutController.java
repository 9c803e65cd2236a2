package com.ooyala.android;

import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Part of the Ooyala Android SDK stand-in (see OoyalaPlayer): what a player layout offers the
 * player.
 */
public interface LayoutController {
    FrameLayout getLayout();

    void setFullscreen(boolean fullscreen);

    boolean isFullscreen();

    boolean onTouchEvent(MotionEvent event, OoyalaPlayerLayout layout);
}
