/*
 * Hosts the portal's my-page in a WebView and bridges it to app state. Page script calls back
 * through three JavaScript interface objects (android, android1, android2) to report the email and
 * password, toggle auto login, set the change flag and log out. The WebViewClient pushes the
 * cached email and the membership text into each page after it finishes loading. initialize must
 * run before the WebView is set up, because it fills the managers, the vibrator and the membership
 * strings that those callbacks read. The membership text comes from the stored status flag or,
 * once the Paypal flow is done, from an HTTP post whose JSON reply fcHttpPostDataAfterEvent
 * handles.
 */
package com.welvavex.moo.baduktv.om;

import android.app.Activity;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.welvavex.moo.baduktv.om.data.DataManager;
import com.welvavex.moo.baduktv.om.data.HttpConnector;
import com.welvavex.moo.baduktv.om.data.PreferenceManager;
import com.welvavex.moo.baduktv.om.dialogs.DialogManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {	
	/**
	 * One intent reused for every launch of SettingsActivity from the menu.
	 */
	Intent mSettingsIntent = new Intent();
	
	private ProgressBar mLoadingProgressBar;
	//Menu ID
	private final static int MENU1_ID = Menu.NONE + 1;
	private final static int MENU2_ID = Menu.NONE + 2;
	private final static int MENU3_ID = Menu.NONE + 3;
	
	//Membership Information
	private String mMembershipTitle;
	private String mMembershipContent;
	
	//Web Information
	private WebView mJoinWebView;
	private String mEmailAddress;
	private String mPassword;
	/**
	 * Set by the page through changeFlag. password() reads it: a value of 1 completes the change,
	 * and any other value, including the default 0, reloads the change form.
	 */
	private int mChangeFlag;
	private boolean mFindPassCheck = false;
	
	//Portal host shown inside the WebView
	private static final String PORTAL_HOST = "tv-portal.example";
	
	//DialogManager IDs
	private static final int DIALOG_ID_CHROME_CONFIRM 	= 0;
	/**
	 * Id of the dialog currently shown, with -1 meaning none. The positive button confirms an
	 * alert only while this is DIALOG_ID_CHROME_CONFIRM.
	 */
	private int mCurrentDialogId = -1;
	/**
	 * Pending alert result from page script, held until the user presses the positive button.
	 */
	private JsResult mWebkitResult;
	
	//Service
	private Vibrator mVibService = null;
	
	//DataManager
	private DataManager mDataManager = null;
	
	//Preference
	private PreferenceManager mPreference;
	
	@Override
    protected void onPause() {
		super.onPause();
		Debug.log("LoginActivity onPause");
		// Stop the analytics tracking
    	GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Debug.log("LoginActivity onRestart");
	}

	@Override
    protected void onResume() {
        super.onResume();
        Debug.log("LoginActivity onResume");
        
        // Start the analytics tracking
        GoogleAnalytics.getInstance(this).reportActivityStart(this);  

        // Each resume sends a screen-view hit under the login_path screen name through the cached
        // APP_TRACKER.
        Tracker t1 = ((BadukTVApplication) getApplication()).getTracker(
    			BadukTVApplication.TrackerName.APP_TRACKER);
    	t1.setScreenName(getString(R.string.login_path));
    	t1.send(new HitBuilders.ScreenViewBuilder().build());
 	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Debug.log("LoginActivity onStart");

		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Debug.log("LoginActivity onStop");
	}
	
	@Override
	protected void onDestroy()
	{
		// Calls destroy on the DialogManager singleton that initialize bound to this activity,
		// before the superclass tears down.
		DialogManager.getInstance().destroy();
		super.onDestroy();
	}
	
	//
	//WebView
	//
	class myWebViewClient extends WebViewClient {
		@Override
		// 웹뷰에서 Hyperlink 지정시 새로운 웹사이트가 보이도록 합니다.
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			if (PORTAL_HOST.equalsIgnoreCase(uri.getHost()) && "https".equalsIgnoreCase(scheme)) {
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException e) {
					Debug.loge("No activity for url : " + url);
				}
			}
			return true;
		}

		/**
		 * After each page load, hides the spinner and calls the page's setMessage with the cached
		 * email. The email is JSON-quoted so it forms a valid script string literal, and the web
		 * auto-login email, when set, is sent after it. The membership title and content then go
		 * to setMembership and setContent.
		 */
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mLoadingProgressBar.setVisibility(View.GONE);
			if (mDataManager.getAutoEmailAddress() != null) {
				mJoinWebView.loadUrl("javascript:setMessage("
						+ JSONObject.quote(mDataManager.getAutoEmailAddress()) + ")");
			}
			
			if (mDataManager.getWebAutoEmailAddress() != null) {
				mJoinWebView.loadUrl("javascript:setMessage("
						+ JSONObject.quote(mDataManager.getWebAutoEmailAddress()) + ")");
			}
			
			mJoinWebView.loadUrl("javascript:setMembership('"
					+ mMembershipTitle + "')");
			mJoinWebView.loadUrl("javascript:setContent('"
					+ mMembershipContent + "')");
		
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			mDataManager.showToast(getString(R.string.error) + description, false);
		}
	}
    
    //
    //WebView Interface
    //
    
    //Login
    final class JavaScriptExtention {  
        /**
         * Called by page script as android.email. It stores the address that loginDoneEvent later
         * saves.
         */
        @JavascriptInterface  
        public void email(String web_email) {
        	mVibService.vibrate(100);
        	mEmailAddress = web_email;
        }  
        
        /**
         * Exposed to script as android.mVibService. It only vibrates and ignores its argument.
         */
        @JavascriptInterface  
        public void mVibService(String val1) {
        	mVibService.vibrate(100);
        }  
    }  
    
    //Change Password
    final class JavaScriptExtention1 {  
    	@JavascriptInterface  
    	public void password(String web_password) {
    		mVibService.vibrate(100);
    		mPassword = web_password;
    		// The page calls in on its own thread; the WebView is driven from the main thread.
    		runOnUiThread(new Runnable() {
    			public void run() {
    				if(mChangeFlag == 1) {
    					mDataManager.showToast(getString(R.string.changed), false);
    					loginDoneEvent();
    				} else {
    					mDataManager.showToast(getString(R.string.failed), false);	
    					mJoinWebView.loadUrl("https://tv-portal.example/portal/mobileChangePasswordForm");
    				}
    			}
    		});
    	}
    }
    
    final class JavaScriptExtention2 {  
    	//Auto Login
    	@JavascriptInterface  
    	public void checkbox(String arg) {
    		if(mDataManager.getIsAutoLogin()) {
    			mDataManager.setIsAutoLogin(false);
    			mPreference.clearMypage();
    		} else {
    			mDataManager.setIsAutoLogin(true);
    		}
    	}  
    	
    	//Change Flag
    	@JavascriptInterface  
    	public void changeFlag(String data_web1) {
    		mVibService.vibrate(100);
    		// Integer.parseInt throws NumberFormatException for a non-numeric value. Values other
    		// than 1 and 2 leave mFindPassCheck unchanged.
    		mChangeFlag = Integer.parseInt(data_web1);
    		if(mChangeFlag == 1) {
    			mFindPassCheck = false;
    		} else if(mChangeFlag == 2){
    			mFindPassCheck = true;
    		}
    	}
    	
    	//Logout
    	@JavascriptInterface  
    	public void logout(String arg) {
    		mVibService.vibrate(100);
    		mDataManager.setIsLogout(true);
    		mDataManager.setIsMoveCheck(false);
    		mDataManager.setIsPurchaseDialogCheck(false);
    		mPreference.setPurchaseDialogCheck(false);
    		if(mDataManager.getIsLowMypageCheck()){
    			mDataManager.showToast(getString(R.string.logout), false);
    			finish();
    		} else {
    			Intent intent = new Intent();
    			intent.setClass(getApplicationContext(), WatchActivity.class);
    			intent.putExtra("auto", "true");
    			mDataManager.showToast(getString(R.string.logout), false);
    			finish();
		        sendBroadcast(new Intent("net.cj.baduktv.android.action.FINISH_WATCH_ACTIVITY"));
    			startActivity(intent);	
    		}
    	}
    }
	
	/**
	 * Must run after setContentView, because it looks up progressBar1. It sets up the managers and
	 * services that the rest of the activity uses and computes the membership text.
	 */
	private void initialize() {
		//Preference Manager
		mPreference = PreferenceManager.getInstance();
		
		//Vibrator
		mVibService = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		mLoadingProgressBar = (ProgressBar) findViewById(R.id.progressBar1);

		//DataManager
		mDataManager = DataManager.getInstance();
		mDataManager.initialize(this);
		mDataManager.setIsMoveCheck(true);
		
		//Default
		mDataManager.setStatusFlagPaypal(String.valueOf(4));
		mDataManager.setSessionPaypal(null);
				
		// Registers mHttpCallback so that the status reply reaches fcHttpPostDataAfterEvent.
		HttpConnector.getInstance().initialize(mHttpCallback);

		//DialogManager
		DialogManager.getInstance().initialize(this);
		
		//Membership Information
		String cachedId = null;
		String cachedPw = null;
		if(mDataManager.getAutoEmailAddress() != null) {
			cachedId = mDataManager.getAutoEmailAddress();
			cachedPw = mDataManager.getAutoPassword();
		}
		
		// The web auto-login credentials are checked second, so when present they override the app
		// auto-login ones. Both may stay null.
		if(mDataManager.getWebAutoEmailAddress() != null) {
			cachedId = mDataManager.getWebAutoEmailAddress();
			cachedPw = mDataManager.getWebAutoPassword();
		}
				
		// With a stored flag and no finished Paypal flow, the flag picks the text. Values 1 to 3
		// show " ~ " plus the expiration, and values outside 0 to 3 leave both strings null. With
		// the Paypal flow done, the status is fetched again with the cached credentials, and the
		// text is set when the reply arrives.
		if (mPreference.getStatusFlag() != null) {
			if(!mDataManager.getIsPaypalDone()) {
				if (Integer.parseInt(mPreference.getStatusFlag()) == 0) {
					mMembershipTitle = "Free member";
					mMembershipContent = "Preview contents is 2 minutes.";
				} else if (Integer.parseInt(mPreference.getStatusFlag()) == 1) {
					mMembershipTitle = "Paid member(Live)";
					mMembershipContent = " ~ "
							+ mPreference.getExpiration();
				} else if (Integer.parseInt(mPreference.getStatusFlag()) == 2) {
					mMembershipTitle = "Paid member(Only Vod)";
					mMembershipContent = " ~ "
							+ mPreference.getExpiration();
				} else if (Integer.parseInt(mPreference.getStatusFlag()) == 3) {
					mMembershipTitle = "Paid member(Vod + Live)";
					mMembershipContent = " ~ "
							+ mPreference.getExpiration();
				}
			} else {
				 HttpConnector.getInstance().startFcHttpPostDataThread(cachedId, cachedPw);	
			}
		} else {
			// Without a stored flag, a finished Paypal flow triggers the same fetch. Otherwise the
			// flag is mapped as in the branch above, with slightly different titles.
			if(mDataManager.getIsPaypalDone()) {
				 HttpConnector.getInstance().startFcHttpPostDataThread(cachedId, cachedPw);		
			} else if (Integer.parseInt(mPreference.getStatusFlag()) == 0) {
				mMembershipTitle = "Free member";
				mMembershipContent = "Preview contents is 2 minutes.";
			} else if (Integer.parseInt(mPreference.getStatusFlag()) == 1) {
				mMembershipTitle = "Paid member (Live)";
				mMembershipContent = " ~ "
						+ mPreference.getExpiration();
			} else if (Integer.parseInt(mPreference.getStatusFlag()) == 2) {
				mMembershipTitle = "Paid member (Vod)";
				mMembershipContent = " ~ "
						+ mPreference.getExpiration();
			} else if (Integer.parseInt(mPreference.getStatusFlag()) == 3) {
				mMembershipTitle = "Paid member (Vod + Live)";
				mMembershipContent = " ~ "
						+ mPreference.getExpiration();
			}
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.login_auto_view);
		Debug.log("LoginActivity onCreate");
		// Runs before the WebView is configured, so the fields that the interfaces and
		// onPageFinished use are already set.
		initialize();
		
		Tracker t3 = ((BadukTVApplication) getApplication()).getTracker(
				BadukTVApplication.TrackerName.APP_TRACKER);
		t3.setScreenName(getString(R.string.login_path));
		// onCreate sends an AppViewBuilder hit, while onResume sends a ScreenViewBuilder hit under
		// the same screen name.
		t3.send(new HitBuilders.AppViewBuilder().build());
		
		mJoinWebView = (WebView) findViewById(R.id.joinView);
		mJoinWebView.setWebViewClient(new myWebViewClient());
		WebSettings webSettings = mJoinWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// Page script sees each object under its name: android2 for checkbox, changeFlag and
		// logout, android for email and mVibService, and android1 for password.
		mJoinWebView.addJavascriptInterface(new JavaScriptExtention2(), "android2");
		mJoinWebView.addJavascriptInterface(new JavaScriptExtention(), "android");
		mJoinWebView.addJavascriptInterface(new JavaScriptExtention1(), "android1");
		mJoinWebView.setWebChromeClient(new WebChromeClient() {
	    	@Override
	    	public boolean onJsAlert(
	    	WebView view, String url, String message, JsResult result){
	    		// Keeps the result so the dialog's positive button can confirm it, and hides any
	    		// open dialog first. Returning true tells the WebView this alert is handled here,
	    		// so its own dialog is not shown.
	    		mWebkitResult = result;
	    		
	    		DialogManager.getInstance().hideCurrentDialog();
				mCurrentDialogId = DIALOG_ID_CHROME_CONFIRM;

				DialogManager.DialogData dialogData = new DialogManager.DialogData(DIALOG_ID_CHROME_CONFIRM,
						getString(R.string.dialog_title_baduktv), null, message, null,
						null, false, mDialogCallback);
				DialogManager.getInstance().setDialogData(dialogData);
				DialogManager.getInstance().showDialog(DIALOG_ID_CHROME_CONFIRM);
	    		return true;
	    	}
	    });
		mJoinWebView.setVerticalScrollbarOverlay(true);
		mJoinWebView.getSettings().setUseWideViewPort(true);
		mJoinWebView.setHorizontalScrollBarEnabled(false);
		mJoinWebView.setVerticalScrollBarEnabled(false);
		
		// Starting page. Later navigation stays in the WebView only under the host and scheme rule
		// in shouldOverrideUrlLoading.
		mJoinWebView.loadUrl("https://tv-portal.example/portal/mobileMypage");
	}

	/**
	 * Marks the password as changed, saves the page-reported email and password as the my-page
	 * credentials, and steps the WebView back one page. Either value is null if the page never
	 * called email or password.
	 */
	private void loginDoneEvent() {
		mDataManager.setIsChangePW(true);
		mPreference.setMypageID(mEmailAddress);
		mPreference.setMypagePW(mPassword);
		mJoinWebView.goBack();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// After adding the three items, returns the superclass result rather than true.
		boolean result = super.onCreateOptionsMenu(menu);
		Debug.log("onCreateOptionsMenu result :" + result);
		
		//Show Menus
		menu.add(0, MENU1_ID, 0, getString(R.string.watch)).setIcon(
				R.drawable.icon1);
		menu.add(0, MENU2_ID, 0, getString(R.string.mypage)).setIcon(
				R.drawable.icon4);
		menu.add(0, MENU3_ID, 0, getString(R.string.settings)).setIcon(
				R.drawable.icon3);
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each handled item vibrates. Watch and Settings close this screen with a fade, and
		// Settings also starts SettingsActivity, while Mypage only shows a toast. Every item,
		// handled or not, returns false.
		switch (item.getItemId()) {
		case MENU1_ID: {
			//Watch
			mVibService.vibrate(100);
			// Exit and go to live viewing screen
			finish();
			overridePendingTransition(R.anim.fade, R.anim.hold);
			break;
		}
		case MENU2_ID: {
			//Mypage
			mVibService.vibrate(100);
			mDataManager.showToast(getString(R.string.mypage), true);
			break;
		}
		case MENU3_ID: {
			//Settings
			// Exit and open the settings screen
			mVibService.vibrate(100);
			finish();
			mSettingsIntent.setClass(LoginActivity.this, SettingsActivity.class);
			startActivity(mSettingsIntent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			break;
		}
		}
		return false;
	}

	/**
	 * Clears the WebView history and finishes only after a password change. super.onBackPressed is
	 * not called, so otherwise the screen stays open.
	 */
	public void onBackPressed() {
		mVibService.vibrate(100);
		mJoinWebView.clearHistory();
		if(mDataManager.getIsChangePW()) {
			finish();
		} 
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves through the WebView history while it has entries. With no history left, it
		// clears the history, finishes and still passes the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && mJoinWebView.canGoBack()) {
		        mVibService.vibrate(100);
		        mJoinWebView.goBack();   
		        return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
				mJoinWebView.clearHistory();
				finish();
		}
		return super.onKeyDown(keyCode, event);
	}
    
    /**
     * Only the positive button acts: it confirms the stored alert result while the alert dialog is
     * current. Item clicks, cancel and the other buttons do nothing.
     */
    private DialogManager.IDialogCustomCallback mDialogCallback = new DialogManager.IDialogCustomCallback() {
		
		@Override
		public void onItemClick(int which) {
			switch(which) {
			default:
				break;
			}
		}
		
		@Override
		public void onCancel() {
		}
		
		@Override
		public void onBtnClick(int btnType) {
			switch (btnType) {
			case DialogInterface.BUTTON_POSITIVE:
				if (mCurrentDialogId == DIALOG_ID_CHROME_CONFIRM &&  mWebkitResult != null) {
					mWebkitResult.confirm();
				}
				break;
			case DialogInterface.BUTTON_NEUTRAL:
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				break;
			}
		}
	};
	
    /**
     * Failed requests are only logged. Successful replies are routed by thread id, and only
     * THREAD_ID_FCHTTPPOSTDATA is handled.
     */
    private HttpConnector.IHttpCallback mHttpCallback = new HttpConnector.IHttpCallback() {
		
		@Override
		public void onCallback(int threadId, boolean isSuccess,
				String strResult, int intResult, String[] strArrResult) {
			if(!isSuccess) {
				Debug.loge("Thread exception : " + threadId);
			} else {
				switch(threadId) {
				case HttpConnector.THREAD_ID_FCHTTPPOSTDATA:
					fcHttpPostDataAfterEvent(strResult);
					break;
				}
			}
		}
	};
	
	/**
	 * Reads status, expiration and session before storing any of them, so malformed JSON or a
	 * missing key skips all the stores and leaves the earlier preference values in place. The text
	 * is then chosen from the stored Paypal flag; for example, a status of "2" gives "Paid
	 * member(Only Vod)" and " ~ " plus the expiration. The new strings reach the page only on the
	 * next onPageFinished.
	 */
	private void fcHttpPostDataAfterEvent(String strResult) {

		String status = null;
		JSONObject json = null;
		String expiration = null;
		String session = null;

		try {
			json = new JSONObject(strResult);
			status = json.getString("status");
			expiration = json.getString("expiration");
			session = json.getString("session");

			mDataManager.setStatusFlagPaypal(status);
			mDataManager.setExpirationPaypal(expiration);
			mDataManager.setSessionPaypal(session);

			mPreference.setStatusFlagPaypal(status);
			mPreference.setStatusFlag(status);
			mPreference.setExpiration(expiration);
			mPreference.setSession(session);

		} catch (JSONException e) {

		}
		
		Debug.log("LoginActivity status1 : " + mPreference.getStatusFlag()
				+ " / status2 : " + mPreference.getStatusFlagPaypal());
		if (Integer.parseInt(mPreference.getStatusFlagPaypal()) == 0) {
			mMembershipTitle = "Free member";
			mMembershipContent = "Preview contents is 2 minutes.";
		} else if (Integer.parseInt(mPreference.getStatusFlagPaypal()) == 1) {
			mMembershipTitle = "Paid member(Live)";
			mMembershipContent = " ~ "
					+ mPreference.getExpiration();
		} else if (Integer.parseInt(mPreference.getStatusFlagPaypal()) == 2) {
			mMembershipTitle = "Paid member(Only Vod)";
			mMembershipContent = " ~ "
					+ mPreference.getExpiration();
		} else if (Integer.parseInt(mPreference.getStatusFlagPaypal()) == 3) {
			mMembershipTitle = "Paid member(Vod + Live)";
			mMembershipContent = " ~ "
					+ mPreference.getExpiration();
		}
	}
}
