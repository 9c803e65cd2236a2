package com.welvavex.moo.baduktv.om.data;

import android.content.Context;
import android.util.Base64;

import com.ooyala.android.OoyalaPlayer;
import com.welvavex.moo.baduktv.om.Debug;
import com.welvavex.moo.baduktv.om.SimplePlayerLayout;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Makes the Ooyala player and reads the video list from Ooyala's v2 API. The codes the server hands
 * out for the player also sign the API requests, so createPlayer must have run before
 * getOoyalaData.
 */
public class OoyalaManager {

    /**
     * Ooyala's API address; the system property points it at another server, such as one on this
     * machine.
     */
    private static final String API_URL = System.getProperty("baduktv.ooyala.url", "https://api.ooyala.com");
    private static final String PLAYER_DOMAIN = "http://tv.example";
    private static final long EXPIRES_SECONDS = 15 * 60;

    private static OoyalaManager mInstance = null;

    private Context mContext;
    private OoyalaPlayer mPlayer;
    private String mApiKey;
    private String mSecretKey;
    private String mPCode;

    /**
     * One request to the API: the path after "/v2", and its search text, page size and page
     * token, each left out when null.
     */
    public static class OoyalaSendData {
        private String mUrl;
        private String mSearchText;
        private String mLimit;
        private String mPageToken;

        public void setUrl(String url) {
            mUrl = url;
        }

        public void setSearchText(String searchText) {
            mSearchText = searchText;
        }

        public void setLimit(String limit) {
            mLimit = limit;
        }

        public void setPageToken(String pageToken) {
            mPageToken = pageToken;
        }
    }

    /**
     * One page of the answer: its assets, and the path of the next page or null on the last one.
     */
    public static class OoyalaReceivedData {
        private JSONArray mCurrentPageItems = new JSONArray();
        private String mNextPageItems;

        public JSONArray getCurrentPageItems() {
            return mCurrentPageItems;
        }

        public String getNextPageItems() {
            return mNextPageItems;
        }
    }

    public static OoyalaManager getInstance() {
        if (mInstance == null) {
            mInstance = new OoyalaManager();
        }

        return mInstance;
    }

    public void initialize(Context context) {
        mContext = context;
    }

    /**
     * Makes a new player on the layout and keeps its codes for the API requests.
     */
    public void createPlayer(SimplePlayerLayout layout, String apiKey, String secretKey, String pCode) {
        mApiKey = apiKey;
        mSecretKey = secretKey;
        mPCode = pCode;
        createPlayer(layout);
    }

    /**
     * Makes a new player on the layout with the codes the last player was made with.
     */
    public void createPlayer(SimplePlayerLayout layout) {
        mPlayer = new OoyalaPlayer(mApiKey, mSecretKey, mPCode, PLAYER_DOMAIN);
        mPlayer.setLayoutController(layout);
    }

    public OoyalaPlayer getPlayer() {
        return mPlayer;
    }

    /**
     * A signed GET on the API. A request that fails answers an empty page with no next page.
     */
    public OoyalaReceivedData getOoyalaData(OoyalaSendData sendData) {
        OoyalaReceivedData receivedData = new OoyalaReceivedData();
        String path = "/v2" + sendData.mUrl;

        Map<String, String> params = new TreeMap<String, String>();
        params.put("api_key", mApiKey);
        params.put("expires", String.valueOf(System.currentTimeMillis() / 1000 + EXPIRES_SECONDS));
        if (sendData.mLimit != null) {
            params.put("limit", sendData.mLimit);
        }
        if (sendData.mPageToken != null) {
            params.put("page_token", sendData.mPageToken);
        }
        if (sendData.mSearchText != null && sendData.mSearchText.length() > 0) {
            params.put("where", "name='" + sendData.mSearchText.replace("'", "\\'") + "'");
        }

        try {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                query.append(param.getKey()).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8")).append('&');
            }
            query.append("signature=").append(URLEncoder.encode(sign("GET", path, params), "UTF-8"));

            JSONObject result = new JSONObject(HttpConnector.request(API_URL + path + "?" + query, null));
            receivedData.mCurrentPageItems = result.getJSONArray("items");
            receivedData.mNextPageItems = result.optString("next_page", null);
        } catch (Exception e) {
            Debug.loge("getOoyalaData " + path + " failed : " + e);
        }

        return receivedData;
    }

    /**
     * Ooyala's request signature: the secret, the method, the path and the parameters sorted by
     * name as name=value, hashed with SHA-256, in Base64 cut to 43 characters without trailing '='.
     */
    private String sign(String method, String path, Map<String, String> sortedParams) throws Exception {
        StringBuilder toSign = new StringBuilder(mSecretKey).append(method).append(path);
        for (Map.Entry<String, String> param : sortedParams.entrySet()) {
            toSign.append(param.getKey()).append('=').append(param.getValue());
        }

        byte[] digest = MessageDigest.getInstance("SHA-256").digest(toSign.toString().getBytes("UTF-8"));
        String signature = Base64.encodeToString(digest, Base64.NO_WRAP);
        if (signature.length() > 43) {
            signature = signature.substring(0, 43);
        }
        return signature.replaceAll("=+$", "");
    }
}
