package com.welvavex.moo.baduktv.om;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.ooyala.android.LayoutController;
import com.ooyala.android.OoyalaPlayerLayout;

import java.util.ArrayList;

/**
 * SimplePlayerLayout is a minimum implementation of LayoutController backed
 * by a FrameLayout.
 *
 * @see OoyalaPlayerLayout
 * @see LayoutController
 */
public class SimplePlayerLayout extends FrameLayout implements LayoutController {
	public interface TapListener {
		public void onTap(MotionEvent event);
	}
	
	private ArrayList<TapListener> listeners = new ArrayList<TapListener>();
	
	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			for (TapListener l : listeners) {
				l.onTap(e);
			}
			return true;
		}
	};
	
	
	/**
	 * Constructor for the SimplePlayerLayout class.
	 */
	public SimplePlayerLayout(Context context) {
		super(context);
	}
	
	/**
	 * Constructor for the SimplePlayerLayout class.
	 */
	public SimplePlayerLayout(Context context, AttributeSet as) {
		super(context, as);
	}
	
	/**
	 * Constructor for the SimplePlayerLayout class.
	 */
	public SimplePlayerLayout(Context context, AttributeSet as, int defStyle) {
		super(context, as, defStyle);
	}
		
	/**
	 * Returns this layout.
	 */
	public FrameLayout getLayout() {
		return this;
	}
	
	/**
	 * Fullscreen mode is not supported; this does nothing.
	 * @param useFullscreen
	 */
	public void setFullscreen(boolean useFullscreen) {}
	
	/**
	 * Always returns false, as fullscreen mode is not supported.
	 */
	public boolean isFullscreen() {
		return false;
	}

	public void addTapListener(TapListener l) {
		listeners.add(l);
	}
	
	public void removeTapListener(TapListener l) {
		listeners.remove(l);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event, OoyalaPlayerLayout playerLayout) {
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if(event.getAction() == MotionEvent.ACTION_UP){
			gestureListener.onSingleTapUp(event);
		}else if(event.getAction() == MotionEvent.ACTION_DOWN){
			getContext().sendBroadcast(new Intent("net.cj.baduktv.android.action.SHOW_OPTION_MENU"));
		}
		
		return true;
	}
	
	
	public SurfaceHolder getHolder() {
		return null;
	}
}
