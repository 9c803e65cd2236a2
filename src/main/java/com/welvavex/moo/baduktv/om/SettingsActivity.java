/*
 * Shows the settings pages in a WebView and links page script to native code through a bridge
 * object named "android2". It also runs a purchase flow that spans several calls. Bridge calls
 * post URL loads and toasts to mHandler. paynow requests a shop order id, and the HttpConnector
 * reply opens PaymentWebActivity for a result. onActivityResult then either posts the stored
 * credentials or reloads the form. The reply to that post stores the session fields and loads the
 * mypage URL, and onPageFinished fills that page in by calling its JavaScript functions.
 */
package com.welvavex.moo.baduktv.om;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class SettingsActivity extends Activity {
	/**
	 * Message codes read by mHandler. MSG_LOAD_URL loads msg.obj into the WebView, and
	 * MSG_SHOW_TOAST shows msg.obj as a toast.
	 */
	private static final int MSG_LOAD_URL = 1;
	private static final int MSG_SHOW_TOAST = 2;
	/**
	 * Values stored in mCurrentDialogId so onBtnClick can tell a page alert from the 3G notice;
	 * the field starts at -1, which matches neither.
	 */
	private static final int DIALOG_ID_CHROME_CONFIRM = 0;
	private static final int DIALOG_ID_3GMODE = 1;
	// Host of the app's own pages shown inside the WebView
	private static final String SETTINGS_HOST = "tv.example";
	/**
	 * Menu item ids run in sequence from Menu.FIRST, and onOptionsItemSelected switches on them.
	 */
	private static final int MENU1_ID = Menu.FIRST;
	private static final int MENU2_ID = Menu.FIRST + 1;
	private static final int MENU3_ID = Menu.FIRST + 2;
	private static final int MENU4_ID = Menu.FIRST + 3;
	/**
	 * Request code for PaymentWebActivity; onActivityResult acts only on this code and does not
	 * read resultCode.
	 */
	private static final int REQUEST_CODE = 100;

	private DataManager mDataManager;
	private WebView mJoinWebView;
	/**
	 * Result of the page alert now on screen, replaced on each alert and confirmed by the positive
	 * button so the page script can go on.
	 */
	private JsResult mWebkitResult;
	private Vibrator mVibrator;
	/**
	 * Set by the notice and membership bridge calls; onKeyDown reads it to decide whether a Back
	 * press that steps back in web history also closes the activity, then clears it.
	 */
	private boolean mIsGoback = false;
	private ProgressBar mLoadingProgressBar;
	private ProgressBar mLoadingProgressBar2;
	private int mCurrentDialogId = -1;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.settings_view);

		Debug.log("SettingsActivity onCreate");

		initialize();

		WebSettings webSettings = mJoinWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mJoinWebView.setVerticalScrollbarOverlay(true);

		mJoinWebView.getSettings().setUseWideViewPort(true);
		// The cache and history are cleared before the first load, so each creation starts at the
		// form with nothing to go back to.
		mJoinWebView.clearCache(true);
		mJoinWebView.clearHistory();
		mJoinWebView.clearView();

		mJoinWebView.loadUrl("https://tv.example/app/mobileSettingForm1");

		// Returning true stops the WebView from showing its own alert; the page waits until
		// mWebkitResult is confirmed.
		mJoinWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				DialogManager.getInstance().hideCurrentDialog();
				mWebkitResult = result;
				mCurrentDialogId = DIALOG_ID_CHROME_CONFIRM;
				DialogManager.DialogData data = new DialogManager.DialogData(
						DialogManager.DIALOG_TYPE_1,
						getString(R.string.dialog_title_baduktv), null,
						message, null, null, false, mDialogCallback);
				DialogManager.getInstance().setDialogData(data);
				DialogManager.getInstance().showDialog(DialogManager.DIALOG_TYPE_1);
				return true;
			}
		});

		// Each @JavascriptInterface method of JavaScriptExtention2 is callable from page script as
		// android2.methodName(arg); these calls arrive on a WebView background thread, not the
		// main thread.
		mJoinWebView.addJavascriptInterface(new JavaScriptExtention2(),
				"android2");

		Tracker t = ((BadukTVApplication) getApplication())
				.getTracker(BadukTVApplication.TrackerName.APP_TRACKER);
		String eventName = getString(R.string.settings_path);
		// Set screen name.
		t.setScreenName(eventName);

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When getIsPaypalDone is true, the stored auto email and password are posted, and the
		// reply reaches mHttpCallback as THREAD_ID_FCHTTPPOSTDATA; otherwise the form is reloaded
		// with no back history.
		if (requestCode == REQUEST_CODE) {
			Debug.log("here!??");
			if (mDataManager.getIsPaypalDone()) {
				HttpConnector.getInstance().startFcHttpPostDataThread(
						mDataManager.getAutoEmailAddress(),
						mDataManager.getAutoPassword());

			} else {
				mJoinWebView.clearHistory();
				mJoinWebView
						.loadUrl("https://tv.example/app/mobileSettingForm1");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initialize() {
		mDataManager = DataManager.getInstance();
		mDataManager.initialize(this);
		// The flag is reset on each creation, so a true value seen later in onActivityResult was
		// set after this activity started.
		mDataManager.setIsPaypalDone(false);
		DialogManager.getInstance().initialize(this);
		// The shared HttpConnector is given this activity's callback, so replies to requests
		// started here reach mHttpCallback.
		HttpConnector.getInstance().initialize(mHttpCallback);

		mLoadingProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		mLoadingProgressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
		mJoinWebView = (WebView) findViewById(R.id.joinView);
		mJoinWebView.setWebViewClient(new myWebViewClient());

		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		String autoEmail = PreferenceManager.getInstance().getMypageID();
		Debug.log("Setting autoEmail : " + autoEmail);

		// The saved mypage ID fills the auto email only when none is set yet, so an address
		// already held by DataManager is kept.
		if (autoEmail != null
				&& mDataManager.getAutoEmailAddress() == null) {
			mDataManager.setAutoEmailAddress(autoEmail);
		}
	}

	private void fcHttpPostDataAfterEvent(String strResult) {
		try {
			// Result JSONObject
			JSONObject result = new JSONObject(strResult);

			// All three getString calls come before any setter. If the text is not JSON or any key
			// is missing, the catch skips every setter and the previous values stay, while the
			// mypage load below still runs.
			String statusFlagPaypal = result.getString("status");
			String expirationPaypal = result.getString("expiration");
			String sessionPaypal = result.getString("session");

			// Session
			mDataManager.setStatusFlagPaypal(statusFlagPaypal);
			mDataManager.setExpirationPaypal(expirationPaypal);
			mDataManager.setSessionPaypal(sessionPaypal);
		} catch (JSONException e) {
		}

		// The load goes through mHandler so the WebView is touched on the main thread, whatever
		// thread the HTTP callback runs on.
		Message msg = new Message();
		msg.what = MSG_LOAD_URL;
		msg.obj = "https://tv.example/app/mobileMypage";

		mHandler.sendMessage(msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with reportActivityStop in onPause, so analytics sees this screen as active only
		// while it is resumed.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);

		Tracker t = ((BadukTVApplication) getApplication())
				.getTracker(BadukTVApplication.TrackerName.APP_TRACKER);
		String eventName = getString(R.string.settings_path);
		// Set screen name.
		t.setScreenName(eventName);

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
		DialogManager.getInstance().destroy();
		super.onDestroy();
	}

	/**
	 * Built with no Looper during construction, so it handles messages on the main thread; bridge
	 * methods and callbacks send messages here to reach the WebView and toasts.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_LOAD_URL) {
				String url = msg.obj.toString();
				Debug.log("MSG_LOAD_URL url : " + url);
				mJoinWebView.loadUrl(url);
			} else if (msg.what == MSG_SHOW_TOAST) {
				String text = msg.obj.toString();
				// A toast sent with arg1 equal to 1 passes true to showToast, and any other value
				// passes false; paynow sends 0.
				mDataManager.showToast(text, msg.arg1 == 1);
			}
		}
	};

	private DialogManager.IDialogCustomCallback mDialogCallback = new DialogManager.IDialogCustomCallback() {
		@Override
		public void onItemClick(int position) {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onBtnClick(int which) {
			// Only the positive button does anything. It confirms the pending page alert, or
			// vibrates for the 3G notice.
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				if (mCurrentDialogId == DIALOG_ID_CHROME_CONFIRM) {
					if (mWebkitResult != null) {
						mWebkitResult.confirm();
					}
				} else if (mCurrentDialogId == DIALOG_ID_3GMODE) {
					mVibrator.vibrate(100L);
				}
				break;
			}
		}
	};

	/**
	 * Shows the 3G notice. Any dialog DialogManager is showing is hidden before its data is
	 * replaced, and mCurrentDialogId is set so onBtnClick treats this as the 3G dialog.
	 */
	private void showDialog() {
		DialogManager.getInstance().hideCurrentDialog();
		mCurrentDialogId = DIALOG_ID_3GMODE;
		DialogManager.DialogData data = new DialogManager.DialogData(
				DialogManager.DIALOG_TYPE_1, getString(R.string.dialog_title_threeG),
				null, getString(R.string.dialog_msg_threeG_true), null, null,
				false, mDialogCallback);
		DialogManager.getInstance().setDialogData(data);
		DialogManager.getInstance().showDialog(DialogManager.DIALOG_TYPE_1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);

		menu.add(0, MENU1_ID, 0, getString(R.string.watch)).setIcon(
				R.drawable.icon1);

		// The VOD item's icon depends on whether getVarFlag returns "0"; the label is the same
		// either way.
		if (mDataManager.getVarFlag().equals("0")) {
			menu.add(0, MENU4_ID, 0, getString(R.string.vod)).setIcon(
					R.drawable.icon6);
		} else {
			menu.add(0, MENU4_ID, 0, getString(R.string.vod)).setIcon(
					R.drawable.icon2_2);
		}

		// Uses the same test as the MENU2_ID handler: with both addresses null the item reads
		// login, otherwise mypage.
		if (mDataManager.getAutoEmailAddress() == null
				&& mDataManager.getWebAutoEmailAddress() == null) {
			menu.add(0, MENU2_ID, 0, getString(R.string.login)).setIcon(
					R.drawable.icon2);
		} else {
			menu.add(0, MENU2_ID, 0, getString(R.string.mypage)).setIcon(
					R.drawable.icon4);
		}

		menu.add(0, MENU3_ID, 0, getString(R.string.settings)).setIcon(
				R.drawable.icon3);

		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU1_ID:
			mVibrator.vibrate(100L);
			Intent watchIntent = new Intent();
			watchIntent.setClass(this, WatchActivity.class);
			startActivity(watchIntent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			break;

		case MENU2_ID:
			Intent mypageIntent = new Intent();

			if (mDataManager.getAutoEmailAddress() == null
					&& mDataManager.getWebAutoEmailAddress() == null) {
				// Not logged in, so the logout flag is cleared, this activity finishes and
				// LoginWebActivity opens. In the other branch, user_email carries
				// getAutoEmailAddress, which is null when only the web address is set.
				mDataManager.setIsLogout(false);

				finish();

				mVibrator.vibrate(100L);
				mypageIntent.setClass(this, LoginWebActivity.class);
				startActivity(mypageIntent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			} else {
				mVibrator.vibrate(100L);

				mypageIntent.setClass(this, LoginActivity.class);
				mypageIntent.putExtra("user_email",
						mDataManager.getAutoEmailAddress());
				startActivity(mypageIntent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
			break;

		case MENU3_ID:
			mDataManager.showToast(getString(R.string.settings), true);
			mVibrator.vibrate(100L);
			break;

		case MENU4_ID:
			Intent vodIntent = new Intent();
			mVibrator.vibrate(100L);

			vodIntent.setClass(this, VodListActivity.class);
			startActivity(vodIntent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			break;
		}
		// Returns false for every item, including ones it handled.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Debug.log("SettingsActivity onKeyDown keyCode : " + keyCode
				+ " / mJoinWebView.canGoBack() : "
				+ mJoinWebView.canGoBack());

		boolean result = false;

		// Back is taken over only when the WebView has history. After goBack, a false mIsGoback
		// also finishes the activity, while a true one is cleared and the activity stays. For
		// example, after notice() the first such Back only steps back, and the next one with
		// history left closes the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mJoinWebView.canGoBack()) {
			mVibrator.vibrate(100L);
			mJoinWebView.goBack();
			result = true;

			Debug.log("SettingsActivity KEYCODE_BACK mIsGoback : "
					+ mIsGoback);

			if (!mIsGoback) {
				mVibrator.vibrate(100L);
				finish();
				overridePendingTransition(R.anim.fade, R.anim.hold);
			} else {
				mIsGoback = false;

				mVibrator.vibrate(100L);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		} else {
			// Other keys, and Back with no web history, get the default Activity handling.
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	class myWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The app's own pages open here, with the bridge; other links open in a browser.
			Uri uri = Uri.parse(url);
			if (SETTINGS_HOST.equalsIgnoreCase(uri.getHost()) && "https".equalsIgnoreCase(uri.getScheme())) {
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException e) {
					Debug.loge("No activity for url : " + url);
				}
			}
			return true; // consume the event in the browser
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// This is an exact string match, so the mypage URL with a query or a trailing slash
			// takes the other branch.
			if (url.equals("https://tv.example/app/mobileMypage")) {
				// If both addresses are set, setMessage runs twice and the web address, sent last,
				// is the one passed in the final call.
				if (mDataManager.getAutoEmailAddress() != null) {
					mJoinWebView.loadUrl("javascript:setMessage('"
							+ mDataManager.getAutoEmailAddress() + "')");
				}

				if (mDataManager.getWebAutoEmailAddress() != null) {
					mJoinWebView.loadUrl("javascript:setMessage('"
							+ mDataManager.getWebAutoEmailAddress() + "')");
				}

				// When the result is not null, its element 0 is passed to setMembership and
				// element 1 to setContent.
				String[] contents = mDataManager.getMypageInfo(
						mDataManager.getStatusFlagPaypal(),
						mDataManager.getExpirationPaypal());

				if (contents != null) {
					mJoinWebView.loadUrl("javascript:setMembership('"
							+ contents[0] + "')");
					mJoinWebView.loadUrl("javascript:setContent('" + contents[1]
							+ "')");
				}
			} else {
				Debug.log("onPageFinished 3g : "
						+ PreferenceManager.getInstance().getSetting3G());

				// The progress bars are hidden only in this branch, that is, on any page other
				// than mypage.
				mLoadingProgressBar.setVisibility(View.GONE);
				mLoadingProgressBar2.setVisibility(View.INVISIBLE);
				// The stored 3G setting is concatenated into the call, so the page receives the
				// string "true" or "false".
				mJoinWebView.loadUrl("javascript:set3gCheck('"
						+ PreferenceManager.getInstance().getSetting3G() + "')");
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	private class JavaScriptExtention2 {
		@JavascriptInterface
		public void threecheck(String strArg) {
			Debug.log("JavaScriptExtention2 threecheck arg : " + strArg);

			// parseBoolean returns true only for "true" in any case; null or any other text gives
			// false.
			boolean threeCheck = Boolean.parseBoolean(strArg);
			boolean lastThreeCheck = PreferenceManager.getInstance()
					.getSetting3G();

			// The notice appears only on a switch from false to true, and the new value is saved
			// in both cases.
			if ((lastThreeCheck != threeCheck) && threeCheck)
				showDialog();

			PreferenceManager.getInstance().setSetting3G(threeCheck);
		}

		@JavascriptInterface
		public void notice(String strArg) {
			Debug.log("JavaScriptExtention2 notice arg : " + strArg);

			mIsGoback = true;
			mVibrator.vibrate(100L);
		}

		@JavascriptInterface
		public void membership(String strArg) {
			Debug.log("JavaScriptExtention2 membership arg : " + strArg
					+ " / mDataManager.getAutoEmailAddress() : "
					+ mDataManager.getAutoEmailAddress());

			// The membership form is loaded only when either address is set, but mIsGoback is set
			// in every case.
			if (mDataManager.getAutoEmailAddress() != null
					|| mDataManager.getWebAutoEmailAddress() != null) {
				Message msg = new Message();
				msg.what = MSG_LOAD_URL;
				msg.obj = "https://tv.example/app/mobileMembershipForm";

				mHandler.sendMessage(msg);
			}

			mIsGoback = true;
		}

		@JavascriptInterface
		public void purchase(String strArg) {
			Debug.log("JavaScriptExtention2 purchase arg : " + strArg);

			mVibrator.vibrate(100L);

			Message msg = new Message();
			msg.what = MSG_LOAD_URL;

			// Each address that is set is sent to the page as a javascript: setID call through
			// MSG_LOAD_URL.
			if (mDataManager.getAutoEmailAddress() != null) {
				msg.obj = "javascript:setID('"
						+ mDataManager.getAutoEmailAddress() + "')";
				mHandler.sendMessage(msg);
			}

			if (mDataManager.getWebAutoEmailAddress() != null) {
				msg.obj = "javascript:setID('"
						+ mDataManager.getWebAutoEmailAddress() + "')";
				mHandler.sendMessage(msg);
			}
		}

		@JavascriptInterface
		public void paynow(String strArg) {
			Debug.log("JavaScriptExtention2 paynow arg : " + strArg);

			mVibrator.vibrate(100L);

			Message msg = new Message();
			msg.what = MSG_SHOW_TOAST;
			msg.arg1 = 0;
			msg.obj = getString(R.string.toast_wait);

			mHandler.sendMessage(msg);

			// The order id reply reaches mHttpCallback as THREAD_ID_GETSHOPORDERID, which opens
			// the payment page.
			HttpConnector.getInstance().startGetShopOrderIdThread();
		}

		@JavascriptInterface
		public void paypal_success(String strArg) {
			Debug.log("JavaScriptExtention2 paypal_success arg : " + strArg);

			mVibrator.vibrate(100L);

			// Marks the payment done and clears the purchase-later flag before this activity
			// finishes and LoginActivity opens.
			mDataManager.setIsPaypalDone(true);
			mDataManager.setIsPurchaseLater(false);
			finish();

			Intent intent = new Intent();
			intent.setClass(SettingsActivity.this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
		}
	};

	private HttpConnector.IHttpCallback mHttpCallback = new HttpConnector.IHttpCallback() {
		@Override
		public void onCallback(int threadId, boolean isSuccess,
				String strResult, int intResult, String[] args) {
			// A failed request is only logged, and no page or dialog changes.
			if (!isSuccess) {
				Debug.loge("Thread exception : " + threadId);
				return;
			}

			switch (threadId) {
			case HttpConnector.THREAD_ID_FCHTTPPOSTDATA:
				fcHttpPostDataAfterEvent(strResult);
				break;
			case HttpConnector.THREAD_ID_GETSHOPORDERID:
				Debug.log("THREAD_ID_GETSHOPORDERID strResult : " + strResult);
				mDataManager.setShopOrderId(strResult);

				// The order id is stored before PaymentWebActivity starts, and its return comes
				// back to onActivityResult with REQUEST_CODE.
				startActivityForResult(new Intent(SettingsActivity.this,
						PaymentWebActivity.class), REQUEST_CODE);
				break;
			default:
				break;
			}
		}
	};
}
