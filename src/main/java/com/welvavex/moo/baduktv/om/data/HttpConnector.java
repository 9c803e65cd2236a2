package com.welvavex.moo.baduktv.om.data;

import android.os.Handler;
import android.os.Looper;

import com.welvavex.moo.baduktv.om.Debug;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Client for the app's own server. Each start...Thread method runs its request on a thread of its
 * own and answers, on the main thread, the callback that initialize() last kept. The id tells the
 * callback which request answered; a failed request answers isSuccess false.
 */
public class HttpConnector {

    /**
     * The server's address; the system property points it at another server, such as one on this
     * machine.
     */
    private static final String SERVER_URL = System.getProperty("baduktv.server.url", "http://tv.example");

    private static final int TIMEOUT = 15000;

    public static final int THREAD_ID_FCHTTPPOSTDATA = 0;
    public static final int THREAD_ID_REMOTENOTICE = 1;
    public static final int THREAD_ID_GETPLAYERCODES = 2;
    public static final int THREAD_ID_GETEMBEDCODE = 3;
    public static final int THREAD_ID_GETDUPLICATECHK = 4;
    public static final int THREAD_ID_GETSHOPORDERID = 5;

    public interface IHttpCallback {
        public void onCallback(int id, boolean isSuccess, String strResult, int intResult,
                String[] arrResult);
    }

    private static HttpConnector mInstance = null;

    private IHttpCallback mCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static HttpConnector getInstance() {
        if (mInstance == null) {
            mInstance = new HttpConnector();
        }

        return mInstance;
    }

    public void initialize(IHttpCallback callback) {
        mCallback = callback;
    }

    /**
     * Login. strResult is the answer's JSON: autoLoginFlag, status, expiration and session.
     */
    public void startFcHttpPostDataThread(String email, String password) {
        startThread(THREAD_ID_FCHTTPPOSTDATA, "/app/login",
                "email=" + encode(email) + "&password=" + encode(password));
    }

    /**
     * strResult is the notice JSON: showMobileNoticeDialog, android_version, var_flag and
     * alarm_time.
     */
    public void startRemoteNoticeThread() {
        startThread(THREAD_ID_REMOTENOTICE, "/app/notice", null);
    }

    /**
     * arrResult holds the secret key, the pCode and the API key, in that order.
     */
    public void startGetPlayerCodesThread() {
        startThread(THREAD_ID_GETPLAYERCODES, "/app/playerCodes", null);
    }

    /**
     * strResult is the live channel's embed code.
     */
    public void startGetEmbedCodeThread() {
        startThread(THREAD_ID_GETEMBEDCODE, "/app/embedCode", null);
    }

    /**
     * intResult is 1 while one of the sessions is the account's latest, 2 once the account has
     * logged in again elsewhere.
     */
    public void startGetDuplicateCHKThread(String email, String session, String webSession,
            String sessionPaypal) {
        startThread(THREAD_ID_GETDUPLICATECHK, "/app/duplicateCheck",
                "email=" + encode(email) + "&session=" + encode(session) + "&webSession="
                        + encode(webSession) + "&sessionPaypal=" + encode(sessionPaypal));
    }

    /**
     * strResult is a new shop order id.
     */
    public void startGetShopOrderIdThread() {
        startThread(THREAD_ID_GETSHOPORDERID, "/app/shopOrderId", "");
    }

    /**
     * Without postData the request is a GET. The callback is the one kept when the request starts.
     */
    private void startThread(final int id, final String path, final String postData) {
        final IHttpCallback callback = mCallback;

        new Thread() {
            @Override
            public void run() {
                boolean isSuccess = false;
                String strResult = null;
                int intResult = 0;
                String[] arrResult = null;

                try {
                    JSONObject result = new JSONObject(request(SERVER_URL + path, postData));

                    switch (id) {
                    case THREAD_ID_GETPLAYERCODES:
                        arrResult = new String[] { result.getString("secret_key"),
                                result.getString("pcode"), result.getString("api_key") };
                        break;
                    case THREAD_ID_GETEMBEDCODE:
                        strResult = result.getString("embed_code");
                        break;
                    case THREAD_ID_GETDUPLICATECHK:
                        intResult = result.getInt("result");
                        break;
                    case THREAD_ID_GETSHOPORDERID:
                        strResult = result.getString("order_id");
                        break;
                    default:
                        strResult = result.toString();
                        break;
                    }
                    isSuccess = true;
                } catch (Exception e) {
                    Debug.loge("HttpConnector request " + id + " failed : " + e);
                }

                deliver(callback, id, isSuccess, strResult, intResult, arrResult);
            }
        }.start();
    }

    private void deliver(final IHttpCallback callback, final int id, final boolean isSuccess,
            final String strResult, final int intResult, final String[] arrResult) {
        if (callback == null) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onCallback(id, isSuccess, strResult, intResult, arrResult);
            }
        });
    }

    /**
     * Returns the body of a 200 answer and throws for any other. Also used by OoyalaManager.
     */
    static String request(String url, String postData) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);

            if (postData != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(postData.getBytes("UTF-8"));
                out.close();
            }

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();

            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(String value) {
        try {
            return (value == null) ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
