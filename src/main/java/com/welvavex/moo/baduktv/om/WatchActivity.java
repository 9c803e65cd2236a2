/*
 * Plays a live video stream on one screen and gates viewing behind login, purchase and mobile-data
 * checks. onCreate resets the login and purchase flags in DataManager and starts a chain: an
 * embed-code request, then a player-codes request, then mHttpHandler builds the Ooyala player,
 * starts playback and the PlayThread and DuplicateCHKThread pollers, and schedules delayed login
 * or purchase prompts. Every dialog is shown through DialogManager with the same layout id, so
 * mDialogCallback tells dialogs apart by mCurrentDialogId, which the show methods set just before
 * showing. Lifecycle methods suspend, resume and re-arm the player, threads and timers, and
 * onDestroy cancels pending work. Worker threads post dialog and progress updates to Handlers
 * created on the main thread.
 */
package com.welvavex.moo.baduktv.om;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.welvavex.moo.baduktv.om.data.DataManager;
import com.welvavex.moo.baduktv.om.data.HttpConnector;
import com.welvavex.moo.baduktv.om.data.OoyalaManager;
import com.welvavex.moo.baduktv.om.data.PreferenceManager;
import com.welvavex.moo.baduktv.om.dialogs.DialogManager;
import com.welvavex.moo.baduktv.om.utils.VerticalSeekBar;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ooyala.android.OoyalaPlayer;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements SurfaceHolder.Callback, but only surfaceCreated does any work: it resets the control
 * panels.
 */
public class WatchActivity extends Activity implements SurfaceHolder.Callback {

	private PreferenceManager mPreference;
	/**
	 * Filled from the "email1" and "mPassword1" intent extras in onCreate, and set to null
	 * wherever stored credentials are cleared.
	 */
	private String mSavedEmailAddress, mSavedPassword;

	private SimplePlayerLayout mPlayerLayout;
	private OoyalaPlayer mOoyalaPlayer = null;

	private DataManager mDataManager;

	private DuplicateCHKThread mDuplicateCHKThread;
	/**
	 * Last result of the duplicate-login check. Values 1 and 2 post to mDuplicateCHKHandler, and
	 * any other value is ignored.
	 */
	private int mDuplicateCHKFlag;

	/**
	 * Starts true. Opening the login or settings menu item sets it false, which stops player
	 * creation from scheduling the preLogin prompt. onRestart sets it back to true.
	 */
	private boolean mDialogCheck = true;
	private boolean mIsTestSmsCheck = false;
	/**
	 * Copy of the 3G setting. PlayThread reads it to decide whether playback on mobile data stops
	 * at the 3G dialog.
	 */
	private boolean mIsEnableThreeG;
	/**
	 * Picks PlayThread's branch. While true, the thread waits for the playhead to advance. onPause
	 * and onStop set it false.
	 */
	private boolean mIsProgress = true;
	/**
	 * Starts as the 3G setting and becomes true once the user accepts the 3G dialog. While it is
	 * false on mobile data, the play button pauses again and shows that dialog.
	 */
	private boolean mIsThreeGCheck = false;
	
	// 0: mobile, 1: Wi-Fi, 2: offline
	private int mNetworkResult;

	/**
	 * True while the volume bar is hidden. The sound button toggles it, and clearPanels resets it
	 * to true.
	 */
	private boolean mIsVolcheck = true;
	/**
	 * Loop condition of PlayThread. Any message to mHideHandler sets it false, so the loop ends
	 * after its current pass. onRestart sets it true before starting a new thread.
	 */
	private boolean mIsPlaying = true;

	/**
	 * Playhead time, in the player's units, recorded at PlayThread's last progress step. It starts
	 * at 0, so a first reading of 11 already counts as progress because 11 > 0 + 10.
	 */
	private int mPlayTime = 0;
	/**
	 * Created on the main thread when the activity is constructed, so testUpdate can post to it
	 * from the Timer thread.
	 */
	private final Handler mTimeHandler = new Handler();

	private boolean mMidCheckFlag = true;
	private PlayThread mPlayThread;


	private TimerTask mSecondTask;
	private Timer mOneHourTimer;
	
	/**
	 * Set true by the time dialog's continue button. The one-minute check that follows the time
	 * dialog reads it and resets it.
	 */
	private boolean mIsAutoQuit = false;
	
	/**
	 * Recreated each time the purchase prompt is scheduled, so onRestart and onDestroy can remove
	 * the prompt only from the latest instance.
	 */
	private Handler mHandler;
	private Handler mPreLoginHandler;

	private ProgressBar mLoadingProgressBar;

	/**
	 * The bottom control panel. It is visible in portrait and hidden in landscape until a tap
	 * restores it.
	 */
	private View mController = null;

	/**
	 * elapsedRealtime of the last tap or play/pause click. 0 means no auto-reset is pending, and
	 * clearPanels sets it back to 0.
	 */
	private long mControllerActionTime = 0;

	/**
	 * Image buttons used normally. The Button fields below are text versions that changeUIForTTS
	 * brings forward when a screen reader is speaking.
	 */
	ImageButton mBtnPlayPause = null;
	ImageButton mBtnLargePlay = null;
	ImageButton mBtnSound = null;
	
	Button mBtnPlayPause2 = null;
	Button mBtnLargePlay2 = null;
	Button mBtnSound2 = null;
	
	ImageView mBannerView = null;
	ImageView mSubBannerView = null;

	ImageButton mBtnVod = null;
	ImageButton mBtnSubVod = null;

	/**
	 * Range is 0 to the music stream's maximum, set in initialize, so progress values are stream
	 * volume steps.
	 */
	VerticalSeekBar mVolumeBar = null;
	LinearLayout mBlankLayout = null;
	LinearLayout mVerticalLayout = null;
	LinearLayout mBlankTopLayout = null;

	AudioManager mAudioManager = null;

	private int mCurrentVolume;
	/**
	 * Id of the dialog whose buttons are currently expected, -1 before any has been set. Since
	 * every dialog uses the DIALOG_ID_SIMPLE layout, this field is the only way mDialogCallback
	 * knows which dialog was pressed.
	 */
	private int mCurrentDialogId = -1;

    // ===========================================================
    // Constants
    // ===========================================================    
	
	private static final int MSG_LOADING_COMPLETE = 0;	
	
    private static final int MSG_OPEN_OPTIONMENU = 0;
    private static final int MSG_CLOSE_OPTIONMENU = 1;
    
    /**
     * Codes for mHttpHandler, in the order the startup chain sends them.
     */
    private static final int MSG_START_GETEMBEDCODE = 0;
    private static final int MSG_START_GETPLAYERCODES = 1;
    private static final int MSG_CREATE_PLAYER = 2;
    
    
    /**
     * Options menu item ids counted from Menu.FIRST. The VOD item (MENU4_ID) is always added
     * second.
     */
    private static final int MENU1_ID = Menu.FIRST;
    private static final int MENU2_ID = Menu.FIRST+1;
    private static final int MENU3_ID = Menu.FIRST+2;    
    private static final int MENU4_ID = Menu.FIRST+3;    

    /**
     * These ids are stored in mCurrentDialogId only to route button presses. DialogManager is
     * always given DIALOG_ID_SIMPLE.
     */
    private static final int DIALOG_ID_SIMPLE = 0;
    private static final int DIALOG_ID_ERROR = 1;
    private static final int DIALOG_ID_PURCHASE = 2;
	private static final int DIALOG_ID_MID = 3;
	private static final int DIALOG_ID_TIME = 4;	
	private static final int DIALOG_ID_THREEG = 5;
	private static final int DIALOG_ID_THREEG_TRUE = 6;
	private static final int DIALOG_ID_DUPLICATE_LOGIN = 7;	
	private static final int DIALOG_ID_EXIT = 8;
	private static final int DIALOG_ID_NOTICE_THREEG = 9;

    private static final int MSG_NOTICE_THREEG_SET = 1;
    
    /**
     * Created only once per DataManager session, guarded by getTTSModeCalled, to detect a speaking
     * accessibility engine. It is shut down in onDestroy.
     */
    private TextToSpeech mMyTTS = null;
    
    /**
     * Main-thread Handler that runs the one-second panel loop and the delayed TTS re-check.
     * onPause removes the loop from it.
     */
    private Handler mTempHandler = new Handler();

    /**
     * Runs each step of the startup chain on the main thread. initialize sends
     * MSG_START_GETEMBEDCODE, createOoyalaPlayer sends MSG_START_GETPLAYERCODES, and
     * getPlayerCodeAfterEvent sends MSG_CREATE_PLAYER with the joined codes.
     */
    private Handler mHttpHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case MSG_START_GETEMBEDCODE:
    			Debug.log("mHttpHandler "+"MSG_START_GETEMBEDCODE");
    			HttpConnector.getInstance().startGetEmbedCodeThread();
    			break;

    		case MSG_START_GETPLAYERCODES:
    			HttpConnector.getInstance().startGetPlayerCodesThread();    			    			
    			break;
    			
    		case MSG_CREATE_PLAYER:
    			
    			// msg.obj is "a^b^c" as built by getPlayerCodeAfterEvent. The caret is escaped
    			// because split takes a regex, so "a^b^c" becomes {"a","b","c"}.
    			String[] playerCodes = msg.obj.toString().split("\\^");
    			
    			// Index 0 is passed as the secret key, index 1 as pCode and index 2 as the API
    			// key, so the codes request must return them in that order.
    			String secretKey = playerCodes[0];
    			String pCode = playerCodes[1];
    			String apiKey = playerCodes[2];
    			
    			Debug.log("pCode : "+pCode);
    			
    			// createPlayer attaches to mPlayerLayout. Every listener, runnable and lifecycle
    			// method afterwards uses the player stored in mOoyalaPlayer.
    			OoyalaManager.getInstance().createPlayer(mPlayerLayout, apiKey, secretKey, pCode);
    			mOoyalaPlayer = OoyalaManager.getInstance().getPlayer();
    			
    			// When offline, no embed code is set and neither polling thread starts, but the
    			// status flag, prompts and layout below are still set up.
    			if (mNetworkResult != DataManager.NETWORK_NONE) {
	    			if (mOoyalaPlayer.setEmbedCode(mEmbedCode) == true) {
		    			mOoyalaPlayer.play();
		    		}
	    			
	    			// PlayThread watches the playhead to hide the loading spinner, and
	    			// DuplicateCHKThread polls for logins from elsewhere.
	    			mPlayThread = new PlayThread();
	    			mPlayThread.start(); 
	    			
	    			mDuplicateCHKThread = new DuplicateCHKThread();
	    			mDuplicateCHKThread.start();
    			}
    			
    			// The status flag comes from the stored preference flag, or from the PayPal flag
    			// once a PayPal payment is done, or from the web flag when nothing is stored. Flag
    			// 0 or 2 means the purchase prompt is needed. Example: stored "2" with no PayPal
    			// payment gives setIsPurchaseDialogCheck(true) and statusFlag "2". The parse then
    			// valueOf round trip normalizes "02" to "2".
    			String statusFlag = null;
    			if (mPreference.getStatusFlag() != null) {
	    			if (Integer.parseInt(mPreference.getStatusFlag()) == 0 || Integer.parseInt(mPreference.getStatusFlag()) == 2) {
	    				mDataManager.setIsPurchaseDialogCheck(true);
	    			}
	    			statusFlag = String.valueOf(Integer.parseInt(mPreference.getStatusFlag()));
	    			if (mDataManager.getIsPaypalDone() != true) {
	    				if (Integer.parseInt(mPreference.getStatusFlag()) == 0 || Integer.parseInt(mPreference.getStatusFlag()) == 2) {
	    					mDataManager.setIsPurchaseDialogCheck(true);
	    				}
	    				statusFlag = String.valueOf(Integer.parseInt(mPreference.getStatusFlag()));
	    			}
	    			else {
	    				if (Integer.parseInt(mDataManager.getStatusFlagPaypal()) == 0 || Integer.parseInt(mPreference.getStatusFlag()) == 2) {
	    					mDataManager.setIsPurchaseDialogCheck(true);
	    				}
	    				statusFlag = String.valueOf(Integer.parseInt(mDataManager.getStatusFlagPaypal()));
	    			}
    			}
    			else {
    				// With no stored flag, the web status flag decides. Only 0, or a stored 2,
    				// marks the purchase prompt as needed.
    				if (Integer.parseInt(mDataManager.getWebStatusFlag()) == 0 || Integer.parseInt(mPreference.getStatusFlag()) == 2) {
    					mDataManager.setIsPurchaseDialogCheck(true);
    				}
    				else if (Integer.parseInt(mDataManager.getWebStatusFlag()) == 1) {
    				}
    				else if (mDataManager.getWebStatusFlag() == null) {
    				}
    				statusFlag = String.valueOf(Integer.parseInt(mDataManager.getWebStatusFlag()));
    			}
    			// Stored in DataManager so other screens can read the status derived here.
    			mDataManager.setWatchStatusFlag(statusFlag); 

    			// When auto-login is active, the hourly session check starts. If the user has not
    			// paid through PayPal and a purchase is needed, the purchase prompt is also
    			// scheduled 120,000 ms (2 minutes) later.
    			if (mDataManager.getAutoEmailAddress() != null && mDataManager.getIsAutoLoginCheckSA() == true) {
    				// 1시간 지나면서 로그아웃
    				oneHourCheckTaskStart();
    				if (mDataManager.getIsPaypalDone() != true && mDataManager.getIsPurchaseDialogCheck() == true) {
    					mHandler = new Handler();
    					mHandler.postDelayed(purchase, 120000);
    				}
    			}
    			else if ((mDataManager.getIsAutoLoginCheckSA() != true 
    					|| mDataManager.getAutoEmailAddress() == null || mDataManager.getIsLogout() == true) 
    					&& mDialogCheck == true) {
    				
    				// mPreLoginHandler is only created on this path, so it stays null
    				// otherwise; onRestart's catch absorbs that.
    				mPreLoginHandler = new Handler();
    				if (mDataManager.getIsLogin() != true)
    					mPreLoginHandler.postDelayed(preLogin, 120000); // 2분
    				
    				
    			}
    			
    			// Var flag "1" hides both VOD buttons. Testing for null first keeps equals from
    			// being called on null.
    			if (mDataManager.getVarFlag() != null && mDataManager.getVarFlag().equals("1")) {
					mBtnVod.setVisibility(View.GONE);
					mBtnSubVod.setVisibility(View.GONE);
				}
    			
    			// Applies the orientation layout now that the player exists. In portrait the
    			// options menu also opens 1000 ms later.
    			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
    				onConfigurationChanged(getResources().getConfiguration());    				
    				mOptionMenuHandler.sendEmptyMessageDelayed(MSG_OPEN_OPTIONMENU, 1000);
    			}
    			else {
    				onConfigurationChanged(getResources().getConfiguration());
    			}
    			break;
    		}
    	}
    };

    /**
     * Checks the orientation again on delivery, because the screen may have rotated during the
     * 1000 ms delay.
     */
    private Handler mOptionMenuHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		if (msg.what==MSG_OPEN_OPTIONMENU) {
    			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
    				closeOptionsMenu();
    				openOptionsMenu();
    			}
    		}
    	}
    };
    
    
    /**
     * Registered with HttpConnector in initialize. A failed request is only logged, so the chain
     * stops at that step. Every successful branch hands its work to a Handler or method on this
     * class.
     */
    private HttpConnector.IHttpCallback mHttpCallback = new HttpConnector.IHttpCallback() {

		@Override
		public void onCallback(int threadId, boolean result, String strResult,
				int intResult, String[] strArrResult) {
			if (!result) {
				Debug.loge("Thread exception : "+threadId);
				return;
			}
			
			switch (threadId) {				
			case HttpConnector.THREAD_ID_GETPLAYERCODES:
				Debug.log("THREAD_ID_GETPLAYERCODES strArrResult[0] : "+strArrResult[0]);					
				getPlayerCodeAfterEvent(strArrResult);
				break;
				
			case HttpConnector.THREAD_ID_GETEMBEDCODE:
				// Kept in a field because onResume sets the same embed code again when it resumes
				// the player.
				mEmbedCode = strResult;
				Debug.log("THREAD_ID_GETEMBEDCODE mEmbedCode : "+mEmbedCode);
				createOoyalaPlayer();
				break;
				
			case HttpConnector.THREAD_ID_GETDUPLICATECHK:
				getDuplicateCHKAfterEvent(intResult);
				break;
				
			default:
				break;
			}
			
		}    	
    };
    
	private String mEmbedCode;

	private boolean mIsRegisterReceiver = false;
	
	/**
	 * Registered in onResume and unregistered in onPause, so broadcasts reach it only while the
	 * activity is in the foreground.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {	
			if(intent.getAction().equals("net.cj.baduktv.android.action.FINISH_WATCH_ACTIVITY")) {
				finish();
			}
			else if(intent.getAction().equals("net.cj.baduktv.android.action.SHOW_OPTION_MENU")) {
				Debug.log("ACTION_SHOW_OPTION_MENU");
				Debug.log("open7777");
				openOptionsMenu();
			}
		}
	};
	
	/**
	 * Receives button presses from every dialog and branches on mCurrentDialogId. onItemClick and
	 * onCancel do nothing.
	 */
	private DialogManager.IDialogCustomCallback mDialogCallback = new DialogManager.IDialogCustomCallback() {
		
		@Override
		public void onItemClick(int index) {
			
		}
		
		@Override
		public void onBtnClick(int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				// For the purchase dialog this button stops playback, records "purchase later",
				// triggers one more duplicate check and opens SettingsActivity.
				if (mCurrentDialogId == DIALOG_ID_PURCHASE) {
					mVibrator.vibrate(100);
					mOoyalaPlayer.pause();
					// 플래그 설정
					mDataManager.setIsPurchaseLater(true);
					mDuplicateCHKThread.interrupt();
					Intent purchase = new Intent();
					purchase.setClass(WatchActivity.this, SettingsActivity.class);
			        startActivity(purchase);
			        overridePendingTransition(R.anim.fade, R.anim.hold);
			        
				} else if (mCurrentDialogId == DIALOG_ID_MID) {
					mDataManager.setIsLogout(false);
					mDataManager.setIsLoginCancel(true);
					mPlayThread.interrupt();
					mDuplicateCHKThread.interrupt();
					
					mVibrator.vibrate(100);
					// mLoginIntent is reused, so only its target class is reset before each
					// launch.
					mLoginIntent.setClass(WatchActivity.this, LoginWebActivity.class);
			    	startActivity(mLoginIntent);
			    	overridePendingTransition(R.anim.fade, R.anim.hold);
			    	
				} else if (mCurrentDialogId == DIALOG_ID_EXIT) {
					mVibrator.vibrate(100);
					DialogManager.getInstance().hideCurrentDialog();
					
				} else if (mCurrentDialogId == DIALOG_ID_NOTICE_THREEG) {
                    DialogManager.getInstance().hideCurrentDialog();
				}
			
				break;
				
			// The neutral and positive buttons share the same handling.
			case DialogInterface.BUTTON_NEUTRAL:
			case DialogInterface.BUTTON_POSITIVE:
				// Marks "purchase later" and pauses. After this, the menu items and the play
				// button keep showing the purchase dialog instead of playing.
				if (mCurrentDialogId == DIALOG_ID_PURCHASE) {
					mVibrator.vibrate(100);
					mOoyalaPlayer.pause();
					// 플래그 설정
					mDataManager.setIsPurchaseLater(true);
					DialogManager.getInstance().hideCurrentDialog();
				
				} else if (mCurrentDialogId == DIALOG_ID_MID) {
					mVibrator.vibrate(100);
					DialogManager.getInstance().hideCurrentDialog();
					// 플래그 설정
					mDataManager.setIsLoginCancel(true);
					
				} else if (mCurrentDialogId == DIALOG_ID_TIME) {
					mVibrator.vibrate(100);
					
					DialogManager.getInstance().hideCurrentDialog();
					
					mOoyalaPlayer.setFullscreen(true);
					mOoyalaPlayer.play();
					
					mIsAutoQuit = true;
				} else if (mCurrentDialogId == DIALOG_ID_THREEG) {
					mVibrator.vibrate(100);
					mIsThreeGCheck = true;
					
					mBtnPlayPause.setImageResource(R.drawable.movieplayer_play1);
					mBtnLargePlay.setVisibility(View.VISIBLE);
					
				} else if (mCurrentDialogId == DIALOG_ID_THREEG_TRUE) {
					mVibrator.vibrate(100);
					
				} else if (mCurrentDialogId == DIALOG_ID_DUPLICATE_LOGIN) {
					mVibrator.vibrate(100);
					
					mPreference.clearMypageWeb();
					mPreference.clearMypage();
					
					mSavedEmailAddress = null;
					mSavedPassword = null;
					
					mDataManager.setAutoEmailAddress(null);
					mDataManager.setAutoPassword(null);
					
					mDataManager.setIsLogin(false);
					mDataManager.setIsPurchaseDialogCheck(false);
					
					mPlayThread.interrupt();
					mDuplicateCHKThread.interrupt();
										
					Intent intent = new Intent();
		    		intent.setClass(getApplicationContext(), WatchActivity.class);
		    		finish();
		    		startActivity(intent);
				
				} else if (mCurrentDialogId == DIALOG_ID_EXIT) {
					mVibrator.vibrate(100);
					
					if (mDataManager.getIsAutoLogin() && mDataManager.getIsLogout() != true) {
						moveTaskToBack(true);
						finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
					else {
						// session delete
						File f1 = new File("/data/data/com.welvavex.moo.baduktv.om/shared_prefs/Mypage_web.xml");
						// These are the XML files, with their .bak copies, of two
						// SharedPreferences stores under the app's data directory. They are
						// deleted as plain files and not through the SharedPreferences API.
						File f2 = new File("/data/data/com.welvavex.moo.baduktv.om/shared_prefs/Mypage_autologin.xml");
						File f3 = new File("/data/data/com.welvavex.moo.baduktv.om/shared_prefs/Mypage_web.bak");
						File f4 = new File("/data/data/com.welvavex.moo.baduktv.om/shared_prefs/Mypage_autologin.bak");
						
						f1.delete();
						f2.delete();
						f3.delete();
						f4.delete();
						
						mSavedEmailAddress = null;
						mSavedPassword = null;
						
						mDataManager.setAutoEmailAddress(null);
						mDataManager.setAutoPassword(null);

						moveTaskToBack(true);
						finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
					
				}
	               
	
				break;
	
			default:
				break;
			}
		}
		

		@Override
		public void onCancel() {
			
		}
	};
	
	/**
	 * Installed as the default handler for every thread, replacing the platform one. An uncaught
	 * exception of another thread then shows its toString() in a dialog on the main thread. An
	 * exception of the main thread has ended its looper, so no dialog can show, and the process
	 * ends.
	 */
	private Thread.UncaughtExceptionHandler onUncaughtException = new Thread.UncaughtExceptionHandler() {
		
		@Override
		public void uncaughtException(Thread thread, final Throwable ex) {
			Debug.loge("Uncaught exception ex : "+ex.getMessage());
			ex.printStackTrace();
			
			if (thread == getMainLooper().getThread()) {
				android.os.Process.killProcess(android.os.Process.myPid());
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						showErrorDialog(ex);
					}
				});
			}
		}
	};

	/**
	 * These Intents are reused. setClass changes the target on each use, but extras stay, so
	 * "user_email" put on mMypageIntent is still present when it later opens LoginWebActivity.
	 */
	Intent mMypageIntent = new Intent();
	Intent mSettingsIntent = new Intent();
	Intent mLoginIntent = new Intent();
	Intent mVodIntent = new Intent();

	/**
	 * Every button and menu action gives a 100 ms vibration as feedback.
	 */
	private Vibrator mVibrator;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The layout is set before initialize, because initialize looks up views.
        setContentView(R.layout.video_player);

        Debug.log("WatchActivity onCreate");
        
        // Installed before initialize, so exceptions from the HTTP and polling threads started
        // later reach this handler.
        Thread.setDefaultUncaughtExceptionHandler(onUncaughtException);

        Intent intent = getIntent();
        mSavedEmailAddress = intent.getStringExtra("email1");
        mSavedPassword = intent.getStringExtra("mPassword1");

        initialize();        

 	     // Get tracker.
       	Tracker t = ((BadukTVApplication) getApplication()).getTracker(BadukTVApplication.TrackerName.APP_TRACKER);
        t.setScreenName(getString(R.string.vodplayer_path));
        t.send(new HitBuilders.AppViewBuilder().build()); 
        // The notice toast is shown at each creation until the stored count goes above 5. The
        // count is incremented before the toast.
        if(mPreference.getMenuBarNoticeCount() <= 5) {
        	mPreference.addMenuBarNoticeCount();
            mDataManager.showToast(getString(R.string.toast_notice_menu_visible), false);
        }

        // Shown at every creation. It does not set mCurrentDialogId, so its buttons are routed by
        // the id already stored: -1, or the 3G notice's id if initialize showed that notice.
        showStopServiceDialog();
    }     

    private void showStopServiceDialog() {
		DialogManager.DialogData data = new DialogManager.DialogData(DIALOG_ID_SIMPLE, null, null, 
				getString(R.string.dialog_msg_service_off_notice), null, null, true, mDialogCallback);
		DialogManager.getInstance().setDialogData(data);
		DialogManager.getInstance().showDialog(DIALOG_ID_SIMPLE);
    }
    
    /**
     * Resets the login and purchase flags in DataManager, reads stored credentials and finds all
     * views. The network state is read here only once, and later network changes do not update
     * mNetworkResult.
     */
    private void initialize() {
    	mPreference = PreferenceManager.getInstance();    	
    	
    	mDataManager = DataManager.getInstance();    	
		mDataManager.initialize(this);
		
		HttpConnector.getInstance().initialize(mHttpCallback);
		
		mDataManager.setAutoEmailAddress(null);
		mDataManager.setAutoPassword(null);
		mDataManager.setWatchStatusFlag(null);
		mDataManager.setIsLogin(false);
		mDataManager.setIsLoginCancel(false);
		mDataManager.setIsPurchaseDialogCheck(false);
		mDataManager.setIsPurchaseLater(false);

		DialogManager.getInstance().initialize(this);
		
		mNetworkResult = mDataManager.getNetworkInfo();
		// The message is handled on a later pass of the main looper, after initialize returns, so
		// the views found below exist before the chain reaches player creation.
		mHttpHandler.sendEmptyMessage(MSG_START_GETEMBEDCODE);
		Debug.log("mNetworkResult : "+mNetworkResult);
		
        mPlayerLayout = (SimplePlayerLayout) findViewById(R.id.simplePlayer);
        
        mIsEnableThreeG = mPreference.getSetting3G();		        
        mIsThreeGCheck = mIsEnableThreeG;
		if (mNetworkResult == DataManager.NETWORK_MOBILE) {
			if (!mIsEnableThreeG) {
				mDataManager.showToast(getString(R.string.toast_3gmode_off), false);
			}
			else {
				mDataManager.showToast(getString(R.string.toast_3gmode_connected), false);
			}
		} else if (mNetworkResult == DataManager.NETWORK_WIFI) {
			mDataManager.showToast(getString(R.string.toast_wifi_connected), false);
		}		  

        
		String autoEmail = mPreference.getMypageWebID();    			
		String autoPw = mPreference.getMypageWebPW();
    			
		// An empty stored ID or password is treated as absent.
		if (autoEmail != null && autoEmail.equals("")) autoEmail = null;
		if (autoPw != null && autoPw.equals("")) autoPw = null;

		if (autoEmail != null) {
			mDataManager.setIsLogin(true);
		}
		
		// After a password change, the other stored ID and password pair replaces the web pair.
		if (mDataManager.getIsChangePW() == true) {
			autoEmail = mPreference.getMypageID();    			
			autoPw = mPreference.getMypagePW();
			if (autoEmail != null) {
				mDataManager.setIsLogin(true);
			}
		}
		
		mDataManager.setAutoEmailAddress(autoEmail);
		mDataManager.setAutoPassword(autoPw);
  	    // 로그아웃 확인
		Debug.log("WatchActivity mDataManager.getIsLogout() : "+mDataManager.getIsLogout());
		// A pending logout wipes both credential stores and the in-memory copies, overriding what
		// was loaded above.
		if (mDataManager.getIsLogout() == true) {
			Debug.log("here???");
			mPreference.clearMypage();
			mPreference.clearMypageWeb();
	    	
	    	mSavedEmailAddress = null;
			mSavedPassword = null;
			
			mDataManager.setAutoEmailAddress(null);
			mDataManager.setAutoPassword(null);
			mDataManager.setIsLogin(false);
		}
		
		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        mPlayerLayout.addTapListener(onTap);
        mController = findViewById(R.id.bottom_panel);

        mVolumeBar = (VerticalSeekBar) findViewById(R.id.vertical_seekbar);
        // The bar drives the music stream volume. onKeyUp keeps the bar in step with the hardware
        // keys.
        mVolumeBar.setOnSeekBarChangeListener(onVolume);
        
        mLoadingProgressBar = (ProgressBar) findViewById(R.id.vodplayer_loading_progress);
        
        mBannerView = (ImageView) findViewById(R.id.banner);
	    mSubBannerView = (ImageView) findViewById(R.id.banner1);
	    mBlankLayout = (LinearLayout) findViewById(R.id.blank1);
	    mBlankTopLayout = (LinearLayout) findViewById(R.id.linearLayout2);
	    mVerticalLayout = (LinearLayout) findViewById(R.id.vertical_layout);
	    mBtnVod = (ImageButton)findViewById(R.id.button01);
	    mBtnSubVod = (ImageButton)findViewById(R.id.button02);
	    
	    mBtnVod.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both VOD buttons open the same page in an external browser.
				Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://video-portal.example/user/userVod"));
				startActivity(i);
			}
		});
	    
	    mBtnSubVod.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://video-portal.example/user/userVod"));
				startActivity(i);
			}
		});
        
        mBtnLargePlay = (ImageButton) findViewById(R.id.playBT);  
        // The large play button stays hidden until something pauses playback.
        mBtnLargePlay.setVisibility(View.GONE);
        mBtnLargePlay.setOnClickListener(mPlayPauseListener);
        
        mBtnLargePlay2 = (Button) findViewById(R.id.playBT2);        
        mBtnLargePlay2.setOnClickListener(mPlayPauseListener);      
                
        mBtnSound = (ImageButton) findViewById(R.id.soundBT);
        mBtnSound.setOnClickListener(mSoundBtnListener);
        
        mBtnSound2 = (Button) findViewById(R.id.soundBT2);        
        mBtnSound2.setOnClickListener(mSoundBtnListener);
        
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
      
        // Syncs the bar to the current music stream volume. Example: max 15 and volume 7 give a
        // bar range of 0 to 15 at position 7.
        mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mVolumeBar.setMax(maxVolume);
        mVolumeBar.setProgress(mCurrentVolume);
        
        mBtnPlayPause = (ImageButton)findViewById(R.id.button_play_pause);
        mBtnPlayPause.setOnClickListener(mPlayPauseListener);
        
        mBtnPlayPause2 = (Button)findViewById(R.id.button_play_pause2);
        mBtnPlayPause2.setOnClickListener(mPlayPauseListener);
        
        // Runs once per DataManager session. The 3G notice and the screen-reader check both happen
        // only on that first creation.
        if (!mDataManager.getTTSModeCalled()) {
	        if (mPreference.getSetting3G()) {
	        	showNoticeThreeGDialog();
	        }
	        // A speaking TTS engine at startup switches the player to the text-button UI
	        mMyTTS =  new TextToSpeech(this, new TextToSpeech.OnInitListener() {			
				@Override
				public void onInit(int status) {
	                Debug.log("mMyTTS onInit status : "+status+" / mMyTTS.isSpeaking() : "+mMyTTS.isSpeaking());	                
	                 try {
	                     if (mMyTTS.isSpeaking() == true) {
	                    	 mDataManager.setIsTTSModeEnable(true);
	                    	 changeUIForTTS();
	                     }
	                     else {
	                    	 // If the engine is not speaking yet at init, it is checked once more
	                    	 // 1000 ms later before the text UI is given up.
	                    	 mTempHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									Debug.log("mMyTTS.isSpeaking() delayed : "+mMyTTS.isSpeaking());
									if (mMyTTS.isSpeaking() == true) {
				                    	 mDataManager.setIsTTSModeEnable(true);
				                    	 changeUIForTTS();
				                     }
								}
	                    	 }, 1000);
	                     }
	                     // Marks the check as done even if neither check found speech, so later
	                     // creations skip it.
	                     mDataManager.ttsModeCalled();
	                 } 
	                 catch (Exception e) {
	                     e.printStackTrace();
	                 }
				}
			});
        }
    }
	

    /**
     * Swaps the image buttons for the text buttons. bringToFront raises each Button above the
     * image it replaces in the same parent.
     */
    private void changeUIForTTS() {
    	Debug.log("changeUIForTTS");
    	mBtnLargePlay.setVisibility(View.GONE);
        mBtnSound.setVisibility(View.INVISIBLE);
        mBtnSound2.setVisibility(View.VISIBLE);
        mBtnSound2.bringToFront();
        
        mBtnPlayPause.setVisibility(View.INVISIBLE);
        mBtnPlayPause2.setVisibility(View.VISIBLE);
        mBtnPlayPause2.bringToFront();
    }
    
    /**
     * Only posts the next chain step. The player itself is built when MSG_CREATE_PLAYER arrives.
     */
    private void createOoyalaPlayer() {

    	mHttpHandler.sendEmptyMessage(MSG_START_GETPLAYERCODES);

    }
    
    /**
     * Needs at least three entries and joins the first three with '^' for mHttpHandler to split
     * again.
     */
    private void getPlayerCodeAfterEvent(String[] strArrResult) {
    	Message msg = new Message();
		msg.what = MSG_CREATE_PLAYER;
		msg.obj = strArrResult[0]+"^"+strArrResult[1]+"^"+strArrResult[2];
		mHttpHandler.sendMessage(msg);
    }
   
    /**
     * Result 1 posts message 0, which does nothing, and result 2 posts message 1, which shows the
     * duplicate-login dialog.
     */
    private void getDuplicateCHKAfterEvent(int intResult) {
    	Debug.log("getDuplicateCHKAfterEvent result : "+intResult);
		mDuplicateCHKFlag = intResult;
		
		if (mDuplicateCHKFlag == 1) {
			mDuplicateCHKHandler.sendEmptyMessage(0);
		}
		else if (mDuplicateCHKFlag == 2) {
			mDuplicateCHKHandler.sendEmptyMessage(1);
		} 
    }
    
    /**
     * The flag keeps registration single and stops unregisterReceiver from being called on a
     * receiver that is not registered, which throws IllegalArgumentException.
     */
    private void registerReceiver() {
    	if(!mIsRegisterReceiver) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("net.cj.baduktv.android.action.FINISH_WATCH_ACTIVITY");
			filter.addAction("net.cj.baduktv.android.action.SHOW_OPTION_MENU");
			registerReceiver(mReceiver, filter);
			
			mIsRegisterReceiver = true;
		}
    }
    
    private void unregisterReceiver() {
    	if(mIsRegisterReceiver) {
			unregisterReceiver(mReceiver);
			
			mIsRegisterReceiver = false;
		}
    }
    
    @Override
    public void openOptionsMenu() {
        Configuration config = getResources().getConfiguration();

        Debug.log("openOptionsMenu orientation : "+getResources().getConfiguration().orientation);
        // Menus are opened as if on a large screen so they show on extra-large devices
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >
                Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // The shared resources Configuration is changed in place and restored right after the
            // call, so the smaller size applies only while the menu opens.
            int originalScreenLayout = config.screenLayout;
            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
            super.openOptionsMenu();
            config.screenLayout = originalScreenLayout;
        } else {
            super.openOptionsMenu();
        }
    }
    
    /**
     * A simple dialog with one "yes" button that first hides whatever dialog is showing.
     */
    private void showDialogSimple(String title, String description) {
		DialogManager.getInstance().hideCurrentDialog();
		
    	mCurrentDialogId = DIALOG_ID_SIMPLE;
		
		DialogManager.DialogData data = new DialogManager.DialogData(DIALOG_ID_SIMPLE, title, null, description, 
				null, new String[]{getString(R.string.yes)}, false, mDialogCallback);
		DialogManager.getInstance().setDialogData(data);
		DialogManager.getInstance().showDialog(DIALOG_ID_SIMPLE);
    }
    
    /**
     * Starts one Timer thread per screen. It fires after 3,600,000 ms (1000*60*60) and every
     * hour after that. Calls from onRestart keep the timer already running; onDestroy cancels it.
     */
    public void oneHourCheckTaskStart() {
        Debug.log("oneHourCheckTaskStart");
        if (mOneHourTimer != null) {
        	return;
        }
        mSecondTask = new TimerTask() {
            @Override
            public void run() {
            	testUpdate();

            }
        };
        mOneHourTimer = new Timer();
        
        // 1 hour
        mOneHourTimer.schedule(mSecondTask, 1000*60*60, 1000*60*60);
    }

    /**
     * Runs on the Timer thread, so the player and dialog work is posted to mTimeHandler on the main
     * thread. After the time dialog there are 60,000 ms: pressing continue keeps the session once,
     * otherwise credentials are cleared and the activity restarts.
     */
    protected void testUpdate() {
    	Runnable updater = new Runnable() {
            public void run() {
            	// Pause
            	if (mOoyalaPlayer.isPlaying()){
					Debug.log("pause 111111");
            		mOoyalaPlayer.pause();
            	}
            	// 1분후 실행
                new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Not pressing continue within the minute logs the user out and restarts
						// the screen. Pressing it only clears the flag for the next hour.
						if (mIsAutoQuit == false) {
							mPreference.clearMypageWeb();
							mPreference.clearMypage();
							
							mSavedEmailAddress = null;
							mSavedPassword = null;
							mDataManager.setAutoEmailAddress(null);
							mDataManager.setAutoPassword(null);

							mDataManager.setIsLogin(false);
							mDataManager.setIsPurchaseDialogCheck(false);
							mPlayThread.interrupt();
							mDuplicateCHKThread.interrupt();
		
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), WatchActivity.class);
							finish();
							startActivity(intent);
						}
						else {
							mIsAutoQuit = false;
						}
					}
                }, 1000 * 60);
                showTimeDialog();
            }
        };
        mTimeHandler.post(updater);
    }
    

    /**
     * Called by the system on rotation, and directly by mHttpHandler once the player exists. Both
     * orientations keep the screen on.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        closeOptionsMenu();
        
    	super.onConfigurationChanged(newConfig);
    	
    	Debug.log("newConfig.orientation :"+newConfig.orientation);
        switch(newConfig.orientation) {
            // Landscape goes fullscreen and hides the banners, VOD buttons and controls, leaving
            // only the video.
            case Configuration.ORIENTATION_LANDSCAPE:
            	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                
                
                mBlankLayout.setVisibility(View.GONE);
                mBlankTopLayout.setVisibility(View.GONE);
            
               	mBannerView.setVisibility(View.GONE);
                mSubBannerView.setVisibility(View.GONE);
                mBtnVod.setVisibility(View.GONE);
                mBtnSubVod.setVisibility(View.GONE);
                
                mController.setVisibility(View.GONE);
                
                // Close the options menu again once the landscape layout is shown.
                new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						closeOptionsMenu();
					}
                }, 300);
                
                
                break;

            // Portrait brings back the main banner and controls. The sub-banner and VOD buttons
            // stay hidden until something else shows them.
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
               
            	mBlankLayout.setVisibility(View.VISIBLE);
            	mBlankTopLayout.setVisibility(View.VISIBLE);
            	
            	mBannerView.setVisibility(View.VISIBLE);
            	mController.setVisibility(View.VISIBLE);

                break;

        }
    }
    
    @Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	        
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {        
	        clearPanels();
	}
	
    /**
     * Shows the exception's toString, which is its class name plus its message.
     */
    private void showErrorDialog(Throwable t) {
    	DialogManager.getInstance().hideCurrentDialog();
    	
    	mCurrentDialogId = DIALOG_ID_ERROR;
    	
    	DialogManager.DialogData data = new DialogManager.DialogData(DIALOG_ID_SIMPLE, getString(R.string.dialog_title_exception), 
    			null, t.toString(), null, null, false, mDialogCallback);
    	DialogManager.getInstance().setDialogData(data);
    	DialogManager.getInstance().showDialog(DIALOG_ID_SIMPLE);
    }
    
    /**
     * Resets the control panels: sets the controller's visibility from the orientation, hides the
     * sub-banner and volume bar, and zeroes mControllerActionTime so the one-second loop stops
     * resetting until the next action.
     */
    private void clearPanels() {
    	Debug.log("clearPanels");
    			
    	mControllerActionTime = 0;
    	
    	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	        mController.setVisibility(View.VISIBLE);
    	}
    	else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
    		mController.setVisibility(View.GONE);
    	}
    	mSubBannerView.setVisibility(View.GONE);
    	mBtnSubVod.setVisibility(View.GONE);
    	mVerticalLayout.setVisibility(View.GONE);
    	mIsVolcheck = true;
    	mBtnSound.setImageResource(R.drawable.movieplayer_sound1);
    }
    
    /**
     * Builds four items: watch, VOD, login or my page, and settings. The VOD icon depends on the
     * var flag, which must not be null. Choosing between login and my page also writes the login
     * flag into DataManager.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	Debug.log("onCreateOptionsMenu");
        boolean result = super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, MENU1_ID, Menu.NONE, getString(R.string.watch)).setIcon(R.drawable.icon1);
        if (mDataManager.getVarFlag().equals("0")) {
	        menu.add(Menu.NONE, MENU4_ID, Menu.NONE, getString(R.string.vod)).setIcon(R.drawable.icon6);
	        
	    } else {
	    	menu.add(Menu.NONE, MENU4_ID, Menu.NONE, getString(R.string.vod)).setIcon(R.drawable.icon2_2);
	    }
        Debug.log("email : "+mDataManager.getAutoEmailAddress()+" / autologinchecksa : "+mDataManager.getIsAutoLoginCheckSA());
        Debug.log("islogout : "+mDataManager.getIsLogout()+" / varFlag : "+mDataManager.getVarFlag());
        if (mDataManager.getAutoEmailAddress() != null && mDataManager.getIsAutoLoginCheckSA() == true) {
        	menu.add(Menu.NONE, MENU2_ID, Menu.NONE, getString(R.string.mypage)).setIcon(R.drawable.icon4);
    		mDataManager.setIsLogin(true);
        }
        else if (mDataManager.getIsLogout() == true 
        		|| (mDataManager.getAutoEmailAddress() == null || mDataManager.getIsAutoLoginCheckSA() != true)) {
        	menu.add(Menu.NONE, MENU2_ID, Menu.NONE, getString(R.string.login)).setIcon(R.drawable.icon2);
        	mDataManager.setIsLogin(false);
        }
        menu.add(Menu.NONE, MENU3_ID, Menu.NONE, getString(R.string.settings)).setIcon(R.drawable.icon3);
        return result;
    }
    
    /**
     * Removes and re-adds all four items before each display, so the labels follow the current
     * login state. Here logout or a missing email gives "login", an email with auto-login gives
     * "my page", and an email without auto-login adds neither item.
     */
    @SuppressWarnings("deprecation")
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	Debug.log("onPrepareOptionsMenu");
    	menu.getItem(1).setEnabled(false);		
    	menu.removeItem(MENU1_ID);
    	menu.removeItem(MENU2_ID);
    	menu.removeItem(MENU3_ID);
    	menu.removeItem(MENU4_ID);	// duplicate disappearing
    
    	Debug.log("mDataManager.getAutoEmailAddress() : "+mDataManager.getAutoEmailAddress()+" / mDataManager.getIsAutoLoginCheckSA() : "+mDataManager.getIsAutoLoginCheckSA());
        menu.add(Menu.NONE, MENU1_ID, Menu.NONE, getString(R.string.watch)).setIcon(R.drawable.icon1);
        if (mDataManager.getVarFlag().equals("0")) {
	        menu.add(Menu.NONE, MENU4_ID, Menu.NONE, getString(R.string.vod)).setIcon(R.drawable.icon6);
	        
	    } else {
	    	menu.add(Menu.NONE, MENU4_ID, Menu.NONE, getString(R.string.vod)).setIcon(R.drawable.icon2_2);
	    }
        if (mDataManager.getIsLogout() == true || mDataManager.getAutoEmailAddress() == null) {
        	menu.add(Menu.NONE, MENU2_ID, Menu.NONE, getString(R.string.login)).setIcon(R.drawable.icon2);
        	mDataManager.setIsLogin(false);
        }
        else if (mDataManager.getAutoEmailAddress() != null && mDataManager.getIsAutoLoginCheckSA() == true) {
        	menu.add(Menu.NONE, MENU2_ID, Menu.NONE, getString(R.string.mypage)).setIcon(R.drawable.icon4);
    		mDataManager.setIsLogin(true);
        }
        menu.add(Menu.NONE, MENU3_ID, Menu.NONE, getString(R.string.settings)).setIcon(R.drawable.icon3);
                
		return true;
    }
    
    /**
     * Before acting, the first three items check for a cancelled login and then for "purchase
     * later", and show the matching dialog instead. Returns false in all cases.
     */
    @SuppressWarnings("deprecation")
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {            
	        case MENU1_ID:
	        	mVibrator.vibrate(100);
	        	
	        	// Watch only shows a toast and reopens the menu, since the player is already on
	        	// this screen.
	        	if (mDataManager.getIsLoginCancel()) {
	        		mOoyalaPlayer.pause();
		        	showMidDialog();
	        	}else if (mDataManager.getIsPurchaseLater()) {
	        		mOoyalaPlayer.pause();
		        	showPurchaseDialog();
	        	}
	        	else {	        		
	        		mDataManager.showToast(getString(R.string.toast_player), false);
	        		
	        		Debug.log("open2222");
	        		openOptionsMenu();
	        	}	
	            break;
	            
	        case MENU2_ID:	        	
	        	mVibrator.vibrate(100);
	        	mDialogCheck = false;
	        	if (mDataManager.getIsLoginCancel()) {
	        		mOoyalaPlayer.pause();
		        	showMidDialog();
	        	}else if (mDataManager.getIsPurchaseLater()) {
	        		mOoyalaPlayer.pause();
		        	showPurchaseDialog();
	        	}
	        	else {
		        	// With auto-login active, the item opens the my page screen with the email.
		        	// Otherwise it clears the logout flag and opens the web login.
		        	if (mDataManager.getAutoEmailAddress() != null && mDataManager.getIsAutoLoginCheckSA() == true) {
		        		mMypageIntent.setClass(this, LoginActivity.class);
		        		mMypageIntent.putExtra("user_email", mDataManager.getAutoEmailAddress());
		                startActivity(mMypageIntent);
		                overridePendingTransition(R.anim.fade, R.anim.hold);
		        	}
		        	else {
		        		mDataManager.setIsLogout(false);
		        		mMypageIntent.setClass(this, LoginWebActivity.class);		
		        		startActivity(mMypageIntent);
		        		overridePendingTransition(R.anim.fade, R.anim.hold);
		        	}
	        	}
	            break;

	        case MENU3_ID:
	        	mVibrator.vibrate(100);
	        	mDialogCheck = false;
	        	if (mDataManager.getIsLoginCancel()) {
	        		mOoyalaPlayer.pause();
		        	showMidDialog();
	        	}
	        	else if (mDataManager.getIsPurchaseLater()) {
	        		mOoyalaPlayer.pause();
		        	showPurchaseDialog();
	        	}
	        	else {
	        		mSettingsIntent.setClass(this, SettingsActivity.class);
	                startActivity(mSettingsIntent);
	                overridePendingTransition(R.anim.fade, R.anim.hold);
	        	}
	            break;
	            
	        // VOD skips the login and purchase checks.
	        case MENU4_ID:
	        	mVibrator.vibrate(100);
	            mVodIntent.setClass(this, VodListActivity.class);
	            startActivity(mVodIntent);
	            overridePendingTransition(R.anim.fade, R.anim.hold);
	        	break;
        }
        return false;
    }
    
    /**
     * Inflater factory that gives the platform's icon-menu item views a dark blue background. The
     * colour is set in a posted runnable after inflation, and null is returned for every other
     * view so normal inflation runs.
     */
    protected void optionsMenuSetMenuBackground() {
        getLayoutInflater().setFactory( new LayoutInflater.Factory() {
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                if( name.equalsIgnoreCase( "com.android.internal.view.menu.IconMenuItemView" ) ) {
                    try
                    {
                        final LayoutInflater f = getLayoutInflater();
                        final View view = f.createView( name, null, attrs );
                        new Handler().post( new Runnable() {
                            public void run() {
                            	view.setBackgroundColor(Color.argb(242, 0, 20, 60));
                            }
                        } );
                        return view;
                    } catch ( InflateException e ) {
                    } catch ( ClassNotFoundException ignored ) {                    
                    }
                }
                return null;
            }
        } );
    }
    
    private void showPurchaseDialog() {
		Debug.log("WatchActivity purchaseDialog() show");
		DialogManager.getInstance().hideCurrentDialog();
		mCurrentDialogId = DIALOG_ID_PURCHASE;
				
		DialogManager.DialogData data = new DialogManager.DialogData(DIALOG_ID_SIMPLE, getString(R.string.dialog_title_baduktv), 
				null, getString(R.string.dialog_msg_purchage), 
				null, new String[]{getString(R.string.later), getString(R.string.purchase)}, false, mDialogCallback);
		DialogManager.getInstance().setDialogData(data);
		DialogManager.getInstance().showDialog(DIALOG_ID_SIMPLE);
    }
    
    /**
     * Also marks the login as cancelled, so until that flag is cleared, playing or choosing a menu
     * item leads back to this dialog.
     */
    private void showMidDialog() {
    	DialogManager.getInstance().hideCurrentDialog();
      	mDataManager.setIsLoginCancel(true);
      	mCurrentDialogId = DIALOG_ID_MID;
      	
      	DialogManager.DialogData data = new DialogManager.DialogData(DIALOG_ID_SIMPLE, getString(R.string.dialog_title_baduktv), 
				null, getString(R.string.dialog_msg_two_min_preview), 
				null, new String[]{getString(R.string.cancel), getString(R.string.login)}, false, mDialogCallback);
		DialogManager.getInstance().setDialogData(data);
		DialogManager.getInstance().showDialog(DIALOG_ID_SIMPLE);
    }
    
    /**
     * Has only a continue button, which sets mIsAutoQuit to keep the session.
     */
    private void showTimeDialog() {
		DialogManager.getInstance().hideCurrentDialog();	
		mCurrentDialogId = DIALOG_ID_TIME;
      	
		DialogManager.DialogData data = new DialogManager.DialogData(DIALOG_ID_SIMPLE, getString(R.string.dialog_title_baduktv), 
				null, getString(R.string.dialog_msg_time), 
				null, new String[]{getString(R.string.btn_continue)}, false, mDialogCallback);
		DialogManager.getInstance().setDialogData(data);
		DialogManager.getInstance().showDialog(DIALOG_ID_SIMPLE);
    }

    
	/**
	 * The 3G dialogs are created with no button labels, so which buttons appear depends on
	 * DialogManager's defaults.
	 */
	private void showThreeGDialog() {
		DialogManager.getInstance().hideCurrentDialog();	
		mCurrentDialogId = DIALOG_ID_THREEG;
		
		DialogManager.DialogData data = new DialogManager.DialogData(DIALOG_ID_SIMPLE, getString(R.string.dialog_title_threeG), 
				null, getString(R.string.dialog_msg_threeG), 
				null, null, false, mDialogCallback);
		DialogManager.getInstance().setDialogData(data);
		DialogManager.getInstance().showDialog(DIALOG_ID_SIMPLE);
	}
	
	private void showNoticeThreeGDialog() {
		DialogManager.getInstance().hideCurrentDialog();	
		mCurrentDialogId = DIALOG_ID_NOTICE_THREEG;
		
		DialogManager.DialogData data = new DialogManager.DialogData(DIALOG_ID_SIMPLE, getString(R.string.dialog_title_baduktv), 
				null, getString(R.string.dialog_msg_threeG3), 
				null, null, false, mDialogCallback);
		DialogManager.getInstance().setDialogData(data);
		DialogManager.getInstance().showDialog(DIALOG_ID_SIMPLE);
	}
	
	private void showThreeGTrueDialog() {
		DialogManager.getInstance().hideCurrentDialog();	
		mCurrentDialogId = DIALOG_ID_THREEG_TRUE;
		
		DialogManager.DialogData data = new DialogManager.DialogData(DIALOG_ID_SIMPLE, getString(R.string.dialog_title_threeG), 
				null, getString(R.string.dialog_msg_threeG_true), 
				null, null, false, mDialogCallback);
		DialogManager.getInstance().setDialogData(data);
		DialogManager.getInstance().showDialog(DIALOG_ID_SIMPLE);
    }
    
    private void showDuplicateLoginDialog() {
    	DialogManager.getInstance().hideCurrentDialog();
    	
    	mCurrentDialogId = DIALOG_ID_DUPLICATE_LOGIN;
       
        DialogManager.DialogData data = new DialogManager.DialogData(DIALOG_ID_SIMPLE, getString(R.string.dialog_title_baduktv), 
        		null, getString(R.string.dialog_msg_duplicate_login), null, null, false, mDialogCallback);
		DialogManager.getInstance().setDialogData(data);
		DialogManager.getInstance().showDialog(DIALOG_ID_SIMPLE);
    }
    
    /**
     * Reads the stream volume after a volume key is released, so the bar shows the level the key
     * set.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	switch (keyCode) {
	  	  case KeyEvent.KEYCODE_VOLUME_UP:
	  	  case KeyEvent.KEYCODE_VOLUME_DOWN:
	  		mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	  	    mVolumeBar.setProgress(mCurrentVolume);
	  		break;
  	  	}
    	
    	return super.onKeyUp(keyCode, event);
    }
    
    /**
     * Never calls super, so Back always goes through the exit dialog.
     */
    @Override
    public void onBackPressed() {    	
    	// Show exit dialog
    	showExitDialog();
    }        
    
    private void showExitDialog() {
    	Debug.log("WatchActivity showExitDialog");
    	DialogManager.getInstance().hideCurrentDialog();
    	mCurrentDialogId = DIALOG_ID_EXIT;
    	
    	DialogManager.DialogData data = new DialogManager.DialogData(DIALOG_ID_SIMPLE, getString(R.string.dialog_title_baduktv), 
    			null, getString(R.string.dialog_msg_exit), null, new String[]{getString(R.string.quit),getString(R.string.cancel)}, false, mDialogCallback);
    	DialogManager.getInstance().setDialogData(data);
    	DialogManager.getInstance().showDialog(DIALOG_ID_SIMPLE);
    }
    
    @Override
	protected void onResume() {    	
		// Registered before super.onResume, and paired with unregisterReceiver in onPause.
		registerReceiver();
		
		super.onResume(); 
		
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		// Get tracker.
	        Tracker t = ((BadukTVApplication) getApplication()).getTracker(BadukTVApplication.TrackerName.APP_TRACKER);
	        t.setScreenName(getString(R.string.vodplayer_path));
	        t.send(new HitBuilders.ScreenViewBuilder().build()); 
	        // Re-binds DialogManager to this activity each time it returns to the foreground.
	        DialogManager.getInstance().initialize(this);
    	if (mCurrentDialogId == DIALOG_ID_DUPLICATE_LOGIN) {
    		DialogManager.getInstance().hideCurrentDialog();
    	}
		mMidCheckFlag = true;
		// Starts the one-second panel loop. onPause removes it, so it runs only while resumed.
		mTempHandler.post(mEverySecondRunnable);
		
		Debug.log("onResume mOoyalaPlayer : "+mOoyalaPlayer+" / mEmbedCode : "+mEmbedCode);
		
		// On the first onResume the player does not exist yet, and playback starts from
		// mHttpHandler instead.
		if(mOoyalaPlayer != null) {
			if (mOoyalaPlayer.setEmbedCode(mEmbedCode) == true) {
  			mOoyalaPlayer.play();
			}
		}
		
	}
	
	@Override
	protected void onPause() {
		// Undoes onResume: receiver, menu and one-second loop. It suspends the player only if it
		// is playing, and switches PlayThread out of its progress-waiting branch.
		unregisterReceiver();
		closeOptionsMenu();
		mTempHandler.removeCallbacks(mEverySecondRunnable);
		super.onPause();
		
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		
		if(mOoyalaPlayer != null) {
			if (mOoyalaPlayer.isPlaying()) {
				mOoyalaPlayer.suspend();
	        }
			mMidCheckFlag = false;
            mIsProgress = false;
            mPlayThread.interrupt();
		}
	}
	
	  /**
	   * Repeats onPause's player handling for the case where the activity stops.
	   */
	  @Override
	    protected void onStop() {
		super.onStop();
	    	if(mOoyalaPlayer != null) {
	    		if (mOoyalaPlayer.isPlaying()) {
	    			mOoyalaPlayer.suspend();
	    		}
	    		mMidCheckFlag = false;
	            mIsProgress = false;
	            mPlayThread.interrupt();
	    	}
	 }

	/**
	 * Shows the loading spinner until PlayThread reports progress, cancels the pending prompts
	 * once the user is logged in, and re-reads the 3G setting.
	 */
	@Override
	protected void onRestart() {

		super.onRestart();
		mLoadingProgressBar.setVisibility(View.VISIBLE);
    	if (mCurrentDialogId == DIALOG_ID_DUPLICATE_LOGIN) {
    		DialogManager.getInstance().hideCurrentDialog();
    	}
    	
		// 로그인, 유효한 경우
		if (mDataManager.getIsLogin() == true) {	    			
			// Cancels the pending login prompt now that the user is logged in. mPreLoginHandler is
			// null if the prompt was never scheduled, and the catch absorbs that.
			try {
				mPreLoginHandler.removeCallbacks(preLogin);
			} catch (Exception e) {}
		}
		
		if (mDataManager.getIsLogin() == true &&
				mDataManager.getIsPurchaseDialogCheck() == true) {
			try {
				mHandler.removeCallbacks(purchase);
			} catch (Exception e) {}
		}
		
		mMidCheckFlag = true;
		
		mIsPlaying = true;
		
		mIsEnableThreeG = mPreference.getSetting3G();
		
	    // True when the 3G setting is on. On mobile data (0), false shows the play icon and large
	    // play button, and true shows the stop icon.
	    mIsThreeGCheck = mIsEnableThreeG;
	    
	    if (mOoyalaPlayer != null) {
	    	if (mDataManager.getIsLoginCancel()) {
	    		mLoadingProgressBar.setVisibility(View.GONE);
	    		mDataManager.showToast(getString(R.string.toast_please_login), false);
	    	}
	    	
	    	if (mNetworkResult != DataManager.NETWORK_NONE) {
				// On mobile data without 3G consent, the play icon and large play button are
				// shown. With consent, the stop icon is shown and the large button hidden.
				if (mNetworkResult == DataManager.NETWORK_MOBILE && !mIsThreeGCheck) {
					mBtnPlayPause.setImageResource(R.drawable.movieplayer_play1);
					mBtnLargePlay.setVisibility(View.VISIBLE);
				}
				else if (mNetworkResult == DataManager.NETWORK_MOBILE && mIsThreeGCheck) {
					mBtnPlayPause.setImageResource(R.drawable.movieplayer_stop1);
					mBtnLargePlay.setVisibility(View.GONE);
				}
		    	
	    		// Resumes playback only when login was not cancelled and purchase was not
	    		// deferred. A deferred purchase shows its dialog again instead.
	    		if (mDataManager.getIsLoginCancel() == false) {
		    		if (mDataManager.getIsPurchaseLater() != true) {
		    			mOoyalaPlayer.resume();
		    		}	
		    		else if (mDataManager.getIsPurchaseLater() == true) {
		    			Debug.log("WatchActivity 1");
		    			showPurchaseDialog();
		    		}		
		    	}
		    
		    	if (mDataManager.getIsLogout()) {	
		    		// mSettings 지우고, web 세션 지우고
		    		mPreference.clearMypage();
		    		
		    		mPreference.clearMypageWeb();
		    		
		    		mSavedEmailAddress = null;
					mSavedPassword = null;
					mDataManager.setAutoEmailAddress(null);
					mDataManager.setAutoPassword(null);
					mDataManager.setIsLogin(false);
		    	}
		    	
		    	// Once paid through PayPal, the duplicate-check thread is woken.
		    	if (mDataManager.getIsPaypalDone()) {
		    		mDuplicateCHKThread.interrupt();
		    	}
		    	
		    	// A new PlayThread starts on each restart, because mIsPlaying was just set to
		    	// true.
		    	mPlayThread = new PlayThread(); 
		    	mPlayThread.start();
		    	
		    	// The duplicate-check thread is created only if none exists, the user has not paid
		    	// through PayPal, and the move-check flag is off.
		    	if (mDuplicateCHKThread == null && mDataManager.getIsPaypalDone() != true &&
		    			mDataManager.getIsMoveCheck() != true) {
		    		mDuplicateCHKThread = new DuplicateCHKThread();
		    		mDuplicateCHKThread.start();
		    	}	
		    	mDialogCheck = true;
		    	
		    	Thread.setDefaultUncaughtExceptionHandler(onUncaughtException);
		    	
		    	if (mDataManager.getIsPaypalDone() != true && mDataManager.getIsPurchaseDialogCheck() == true) {
					mHandler = new Handler();
					mHandler.postDelayed(purchase, 120000);
				}
		    	
		    	// The time-dialog flag restarts the hourly timer. It returns early if a timer is
		    	// already running.
		    	if (mDataManager.getIsTimeDialogCheck()) {
		        	oneHourCheckTaskStart();
		        }
	    	}
		}
	}
	  
	@Override
	protected void onDestroy() {
		// The pending reminders and the hourly check would run on the released player.
		if (mHandler != null) {
			mHandler.removeCallbacks(purchase);
		}
		if (mPreLoginHandler != null) {
			mPreLoginHandler.removeCallbacks(preLogin);
		}
		if (mOneHourTimer != null) {
			mOneHourTimer.cancel();
		}
		mOoyalaPlayer = null;
		DialogManager.getInstance().destroy();
		
		// Passing null clears the app's cache directory.
		clearApplicationCache(null);
		
		if (mMyTTS != null) {
            // Releases the TTS engine bound in initialize.
            mMyTTS.shutdown();
        }
		mMyTTS = null;
		
		super.onDestroy();
	}
	
	/**
	 * Deletes every file under dir, recursing into subdirectories, but keeps the directories
	 * themselves. If listFiles returns null, the resulting NullPointerException is absorbed by the
	 * catch.
	 */
	public void clearApplicationCache(java.io.File dir){
	    if(dir==null)
	        dir = getCacheDir();
	    if(dir==null)
	        return;
	    java.io.File[] children = dir.listFiles();
	    try{
	        for(int i=0;i<children.length;i++)
	            if(children[i].isDirectory())
	                clearApplicationCache(children[i]);
	            else children[i].delete();
	    }
	    catch(Exception e){}
	}
	
	
	/**
	 * Polls every 30,000 ms for as long as DataManager reports a login, so the first request goes
	 * out 30 s after start. An interrupt only cuts the sleep short: the request is then sent at
	 * once and the loop goes on.
	 */
	class DuplicateCHKThread extends Thread {    	
		@Override
		public void run() {
			Debug.log("WatchActivity startGetDuplicateCHKThread :"+mDataManager.getIsLogin());
//			로그인이 되어있을때만 체크 해야 함
			while (mDataManager.getIsLogin() == true) {
				try {
					Thread.sleep(30000);
				} catch (InterruptedException e) { }
				HttpConnector.getInstance().startGetDuplicateCHKThread(mDataManager.getAutoEmailAddress(), mDataManager.getSession(), mDataManager.getWebSession(), mDataManager.getSessionPaypal());
			}
		}
	}
	
	/**
	 * Runs on the main thread. Message 1, from duplicate result 2, shows the duplicate-login
	 * dialog. Message 0 does nothing.
	 */
	public Handler mDuplicateCHKHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		if (msg.what == 0) {
    			// 다른 기기에서 접속 시도
    		} 
    		if (msg.what == 1) {    			
    			showDuplicateLoginDialog();
    		} 
    	}
	};
	
	/**
	 * Scheduled 2 minutes after player creation. If the user is still not logged in by then, it
	 * pauses playback and shows the preview dialog.
	 */
	Runnable preLogin = new Runnable() {
	    @Override 
	    public void run() {
	    	Debug.log("preLogin");
	    	if (mDataManager.getIsLogin() != true) {
	    		Debug.log("pause 444444");
	    		mOoyalaPlayer.pause();
	    		showMidDialog();
	    	}
	    }
	};
	
	/**
	 * Scheduled 2 minutes after player creation or restart. It shows the purchase dialog only if
	 * the user is logged in and a purchase is still marked as needed.
	 */
	Runnable purchase = new Runnable() {
	    @Override 
	    public void run() {
	    	Debug.log("WatchActivity puchase :"+mDataManager.getIsPurchaseDialogCheck()+"isLogin :"+mDataManager.getIsLogin());
	    	if (mDataManager.getIsLogin() == true && 
	    			mDataManager.getIsPurchaseDialogCheck() == true) {
	    		Debug.log("pause 555555");
		    	mOoyalaPlayer.pause();
		    	showPurchaseDialog();
	    	}
	    }
	};
		
	/**
	 * Checks the playhead every 500 ms. Each path that posts to mHideHandler ends the loop,
	 * because that handler sets mIsPlaying to false.
	 */
	class PlayThread extends Thread {
		public void run() {
			while ( mIsPlaying ) {
    			try {
    				sleep(500);
    			} catch (InterruptedException e) { }	
    			
    			if (mIsProgress) {
    				// Progress branch: once the playhead passes mPlayTime + 10, playback has
    				// started. Example: mPlayTime 0 and a playhead of 12 record 12, call play (or
    				// the 3G notice on mobile data without consent), and hide the spinner.
    				if (mOoyalaPlayer.getPlayheadTime() > mPlayTime+10) {
    					mPlayTime = mOoyalaPlayer.getPlayheadTime();
		    			if (mNetworkResult == DataManager.NETWORK_MOBILE && !mIsEnableThreeG) {  					
		    				mHideHandler.sendEmptyMessage(MSG_NOTICE_THREEG_SET);
		    			}    			
		    			else {	    			
		    	    		mOoyalaPlayer.play();								
		    			}
		    			mHideHandler.sendEmptyMessage(MSG_LOADING_COMPLETE);
    				}
    			} else {	
    				// Non-progress branch, after onPause or onStop: a cancelled login stops the
    				// loop. Otherwise a nonzero playhead below mPlayTime + 700 hides the spinner.
    				// Example: mPlayTime 12 and a playhead of 300 pass, since 300 < 712.
    				if (mDataManager.getIsLoginCancel() == true) {
    					mIsPlaying = false;		// STOP
    				} 
    				else if (mOoyalaPlayer != null && mOoyalaPlayer.getPlayheadTime() < mPlayTime+700 && mOoyalaPlayer.getPlayheadTime() != 0) {
	    				if (mNetworkResult == DataManager.NETWORK_MOBILE && !mIsEnableThreeG) {  					  
		    				mHideHandler.sendEmptyMessage(MSG_NOTICE_THREEG_SET);
	    				}
		    			mHideHandler.sendEmptyMessage(MSG_LOADING_COMPLETE);
		    		}
    			}
    		}
		}
		
	}
	
	/**
	 * Runs on the main thread for PlayThread. Every message stops the thread's loop. A cancelled
	 * login always pauses, whatever the message code.
	 */
	public Handler mHideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mIsPlaying = false;	// STOP
			if (mDataManager.getIsLoginCancel()) {		
				mLoadingProgressBar.setVisibility(View.GONE);
				Debug.log("pause 222222");
				mOoyalaPlayer.pause();
			} 
			else {
				if (msg.what == MSG_LOADING_COMPLETE) {        		
	        		mLoadingProgressBar.setVisibility(View.GONE);
				}	
				if (msg.what == MSG_NOTICE_THREEG_SET) {	
					Debug.log("pause 333333");
					mOoyalaPlayer.pause();
	    		   	showThreeGDialog();	
	    		   	mLoadingProgressBar.setVisibility(View.GONE);
	    		}        	   
			}
		}
	};
	   
	private VerticalSeekBar.OnSeekBarChangeListener onVolume = new VerticalSeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(VerticalSeekBar seekbar, int progress, boolean fromUser) {
			if (fromUser == true) {
				AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		        // The stream is set to the bar position, on the stream's own scale. Only user
		        // drags apply, so the re-sync in onKeyUp does not feed back.
		        am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
			}			        
		}
	    public void onStartTrackingTouch(VerticalSeekBar seekbar) { }
	    public void onStopTrackingTouch(VerticalSeekBar seekbar) { }
	};
	
	/**
	 * Records the tap time for the one-second loop. The panels are reset only when the controller
	 * is hidden, as in landscape.
	 */
	private SimplePlayerLayout.TapListener onTap = new SimplePlayerLayout.TapListener() {
		@Override
		public void onTap(MotionEvent event) {
			Debug.log("onTap");
			mControllerActionTime = SystemClock.elapsedRealtime();
			if (mController.getVisibility() != View.VISIBLE) {					
				clearPanels();
			}
		}
	};
	
	/**
	 * Reschedules itself every 1000 ms while resumed. 50,000 ms after the last action it resets
	 * the panels once, because clearPanels zeroes the action time. Example: a tap at 100,000 ms
	 * causes a reset on the first tick after 150,000 ms.
	 */
	private Runnable mEverySecondRunnable = new Runnable() {
		public void run() {
			if (mControllerActionTime > 0 && (SystemClock.elapsedRealtime() - mControllerActionTime) > 50000) {
				clearPanels();
			}
			mTempHandler.postDelayed(this, 1000);
		}
	};
	
	/**
	 * Toggles the volume bar. The image only changes outside TTS mode, where the image button is
	 * the one showing.
	 */
	private View.OnClickListener mSoundBtnListener = new View.OnClickListener() {
		public void onClick(View view) {
	        mVibrator.vibrate(100);
			if (mIsVolcheck) {
		       mVerticalLayout.setVisibility(View.VISIBLE);
		       if (!mDataManager.getIsTTSModeEnable()) {
		    	   mBtnSound.setImageResource(R.drawable.movieplayer_sound2);
		       }
		       mIsVolcheck = false;
			}
			else {
			   mVerticalLayout.setVisibility(View.GONE);
			   if (!mDataManager.getIsTTSModeEnable()) {
			       mBtnSound.setImageResource(R.drawable.movieplayer_sound1);
			   }
			   mIsVolcheck = true;
		    }			
		}
	};
			
	/**
	 * Records the action time, then toggles. A playing stream is paused and the play controls are
	 * shown. Otherwise the pause controls are shown and playback starts, unless a cancelled login
	 * or a deferred purchase shows its dialog instead.
	 */
	private View.OnClickListener mPlayPauseListener = new View.OnClickListener() {
		public void onClick(View view) {
	        mVibrator.vibrate(100);
	        
	        mControllerActionTime = SystemClock.elapsedRealtime();
	        
	        Debug.log("mPlayPauseListener mOoyalaPlayer.isPlaying() : "+mOoyalaPlayer.isPlaying());
			if (mOoyalaPlayer.isPlaying()) {
				if (mDataManager.getIsTTSModeEnable()) {
					mBtnPlayPause2.setText(R.string.play);				
					mBtnLargePlay2.setVisibility(View.VISIBLE);
				}
				else {
					mBtnPlayPause.setImageResource(R.drawable.movieplayer_play1);
					mBtnLargePlay.setVisibility(View.VISIBLE);
				}				
				mOoyalaPlayer.pause();
			}
			else {
				if (mDataManager.getIsTTSModeEnable()) {
					mBtnPlayPause2.setText(R.string.pause);				
					mBtnLargePlay2.setVisibility(View.INVISIBLE);
				}
				else {
					mBtnPlayPause.setImageResource(R.drawable.movieplayer_stop1);
					mBtnLargePlay.setVisibility(View.INVISIBLE);
				}
	            
		    	if (mDataManager.getIsLoginCancel() == false && mDataManager.getIsPurchaseLater() != true) {
		    		mOoyalaPlayer.setFullscreen(true);
		    		mOoyalaPlayer.play();
		    		Debug.log("open3333");
		    		openOptionsMenu();
		    	}
		    	else if (mDataManager.getIsLoginCancel()) {
		    		mOoyalaPlayer.pause();
		    		showMidDialog();
		    	}
		    	else if (mDataManager.getIsPurchaseLater() == true) {
		    		mOoyalaPlayer.pause();
		    		showPurchaseDialog();
		    	}
			
		    	// Runs after the start above, so on mobile data without 3G consent, playback is
		    	// paused again straight away and the 3G dialog is shown.
		    	if (mNetworkResult == DataManager.NETWORK_MOBILE && !mIsThreeGCheck) {
		    		mOoyalaPlayer.pause();
		    		showThreeGDialog();	
		    	}
			}  
		}
	};
	
	
}
