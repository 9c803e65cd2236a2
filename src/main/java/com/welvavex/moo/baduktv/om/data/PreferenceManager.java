/*
 * Keeps the app's small persistent settings in four separate SharedPreferences files: main account
 * and payment state, network settings, and two login-credential stores. Callers get the single
 * shared instance from getInstance() and must call initialize(Context) once before anything else,
 * because every preference and editor field is null until then. Setters check their editor and
 * return false when initialize has not run; getters read the preference object directly and return
 * a fixed default when a key is missing. Every write is committed straight away, so the new value
 * is on disk when the setter returns.
 */
package com.welvavex.moo.baduktv.om.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvavex.moo.baduktv.om.Debug;

public class PreferenceManager {

    /**
     * Names of the four preference files, all opened in private mode; the two credential files
     * reuse the same key names, so each file keeps its own separate id and pw.
     */
    private static final String PREFERENCE_MAIN_NAME = "BadukTVPrefsFile";
    private static final String PREFERENCE_MYPAGE_NAME = "Mypage_autologin";
    private static final String PREFERENCE_MYPAGE_WEB_NAME = "Mypage_web";
    private static final String PREFERENCE_SETTING_NAME = "Setting";

    /**
     * Counter key in the main file, raised by one each time addMenuBarNoticeCount runs.
     */
    private static final String PREF_KEY_COUNT_HOW_TO_MENUBAR = "count_MenuBar";

    private static final String PREF_KEY_STATUSFLAG = "BadukTVPrefsFile_statusFlag";
    private static final String PREF_KEY_STATUSFLAG_PAYPAL = "BadukTVPrefsFile_statusFlag_paypal";
    private static final String PREF_KEY_AUTOLOGIN = "BadukTVPrefsFile_AutoLogin";
    private static final String PREF_KEY_EXPIRATION = "BadukTVPrefsFile_Expiration";
    private static final String PREF_KEY_SESSION = "BadukTVPrefsFile_Session";
    private static final String PREF_KEY_PURCHASEDIALOG_CHECK = "BadukTVPrefsFile_purchaseDialogCheck";

    private static final String PREF_KEY_SETTING_3G = "3g";
    private static final String PREF_KEY_FORCED_SETTING_3G = "forced_3g";

    private static final String PREF_KEY_MYPAGE_ID = "id_mypage";
    private static final String PREF_KEY_MYPAGE_PW = "pw_mypage";

    /**
     * Lazily created singleton; it holds no Context until initialize is called.
     */
    private static PreferenceManager mInstance = null;

    /**
     * Each file has one Editor, made once in initialize and reused for every write, so edits pile
     * up in that editor until the next commit.
     */
    private SharedPreferences mMainPref;
    private SharedPreferences.Editor mMainEditor;

    private SharedPreferences mSettingPref;
    private SharedPreferences.Editor mSettingEditor;

    private SharedPreferences mMypagePref;
    private SharedPreferences.Editor mMypageEditor;

    private SharedPreferences mMypageWebPref;
    private SharedPreferences.Editor mMypageWebEditor;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static PreferenceManager getInstance() {
        if (mInstance == null) {
            mInstance = new PreferenceManager();
        }

        return mInstance;
    }

    /**
     * Opens all four files and makes their editors. A second call replaces them with new objects
     * for the same file names.
     */
    public void initialize(Context context) {
        mMainPref = context.getSharedPreferences(PREFERENCE_MAIN_NAME, Context.MODE_PRIVATE);
        mMainEditor = mMainPref.edit();

        mSettingPref = context.getSharedPreferences(PREFERENCE_SETTING_NAME,
                Context.MODE_PRIVATE);
        mSettingEditor = mSettingPref.edit();

        mMypagePref = context.getSharedPreferences(PREFERENCE_MYPAGE_NAME, Context.MODE_PRIVATE);
        mMypageEditor = mMypagePref.edit();

        mMypageWebPref = context.getSharedPreferences(PREFERENCE_MYPAGE_WEB_NAME,
                Context.MODE_PRIVATE);
        mMypageWebEditor = mMypageWebPref.edit();

    }

    /**
     * Reads, adds one and writes back, so a missing key becomes 1 (default 0 plus 1) and a stored
     * 3 becomes 4.
     */
    public void addMenuBarNoticeCount() {
        int count = mMainPref.getInt(PREF_KEY_COUNT_HOW_TO_MENUBAR, 0);
        mMainEditor.putInt(PREF_KEY_COUNT_HOW_TO_MENUBAR, (count + 1));
        mMainEditor.commit();
    }

    public int getMenuBarNoticeCount() {
        return mMainPref.getInt(PREF_KEY_COUNT_HOW_TO_MENUBAR, 0);
    }

    /**
     * As with every setter here, true only means the editor existed and commit was called; the
     * boolean that commit returns is not passed on.
     */
    public boolean setAutoLogin(boolean autologin) {
        if (mMainEditor == null) {
            return false;
        } else {
            mMainEditor.putBoolean(PREF_KEY_AUTOLOGIN, autologin);
            mMainEditor.commit();
            return true;
        }
    }

    public boolean getAutoLogin() {
        return mMainPref.getBoolean(PREF_KEY_AUTOLOGIN, false);
    }

    /**
     * A null status is stored as "0", the same value getStatusFlag returns when nothing has been
     * saved, so null and unset read back alike.
     */
    public boolean setStatusFlag(String status) {
        if (mMainEditor == null)
            return false;

        mMainEditor.putString(PREF_KEY_STATUSFLAG, (status == null) ? "0" : status);
        mMainEditor.commit();

        return true;
    }

    public String getStatusFlag() {
        return mMainPref.getString(PREF_KEY_STATUSFLAG, "0");
    }

    public boolean setExpiration(String str) {
        if (mMainEditor == null) {
            return false;
        } else {
            mMainEditor.putString(PREF_KEY_EXPIRATION, str);
            mMainEditor.commit();
            return true;
        }
    }

    /**
     * Returns the empty string when no expiration has been saved.
     */
    public String getExpiration() {
        return mMainPref.getString(PREF_KEY_EXPIRATION, "");
    }

    /**
     * Like setStatusFlag, null is saved as "0", but getStatusFlagPaypal falls back to "4" when the
     * key is missing, so null and unset read back differently.
     */
    public boolean setStatusFlagPaypal(String status) {
        if (mMainEditor == null)
            return false;

        mMainEditor.putString(PREF_KEY_STATUSFLAG_PAYPAL, (status == null) ? "0" : status);
        mMainEditor.commit();

        return true;
    }

    public String getStatusFlagPaypal() {
        return mMainPref.getString(PREF_KEY_STATUSFLAG_PAYPAL, "4");
    }

    public boolean setSession(String str) {
        if (mMainEditor == null) {
            return false;
        } else {
            mMainEditor.putString(PREF_KEY_SESSION, str);
            mMainEditor.commit();
            return true;
        }
    }

    /**
     * Returns the empty string when no session has been saved.
     */
    public String getSession() {
        return mMainPref.getString(PREF_KEY_SESSION, "");
    }

    public boolean setPurchaseDialogCheck(boolean dialogCheck) {
        if (mMainEditor == null) {
            return false;
        } else {
            mMainEditor.putBoolean(PREF_KEY_PURCHASEDIALOG_CHECK, dialogCheck);
            mMainEditor.commit();
            return true;
        }
    }

    public boolean getPurchaseDialogCheck() {
        return mMainPref.getBoolean(PREF_KEY_PURCHASEDIALOG_CHECK, false);
    }

    /**
     * Written to the "Setting" file, not the main one, so clearMypage and clearMypageWeb leave it
     * in place.
     */
    public boolean setSetting3G(boolean is3G) {
        if (mSettingEditor == null) {
            return false;
        } else {
            mSettingEditor.putBoolean(PREF_KEY_SETTING_3G, is3G);
            mSettingEditor.commit();
            Debug.log("setSetting3G value : " + is3G);
            return true;
        }
    }

    public boolean getSetting3G() {
        // Defaults to true, so 3G stays on until setSetting3G(false) is saved.
        return mSettingPref.getBoolean(PREF_KEY_SETTING_3G, true);
    }

    /**
     * Always writes true; no method in this class writes false to this key.
     */
    public boolean setForced3GOn() {
        if (mSettingEditor == null) {
            return false;
        } else {
            mSettingEditor.putBoolean(PREF_KEY_FORCED_SETTING_3G, true);
            mSettingEditor.commit();
            Debug.log("setForced3GOn");
            return true;
        }
    }

    public boolean getForced3GOn() {
        return mSettingPref.getBoolean(PREF_KEY_FORCED_SETTING_3G, false);
    }

    public boolean setMypageID(String id) {
        if (mMypageEditor == null) {
            return false;
        } else {
            mMypageEditor.putString(PREF_KEY_MYPAGE_ID, id);
            mMypageEditor.commit();
            return true;
        }
    }

    /**
     * Returns null, not the empty string, when no id is stored in the login file.
     */
    public String getMypageID() {
        return mMypagePref.getString(PREF_KEY_MYPAGE_ID, null);
    }

    public boolean setMypagePW(String pw) {
        if (mMypageEditor == null) {
            return false;
        } else {
            mMypageEditor.putString(PREF_KEY_MYPAGE_PW, pw);
            mMypageEditor.commit();
            return true;
        }
    }

    public String getMypagePW() {
        return mMypagePref.getString(PREF_KEY_MYPAGE_PW, null);
    }

    /**
     * Same key as setMypageID but in the "Mypage_web" file, so the two ids are independent.
     */
    public boolean setMypageWebID(String id) {
        Debug.log("setMypageWebID value : " + id + " / mMypageWebEditor : " + mMypageWebEditor);
        if (mMypageWebEditor == null) {
            return false;
        } else {
            mMypageWebEditor.putString(PREF_KEY_MYPAGE_ID, id);
            mMypageWebEditor.commit();
            return true;
        }
    }

    public String getMypageWebID() {
        return mMypageWebPref.getString(PREF_KEY_MYPAGE_ID, null);
    }

    public boolean setMypageWebPW(String pw) {
        Debug.log("setMypageWebPW / mMypageWebEditor : " + mMypageWebEditor);
        if (mMypageWebEditor == null) {
            return false;
        } else {
            mMypageWebEditor.putString(PREF_KEY_MYPAGE_PW, pw);
            mMypageWebEditor.commit();
            return true;
        }
    }

    public String getMypageWebPW() {
        return mMypageWebPref.getString(PREF_KEY_MYPAGE_PW, null);
    }

    /**
     * Removes every key in the login file, both id and pw; the web file and the main file are not
     * touched.
     */
    public boolean clearMypage() {
        if (mMypageEditor == null) {
            return false;
        } else {
            mMypageEditor.clear();
            mMypageEditor.commit();
            return true;
        }
    }

    /**
     * Removes every key in the web login file only.
     */
    public boolean clearMypageWeb() {
        Debug.log("clearMypageWeb");
        if (mMypageWebEditor == null) {
            return false;
        } else {
            mMypageWebEditor.clear();
            mMypageWebEditor.commit();
            return true;
        }
    }
}
