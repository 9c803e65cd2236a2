/*
 * Holds one instance per process of login, membership and dialog state, plus helpers that read the
 * screen's Context: the network kind, the app's version name, whether the language is Korean, and
 * the My Page membership text. The app login, the PayPal login and the web login each have their
 * own status flag, expiration and session, so one can change without touching the others. The
 * helpers that read mContext throw NullPointerException until initialize() has run once. Most
 * fields are plain set and get pairs with nothing checked or derived between them.
 */
package com.welvavex.moo.baduktv.om.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.welvavex.moo.baduktv.om.Debug;

/**
 * App-wide state the screens hand each other, kept in memory only. Use getInstance() and call
 * initialize() from each screen as it comes to the front, so toasts and system services use that
 * screen.
 */
public class DataManager {

    /**
     * Return codes of getNetworkInfo(), which picks one of these three for every state the system
     * reports.
     */
    public static final int NETWORK_MOBILE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_NONE = 2;

    /**
     * Made on the first getInstance() call. Being static, everything it holds lasts as long as the
     * process and is lost with it.
     */
    private static DataManager mInstance = null;

    /**
     * The Context from the latest initialize() call, null before that. It stays referenced until
     * the next call replaces it.
     */
    private Context mContext;
    /**
     * Bound to the main looper, so a Runnable posted here runs on the UI thread whatever thread
     * posts it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Auto-login credentials for the app login and the web login, kept apart. They are only stored
     * and returned, and are held in memory only.
     */
    private String mAutoEmailAddress;
    private String mAutoPassword;
    private String mWebAutoEmailAddress;
    private String mWebAutoPassword;

    /**
     * Status flags start at "0", which getMypageInfo turns into the free-member text, so a flag
     * that was never set reads as a free member.
     */
    private String mStatusFlag = "0";
    private String mExpiration;
    private String mSession;
    private String mStatusFlagPaypal = "0";
    private String mExpirationPaypal;
    private String mSessionPaypal;
    private String mWebStatusFlag = "0";
    private String mWebExpiration;
    private String mWebSession;
    /**
     * Unlike the other status flags it has no default, so it is null until setWatchStatusFlag
     * runs.
     */
    private String mWatchStatusFlag;

    private String mVarFlag = "0";
    private String mShopOrderId;

    /**
     * Every boolean flag starts false and changes only through its setter, or through
     * ttsModeCalled() for mTTSModeCalled.
     */
    private boolean mIsAutoLogin;
    private boolean mIsAutoLoginCheckSA;
    private boolean mIsChangePW;
    private boolean mIsDuplicateCheck;
    private boolean mIsLogin;
    private boolean mIsLoginCancel;
    private boolean mIsLogout;
    private boolean mIsLowMypageCheck;
    private boolean mIsMoveCheck;
    private boolean mIsPaypalDone;
    private boolean mIsPurchaseDialogCheck;
    private boolean mIsPurchaseLater;
    private boolean mIsTTSModeEnable;
    private boolean mTTSModeCalled;
    private boolean mIsTimeDialogCheck;
    private boolean mWebIsLogin;
    private boolean mWebIsLoginCancel;
    private boolean mWebIsLowLoginCheck;
    private boolean mWebIsPurchaseDialogCheck;
    private boolean mWebIsDialogCheck;

    public static DataManager getInstance() {
        // The instance is created on the first call and reused by every later call.
        if (mInstance == null) {
            mInstance = new DataManager();
        }

        return mInstance;
    }

    public void initialize(Context context) {
        mContext = context;
    }

    /**
     * Shows the toast on the main thread, so the JavaScript bridges may call this from their own
     * thread.
     */
    public void showToast(final String text, final boolean isLong) {
        // The context is read now, not when the toast runs, so a later initialize() for another
        // screen does not move a toast that is already queued.
        final Context context = mContext;
        // Posting is what makes this callable from any thread, because Toast has to be made on a
        // looper thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 0: mobile data, 1: Wi-Fi or another connection, 2: no connection.
     */
    @SuppressWarnings("deprecation")
    public int getNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when no network is active, which the next check handles.
        NetworkInfo info = manager.getActiveNetworkInfo();

        // A network that exists but is still connecting counts as no connection.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Only TYPE_MOBILE gives NETWORK_MOBILE. Wi-Fi, Ethernet or any other connected type gives
        // NETWORK_WIFI.
        return (info.getType() == ConnectivityManager.TYPE_MOBILE) ? NETWORK_MOBILE : NETWORK_WIFI;
    }

    public String getVersionName() {
        try {
            // Reads versionName from this package's own PackageInfo, so the lookup only fails if
            // the package name is not installed.
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Debug.loge("getVersionName : " + e.getMessage());
            // Callers get null here rather than an exception, so they must handle a null version.
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    public boolean getIsKorLocale() {
        // Only the language part of the locale is compared, so "ko" and "ko_KR" both give true,
        // while a null locale would throw.
        return "ko".equals(mContext.getResources().getConfiguration().locale.getLanguage());
    }

    /**
     * The membership title and content shown on My Page for a status flag, or null for a flag
     * that is no membership.
     */
    public String[] getMypageInfo(String statusFlag, String expiration) {
        // The flag is compared as a string, and a null flag matches no branch. For example, flag
        // "2" with expiration E gives {"Paid member(Only Vod)", " ~ E"}, with a leading space in
        // the content.
        if ("0".equals(statusFlag)) {
            return new String[] { "Free member", "Preview contents is 2 minutes." };
        } else if ("1".equals(statusFlag)) {
            return new String[] { "Paid member(Live)", " ~ " + expiration };
        } else if ("2".equals(statusFlag)) {
            return new String[] { "Paid member(Only Vod)", " ~ " + expiration };
        } else if ("3".equals(statusFlag)) {
            return new String[] { "Paid member(Vod + Live)", " ~ " + expiration };
        }
        // Reached for null or any flag other than "0" to "3", so callers must check for null
        // before showing the result.
        return null;
    }

    public void setAutoEmailAddress(String email) {
        mAutoEmailAddress = email;
    }

    public String getAutoEmailAddress() {
        return mAutoEmailAddress;
    }

    public void setAutoPassword(String password) {
        mAutoPassword = password;
    }

    public String getAutoPassword() {
        return mAutoPassword;
    }

    public void setWebAutoEmailAddress(String email) {
        mWebAutoEmailAddress = email;
    }

    public String getWebAutoEmailAddress() {
        return mWebAutoEmailAddress;
    }

    public void setWebAutoPassword(String password) {
        mWebAutoPassword = password;
    }

    public String getWebAutoPassword() {
        return mWebAutoPassword;
    }

    public void setStatusFlag(String statusFlag) {
        mStatusFlag = statusFlag;
    }

    public void setExpiration(String expiration) {
        mExpiration = expiration;
    }

    public void setSession(String session) {
        mSession = session;
    }

    public String getSession() {
        return mSession;
    }

    /**
     * The PayPal login's own flag, expiration and session, set and read apart from the app
     * login's.
     */
    public void setStatusFlagPaypal(String statusFlag) {
        mStatusFlagPaypal = statusFlag;
    }

    public String getStatusFlagPaypal() {
        return mStatusFlagPaypal;
    }

    public void setExpirationPaypal(String expiration) {
        mExpirationPaypal = expiration;
    }

    public String getExpirationPaypal() {
        return mExpirationPaypal;
    }

    public void setSessionPaypal(String session) {
        mSessionPaypal = session;
    }

    public String getSessionPaypal() {
        return mSessionPaypal;
    }

    /**
     * The web login's own flag, expiration and session. mWebStatusFlag defaults to "0" like the
     * others.
     */
    public void setWebStatusFlag(String statusFlag) {
        mWebStatusFlag = statusFlag;
    }

    public String getWebStatusFlag() {
        return mWebStatusFlag;
    }

    public void setWebExpiration(String expiration) {
        mWebExpiration = expiration;
    }

    public void setWebSession(String session) {
        mWebSession = session;
    }

    public String getWebSession() {
        return mWebSession;
    }

    public void setWatchStatusFlag(String statusFlag) {
        mWatchStatusFlag = statusFlag;
    }

    public void setVarFlag(String varFlag) {
        mVarFlag = varFlag;
    }

    public String getVarFlag() {
        return mVarFlag;
    }

    public void setShopOrderId(String shopOrderId) {
        mShopOrderId = shopOrderId;
    }

    public String getShopOrderId() {
        return mShopOrderId;
    }

    public void setIsAutoLogin(boolean is) {
        mIsAutoLogin = is;
    }

    public boolean getIsAutoLogin() {
        return mIsAutoLogin;
    }

    public void setIsAutoLoginCheckSA(boolean is) {
        mIsAutoLoginCheckSA = is;
    }

    public boolean getIsAutoLoginCheckSA() {
        return mIsAutoLoginCheckSA;
    }

    public void setIsChangePW(boolean is) {
        mIsChangePW = is;
    }

    public boolean getIsChangePW() {
        return mIsChangePW;
    }

    public void setIsDuplicateCheck(boolean is) {
        mIsDuplicateCheck = is;
    }

    public boolean getIsDuplicateCheck() {
        return mIsDuplicateCheck;
    }

    public void setIsLogin(boolean is) {
        mIsLogin = is;
    }

    public boolean getIsLogin() {
        return mIsLogin;
    }

    public void setIsLoginCancel(boolean is) {
        mIsLoginCancel = is;
    }

    public boolean getIsLoginCancel() {
        return mIsLoginCancel;
    }

    public void setIsLogout(boolean is) {
        mIsLogout = is;
    }

    public boolean getIsLogout() {
        return mIsLogout;
    }

    public void setIsLowMypageCheck(boolean is) {
        mIsLowMypageCheck = is;
    }

    public boolean getIsLowMypageCheck() {
        return mIsLowMypageCheck;
    }

    public void setIsMoveCheck(boolean is) {
        mIsMoveCheck = is;
    }

    public boolean getIsMoveCheck() {
        return mIsMoveCheck;
    }

    public void setIsPaypalDone(boolean is) {
        mIsPaypalDone = is;
    }

    public boolean getIsPaypalDone() {
        return mIsPaypalDone;
    }

    public void setIsPurchaseDialogCheck(boolean is) {
        mIsPurchaseDialogCheck = is;
    }

    public boolean getIsPurchaseDialogCheck() {
        return mIsPurchaseDialogCheck;
    }

    public void setIsPurchaseLater(boolean is) {
        mIsPurchaseLater = is;
    }

    public boolean getIsPurchaseLater() {
        return mIsPurchaseLater;
    }

    public void setIsTTSModeEnable(boolean is) {
        mIsTTSModeEnable = is;
    }

    public boolean getIsTTSModeEnable() {
        return mIsTTSModeEnable;
    }

    /**
     * Records that the first TTS probe has run.
     */
    public void ttsModeCalled() {
        // The flag is one-way: nothing here sets it back to false, so it stays true for the rest
        // of the process.
        mTTSModeCalled = true;
    }

    public boolean getTTSModeCalled() {
        return mTTSModeCalled;
    }

    public void setIsTimeDialogCheck(boolean is) {
        mIsTimeDialogCheck = is;
    }

    public boolean getIsTimeDialogCheck() {
        return mIsTimeDialogCheck;
    }

    public void setWebIsLogin(boolean is) {
        mWebIsLogin = is;
    }

    public boolean getWebIsLogin() {
        return mWebIsLogin;
    }

    public void setWebIsLoginCancel(boolean is) {
        mWebIsLoginCancel = is;
    }

    public boolean getWebIsLoginCancel() {
        return mWebIsLoginCancel;
    }

    public void setWebIsLowLoginCheck(boolean is) {
        mWebIsLowLoginCheck = is;
    }

    public boolean getWebIsLowLoginCheck() {
        return mWebIsLowLoginCheck;
    }

    public void setWebIsPurchaseDialogCheck(boolean is) {
        mWebIsPurchaseDialogCheck = is;
    }

    public boolean getWebIsPurchaseDialogCheck() {
        return mWebIsPurchaseDialogCheck;
    }

    public void setWebIsDialogCheck(boolean is) {
        mWebIsDialogCheck = is;
    }

    public boolean getWebIsDialogCheck() {
        return mWebIsDialogCheck;
    }
}
