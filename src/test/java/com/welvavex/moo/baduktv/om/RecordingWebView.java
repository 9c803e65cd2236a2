package com.welvavex.moo.baduktv.om;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Keeps, in order, every URL a WebView is asked to load and the last form it is asked to post, so
 * a test sees each call a screen makes to its page.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

    public final List<String> urls = new ArrayList<String>();
    public String postedUrl;
    public String postedData;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        urls.add(url);
        super.loadUrl(url);
    }

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        postedUrl = url;
        postedData = new String(postData);
    }
}
