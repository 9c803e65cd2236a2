package com.welvavex.moo.baduktv.om;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.welvavex.moo.baduktv.om.data.DataManager;
import com.welvavex.moo.baduktv.om.data.PreferenceManager;
import com.welvavex.moo.baduktv.om.dialogs.DialogManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.net.URISyntaxException;
import java.util.ArrayList;

/**
 * Activity that runs the in-app card payment and closes itself once the user comes back from the
 * payment flow.
 */
@SuppressLint("NewApi")
public class PaymentWebActivity extends Activity {

	/**
	 * WebView for the payment pages; every POST and in-page link load goes through it.
	 */
	private WebView mJoinWebView;
	private DataManager mDataManager;
	private Vibrator mVibrator;
	/**
	 * Pending JavaScript confirm result; the dialog callback confirms it only when it is non-null
	 * and the chrome-confirm dialog is current.
	 */
	private JsResult mWebkitResult;
	private ProgressBar mLoadingProgressBar;
	
	/**
	 * Form field names for the POST bodies built by sendPayData and sendCancelData.
	 */
	private static final String PARAM_PAYMETHOD = "PayMethod";
	private static final String PARAM_SHOPORDERNO = "ShopOrderNo";
	private static final String PARAM_GOODSNAME = "GoodsName";
	private static final String PARAM_SHOPID = "ShopID";
	private static final String PARAM_USERID = "UserID";
	private static final String PARAM_USERNAME = "UserName";
	private static final String PARAM_AMOUNTTOTAL = "AmountTotal";
	private static final String PARAM_REDIRECTURL = "RedirectUrl";
	private static final String PARAM_CALLBACKURL = "CallbackUrl";
	private static final String PARAM_APPID = "AppID";
	private static final String PARAM_RESERVE_M01 = "reserveM01";
	private static final String PARAM_RESERVE_M02 = "reserveM02";
	private static final String PARAM_CJSSHOPID = "CJSShopID";
	private static final String PARAM_CJSPAYID= "CJSPayID";
	private static final String PARAM_CJSTRADEID = "CJSTradeID";
	private static final String PARAM_CJSCANCELONE = "CJSCancelOne";
	private static final String PARAM_CJSCANCELDESC = "CJSCancelDesc";
	private static final String PARAM_RESPONSEFORMAT = "ResponseFormat";

	private static final String TEST_PAY_SERVER_URL = "http://203.0.113.10/SmartPayment/SmartPayCreditcard.aspx";
	/**
	 * Target of both the payment post and the cancel post.
	 */
	private static final String PAY_SERVER_URL = "https://pay.cjsystems.co.kr/SmartPayment/SmartPayCreditcard.aspx";
	private static final String TEST_CANCEL_SERVER_URL = "http://203.0.113.10/SmartPayment/SmartPayCreditcard.aspx";
	
	/**
	 * Display labels for the spinner, parallel to mGoodsNames: the same index names the same item
	 * in both lists.
	 */
	private ArrayList<String> mSpinnerList;
	private ArrayList<String> mGoodsNames;
	/**
	 * Position of the chosen spinner item, -1 until the listener reports one; sendPayData indexes
	 * both lists with it, so -1 makes get throw.
	 */
	private int mSelectedSpinnerId;
	/**
	 * Becomes true only after a payment post; onResume reads it and then clears it.
	 */
	private boolean mIsPayMode = false;
	
	/**
	 * Message codes handled by mHandler.
	 */
	private static final int MSG_LOAD_URL = 1;
	private static final int MSG_SHOW_TOAST = 2;
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setContentView(R.layout.payment_view);
		
		Debug.log("PaymentWebActivity onCreate");
		
		// Must run first, because it looks up mJoinWebView, which the settings below use.
		initialize();
		
		WebSettings webSettings = mJoinWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Pages loaded over HTTPS may not pull in HTTP subresources.
		webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		mJoinWebView.setVerticalScrollbarOverlay(true);
		mJoinWebView.getSettings().setUseWideViewPort(true);
		
		
		// Clears cache, history and view so no earlier page content is shown.
		mJoinWebView.clearCache(true);
        mJoinWebView.clearHistory();
        mJoinWebView.clearView();
		// Replaces the myWebViewClient set in initialize, since a WebView keeps only the last
		// client set.
		mJoinWebView.setWebViewClient(new WebViewClient() {
			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if ( url != null && url.startsWith("intent://") ) 
                {
                    try 
                    {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        // The page names an app, not one of its screens: only its browsable
                        // activities may open.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        // Checks that the package is installed by asking for its launch intent;
                        // null sends the user to the store page for that package.
                        Intent existPackage = getPackageManager().getLaunchIntentForPackage(intent.getPackage());
                                
                        if (existPackage != null) 
                        {
                            startActivity(intent);
                        } 
                        
                        else 
                        {
                            // target app is not installed, open its store page instead
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(Uri.parse("market://details?id="+intent.getPackage()));
                            startActivity(marketIntent);
                        }
                        // Returning true stops the WebView from trying to load the intent URL
                        // itself.
                        return true;
                    } 
                    catch (Exception e) 
                    {
                        // On any failure, such as a bad URI or no activity to handle it, control
                        // falls through and the URL is loaded in the WebView.
                        e.printStackTrace();
                    }
                }
                
                else if (url != null && url.startsWith("market://")) 
                {
                    try 
                    {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        if (intent != null) 
                        {
                            startActivity(intent);
                        }
                        return true;
                    }
                    catch (URISyntaxException e)
                    {
                        e.printStackTrace();
                    }            
                }
                
                // Any other link loads in this WebView instead of opening a browser.
                view.loadUrl(url);
                
                return true;
            }
		
		});
		
		CookieManager cookieManager = CookieManager.getInstance();
	     // Cookies are accepted so the payment site can keep its session across page loads.
	     cookieManager.setAcceptCookie(true);
	     
	     // Sends an app-view hit on creation; onResume also sends a screen-view hit, so a first
	     // start reports both.
	     Tracker t = ((BadukTVApplication)getApplication()).getTracker(BadukTVApplication.TrackerName.APP_TRACKER);
	     t.setScreenName(getString(R.string.payment_path));
	     t.send(new HitBuilders.AppViewBuilder().build());
	     
	        Intent myIntent = getIntent();
	        
	        if ( myIntent != null )
	            Debug.log("[ResultRcvActivity] onCreate launch_uri=[" + myIntent.getData() + "]");
	}

	private void initialize() {
		mDataManager = DataManager.getInstance();
		mDataManager.initialize(this);
		// Reset so that only a payment started on this visit sets the flag again in onResume.
		mDataManager.setIsPaypalDone(false);
		
		DialogManager.getInstance().initialize(this);
		
		mSelectedSpinnerId = -1;

		mLoadingProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mJoinWebView = (WebView) findViewById(R.id.webview);

		mJoinWebView.setWebViewClient(new myWebViewClient());

		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		createSpinner();
		
		findViewById(R.id.pay_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Debug.log("pay btn click!");
				
				// Short haptic tap before posting.
				mVibrator.vibrate(100);
				
				sendPayData();
				
				mJoinWebView.setVisibility(View.VISIBLE);
			}
		});
		
		String autoEmail = PreferenceManager.getInstance().getMypageID();
		Debug.log("Setting autoEmail : " + autoEmail);
		
		// The saved my-page ID is copied only when DataManager has no address yet, so an address
		// set earlier is kept.
		if ( autoEmail != null && mDataManager.getAutoEmailAddress() == null ) {
			mDataManager.setAutoEmailAddress(autoEmail);
		}
		
		mIsPayMode = false;
	}
	
	/**
	 * Joins name=value pairs with &, posts them from the WebView and arms mIsPayMode. Values go in
	 * without URL encoding, so none may contain & or =; getBytes uses the platform default
	 * charset.
	 */
	private void sendPayData() {

		String postData = "";
		
		postData += PARAM_PAYMETHOD + "=Creditcard";
		// The email address is sent as user ID, user name and second reserve field; the first
		// reserve field repeats the goods code.
		postData += "&" + PARAM_SHOPORDERNO + "=" + mDataManager.getShopOrderId();
		postData += "&" + PARAM_GOODSNAME + "=" + mGoodsNames.get(mSelectedSpinnerId);
		postData += "&" + PARAM_SHOPID + "=YOUR_SHOP_ID";
		postData += "&" + PARAM_USERID + "=" + mDataManager.getAutoEmailAddress();
		postData += "&" + PARAM_USERNAME + "=" + mDataManager.getAutoEmailAddress();
		// The amount is parsed from the spinner label, so editing the label strings changes the
		// amount sent.
		postData += "&" + PARAM_AMOUNTTOTAL + "=" + getAmountTotal(mSpinnerList.get(mSelectedSpinnerId));
		postData += "&" + PARAM_REDIRECTURL + "=http://portal.example/baduk/mobileSettingForm";
		postData += "&" + PARAM_CALLBACKURL + "=http://203.0.113.20:8080/baduk/user/userOlivenetwoksPayment";
		postData += "&" + PARAM_APPID + "=cjp://baduktv";
		postData += "&" + PARAM_RESERVE_M01 + "=" + mGoodsNames.get(mSelectedSpinnerId);
		postData += "&" + PARAM_RESERVE_M02 + "=" + mDataManager.getAutoEmailAddress();

		Debug.log("postData : " + postData);
		
		mJoinWebView.postUrl(PAY_SERVER_URL, postData.getBytes());
		
		// Set after the post so the next onResume treats the return to this screen as the end of
		// payment.
		mIsPayMode = true;
	}
	
	/**
	 * Builds a cancel request in the same format, with the order ID as pay ID and the selected
	 * goods code as trade ID, asks for a JSON response and posts it to the same page as payments.
	 */
	private void sendCancelData() {

		String postData = "";
		
		postData += PARAM_CJSSHOPID + "=YOUR_SHOP_ID";
		postData += "&" + PARAM_CJSPAYID + "=" + mDataManager.getShopOrderId();
		postData += "&" + PARAM_CJSTRADEID + "=" + mGoodsNames.get(mSelectedSpinnerId);
		postData += "&" + PARAM_CJSCANCELONE + "=YOUR_SHOP_ID";
		postData += "&" + PARAM_CJSCANCELDESC + "=Change my mind.";
		postData += "&" + PARAM_RESPONSEFORMAT + "=Json";

		Debug.log("postData : " + postData);
		
		mJoinWebView.postUrl(PAY_SERVER_URL, postData.getBytes());
	}
	
	/**
	 * Pulls the amount from a spinner label. Korean locale: text after the last space minus its
	 * last character, with one comma removed, e.g. "Day 3,000W" -> "3,000" -> "3000". Otherwise:
	 * text after "$" minus the last four characters, whole units only, e.g. "$9.99 USD" -> "9.99"
	 * -> "9".
	 */
	private String getAmountTotal(String value) {
		
		String amount;
		
		if ( mDataManager.getIsKorLocale() ) {
		
			amount = value.substring(
					value.lastIndexOf(" ") + 1, value.length() - 1);
			Debug.log("before amount : " + amount);
			String[] tempAmount = amount.split(",");
			// Only the first two comma parts are joined: a label with no comma throws here, and a
			// third part would be dropped.
			amount = tempAmount[0] + tempAmount[1];
		}
		else {
			amount = value.substring(
					value.indexOf("$") + 1, value.length() - 4);
			Debug.log("before amount : " + amount);
			String[] tempAmount = amount.split("\\.");
			// Cents are dropped by keeping only the part before the dot.
			amount = tempAmount[0];
		}
		
		Debug.log("after amount : " + amount);
		
		return amount;
	}
	
	/**
	 * Fills the spinner with six labels from resources and builds the goods-code list in the same
	 * order; the listener stores the chosen position.
	 */
	private void createSpinner() {
		
		Spinner spinner = (Spinner) findViewById(R.id.pay_spinner);
		
		mSpinnerList = new ArrayList<String>();
		mSpinnerList.add(getString(R.string.liveDay));
		mSpinnerList.add(getString(R.string.liveMonth));
		mSpinnerList.add(getString(R.string.vodDay));
		mSpinnerList.add(getString(R.string.vodMonth));
		mSpinnerList.add(getString(R.string.allDay));
		mSpinnerList.add(getString(R.string.allMonth));
		
		mGoodsNames = new ArrayList<String>();
		mGoodsNames.add("liveDay");
		mGoodsNames.add("liveMonth");
		mGoodsNames.add("vodDay");
		mGoodsNames.add("vodMonth");
		mGoodsNames.add("allDay");
		mGoodsNames.add("allMonth");
		
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mSpinnerList);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerAdapter);
		spinner.setOnItemSelectedListener(mSpinnerSelectedListener);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Analytics activity start, paired with the stop in onPause.
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	    
	    Tracker t = ((BadukTVApplication)getApplication()).getTracker(BadukTVApplication.TrackerName.APP_TRACKER);
	    
	    t.setScreenName(getString(R.string.payment_path));
	    t.send(new HitBuilders.ScreenViewBuilder().build());
	    
        Intent myIntent = getIntent();
        if ( myIntent != null )
            Debug.log("[ResultRcvActivity] onResume launch_uri=[" + myIntent.getData() + "]");
        
        // True only if the pay button posted since the last resume, e.g. after an app opened from
        // the payment page returns here; records the payment, clears purchase-later and finishes.
        if(mIsPayMode) {
        	Debug.log("here!");
        	mDataManager.setIsPaypalDone(true);
        	mDataManager.setIsPurchaseLater(false);
        	// back from the payment flow: mark it done and close this screen
        	mJoinWebView.clearHistory();
            this.finish();
        }
        
        // Cleared on every resume so a later resume does not finish again.
        mIsPayMode = false;
	}
	
	@Override
	protected void onPause() {
	  super.onPause();
	  GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onDestroy() {
		// Dialog manager is torn down before the activity's own teardown.
		DialogManager.getInstance().destroy();
		super.onDestroy();
	}

	/**
	 * Loads each link in the same WebView; onCreate replaces it with a client that also routes
	 * intent and market links.
	 */
	class myWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);

			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	/**
	 * Callback for DialogManager dialogs; only the positive button acts, and mCurrentDialogId
	 * decides what it does.
	 */
	private DialogManager.IDialogCustomCallback mDialogCallback = new DialogManager.IDialogCustomCallback() {

		@Override
		public void onCancel() {

		}

		@Override
		public void onItemClick(int which) {

		}

		@Override
		public void onBtnClick(int which) {
			switch (which) {
			case Dialog.BUTTON_POSITIVE:
				if (mCurrentDialogId == DIALOG_ID_CHROME_CONFIRM) {
					if (mWebkitResult != null)
						mWebkitResult.confirm();
				} else if (mCurrentDialogId == DIALOG_ID_3GMODE) {
					mVibrator.vibrate(100);
				}
				break;

			}

		}
	};
	
	private static final int DIALOG_ID_CHROME_CONFIRM = 0;
	private static final int DIALOG_ID_3GMODE = 1;
	/**
	 * Set before a dialog is shown so the callback knows which dialog a button belongs to; -1
	 * means none.
	 */
	private int mCurrentDialogId = -1;
	
	/**
	 * Hides any open dialog, marks the 3G dialog as current, then shows it with its title and
	 * message taken from resources.
	 */
	private void showDialog() {

		DialogManager.getInstance().hideCurrentDialog();
		mCurrentDialogId = DIALOG_ID_3GMODE;

		DialogManager.DialogData data = new DialogManager.DialogData(
				DialogManager.DIALOG_TYPE_1,
				getString(R.string.dialog_title_threeG),
				null,
				getString(R.string.dialog_msg_threeG_true), 
				null,
				null,
				false,
				mDialogCallback);

		DialogManager.getInstance().setDialogData(data);
		DialogManager.getInstance().showDialog(DialogManager.DIALOG_TYPE_1);
	}
	
	/**
	 * Handler created with the activity, so messages run on its thread. MSG_LOAD_URL loads the
	 * string in msg.obj; MSG_SHOW_TOAST shows msg.obj's text and passes arg1 == 1 as the flag.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == MSG_LOAD_URL) {
				String url = msg.obj.toString();
				Debug.log("MSG_LOAD_URL url : " + url);
				mJoinWebView.loadUrl(url);
			}
			else if (msg.what == MSG_SHOW_TOAST) {
				String text = msg.obj.toString();
				mDataManager.showToast(text, msg.arg1 == 1);
			}

		}
	};
	
	/**
	 * Stores the picked position, which indexes both parallel lists; onNothingSelected keeps the
	 * previous position.
	 */
	AdapterView.OnItemSelectedListener mSpinnerSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> spinnerView, View v, int position,
				long id) {
			
			Debug.log("Selected Item : " + mSpinnerList.get(position));
			mSelectedSpinnerId =  position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}

	};
	
}
