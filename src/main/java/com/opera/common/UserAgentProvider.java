/*
 * Caches the default WebView user agent, building and destroying a temporary WebView only on the
 * first call. The method is synchronized, so only one WebView is built.
 */
package com.opera.common;

import android.webkit.WebView;

public final class UserAgentProvider {
    private String userAgent;

    public final synchronized String getUserAgent() {
        if (this.userAgent == null) {
            WebView webView = new WebView(AppContext.getContext().getApplicationContext());
            this.userAgent = webView.getSettings().getUserAgentString();
            webView.destroy();
        }
        return this.userAgent;
    }
}
