/*
 * Hosts a remote login form in a WebView and carries the sign-in between the page's JavaScript and
 * the app. Page script calls bridge objects registered as "sign1", "android", "android1" and
 * "android2": it reports the email, then a numeric result flag, then the password. Only when that
 * flag already equals 1 does the password start an HTTP post through HttpConnector. The post's
 * callback parses status, expiration and session into DataManager and PreferenceManager, then
 * loginDoneEvent stores the credentials and either finishes or opens WatchActivity. Page counters
 * set through "sign1" steer the back key through sign-up, terms, privacy and forgot-password
 * pages, and page alerts are shown as app dialogs.
 */
package com.welvavex.moo.baduktv.om;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ImageView;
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

/**
 * Suppresses lint warnings for enabling JavaScript and adding JavaScript interfaces, both of which
 * onCreate does.
 */
@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class LoginWebActivity extends Activity {
	// Dialog ids; mCurrentDialogId holds one of them so the shared dialog callback can tell which
	// dialog a button press belongs to.
	private final static int DIALOG_ID_BLOCK = 0;
	private final static int DIALOG_ID_CHROME_CONFIRM = 1;
	// Menu.FIRST is 1, so these four items get ids 1, 2, 3 and 4.
	private final static int MENU1_ID = Menu.FIRST;
	private final static int MENU2_ID = Menu.FIRST + 1;
	private final static int MENU3_ID = Menu.FIRST + 2;
	private final static int MENU4_ID = Menu.FIRST + 3;
	//Login site shown inside the WebView
	private final static String LOGIN_HOST = "login.example";
	
	private PreferenceManager mPreference;
	// Open WebView
	private WebView mJoinWebView;
	// Page counters written by AndroidBridge and read by onKeyDown: mSignPage counts sign-up steps
	// (0 login form, 1 and 2 later steps), while the other three act as 0/1 flags for the terms,
	// privacy and forgot-password pages.
	private int mSignPage = 0;
	private int mTacPage = 0;
	private int mPPPage = 0;
	private int mForgotPage = 0;
	private Vibrator mVibrator;
	private ImageView mImageView;
	// Last value sent by the page through emailFlag, passed back to setMessage after every page
	// load; null until the page sends one.
	private String mEmailFlag ; 
	private DataManager mDataManager;
	private String mEmailAddress;
	private String mPassword;
	// Result code from the page's dataflag call: 1 success, 2 email error, 3 password error, 4
	// blocked account, 0 before any call.
	private int mDataFlag;
	// -1 until a dialog is shown through this activity.
	private int mCurrentDialogId = -1;
	// Alert held by onJsAlert so the dialog's positive button can confirm it later.
	private JsResult mWebkitResult;
	// Created while the activity is constructed on the main thread, so runnables posted by the
	// bridges run on the main thread.
	Handler handler = new Handler();
	Intent mWatchIntent = new Intent();
	Intent mSettingsIntent = new Intent();
	Intent mVodIntent = new Intent();
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.login_web_view); // Layout
		
		Debug.log("LoginWebActivity onCreate");
		
		// Must run before the bridges are registered, because their methods use mVibrator and
		// mDataManager and HttpConnector needs its callback before any login post.
		initialize();

		// Google Analytics
		Tracker t = ((BadukTVApplication) getApplication())
				.getTracker(BadukTVApplication.TrackerName.APP_TRACKER);
		// Set screen name.
		// Where path is a String representing the screen name.
		t.setScreenName(getString(R.string.login_path));
		
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
		
		mJoinWebView= (WebView)findViewById(R.id.joinView); 
		mJoinWebView.setWebViewClient(new myWebViewClient()); // webview
		WebSettings webSettings = mJoinWebView.getSettings();
		// Needed both for the form itself and for the page to reach the bridge objects added
		// below.
		webSettings.setJavaScriptEnabled(true);
		// Non-Scroll Bar
		mJoinWebView.setVerticalScrollbarOverlay(true);
		mJoinWebView.getSettings().setUseWideViewPort(true);
		// Non-Horizontal, Vertical  Scroll
		mJoinWebView.setHorizontalScrollBarEnabled(false);
		mJoinWebView.setVerticalScrollBarEnabled(false);
		// Calling a variety of JavaScript
		mJoinWebView.addJavascriptInterface(new AndroidBridge(), "sign1");
		
		// Calling a JavaScript - Application 
		final class JavaScriptExtention {
			@JavascriptInterface
			public void test(String arg) {
				mVibrator.vibrate(100);
				mDataManager.showToast(" Test : " + arg, false);
			}	
			
			@JavascriptInterface
		    public void email(String web_email) {
				mVibrator.vibrate(100);
				// Kept for password() to post and for loginDoneEvent to save.
				mEmailAddress = web_email;
				Debug.log("====== email : " + web_email);
		    }
			
			@JavascriptInterface
		    public void appjoin(String arg) {
				mVibrator.vibrate(100);
			}
		}
		mJoinWebView.addJavascriptInterface(new JavaScriptExtention(), "android");
		
		
		// Calling a JavaScript - Application 
		final class JavaScriptExtention1 {	
			@JavascriptInterface
		    public void password(String webPassword) {
				Debug.log("====== password received");
				mVibrator.vibrate(100);
				mPassword = webPassword;

				// Example: dataflag("1"), then password("x") posts mEmailAddress with "x". If
				// password arrives first, mDataFlag is still 0 and no post goes out; codes 2 to 4
				// also post nothing.
				if(mDataFlag == 1){
					// Response : http request - login
					HttpConnector.getInstance().startFcHttpPostDataThread(mEmailAddress, mPassword);
				}
				else if(mDataFlag == 2){ // error : email
					
				}
				else if(mDataFlag == 3){ // error : password
					
				}
				else if(mDataFlag == 4){ // error : account block

				}			
			}
			
			@JavascriptInterface
		    public void Join(String dataFlag) {
				mVibrator.vibrate(100);
				// parseInt throws NumberFormatException on non-numeric text; any number other than
				// 1 shows the error toast.
				if(Integer.parseInt(dataFlag) == 1){

				}
				else{
					mDataManager.showToast(getString(R.string.error), false);
				}	
		    }
		}
		mJoinWebView.addJavascriptInterface(new JavaScriptExtention1(), "android1");
		
		// Calling a JavaScript - Application 
				final class JavaScriptExtention2 {	
					@JavascriptInterface
				    public void dataflag(String dataWeb) {
						Debug.log("====== dataflag : " + dataWeb);
						// On codes 2, 3 and 4 both stored credentials are cleared, so the next
						// attempt needs fresh email and password calls; codes outside 1 to 4 only
						// update mDataFlag.
						mDataFlag = Integer.parseInt(dataWeb);

						if(mDataFlag == 1){
							mDataManager.showToast(getString(R.string.toast_login_success), false);
						}
						else if(mDataFlag == 2){ // error : email
							mDataManager.showToast(getString(R.string.toast_email_error), false);
							mEmailAddress = null;
							mPassword = null;
						}
						else if(mDataFlag == 3){ // error : password
							mDataManager.showToast(getString(R.string.toast_password_error), false);
							mEmailAddress = null;
							mPassword = null;
						}
						else if(mDataFlag == 4){ // error : account block
							mEmailAddress = null;
							mPassword = null;
							showBlockedDialog();
						}			
					}
				}
				mJoinWebView.addJavascriptInterface(new JavaScriptExtention2(), "android2");
				
				// Turns page alert() calls into the app's own dialog instead of the WebView
				// default.
				mJoinWebView.setWebChromeClient(new WebChromeClient(){
					@Override
					public boolean onJsAlert(WebView view, String url,
							String message, JsResult result) {
						// Returning true tells the WebView the alert is handled here; the result
						// stays pending until the positive button confirms it.
						mWebkitResult = result; 
						
						// show confirm dialog
						DialogManager.getInstance().hideCurrentDialog();
						mCurrentDialogId = DIALOG_ID_CHROME_CONFIRM;
						DialogManager.DialogData data = new DialogManager.DialogData(DialogManager.DIALOG_TYPE_1,
								getString(R.string.dialog_title_baduktv), null,
								message, null, null, false,
								mDialogCallback);
						DialogManager.getInstance().setDialogData(data);
						DialogManager.getInstance().showDialog(DialogManager.DIALOG_TYPE_1);
						return true;
					}
				});
		
				// First page loaded; onKeyDown returns here when leaving the sign-up or
				// forgot-password pages.
				mJoinWebView.loadUrl("https://login.example/app/mobileLoginForm");	 
	}	 

	private void initialize() {
	mPreference = PreferenceManager.getInstance();
	initHead();
	// Vibrator
	mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	// HTTP Connector
	HttpConnector.getInstance().initialize(mHttpCallback);
	// Dialog Manager
	DialogManager.getInstance().initialize(this);
	// Data Manager
	mDataManager = DataManager.getInstance();
	mDataManager.initialize(this);
	mDataManager.setIsTimeDialogCheck(false);
	mDataManager.setIsLowMypageCheck(false);
	// Resets DataManager's web login state: status flag "4" and no expiration or session.
	mDataManager.setWebStatusFlag("4"); 
	mDataManager.setWebExpiration(null);
	mDataManager.setWebSession(null);
	}
	
	private void initHead() {
		mImageView = (ImageView)findViewById(R.id.imageView1);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Paired with reportActivityStop in onPause so analytics sees the activity's visible span.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		
		Tracker t = ((BadukTVApplication) getApplication())
				.getTracker(BadukTVApplication.TrackerName.APP_TRACKER);
		// Set screen name.
		// Where path is a String representing the screen name.
		t.setScreenName(getString(R.string.login_path));

		// Send a screen view.
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

  @Override
  protected void onDestroy() {
	  // Releases the shared DialogManager, which initialize bound to this activity.
	  DialogManager.getInstance().destroy();
	  super.onDestroy();
  }
  
  // Menu Click Event
  @Override
 	public boolean onCreateOptionsMenu(Menu menu) {
 		boolean result = super.onCreateOptionsMenu(menu);
 		Debug.log("LoginWebActivity onCreateOptionsMenu result :" + result);
 		menu.add(0, MENU1_ID, 0, getString(R.string.watch)).setIcon(R.drawable.icon1);
 		
 		// Only the VOD icon depends on getVarFlag being "0"; the item id stays MENU4_ID either
 		// way.
 		if(mDataManager.getVarFlag().equals("0")){
 			menu.add(0, MENU4_ID, 0, getString(R.string.vod)).setIcon(R.drawable.icon6);
 		}
 		else{
 			menu.add(0, MENU4_ID, 0, getString(R.string.vod)).setIcon(R.drawable.icon2_2);
 		}
 		
 		menu.add(0, MENU2_ID, 0, getString(R.string.login)).setIcon(R.drawable.icon2);
 		menu.add(0, MENU3_ID, 0, getString(R.string.settings)).setIcon(R.drawable.icon3);
 		return result;
}


// Every item vibrates first, and every path returns false.
public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
		case MENU1_ID:
			mVibrator.vibrate(100);
			
			// Either way this screen finishes; a new WatchActivity is started only when
			// getIsLowMypageCheck is false. finish only marks the activity to close, so
			// startActivity after it still works.
			if(mDataManager.getIsLowMypageCheck()){ 
				finish();
			}
			else{
				finish();
				mWatchIntent.setClass(this, WatchActivity.class);
				startActivity(mWatchIntent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
			break;
	
			case MENU2_ID:
				mVibrator.vibrate(100);
				// Already on the login screen, so this item only shows a toast.
				mDataManager.showToast(getString(R.string.toast_login_page), true);
				break;
				
			case MENU3_ID:
				mVibrator.vibrate(100);
				// move to the SettingActivity
				finish();
				mSettingsIntent.setClass(this, SettingsActivity.class);
				startActivity(mSettingsIntent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				break;
				
			// Unlike watch and settings, VOD does not finish this activity, so it stays below
			// VodListActivity.
			case MENU4_ID:
				mVibrator.vibrate(100);
				// move to the VodListActivity
				mVodIntent.setClass(this, VodListActivity.class);
				startActivity(mVodIntent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				break;
			}
				return false;
		}
  
	// Http connection Event
	private HttpConnector.IHttpCallback mHttpCallback = new HttpConnector.IHttpCallback() {
		@Override
		public void onCallback(int requestType, boolean isSuccess, String strResult,
					int intResult, String[] strArrResult) {
			// Failed requests are only logged; the page stays as it is and no login state changes.
			if (!isSuccess) {
				Debug.loge("Thread exception : "
				+ requestType);
				return;
			}
			
			switch (requestType) {
			case HttpConnector.THREAD_ID_FCHTTPPOSTDATA:
				fcHttpPostDataAfterEvent(strResult);
				break;
			}
		}
	};
  
	// Example: {"status":"0","expiration":"e","session":"s"} stores "0", "e" and "s" in
	// DataManager and preferences. All three reads come before any write, so a missing key throws
	// JSONException and nothing is stored, yet loginDoneEvent still runs with whatever status the
	// preferences already hold.
	private void fcHttpPostDataAfterEvent(String strResult) {
	try {
		JSONObject result = new JSONObject(strResult);
		String statusFlagPaypal = result.getString("status");
		String expirationPaypal =  result.getString("expiration");
		String sessionPaypal = result.getString("session");
	
		mDataManager.setStatusFlagPaypal(statusFlagPaypal);
		mDataManager.setExpirationPaypal(expirationPaypal);
		mDataManager.setSessionPaypal(sessionPaypal);
	
		mPreference.setStatusFlag(statusFlagPaypal);
		mPreference.setExpiration(expirationPaypal);
		mPreference.setSession(sessionPaypal);
		mDataManager.setIsAutoLoginCheckSA(true);
	} 
	catch (JSONException e) {}
	
	loginDoneEvent();
	}
	
	private void loginDoneEvent() {
	Debug.log("loginDoneEvent mEmailAddress : " + mEmailAddress);
	mPreference.setMypageWebID(mEmailAddress);
	mPreference.setMypageWebPW(mPassword);
	
	mDataManager.setAutoEmailAddress(mEmailAddress);
	mDataManager.setAutoPassword(mPassword);
	mDataManager.setIsAutoLogin(true);
	
	// Status "0" turns both purchase-dialog checks on, any other number turns them off;
	// non-numeric or null status makes parseInt throw.
	if(Integer.parseInt(mPreference.getStatusFlag()) == 0){
		mDataManager.setIsPurchaseDialogCheck(true);
		mDataManager.setWebIsPurchaseDialogCheck(true);
	}
	else{
		mDataManager.setIsPurchaseDialogCheck(false);
		mDataManager.setWebIsPurchaseDialogCheck(false);
	}
		
	mPreference.setPurchaseDialogCheck(mDataManager.getIsPurchaseDialogCheck());
	
	mDataManager.setIsTimeDialogCheck(true);
	
	mDataManager.setIsLoginCancel(false);
	mDataManager.setWebIsLoginCancel(false);
	mDataManager.setWebIsLowLoginCheck(true);
	mDataManager.setIsAutoLoginCheckSA(true);
	mDataManager.setIsDuplicateCheck(false);
	
	 // Two exits: when getIsLowMypageCheck is true, the web login flags are set and this screen
	 // just finishes; otherwise a new WatchActivity is started.
	 if(mDataManager.getIsLowMypageCheck()){
			mDataManager.setWebIsLoginCancel(false);
			mDataManager.setWebIsDialogCheck(false);
			mDataManager.setWebIsLogin(true);
			finish();
	 }
	 else{
		 // - execute broadcast
			final Intent broadcastIntent = new Intent("net.cj.baduktv.android.action.FINISH_WATCH_ACTIVITY");
			sendBroadcast(broadcastIntent);	
		 
			final Intent watchIntent = new Intent();
			watchIntent.setClass(getApplicationContext(), WatchActivity.class);
			watchIntent.putExtra("email1", mEmailAddress);
			watchIntent.putExtra("mPassword1", mPassword);
			finish();
			startActivity(watchIntent);
	 }
	
}
	
	// DIALOG_ID_BLOCK is passed both as the dialog type in DialogData and to showDialog.
	private void showBlockedDialog() {
		DialogManager.getInstance().hideCurrentDialog();
	    
	    mCurrentDialogId = DIALOG_ID_BLOCK;
	    DialogManager.DialogData data = new DialogManager.DialogData(DIALOG_ID_BLOCK,
	    getString(R.string.dialog_title_email_blocked), null,
	    getString(R.string.dialog_msg_email_blocked_detail), null, null, false,
	    mDialogCallback);
	    DialogManager.getInstance().setDialogData(data);
	    DialogManager.getInstance().showDialog(DIALOG_ID_BLOCK);
	}
	
	private DialogManager.IDialogCustomCallback mDialogCallback = new DialogManager.IDialogCustomCallback() {
		@Override
		public void onItemClick(final int which) {
	    }
		
		@Override
		public void onCancel() {
	    }
		
		@Override
		public void onBtnClick(final int which) {
			// Only the positive button acts, and only for the alert dialog; the blocked-account
			// dialog's buttons change nothing here.
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					if (mCurrentDialogId == DIALOG_ID_CHROME_CONFIRM
					&& mWebkitResult != null) {
						mWebkitResult.confirm();
					}
					break;														
	    }
	}
};
	
  
	// Back button click event
  @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handled only while the WebView has history; otherwise the default back handling runs.
		// Example: on a sign-up step (mSignPage 1) with terms open (mTacPage 1), back reloads the
		// agreement form and clears mTacPage; back again, with both flags 0, reloads the login
		// form and resets all three counters.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mJoinWebView.canGoBack()) {

			if (mSignPage == 1) {
				if (mTacPage == 1) {
					mJoinWebView.loadUrl("https://login.example/app/mobileAgreementForm");
					overridePendingTransition(R.anim.fade, R.anim.hold);
					mImageView.setBackgroundResource(R.drawable.navigation_bar_signup);
					mTacPage = 0;
					mJoinWebView.clearHistory();
				} else if (mPPPage == 1) {
					mJoinWebView.loadUrl("https://login.example/app/mobileAgreementForm");
					overridePendingTransition(R.anim.fade, R.anim.hold);
					mImageView.setBackgroundResource(R.drawable.navigation_bar_signup);
					mPPPage = 0;
					mJoinWebView.clearHistory();
				} else if (mTacPage == 0 && mPPPage == 0) {
					mImageView.setBackgroundResource(R.drawable.navigation_bar_login);
					mJoinWebView.loadUrl("https://login.example/app/mobileLoginForm");
					overridePendingTransition(R.anim.fade, R.anim.hold);
					mSignPage = 0;
					mTacPage = 0;
					mPPPage = 0;
					mJoinWebView.clearHistory();
				}
			} else if (mSignPage == 2) {
					// From the second sign-up step, back returns to the agreement form and sets
					// the counter back to 1.
					mImageView.setBackgroundResource(R.drawable.navigation_bar_signup);
					mJoinWebView.loadUrl("https://login.example/app/mobileAgreementForm");
					overridePendingTransition(R.anim.fade, R.anim.hold);
					mJoinWebView.clearHistory();
					mSignPage =1;
			} 
			else if (mForgotPage ==1){
				mImageView.setBackgroundResource(R.drawable.navigation_bar_login);
				mJoinWebView.loadUrl("https://login.example/app/mobileLoginForm");
				mJoinWebView.clearHistory();
				mForgotPage =0;
			}
			else if((mSignPage == 0 && mTacPage == 0 && mPPPage == 0) || mForgotPage ==0) {	
				 finish();
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		} 
		else {
			return super.onKeyDown(keyCode, event);
		}
	 // True tells the system the back key was consumed.
	 return true;
	}
	
	class myWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// the login site's own pages open here, with the bridges; other links open in a browser
		Uri uri = Uri.parse(url);
		// Host and scheme are compared ignoring case; a URL with no host, such as mailto:, gives
		// null, which equalsIgnoreCase treats as no match, so it goes to an external app.
		if (LOGIN_HOST.equalsIgnoreCase(uri.getHost()) && "https".equalsIgnoreCase(uri.getScheme())) {
			view.loadUrl(url); 
		} else {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (ActivityNotFoundException e) {
				Debug.loge("No activity for url : " + url);
			}
		}
		// True in both branches: the matching URL is loaded explicitly above and the rest go to
		// another app, so the WebView never loads a URL here by itself.
		return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
		// Call Javascript : pass the email flag to the page
		super.onPageFinished(view, url);
		ProgressBar progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar1.setVisibility(View.GONE);
		// Example: before any emailFlag call the field is null, so the page runs
		// setMessage('null').
		mJoinWebView.loadUrl("javascript:setMessage('" + mEmailFlag + "')");
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// The WebView's error description is appended to the connection toast.
		mDataManager.showToast(getString(R.string.toast_internet_connection) + description, false);
		}
	}
  
	// Registered as "sign1"; each method posts to handler so counter writes and image changes run
	// on the main thread.
	private class AndroidBridge {
		@JavascriptInterface
		 public void callAndroid(final String arg) {
			handler.post(new Runnable() {
			@Override
			    public void run() {
					// First call gives 1, second gives 2; both show the sign-up bar, and higher
					// values change no image and match no branch in onKeyDown.
					mSignPage = mSignPage + 1;
					if(mSignPage == 1){
						mImageView.setBackgroundResource(R.drawable.navigation_bar_signup);
					}
					if(mSignPage == 2){
						mImageView.setBackgroundResource(R.drawable.navigation_bar_signup);
					}
				  }
			    });
	}
	
	@JavascriptInterface
  public void forgot(final String arg) {
			handler.post(new Runnable() {
			@Override
			public void run() {
				mForgotPage = 1;
			  }
			});
	}
	
	@JavascriptInterface
	   public void sendAuthKeyflag(final String arg) {
	       handler.post(new Runnable() {
	           public void run() {
	        	   
	        	   // "1" shows a sending toast; any other number shows the email error toast.
	        	   final int authKey = Integer.parseInt(arg);
	        	   
	        	   if(authKey == 1){
	        		   mDataManager.showToast("Sending...", true);				
	        	   }
	        	   else{
	        		   mDataManager.showToast(getString(R.string.toast_email_error), true);
	        	   }
	           }
	       });
	   }
	
	@JavascriptInterface
	public void emailFlag(final String arg) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Used by the next onPageFinished, not the page already shown.
					mEmailFlag = arg;
				}
			});
	}
			
	@JavascriptInterface
	public void callAndroid1(final String arg) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Sets the terms flag, which onKeyDown checks while mSignPage is 1, and shows
					// the terms bar.
					mTacPage = 1;
					if(mTacPage == 1){
						mImageView.setBackgroundResource(R.drawable.navigation_terms);
					}
			    }
			});
	}
	
   @JavascriptInterface
   public void callAndroid2(final String arg) {
	   handler.post(new Runnable() {
			@Override
			public void run() {
				// Sets the privacy flag; onKeyDown checks it only after the terms flag, also while
				// mSignPage is 1.
				mPPPage = 1;
				if(mPPPage == 1){
					mImageView.setBackgroundResource(R.drawable.navigation_privacy);
				}
			}
			});
	   }
	}
}
