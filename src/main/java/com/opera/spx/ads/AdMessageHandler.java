package com.opera.spx.ads;

import android.os.Handler;
import android.os.Message;

final class AdMessageHandler extends Handler {

    AdMessageHandler(AdView ad) {
        adView  = ad;
    }
    
    // Loads the fetched ad HTML into the web view on the handler's thread.
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        // AdFetchTask sends only what == 1, after adHtml is set. The fixed base URL resolves the
        // page's relative links.
        case 1:
               adView.webView.loadDataWithBaseURL("https://service.example/adv", adView.adHtml, "text/html", "UTF-8", null);
            break;
        default:
            break;
        }
        super.handleMessage(msg);
    }
    
    private final AdView adView;
}
