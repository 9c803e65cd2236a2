/*
 * Runs the splash screen: it fetches a remote notice, checks the app version and signs in with
 * saved credentials before opening the watch screen. onCreate sets up the shared singletons and
 * starts the notice request. mHttpCallback sends each result by request id to
 * remoteNoticeAfterEvent, which may start the login request, or to fcHttpPostDataAfterEvent. Both
 * paths end in gotoMain, which moves on only when the flags set along the way are all clear.
 * Otherwise a dialog is left open and mDialogCallback decides the next screen.
 */
package com.welvavex.moo.baduktv.om;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;

import com.welvavex.moo.baduktv.om.data.DataManager;
import com.welvavex.moo.baduktv.om.data.HttpConnector;
import com.welvavex.moo.baduktv.om.data.HttpConnector.IHttpCallback;
import com.welvavex.moo.baduktv.om.data.PreferenceManager;
import com.welvavex.moo.baduktv.om.dialogs.DialogManager;
import com.welvavex.moo.baduktv.om.dialogs.DialogManager.DialogData;

import org.json.JSONException;
import org.json.JSONObject;

public class StartPageActivity extends Activity {

	/**
	 * Set only in remoteNoticeAfterEvent. gotoMain reads these flags: any true notice or update
	 * flag, or a false network flag, stops the automatic move to the watch screen.
	 */
	private boolean mIsNetworkEnable = false;
	private boolean mNoticeCheckFlag = false;
	private boolean mUpdateCheckFlag = false;
	
	private PreferenceManager mPreference;
	/**
	 * Stays 0 until a login reply is parsed, so a skipped or failed login never matches the
	 * blocked code 4 tested in gotoMain.
	 */
	private int mLoginFlag;
	
	/**
	 * Left null when a version string is missing or not a number, which makes the comparison in
	 * remoteNoticeAfterEvent throw and be caught.
	 */
	private Float mMarketVersionToFloat;
	private Float mLocalVersionToFloat;
	
	/**
	 * True on API 11 and later; picks WatchActivity over WatchWebActivity at every exit to the
	 * watch screen.
	 */
	private boolean mHLSCheckFlag;
	
	private static final int DIALOG_ID_UPDATE = 0;
	private static final int DIALOG_ID_MOBILE_NOTICE = 1;
	private static final int DIALOG_ID_BLOCK = 2;
	private static final int DIALOG_ID_NETWORK_FAIL = 3;
	/**
	 * Records which dialog was shown last, so one shared callback can tell which dialog a button
	 * press belongs to; -1 means none was shown.
	 */
	private int mCurrentDialogId = -1;
	
	/**
	 * Created during construction, so runnables posted here run on the thread that built the
	 * activity, where dialogs and animations are touched.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.start_page_view);
		
		Debug.log("StartPageActivity onCreate");
		
		initialize();
	}
	
	/**
	 * Singletons are initialised before use, and the data session state is reset to status "0"
	 * with no session or expiration before any request runs.
	 */
	private void initialize() {
		// preference 생성
		PreferenceManager.getInstance().initialize(this);
		mPreference = PreferenceManager.getInstance();
		
		DataManager.getInstance().initialize(this);
		DataManager.getInstance().setStatusFlag("0");
		DataManager.getInstance().setExpiration(null);
		DataManager.getInstance().setSession(null);
		
		DialogManager.getInstance().initialize(this);
		
		// The callback is registered before the notice thread starts, so the thread's result
		// always has a receiver.
		HttpConnector.getInstance().initialize(mHttpCallback);
		HttpConnector.getInstance().startRemoteNoticeThread();
	}

	/**
	 * Handles the notice reply, then runs the network check, the HLS choice, a one-time settings
	 * change and the choice between auto-login and going straight on.
	 */
	private void remoteNoticeAfterEvent(String strResult) {
		
		String varFlag = "";
		String marketVersion = "";
		String localVersion = "";
		int alarmTime = 0;
		String notice = "";
		
		try {
			JSONObject result = new JSONObject(strResult);
			
			// Parsed on its own so a missing notice key still lets the version, flag and alarm
			// fields be read; any later missing key, or a version that is not a number, skips the
			// rest of that block.
			try { // 공지 항목이 없어도 나머지 처리는 계속한다
				notice = result.getString("showMobileNoticeDialog");
			} catch (JSONException e) {
				Debug.log(e.getMessage());
			}
			
			marketVersion = result.getString("android_version");
			mMarketVersionToFloat = Float.parseFloat(marketVersion);
			
			localVersion = DataManager.getInstance().getVersionName();
			mLocalVersionToFloat = Float.parseFloat(localVersion);
			
			varFlag = result.getString("var_flag");
			
			alarmTime = result.getInt("alarm_time");
			
			DataManager.getInstance().setVarFlag(varFlag);
		} catch (JSONException | NumberFormatException e) {
			Debug.log("remoteNoticeEvent Exception! : "+e.getMessage());
		}
		
		// Notices of two characters or fewer are ignored.
		if(notice.length()>2) {
			
			final String tempNotice = notice;
			
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					showMobileNoticeDialog(tempNotice);
				}
			});
			
			// Set before the dialog runs, so the later gotoMain call already sees it and waits for
			// the dialog's button.
			mNoticeCheckFlag = true;
		}

		Debug.log("mMarketVersionToFloat : "+mMarketVersionToFloat+" / mLocalVersionToFloat : "+mLocalVersionToFloat);
		
		// 업데이트 필요 시
		try {
			// Example: market "1.3" parses to 1.3 and local "1.2" to 1.2, so the update dialog is
			// posted. It is posted after any notice dialog and hides it on the same handler, so
			// the update dialog wins.
			if(mMarketVersionToFloat > mLocalVersionToFloat) {
				mUpdateCheckFlag = true;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						showUpdateDialog();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// HLS
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) { // 안드로이드 3.0 이상 HLS 사용
			mHLSCheckFlag = true;
		} else {
			mHLSCheckFlag = false;
		}
		
		// Network Check
		if(DataManager.getInstance().getNetworkInfo()!=DataManager.NETWORK_NONE) {
			mIsNetworkEnable = true;
		}
		
		// checking autoLogin
		String mypageWebID = mPreference.getMypageWebID();
		String mypageWebPw = mPreference.getMypageWebPW();
		String mypagePW = mPreference.getMypagePW();
		
		String realPW;
		
		// The stored password is preferred over the web password.
		if(mypagePW!=null) {
			realPW = mypagePW;
		} else {
			realPW = mypageWebPw;
		}
		
		// 설정값 강제 변경..
		if(!mPreference.getForced3GOn()) {
			mPreference.setSetting3G(true);
			mPreference.setForced3GOn();
		}
		
		// With saved credentials, navigation waits for the login reply. Otherwise the stored login
		// state is cleared and the app goes on unlogged.
		if (mypageWebID!=null&&realPW!=null) {
			HttpConnector.getInstance().startFcHttpPostDataThread(mypageWebID, realPW);
		} else {
			mPreference.setSession("");
			mPreference.setAutoLogin(false);
			mPreference.setExpiration("");
			mPreference.setStatusFlag("0");
			mPreference.setStatusFlagPaypal("0");
			
			gotoMain(); // 자동로그인은 실패했고, 로컬로그인도 하지 않으므로 넘어간다
		}
	}

	/**
	 * Copies the login reply into both DataManager and preferences. It then acts on the login code
	 * and always ends in gotoMain.
	 */
	private void fcHttpPostDataAfterEvent(String strResult) {
		
		Debug.log("fcHttpPostDataAfterEvent");
		
		try {
			// A parse failure leaves the stored values untouched and mLoginFlag at its prior
			// value, so no branch below matches and the app goes on as not auto-logged-in.
			JSONObject result = new JSONObject(strResult);
			
			mLoginFlag = result.getInt("autoLoginFlag");
			
			String statusFlag = result.getString("status");
			String expiration = result.getString("expiration");
			String session = result.getString("session");
			
			DataManager.getInstance().setStatusFlag(statusFlag);
			DataManager.getInstance().setExpiration(expiration);
			DataManager.getInstance().setSession(session);
			
			mPreference.setStatusFlag(statusFlag);
			mPreference.setExpiration(expiration);
			mPreference.setSession(session);
			
			Debug.log("statusFlag :"+statusFlag);
			Debug.log("expiration :"+expiration);
			Debug.log("session received");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Debug.log("mLoginFlag ==> "+mLoginFlag);
		
		// Cleared first, so only code 1 leaves auto-login on.
		DataManager.getInstance().setIsAutoLogin(false);
		
		if(mLoginFlag==1) {
			DataManager.getInstance().setIsAutoLogin(true);
			DataManager.getInstance().setIsAutoLoginCheckSA(true);
			
		} else if(mLoginFlag==2) {
			DataManager.getInstance().showToast(getString(R.string.toast_wrong_mail), false);
			DataManager.getInstance().setIsAutoLoginCheckSA(false);
			
		} else if(mLoginFlag==3) {
			DataManager.getInstance().showToast(getString(R.string.toast_wrong_password), false);
			DataManager.getInstance().setIsAutoLoginCheckSA(false);
			
		} else if(mLoginFlag==4) {
			// Code 4 shows the blocked dialog and clears saved credentials. Its value also keeps
			// gotoMain from leaving, so the dialog's button drives navigation.
			Debug.log("here666");

			showBlockedDialog();
			
			// 저장된 아이디와 비밀번호를 지운다.
			mPreference.clearMypageWeb();
			
			DataManager.getInstance().setIsAutoLoginCheckSA(false);
		}
		
		gotoMain();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		
		// DialogManager is torn down only if this activity showed a dialog.
		if (mCurrentDialogId != -1) {
			DialogManager.getInstance().destroy();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Each show method hides any open dialog, records its id for mDialogCallback, then shows one
	 * type-1 dialog. Only the update dialog passes button labels.
	 */
	private void showMobileNoticeDialog(String message) {
		DialogManager.getInstance().hideCurrentDialog();
		mCurrentDialogId = DIALOG_ID_MOBILE_NOTICE;
		
		DialogData data = new DialogData(DialogManager.DIALOG_TYPE_1, getString(R.string.dialog_title_baduktv), null, message, null, null, false, mDialogCallback);
		
		DialogManager.getInstance().setDialogData(data);
		DialogManager.getInstance().showDialog(DialogManager.DIALOG_TYPE_1);
	}

	private void showBlockedDialog() {
		DialogManager.getInstance().hideCurrentDialog();
		mCurrentDialogId = DIALOG_ID_BLOCK;
		
		DialogData data = new DialogData(DialogManager.DIALOG_TYPE_1, getString(R.string.dialog_title_email_blocked), null, getString(R.string.dialog_msg_email_blocked_detail), null, null, false, mDialogCallback);
		
		DialogManager.getInstance().setDialogData(data);
		DialogManager.getInstance().showDialog(DialogManager.DIALOG_TYPE_1);
	}
	
	private void showUpdateDialog() {
		DialogManager.getInstance().hideCurrentDialog();
		mCurrentDialogId = DIALOG_ID_UPDATE;
		
		DialogData data = new DialogData(DialogManager.DIALOG_TYPE_1, getString(R.string.dialog_title_baduktv), null, getString(R.string.dialog_msg_new_version_update), null, new String[] {getString(R.string.cancel), getString(R.string.update_now) }, false, mDialogCallback);
		
		DialogManager.getInstance().setDialogData(data);
		DialogManager.getInstance().showDialog(DialogManager.DIALOG_TYPE_1);
	}
	
	private void showNetworkFailDialog() {
		DialogManager.getInstance().hideCurrentDialog();
		mCurrentDialogId = DIALOG_ID_NETWORK_FAIL;
		
		DialogData data = new DialogData(DialogManager.DIALOG_TYPE_1, getString(R.string.dialog_title_baduktv), null, getString(R.string.dialog_msg_network_not_connected), null, null, false, mDialogCallback);
		
		DialogManager.getInstance().setDialogData(data);
		DialogManager.getInstance().showDialog(DialogManager.DIALOG_TYPE_1);
	}
	
	/**
	 * Moves on only with network, no block and no pending notice or update dialog. The splash
	 * fades in over 1000 ms, then after another 1000 ms the watch screen opens and this activity
	 * finishes.
	 */
	public void gotoMain()  {
		
		if(mIsNetworkEnable && !(mLoginFlag==4) && !mNoticeCheckFlag && !mUpdateCheckFlag) {
			final Animation animation = new AlphaAnimation(0, 1);
			animation.setAnimationListener(new AnimationListener(){
				@Override
				public void onAnimationEnd(Animation anim) {
					// Posting with a delay gives a 1000 ms pause after the fade before switching
					// screens.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if(mHLSCheckFlag) {
								Intent intent = new Intent(StartPageActivity.this, WatchActivity.class);
								startActivity(intent);
								finish();
								overridePendingTransition(R.anim.fade, R.anim.hold);
								
							} else {
								Intent intent = new Intent(StartPageActivity.this, WatchWebActivity.class);
								startActivity(intent);
								finish();
								overridePendingTransition(R.anim.fade, R.anim.hold);
							}
							
						}
					}, 1000);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
			});
			
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					animation.setDuration(1000);
					ImageView splash = (ImageView) findViewById(R.id.imageView1);
					splash.startAnimation(animation);
				}
			});
			
		} else {
			// Blocked, notice and update cases do nothing here because their dialog is already
			// shown.
			if(!mIsNetworkEnable)
				showNetworkFailDialog();
		}
	}
	
	/**
	 * Back is ignored so the start-up sequence cannot be left midway.
	 */
	@Override
	public void onBackPressed() {
		// do nothing
	}
	
	/**
	 * One callback serves every dialog; mCurrentDialogId chooses the action.
	 */
	private DialogManager.IDialogCustomCallback mDialogCallback = new DialogManager.IDialogCustomCallback() {
		
		@Override
		public void onItemClick(int position) {
			
		}
		
		@Override
		public void onCancel() {
			
		}
		
		@Override
		public void onBtnClick(int which) {
			
			switch (which) {
			case DialogInterface.BUTTON2:
				if(mCurrentDialogId==DIALOG_ID_UPDATE) {
					Intent update = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.welvavex.moo.baduktv.om"));
					// The activity is finished first, then the store page is opened by package id.
					finish(); // 업데이트 후 종료
					startActivity(update);
					overridePendingTransition(R.anim.fade, R.anim.hold);
				} 
				break;
			// Cancelling the update closes the app. Notice and blocked dialogs continue to the
			// watch screen. The network failure dialog sends the task back, finishes and kills the
			// process.
			case DialogInterface.BUTTON1:
				if(mCurrentDialogId==DIALOG_ID_UPDATE) {
					DialogManager.getInstance().hideCurrentDialog();
					finish(); // 업데이트 취소하는 경우 종료
				} else if(mCurrentDialogId==DIALOG_ID_MOBILE_NOTICE) {
				
					if(mHLSCheckFlag) {
						Intent intent = new Intent(StartPageActivity.this, WatchActivity.class);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.fade, R.anim.hold);
					} else {
						Intent intent = new Intent(StartPageActivity.this, WatchWebActivity.class);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.fade, R.anim.hold);
					}
				} else if(mCurrentDialogId==DIALOG_ID_BLOCK) {
					if(mHLSCheckFlag) {
						Intent intent = new Intent(StartPageActivity.this, WatchActivity.class);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.fade, R.anim.hold);
					} else {
						Intent intent = new Intent(StartPageActivity.this, WatchWebActivity.class);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.fade, R.anim.hold);
					}
				} else if(mCurrentDialogId==DIALOG_ID_NETWORK_FAIL) { // 어플 종료
					moveTaskToBack(true);
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Dispatches by request id. A successful notice reply may start the login request, whose reply
	 * arrives here too.
	 */
	private IHttpCallback mHttpCallback = new IHttpCallback() {
		@Override
		public void onCallback(int id, boolean isSuccess, String strResult, int intResult, String[] arrResult) {
			if(!isSuccess) {
				Debug.loge("Thread exception : "+id);
				
				// A failed notice request shows a toast, then finishes after 1000 ms. A failed
				// login request goes on unlogged.
				switch (id) {
				case HttpConnector.THREAD_ID_FCHTTPPOSTDATA:
					gotoMain();
					break;
				case HttpConnector.THREAD_ID_REMOTENOTICE:
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							DataManager.getInstance().showToast(getString(R.string.toast_cannot_connect_network), true); 
							finish();
						}
					}, 1000);
					
					break;
				default:
					break;
				}
			} else {
				switch (id) {
				case HttpConnector.THREAD_ID_FCHTTPPOSTDATA:
					fcHttpPostDataAfterEvent(strResult);
					break;
				case HttpConnector.THREAD_ID_REMOTENOTICE:
					remoteNoticeAfterEvent(strResult);
					break;
				default:
					break;
				}
			}
		}
	};
	
}
