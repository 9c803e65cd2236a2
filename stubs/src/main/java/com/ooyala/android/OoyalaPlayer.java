package com.ooyala.android;

import android.util.Log;

/**
 * Stand-in for the Ooyala Android SDK's player, which the registries here don't serve. A video
 * player is a renderer, so this one renders nothing: it keeps the embed code it was given and its
 * play state, and its playhead counts up in milliseconds while it plays. It logs when it starts
 * and stops playing.
 */
public class OoyalaPlayer {

    private static final String TAG = "OoyalaPlayer";

    private final String mPCode;
    private LayoutController mLayoutController;
    private String mEmbedCode;
    private boolean mIsPlaying;
    private boolean mIsSuspended;
    private long mPlayStartTime;
    private int mPlayheadBefore;

    public OoyalaPlayer(String apiKey, String secret, String pcode, String domain) {
        mPCode = pcode;
    }

    public void setLayoutController(LayoutController layoutController) {
        mLayoutController = layoutController;
    }

    /**
     * Takes any non-empty code once the player has a provider code; a new code starts at 0.
     */
    public synchronized boolean setEmbedCode(String embedCode) {
        if (mPCode == null || embedCode == null || embedCode.length() == 0) {
            return false;
        }
        if (!embedCode.equals(mEmbedCode)) {
            pause();
            mEmbedCode = embedCode;
            mPlayheadBefore = 0;
        }
        return true;
    }

    public synchronized String getEmbedCode() {
        return mEmbedCode;
    }

    public synchronized void play() {
        if (mEmbedCode != null && !mIsPlaying) {
            mIsPlaying = true;
            mPlayStartTime = System.currentTimeMillis();
            Log.i(TAG, "playing " + mEmbedCode);
        }
    }

    public synchronized void pause() {
        if (mIsPlaying) {
            mPlayheadBefore = getPlayheadTime();
            mIsPlaying = false;
            Log.i(TAG, "paused " + mEmbedCode + " at " + mPlayheadBefore + " ms");
        }
    }

    public synchronized void suspend() {
        mIsSuspended = mIsPlaying;
        pause();
    }

    public synchronized void resume() {
        if (mIsSuspended) {
            play();
        }
        mIsSuspended = false;
    }

    public synchronized boolean isPlaying() {
        return mIsPlaying;
    }

    public synchronized int getPlayheadTime() {
        if (!mIsPlaying) {
            return mPlayheadBefore;
        }
        return mPlayheadBefore + (int) (System.currentTimeMillis() - mPlayStartTime);
    }

    public void setFullscreen(boolean fullscreen) {
        if (mLayoutController != null) {
            mLayoutController.setFullscreen(fullscreen);
        }
    }
}
