package com.ooyala.android;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Part of the Ooyala Android SDK stand-in (see OoyalaPlayer): the SDK's own player layout.
 */
public class OoyalaPlayerLayout extends FrameLayout {
    public OoyalaPlayerLayout(Context context) {
        super(context);
    }
}
