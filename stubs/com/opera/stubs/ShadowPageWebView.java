package com.opera.stubs;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the device's web engine, which Robolectric does not run: a page handed over as
 * data finishes loading as on a device, so the WebViewClient gets onPageStarted and
 * onPageFinished on the main looper.
 */
@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {
    @Override
    @Implementation
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        // Always reports success, where Android's WebView reports the page's real load or failure.
        performSuccessfulPageLoadClientCallbacks();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }
}
