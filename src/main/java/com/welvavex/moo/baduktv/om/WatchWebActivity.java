/*
 * Plays a video in a WebView once an embed code arrives over HTTP, and surrounds playback with
 * centered popups and an options menu driven by login, purchase, network and session flags held in
 * the DataManager singleton. onCreate calls initialize, which resets those flags and starts the
 * embed-code request; the HttpConnector callback then builds the WebView, loads the player with
 * the encoded code, schedules delayed popups, registers a call-state listener and starts the
 * duplicate-login checker thread. onResume reloads stored web credentials, reopens the menu,
 * restarts timers and the checker, and wipes stored login files after a logout or duplicate. Popup
 * buttons either dismiss and reopen the menu or end the whole process, and onDestroy removes
 * queued callbacks, cancels the timer and stops call listening.
 */
package com.welvavex.moo.baduktv.om;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.welvavex.moo.baduktv.om.data.DataManager;
import com.welvavex.moo.baduktv.om.data.HttpConnector;
import com.welvavex.moo.baduktv.om.data.HttpConnector.IHttpCallback;
import com.welvavex.moo.baduktv.om.data.PreferenceManager;
import com.welvavex.moo.baduktv.om.dialogs.DialogManager;
import com.welvavex.moo.baduktv.om.dialogs.DialogManager.DialogData;
import com.welvavex.moo.baduktv.om.dialogs.DialogManager.IDialogCustomCallback;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 동영상 재생 웹 액티비티 
 * 임베드코드를 Http통신을 통해 받은후 플레이어를 웹으로 load
 *
 */
public class WatchWebActivity extends Activity {

	/**
	 * Menu item ids; each id is used both to add an item and to remove it, so onPrepareOptionsMenu
	 * can rebuild the three entries every time the menu opens.
	 */
	private static final int MENU1_ID = 1;
	private static final int MENU2_ID = 2;
	private static final int MENU3_ID = 3;

	/**
	 * Stays null until the embed-code callback looks it up from the layout, which is why onResume
	 * checks it for null before resuming it.
	 */
	private WebView mJoinWebView;	
	/**
	 * Result of the last JavaScript alert from the page; the dialog callback confirms it when the
	 * positive button is pressed.
	 */
	private JsResult mWebkitResult;
	/**
	 * Each view below is inflated in onCreate and wrapped in a matching focusable 250 by 200 dp
	 * PopupWindow, shown centered over mFrameLayout.
	 */
	private View mLowQuitView;
	private View mLowPurchaseView;
	private View mLowLoginView;
	private View mLowTimeView;
	private View mLow3GTrueView;
	private View mLow3GFalseView;
	private View mLowDuplicateLoginView;
	private PopupWindow mLowQuitDialog;
	private PopupWindow mLowPurchaseDialog;
	private PopupWindow mLowLoginDialog;
	private PopupWindow mLowTimeDialog;
	private PopupWindow mLow3GTrueDialog;
	private PopupWindow mLow3GFalseDialog;
	private PopupWindow mLowDuplicateLoginDialog;
	private FrameLayout mFrameLayout;
	/**
	 * mHandler carries the delayed purchase, 3G and menu-reopen runnables, mLoginHandler the
	 * delayed login popups; onDestroy clears both queues.
	 */
	private Handler mHandler = new Handler();
	private Handler mLoginHandler = new Handler();
	private LinearLayout mBottomBlankView;
	private LinearLayout mTopBlankView;
	private ImageView mBannerView;
	private ImageView mSubBannerView;
	/**
	 * Set when the viewer confirms the hourly time popup; the 60-second check in testUpdate resets
	 * it to false, and kills the process if it is still false.
	 */
	private boolean mAutoQuitFlag = false;

	private boolean mDialogCheck;
	/**
	 * False until the runnable posted in onCreate fires 3 seconds later; onKeyDown shows the quit
	 * popup only when it is true.
	 */
	private boolean mAllowOutFlag;
	/**
	 * Steers WebView touches: the first touch after a reset to false closes the menu and sets it
	 * true, and every later touch reopens the menu until code that reopens the menu sets it false
	 * again.
	 */
	private boolean mTouchCheckFlag = false;
	
	/**
	 * Reused intents; the target class is set on each one just before it is started.
	 */
	Intent mMypageIntent = new Intent();
	Intent mSettingsIntent = new Intent();
	Intent mLoginIntent = new Intent();
	/**
	 * Embed code from the HTTP response, kept so the call listener can reload the same player URL
	 * when a call goes off-hook.
	 */
	private String mEmbedCode;

	boolean finish_cnt = false;
	/**
	 * Runs the hourly check; onDestroy cancels it, and a cancelled java.util.Timer can never
	 * schedule another task.
	 */
	Timer timer = new Timer();
	/**
	 * Non-null once testStart has scheduled the hourly task, which keeps a second schedule from
	 * being made.
	 */
	private TimerTask mSecondTask;

	/**
	 * Created with the activity on the main thread, so the timer thread can hand UI work to it.
	 */
	private final Handler mTimerHandler = new Handler();
	private PreferenceManager mPreference;
	private DataManager mDataManager;
	/**
	 * Only assigned once the embed code arrives, so onDestroy unregisters it only when set.
	 */
	private PhoneStateCheckListener mPhoneCheckListener;
	/**
	 * Network type read once in initialize and compared with NETWORK_MOBILE and NETWORK_WIFI when
	 * playback starts.
	 */
	private int mNetworkResult;
	/**
	 * Background checker; onResume and the embed-code callback replace it only when it is no
	 * longer alive.
	 */
	private DuplicateCHKThread mDuplicateCHKThread;
	/**
	 * Last duplicate-check result code; only the value 2 leads to the duplicate-login popup.
	 */
	private int mDuplicateCHKFlag;
	private Vibrator mVibrator;	

	private static final int DIALOG_ID_CHROME_CONFIRM = 0;

	/**
	 * Id of the dialog last shown through DialogManager, -1 before any; the positive button
	 * confirms the JavaScript result only when it equals DIALOG_ID_CHROME_CONFIRM.
	 */
	private int mCurrentDialogId = -1;
	/**
	 * Callback handed to DialogManager with the alert dialog; item clicks, cancel and the negative
	 * button do nothing.
	 */
	private IDialogCustomCallback mDialogCallback = new IDialogCustomCallback() {
		@Override
		public void onItemClick(int position) {}
		@Override
		public void onCancel() {}
		@Override
		public void onBtnClick(int which) {
			switch(which) {
			case DialogInterface.BUTTON_POSITIVE:
				// Both conditions are needed, so a positive press on another dialog, or before any
				// alert arrives, leaves mWebkitResult untouched.
				if(mCurrentDialogId == DIALOG_ID_CHROME_CONFIRM && mWebkitResult != null) {
					mWebkitResult.confirm();
				}
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				break;
			default:
				break;
			}
		}
	};

	/**
	 * initialize must run first, because it fetches the singletons and the vibrator that the
	 * credential reads and every button handler below depend on.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.vod_player_web_view);		

		Debug.log("WatchWebActivity onCreate");
		initialize();

		//퀴트 버튼 초기화를 위한 핸들러
		// Until this runs, 3000 ms after creation, BACK is consumed without showing the quit
		// popup.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mAllowOutFlag = true;
			}
		}, 3000);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Converts 250 by 200 dp to pixels with the display density; at a density of 2.0 this
		// gives 500 by 400 pixels.
		int DIALOG_WIDTH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, dm);
		int DIALOG_HEIGHT = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, dm);

		mLowPurchaseView = View.inflate(this, R.layout.low_purchase, null);
		mLowQuitView = View.inflate(this, R.layout.low_quit, null);
		mLowLoginView = View.inflate(this, R.layout.low_login, null);
		mLowTimeView = View.inflate(this, R.layout.low_time, null);
		mLow3GFalseView = View.inflate(this, R.layout.low_3g_false, null);
		mLow3GTrueView = View.inflate(this, R.layout.low_3g_true, null);
		mLowDuplicateLoginView = View.inflate(this, R.layout.low_duplicate_login, null);

		/* create a instance of PopupWindow */
		mLowPurchaseDialog = new PopupWindow(mLowPurchaseView, DIALOG_WIDTH, DIALOG_HEIGHT, true);
		// The last argument makes each popup focusable, so it takes key and touch input while it
		// is showing.
		mLowQuitDialog = new PopupWindow(mLowQuitView, DIALOG_WIDTH, DIALOG_HEIGHT, true);
		mLowLoginDialog = new PopupWindow(mLowLoginView, DIALOG_WIDTH, DIALOG_HEIGHT, true);
		mLowTimeDialog = new PopupWindow(mLowTimeView, DIALOG_WIDTH, DIALOG_HEIGHT, true);
		mLow3GFalseDialog = new PopupWindow(mLow3GFalseView, DIALOG_WIDTH, DIALOG_HEIGHT, true);
		mLow3GTrueDialog = new PopupWindow(mLow3GTrueView, DIALOG_WIDTH, DIALOG_HEIGHT, true);
		mLowDuplicateLoginDialog = new PopupWindow(mLowDuplicateLoginView, DIALOG_WIDTH, DIALOG_HEIGHT, true);

		//the root is the main layout of my Activity
		mFrameLayout = (FrameLayout) findViewById(R.id.frame2);

		Button btnlater_purchase = (Button) mLowPurchaseView.findViewById(R.id.btnlater);
		Button btnclose_quit = (Button) mLowQuitView.findViewById(R.id.btnclose);
		Button btncancel_login = (Button)mLowLoginView.findViewById(R.id.btncancel);
		Button btncancel_time = (Button)mLowTimeView.findViewById(R.id.btncancel);
		Button btncancel_3g = (Button)mLow3GFalseView.findViewById(R.id.btncancel);
		Button btnok_3g_true = (Button)mLow3GTrueView.findViewById(R.id.btnconfirm);
		Button btnDuplicate_login = (Button)mLowDuplicateLoginView.findViewById(R.id.btnconfirm);
		// Starts from the stored web ID and password; when getIsChangePW is true the mypage ID and
		// password replace them, and a non-null chosen ID sets the login flag, while a null one
		// leaves it false as initialize set it.
		String autoEmail = mPreference.getMypageWebID();
		String autoPw = mPreference.getMypageWebPW();

		if(autoEmail != null) {
			mDataManager.setWebIsLogin(true);
		}

		if(mDataManager.getIsChangePW()) {
			autoEmail = mPreference.getMypageID();
			autoPw = mPreference.getMypagePW();
			if(autoEmail != null) {
				mDataManager.setWebIsLogin(true);
			}
		}
		
		// Overwrites the nulls stored by initialize; onResume later replaces these again using the
		// web ID only.
		mDataManager.setWebAutoEmailAddress(autoEmail);
		mDataManager.setWebAutoPassword(autoPw);

		btnclose_quit.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// A 100 ms vibration serves as press feedback for most buttons here.
				mVibrator.vibrate(100);
				mLowQuitDialog.dismiss();
			}
		});

		// Quit: when getIsAutoLogin is false it first deletes the web and autologin preference XML
		// files with their .bak copies and clears the credentials; either way the task is moved
		// back, finished and the process killed, so nothing after killProcess runs.
		Button btnquit_quit = (Button)mLowQuitView.findViewById(R.id.btnquit);
		btnquit_quit.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				mVibrator.vibrate(100);
				if(!mDataManager.getIsAutoLogin()) {
					File file1 = new File("/data/data/com.welvavex.moo.baduktv.om/shared_prefs/Mypage_web.xml");
					File file2 = new File("/data/data/com.welvavex.moo.baduktv.om/shared_prefs/Mypage_autologin.xml");
					File file3 = new File("/data/data/com.welvavex.moo.baduktv.om/shared_prefs/Mypage_web.bak");
					File file4 = new File("/data/data/com.welvavex.moo.baduktv.om/shared_prefs/Mypage_autologin.bak");
					file1.delete();
					file2.delete();
					file3.delete();
					file4.delete();
					mDataManager.setWebAutoEmailAddress(null);
					mDataManager.setWebAutoPassword(null);

					moveTaskToBack(true);
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				} else {
					moveTaskToBack(true);
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());					
				}
			}
		});

		// Later: loads about:blank to stop the player, then dismisses the purchase popup and
		// reopens the menu.
		btnlater_purchase.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				mVibrator.vibrate(100);
				mJoinWebView.loadUrl("about:blank");
				mLowPurchaseDialog.dismiss();

				openOptionsMenu();

			}
		});

		// Purchase opens SettingsActivity with a fade transition while the purchase popup itself
		// stays showing.
		Button btnpurchase_purchase = (Button)mLowPurchaseView.findViewById(R.id.btnpurchase);
		btnpurchase_purchase.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mVibrator.vibrate(100);
				Intent purchase = new Intent();
				purchase.setClass(WatchWebActivity.this, SettingsActivity.class);
				startActivity(purchase);
				WatchWebActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);
			}

		});

		// Cancel login pauses the WebView, then marks the login as cancelled, which makes every
		// menu item show the login popup again instead of acting.
		btncancel_login.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				mVibrator.vibrate(100);
				mLowLoginDialog.dismiss();
				// WebView.onPause is looked up by reflection; any failure is only printed, so the
				// flag and menu steps below still run.
				try {
					Method method = WebView.class.getMethod("onPause");
					method.invoke(mJoinWebView);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}

				mDataManager.setWebIsLoginCancel(true);


				// Reset so the next WebView touch closes the menu that opens next.
				mTouchCheckFlag = false;

				openOptionsMenu();


			}
		});

		// Login also sets the login-cancel flag before opening LoginWebActivity, so onResume will
		// not resume the WebView when the viewer comes back.
		Button btnlogin_login = (Button)mLowLoginView.findViewById(R.id.btnlogin);
		btnlogin_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mVibrator.vibrate(100);
				mDataManager.setWebIsLoginCancel(true);
				mDataManager.setIsLogout(false);
				mLoginIntent.setClass(WatchWebActivity.this, LoginWebActivity.class);
				startActivity(mLoginIntent);
				WatchWebActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);
			}

		});

		// Time popup cancel exits like the quit button, but without auto login it removes only the
		// web preference files, not the autologin ones.
		btncancel_time.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(!mDataManager.getIsAutoLogin()) {
					File file = new File("/data/data/com.welvavex.moo.baduktv.om/shared_prefs/Mypage_web.xml");
					file.delete();
					File file1 = new File("/data/data/com.welvavex.moo.baduktv.om/shared_prefs/Mypage_web.bak");
					file1.delete();
					mDataManager.setWebAutoEmailAddress(null);
					mDataManager.setWebAutoPassword(null);

					moveTaskToBack(true);
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				} else {
					moveTaskToBack(true);
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());					
				}
			}
		});

		Button btnconfirm_time = (Button)mLowTimeView.findViewById(R.id.btnconfirm);
		btnconfirm_time.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				mVibrator.vibrate(100);
				// Lets the pending 60-second check keep the app running this hour.
				mAutoQuitFlag = true;
				mLowTimeDialog.dismiss();
				openOptionsMenu();
			}
		});


		btncancel_3g.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				mVibrator.vibrate(100);
				if(!mDataManager.getIsAutoLogin()) {
					File file1 = new File("/data/data/com.welvavex.moo.baduktv.om/shared_prefs/Mypage_web.xml");
					File file2 = new File("/data/data/com.welvavex.moo.baduktv.om/shared_prefs/Mypage_autologin.xml");
					File file3 = new File("/data/data/com.welvavex.moo.baduktv.om/shared_prefs/Mypage_web.bak");
					File file4 = new File("/data/data/com.welvavex.moo.baduktv.om/shared_prefs/Mypage_autologin.bak");
					file1.delete();
					file2.delete();
					file3.delete();
					file4.delete();
					mDataManager.setWebAutoEmailAddress(null);
					mDataManager.setWebAutoPassword(null);

					moveTaskToBack(true);
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				} else {
					moveTaskToBack(true);
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());					
				}
			}
		});

		// Confirm on the 3G-off popup dismisses it and reopens the menu, without vibration.
		Button btnconfirm_3g = (Button)mLow3GFalseView.findViewById(R.id.btnconfirm);
		btnconfirm_3g.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				mLow3GFalseDialog.dismiss();
				openOptionsMenu();
			}
		});


		btnok_3g_true.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				mVibrator.vibrate(100);
				mLow3GTrueDialog.dismiss();
				openOptionsMenu();
			}
		});

		// Duplicate-login confirm clears every stored web login, marks the duplicate so menus
		// offer login and the checker loop ends, then blanks the player and relaunches this
		// screen.
		btnDuplicate_login.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				mVibrator.vibrate(100);
				mPreference.clearMypageWeb();

				File file1 = new File("/data/data/com.welvavex.moo.baduktv.om/shared_prefs/Mypage_web.xml");
				File file2 = new File("/data/data/com.welvavex.moo.baduktv.om/shared_prefs/Mypage_autologin.xml");
				File file3 = new File("/data/data/com.welvavex.moo.baduktv.om/shared_prefs/Mypage_web.bak");
				File file4 = new File("/data/data/com.welvavex.moo.baduktv.om/shared_prefs/Mypage_autologin.bak");
				file1.delete();
				file2.delete();
				file3.delete();
				file4.delete();
				mDataManager.setWebAutoEmailAddress(null);
				mDataManager.setWebAutoPassword(null);

				mDataManager.setWebIsLogin(false);
				mDataManager.setIsDuplicateCheck(true);
				mDataManager.setWebIsPurchaseDialogCheck(false);
				// Wakes the checker from its sleep; it then sends one more request, reads the
				// login flag set false above and leaves its loop.
				mDuplicateCHKThread.interrupt();
				mLowDuplicateLoginDialog.dismiss();
				mJoinWebView.loadUrl("about:blank");
				// Finishing and then starting the same intent brings up a fresh instance, whose
				// initialize resets all the flags again.
				finish();
				startActivity(getIntent());
			}
		});	
	}

	/**
	 * <pre>
	 * 큰 화면에서도 옵션 메뉴가 열리도록
	 * screenLayout을 잠시 LARGE로 바꾼 뒤 메뉴를 연다
	 * </pre>
	 */
	@Override
	public void openOptionsMenu() {
		// Only the size bits are compared; for a size above LARGE, the whole screenLayout of the
		// shared Configuration is replaced with LARGE during the super call and then restored, so
		// other readers see the real value again.
		Configuration config = getResources().getConfiguration();
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			int originalScreenLayout = config.screenLayout;
			config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			super.openOptionsMenu();
			config.screenLayout = originalScreenLayout;
		} else {
			super.openOptionsMenu();
		}
	}

	/**
	 * 
	 * <pre>
	 * 각종 멤버 변수 초기화 및 객체 초기화
	 * </pre>
	 */
	private void initialize() {		
		// DataManager and DialogManager get this activity as context and HttpConnector gets
		// mHttpCallback, so the embed-code response started below is delivered to that callback.
		mPreference = PreferenceManager.getInstance();
		mDataManager = DataManager.getInstance();
		mDataManager.initialize(this);		
		DialogManager.getInstance().initialize(this);		
		HttpConnector.getInstance().initialize(mHttpCallback);

		// Every session flag starts from a known value; WebIsDialogCheck true allows the delayed
		// login popup to be scheduled when the embed code arrives.
		mDataManager.setIsDuplicateCheck(false);
		mDataManager.setWebIsPurchaseDialogCheck(false);
		mDataManager.setWebAutoEmailAddress(null);
		mDataManager.setWebAutoPassword(null);
		mDataManager.setIsLowMypageCheck(false);
		mDataManager.setWebIsLowLoginCheck(false);
		mDataManager.setWebIsDialogCheck(true);
		mDataManager.setWebIsLoginCancel(false);
		mDataManager.setWebIsLogin(false);
		mNetworkResult = mDataManager.getNetworkInfo();
		// The callback later looks up the WebView, which works because onCreate set the content
		// view before calling initialize.
		HttpConnector.getInstance().startGetEmbedCodeThread();		

		mBottomBlankView = (LinearLayout) findViewById(R.id.blank1);
		mTopBlankView = (LinearLayout) findViewById(R.id.blank3);
		mBannerView = (ImageView) findViewById(R.id.banner);		
		mSubBannerView = (ImageView) findViewById(R.id.banner1);

		mVibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);

		// Stays false until the 3-second runnable in onCreate sets it.
		mAllowOutFlag = false;
		// Overrides the false set above, so the mypage check ends true after initialize.
		mDataManager.setIsLowMypageCheck(true);

	}	

	/**
	 * Exactly one label goes to item 2: "mypage" when there is no duplicate, a web ID exists and
	 * getIsAutoLoginCheckSA is true, otherwise "login", because the second condition covers every
	 * way the first can fail; the login flag is written to match, so a stored ID with the SA check
	 * false yields "login" and a false flag.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		boolean result = super.onCreateOptionsMenu(menu);
		menu.add(0, MENU1_ID, 0, getString(R.string.watch)).setIcon(R.drawable.icon1);
		if(!mDataManager.getIsDuplicateCheck() && (mDataManager.getWebAutoEmailAddress() != null) && (mDataManager.getIsAutoLoginCheckSA())) {
			menu.add(0, MENU2_ID, 0, getString(R.string.mypage)).setIcon(R.drawable.icon4);
			mDataManager.setWebIsLogin(true);
		} else if(mDataManager.getIsDuplicateCheck() || mDataManager.getWebIsLoginCancel()|| (mDataManager.getWebAutoEmailAddress() == null) || !mDataManager.getIsLowMypageCheck() || mDataManager.getIsLogout() || !mDataManager.getIsAutoLoginCheckSA()) {
			menu.add(0, MENU2_ID, 0, getString(R.string.login)).setIcon(R.drawable.icon2);
			mDataManager.setWebIsLogin(false);
		} 

		menu.add(0, MENU3_ID, 0, getString(R.string.settings)).setIcon(R.drawable.icon3);

		return result;	
	} 

	/**
	 * Always returns false; whenever the login has been cancelled, each item shows the login popup
	 * instead of acting.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) { 

		case MENU1_ID:	
			mVibrator.vibrate(100);
			if(mDataManager.getWebIsLoginCancel()) {
				mLowLoginDialog.showAtLocation(mFrameLayout, Gravity.CENTER, 0, 0);
			} else {
				// Watch shows a toast, resets the touch toggle and reopens the menu.
				Toast.makeText(this, "Player", Toast.LENGTH_LONG).show();
				mTouchCheckFlag = false;				
				openOptionsMenu();
			}
			break;

		case MENU2_ID:		
			mVibrator.vibrate(100);
			mDialogCheck = false;

			if(mDataManager.getWebIsLoginCancel()) {
				mLowLoginDialog.showAtLocation(mFrameLayout, Gravity.CENTER, 0, 0);
			} else if(!mDataManager.getIsDuplicateCheck() && (mDataManager.getWebAutoEmailAddress() != null) && (mDataManager.getIsAutoLoginCheckSA())) {						
				mMypageIntent.setClass(WatchWebActivity.this, LoginActivity.class);
				mMypageIntent.putExtra("user_email", mDataManager.getWebAutoEmailAddress());
				startActivity(mMypageIntent);
				WatchWebActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);				
			} else if(mDataManager.getIsDuplicateCheck() || (mDataManager.getWebAutoEmailAddress() == null) || !mDataManager.getIsLowMypageCheck() || mDataManager.getIsLogout() || !mDataManager.getIsAutoLoginCheckSA()) {	
				mDataManager.setIsLogout(false);
				mMypageIntent.setClass(WatchWebActivity.this, LoginWebActivity.class);								

				startActivity(mMypageIntent); 
				WatchWebActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);
			}
			break;

		case MENU3_ID:
			mVibrator.vibrate(100);
			mDialogCheck = false;
			if(mDataManager.getWebIsLoginCancel()) {
				mLowLoginDialog.showAtLocation(mFrameLayout, Gravity.CENTER, 0, 0);
			}  else{
				mSettingsIntent.setClass(WatchWebActivity.this, SettingsActivity.class);
				startActivity(mSettingsIntent);
				WatchWebActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);
			}
			break;

		}

		return false;	
	}

	/**
	 * Rebuilds all three items on each opening with the same rule as onCreateOptionsMenu, so the
	 * item 2 label follows flag changes made since the menu was created.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.getItem(1).setEnabled(false);

		menu.removeItem(MENU1_ID);
		menu.removeItem(MENU2_ID);
		menu.removeItem(MENU3_ID);

		menu.add(0, MENU1_ID, 0, getString(R.string.watch)).setIcon(R.drawable.icon1);
		if(!mDataManager.getIsDuplicateCheck() && (mDataManager.getWebAutoEmailAddress() != null) && (mDataManager.getIsAutoLoginCheckSA())) {
			menu.add(0, MENU2_ID, 0, getString(R.string.mypage)).setIcon(R.drawable.icon4);
			mDataManager.setWebIsLogin(true);
		} else if(mDataManager.getIsDuplicateCheck() || mDataManager.getWebIsLoginCancel()|| (mDataManager.getWebAutoEmailAddress() == null) || !mDataManager.getIsLowMypageCheck() || mDataManager.getIsLogout() || !mDataManager.getIsAutoLoginCheckSA()) {
			menu.add(0, MENU2_ID, 0, getString(R.string.login)).setIcon(R.drawable.icon2);
			mDataManager.setWebIsLogin(false);
		} 

		menu.add(0, MENU3_ID, 0, getString(R.string.settings)).setIcon(R.drawable.icon3);

		return true;
	}

	/**
	 * Both orientations clear fullscreen and keep the screen on; portrait shows the banner strips
	 * and reopens the menu after 100 ms, while landscape hides them, the sub banner too, and
	 * closes the menu after 300 ms.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:	    	

			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);		
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			mBottomBlankView.setVisibility(View.VISIBLE);
			mTopBlankView.setVisibility(View.VISIBLE);
			mBannerView.setVisibility(View.VISIBLE);

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mTouchCheckFlag = false;
					openOptionsMenu();

				}
			}, 100);			


			break;

		case Configuration.ORIENTATION_LANDSCAPE:			

			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			mBottomBlankView.setVisibility(View.GONE);
			mTopBlankView.setVisibility(View.GONE);
			mBannerView.setVisibility(View.GONE);
			mSubBannerView.setVisibility(View.GONE);

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					closeOptionsMenu();
				}
			}, 300);


			break;

		}

	}





	/**
	 * Loads every requested URL in the same WebView and returns true, so links and redirects stay
	 * in this screen.
	 */
	class myWebViewClient extends WebViewClient {	
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override 
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url); 

		}


	}	

	public void testStart() {		 
		// One hourly check per screen: a running one is kept, and onDestroy cancels it.
		if(mSecondTask != null) {
			return;
		}
		mSecondTask = new TimerTask() {
			@Override
			public void run() {
				testUpdate();
			}
		};

		// The first run is one hour (3,600,000 ms) after scheduling, then once every hour.
		timer.schedule(mSecondTask, 3600000, 3600000);

	}
	/**
	 * Called on the timer thread; the work is posted to mTimerHandler so the popup and the
	 * follow-up handler live on the main thread.
	 */
	protected void testUpdate() {
		Runnable updater = new Runnable() {

			@Override
			public void run() {						

				// Example: the popup appears at 1:00:00; if its confirm button was not pressed by
				// 1:01:00 the process is killed, otherwise the flag is cleared so the next hour
				// needs a new confirm.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if(!mAutoQuitFlag) {
							moveTaskToBack(true);
							finish();
							android.os.Process.killProcess(android.os.Process.myPid());
						} else {
							mAutoQuitFlag = false;
						}
					}
				}, 60000);

				// The popup is shown only when not already up, but the 60-second check above is
				// queued either way.
				if(!mLowTimeDialog.isShowing()) {
					mLowTimeDialog.showAtLocation(mFrameLayout, Gravity.CENTER, 0, 0);
				}



			}
		};

		mTimerHandler.post(updater);
	}




	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK is always consumed and returns true, so it never closes the activity directly;
		// other keys go to super.
		boolean result = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Debug.log("WatchWebActivity KEYCODE_BACK mAllowOutFlag : "+mAllowOutFlag);
			if(mAllowOutFlag) {
				mLowQuitDialog.showAtLocation(mFrameLayout, Gravity.CENTER, 0, 0);
			} 
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		DialogManager.getInstance().destroy();		
		// A null argument makes the cache clear start at getCacheDir.
		clearApplicationCache(null);
		// The pending popups and the hourly check end with this screen, and calls are no longer
		// heard.
		mHandler.removeCallbacksAndMessages(null);
		mLoginHandler.removeCallbacksAndMessages(null);
		timer.cancel();
		if(mPhoneCheckListener != null) {
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneCheckListener, PhoneStateListener.LISTEN_NONE);
		}
		finish();
		super.onDestroy();
	}

	/**
	 * Dismisses the duplicate-login popup, if showing, as the screen stops.
	 */
	@Override
	protected void onStop() {		
		if(mLowDuplicateLoginDialog.isShowing()) {
			mLowDuplicateLoginDialog.dismiss();
		}
		super.onStop();
	}

	@Override
	protected void onResume() {

		// Re-allows the delayed login popup each time the screen returns.
		mDataManager.setWebIsDialogCheck(true);




		try {
			// 웹뷰는 임베드코드 수신 후에 생성된다
			if(!mDataManager.getWebIsLoginCancel() && mJoinWebView != null) {
				Method method = WebView.class.getMethod("onResume");
				method.invoke(mJoinWebView);
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		// Reloads only the web ID and password, overwriting what onCreate chose; the local
		// autoEmail is also used in the logout check below.
		String autoEmail = mPreference.getMypageWebID();
		String autoPw = mPreference.getMypageWebPW();


		mDataManager.setWebAutoEmailAddress(autoEmail);
		mDataManager.setWebAutoPassword(autoPw);

		if(mDataManager.getWebIsLowLoginCheck()) {
			mLowLoginDialog.dismiss();
		}

		// Reopens the menu one second after resuming, with the touch toggle reset.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {				
				mTouchCheckFlag = false;
				openOptionsMenu();

			}
		}, 1000);

		// testStart does nothing when the hourly task already exists; each resume that passes both
		// checks queues another purchase popup two minutes later.
		if(mDataManager.getIsTimeDialogCheck()) {
			testStart();
			if(mDataManager.getWebIsPurchaseDialogCheck() && !mDataManager.getIsPaypalDone()) {

				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mLowPurchaseDialog.showAtLocation(mFrameLayout, Gravity.CENTER, 0, 0);
					}
				}, 120000);
			}
		}		

		// After a logout or duplicate login, the stored web login is wiped, both in preferences
		// and as files, before the login flag is cleared.
		if(mDataManager.getIsLogout() || mDataManager.getIsDuplicateCheck()) {

			mPreference.clearMypageWeb(); 

			Debug.log("here333");
			File file1 = new File("/data/data/com.welvavex.moo.baduktv.om/shared_prefs/Mypage_web.xml");
			File file2 = new File("/data/data/com.welvavex.moo.baduktv.om/shared_prefs/Mypage_autologin.xml");
			File file3 = new File("/data/data/com.welvavex.moo.baduktv.om/shared_prefs/Mypage_web.bak");
			File file4 = new File("/data/data/com.welvavex.moo.baduktv.om/shared_prefs/Mypage_autologin.bak");
			file1.delete();
			file2.delete();
			file3.delete();
			file4.delete();

			mDataManager.setWebAutoEmailAddress(null);
			mDataManager.setWebAutoPassword(null);

			mDataManager.setWebIsLogin(false);

			// The stored ID is cleared, so the viewer stays logged out and the login popup appears
			// after two minutes.
			if(mDataManager.getIsDuplicateCheck() || autoEmail == null || !mDataManager.getIsLowMypageCheck() || mDataManager.getIsLogout()) {						
				mLoginHandler.postDelayed(new Runnable() {

					@Override
					public void run() {

						mDataManager.setWebIsLogin(false);

						if(!mDataManager.getWebIsLogin()) {
							mLowLoginDialog.showAtLocation(mFrameLayout, Gravity.CENTER, 0, 0);
						}

					}
				}, 120000);
			}
		}

		// Applies to a duplicate even without the cleanup above, so the checker started below sees
		// a false login flag.
		if(mDataManager.getIsDuplicateCheck()) {
			mDataManager.setWebIsLogin(false);
		}


		// A checker is started when none exists yet, or when the last one has ended and either
		// getIsPaypalDone or getIsMoveCheck is false. A running one is kept.
		if(mDuplicateCHKThread == null || (!mDuplicateCHKThread.isAlive() && (!mDataManager.getIsPaypalDone() || !mDataManager.getIsMoveCheck()))) {
			mDuplicateCHKThread = new DuplicateCHKThread();			
			mDuplicateCHKThread.start();
		}

		super.onResume();

	}

	class DuplicateCHKThread extends Thread {

		public DuplicateCHKThread() {

		}
		public void run() {			

			// The login flag is set once at start from the duplicate state and the stored web ID, so
			// a thread started while a duplicate is flagged exits at once, and one started without
			// an ID checks nothing.
			if(mDataManager.getIsDuplicateCheck()) {
				mDataManager.setWebIsLogin(false);
			} else if(mDataManager.getWebAutoEmailAddress() != null) {
				mDataManager.setWebIsLogin(true);
			}

			while(mDataManager.getWebIsLogin()){

				try {
					// Sleeps five minutes (300,000 ms) before each request, so the first check
					// comes five minutes after start; an interrupt ends the sleep early and the
					// request is still sent.
					Thread.sleep(300000);
				} catch (InterruptedException e) {
				}	
				Debug.log("WatchWeb startGetDuplicateCHKThread");
				// The answer comes back through mHttpCallback under THREAD_ID_GETDUPLICATECHK.
				HttpConnector.getInstance().startGetDuplicateCHKThread(mDataManager.getWebAutoEmailAddress(), mDataManager.getSession(), mDataManager.getWebSession(), mDataManager.getSessionPaypal());
			}
		}

	}

	private IHttpCallback mHttpCallback = new IHttpCallback() {
		@Override
		public void onCallback(int id, boolean bSuccess, String strResult, int iResult, String[] arrResult) {
			// A failed request is only logged, so without an embed code no player is set up.
			if(!bSuccess) {
				Debug.loge("Thread exception : "+id);			
			} else {							
				switch(id) {			
				case HttpConnector.THREAD_ID_GETEMBEDCODE : // 임베드코드 수신

					mEmbedCode = strResult;
					//동영상 재생웹 View
					mJoinWebView = (WebView) findViewById(R.id.webView1);

					//Force links and redirects to open in the WebView instead of in a browser
					mJoinWebView.setWebViewClient(new myWebViewClient());
					// Multiple windows on and the initial scale at 100 percent, with overview
					// mode, JavaScript and automatic images enabled below and zoom controls off.
					mJoinWebView.getSettings().setSupportMultipleWindows(true);
					mJoinWebView.setInitialScale(100);

					WebSettings set = mJoinWebView.getSettings();		
					set.setLoadWithOverviewMode(true);
					set.setJavaScriptEnabled(true);
					set.setBuiltInZoomControls(false);		
					set.setLoadsImagesAutomatically(true);

					mJoinWebView.setHorizontalScrollBarEnabled(false);  
					mJoinWebView.setVerticalScrollBarEnabled(false); 			

					// Clears cache, history and content before the first load, so nothing from a
					// past session is shown.
					mJoinWebView.clearCache(true);
					mJoinWebView.clearHistory();
					mJoinWebView.clearView();												

					// Uri.encode escapes the embed code, so characters such as & or spaces cannot
					// break the query string.
					mJoinWebView.loadUrl("http://player.ooyala.com/player.swf?width=640&height=480&embedCode=" + Uri.encode(mEmbedCode) + "&keepEmbedCode=true%22&autoplay=1");
					// Returning true consumes every touch, so the page itself never receives them;
					// touches only toggle the options menu.
					mJoinWebView.setOnTouchListener(new OnTouchListener() {			

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if(!mTouchCheckFlag) {
								closeOptionsMenu();
							} else {
								mTouchCheckFlag = false;

								openOptionsMenu();

							}
							mTouchCheckFlag = true;

							return true;
						}
					});

					mJoinWebView.setWebChromeClient(new WebChromeClient() {
						@Override
						public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {							
							mWebkitResult = result;							
							// Hides any DialogManager dialog already up before showing the alert
							// text in a new one.
							DialogManager.getInstance().hideCurrentDialog();
							mCurrentDialogId = DIALOG_ID_CHROME_CONFIRM;
							DialogData data = new DialogData(DIALOG_ID_CHROME_CONFIRM, getString(R.string.dialog_title_baduktv), null, message, null, null, false, mDialogCallback);								
							DialogManager.getInstance().setDialogData(data);							
							DialogManager.getInstance().showDialog(DIALOG_ID_CHROME_CONFIRM);							
							return true;
						}
					});

					WatchWebActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

					// Decides the purchase popup: with a stored status flag, the plain status is
					// used when getIsPaypalDone is false and the payment status otherwise, and
					// without one the web status is used; a value of 0 arms the popup, and a
					// non-numeric value makes Integer.parseInt throw NumberFormatException inside
					// this callback.
					if(mPreference.getStatusFlag() != null) {
						if(!mDataManager.getIsPaypalDone()) {
							if(Integer.parseInt(mPreference.getStatusFlag()) == 0) {
								mDataManager.setWebIsPurchaseDialogCheck(true);		
							}
						} else  if(mDataManager.getIsPaypalDone()){
							if(Integer.parseInt(mPreference.getStatusFlagPaypal()) == 0) {
								mDataManager.setWebIsPurchaseDialogCheck(true);
							}
						} 
					} else {
						if(Integer.parseInt(mDataManager.getWebStatusFlag()) == 0) {
							mDataManager.setWebIsPurchaseDialogCheck(true);		
						}
					}





					// With a stored ID and the SA check true, the viewer counts as logged in: the
					// hourly check starts and, if armed and payment is not done, the purchase
					// popup is queued for two minutes later.
					if((mDataManager.getWebAutoEmailAddress() != null) && (mDataManager.getIsAutoLoginCheckSA())) {
						mDataManager.setWebIsLogin(true);
						testStart();

						if(mDataManager.getWebIsPurchaseDialogCheck() && !mDataManager.getIsPaypalDone()) {

							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									mLowPurchaseDialog.showAtLocation(mFrameLayout, Gravity.CENTER, 0, 0);

								}
							}, 120000);
						}

					} else if((mDataManager.getWebAutoEmailAddress() == null) || !mDataManager.getIsAutoLoginCheckSA()) {
						mDataManager.setWebIsLogin(false);

						if(mDataManager.getWebIsDialogCheck()) {
							mLoginHandler.postDelayed(new Runnable() {

								@Override
								public void run() {

									if(!mDataManager.getWebIsLogin()) {
										try {
											Method method = WebView.class.getMethod("onPause");
											method.invoke(mJoinWebView);
										} catch (NoSuchMethodException e) {
											e.printStackTrace();
										} catch (IllegalAccessException e) {
											e.printStackTrace();
										} catch (InvocationTargetException e) {
											e.printStackTrace();
										}
										mLowLoginDialog.showAtLocation(mFrameLayout, Gravity.CENTER, 0, 0);
									}
								}
							}, 120000);
						}
					}

					// Registers for call-state changes, so the player is blanked while the phone
					// rings.
					mPhoneCheckListener = new PhoneStateCheckListener(WatchWebActivity.this);
					TelephonyManager telephonyManager = (TelephonyManager) WatchWebActivity.this
							.getSystemService(Context.TELEPHONY_SERVICE);
					telephonyManager.listen(mPhoneCheckListener,
							PhoneStateListener.LISTEN_CALL_STATE);

					// onResume has started a checker already; another starts only if that one ended.
					if(!mDuplicateCHKThread.isAlive()) {
						mDuplicateCHKThread = new DuplicateCHKThread();			
						mDuplicateCHKThread.start();
					}

					// On mobile data a popup follows 15 seconds later: the 3G-off one when the 3G
					// setting is false, otherwise a toast now and the 3G-on popup later; on Wi-Fi
					// only a toast is shown.
					if(mNetworkResult == DataManager.NETWORK_MOBILE) {
						if(!mPreference.getSetting3G()) {
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {

									if(!mLow3GFalseDialog.isShowing()) {
										mLow3GFalseDialog.showAtLocation(mFrameLayout, Gravity.CENTER, 0, 0);
									}
								}
							}, 15000);

						} else {
							mDataManager.showToast(getString(R.string.toast_3gmode_connected), false);
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {

									if(!mLow3GTrueDialog.isShowing()) {	
										mLow3GTrueDialog.showAtLocation(mFrameLayout, Gravity.CENTER, 0, 0);
									}
								}
							}, 15000);						
						}
					} else if(mNetworkResult == DataManager.NETWORK_WIFI){
						mDataManager.showToast(getString(R.string.toast_wifi_connected), false);
					}	
					break;

				case HttpConnector.THREAD_ID_GETDUPLICATECHK : // 중복 로그인 체크 결과

					getDuplicateCHKAfterEvent(iResult);

					break;				

				default :
					break;
				}





			}
		}
	};


	/**
	 * 전화가 오면 재생 중지 시키기 위함
	 */
	public class PhoneStateCheckListener extends PhoneStateListener {
		WatchWebActivity mainActivity;

		PhoneStateCheckListener(WatchWebActivity _main) {
			mainActivity = _main;
		}

		/**
		 * Ringing loads about:blank to stop playback, off-hook reloads the player with the same
		 * encoded embed code, and idle changes nothing.
		 */
		public void onCallStateChanged(int state, String incomingNumber) {

			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				//대기 상태
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				//전화 왔을 때 중지
				mJoinWebView.loadUrl("about:blank");
				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:
				//통화 중
				mJoinWebView.loadUrl("http://player.ooyala.com/player.swf?width=640&height=480&embedCode="+Uri.encode(mEmbedCode)+"&keepEmbedCode=true%22&autoplay=1");
				break;
			}
		}
	}

	/**
	 * Result 1 is sent as message 0 and result 2 as message 1; any other value sends nothing.
	 */
	private void getDuplicateCHKAfterEvent(int iResult) {
		mDuplicateCHKFlag = iResult;		
		if(mDuplicateCHKFlag == 1) {
			mDuplicateCHKHandler.sendEmptyMessage(0);
		} else if(mDuplicateCHKFlag == 2) {
			mDuplicateCHKHandler.sendEmptyMessage(1);
		}
	}


	/**
	 * Created with the activity, so its messages are handled on the main thread, where message 1
	 * shows the duplicate-login popup.
	 */
	public Handler mDuplicateCHKHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == 0) {

			}

			if(msg.what == 1) {

				mLowDuplicateLoginDialog.showAtLocation(mFrameLayout, Gravity.CENTER, 0, 0);
			}
		}
	};

	/**
	 * Deletes every file under the directory, descending into subdirectories; the directories
	 * themselves are only emptied, not removed.
	 */
	public void clearApplicationCache(java.io.File dir){

		if(dir==null)
			dir = getCacheDir();
		if(dir==null)
			return;

		// listFiles returns null when the directory cannot be read; the loop then throws inside
		// the try, the exception is swallowed and the method simply returns.
		java.io.File[] children = dir.listFiles();
		try{
			for(int i=0;i<children.length;i++){
				if(children[i].isDirectory())
					clearApplicationCache(children[i]);
				else children[i].delete();
			}
		}
		catch(Exception e){}
	}
}
