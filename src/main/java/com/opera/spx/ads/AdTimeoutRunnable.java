/*
 * Runs on the AdView's thread 15 s after load, unless another completion path removed it first,
 * and ends the wait for the ad.
 */
package com.opera.spx.ads;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.opera.common.AppContext;

final class AdTimeoutRunnable implements Runnable {
    
    AdTimeoutRunnable(AdView ad) {
        adView = ad;
    }
    
    // Runs when the ad load times out.
    public final void run() {
        // Stops only a page that is still loading; a progress below 100 means the WebView has not
        // finished.
        if (adView.webView != null && adView.webView.getProgress() < 100) {
            adView.webView.stopLoading();
        }
        
        // These are the same completion steps as in AdFetchTask and AdWebViewClient: mark content
        // ready, add the close button only if a page finished, and answer a pending show with
        // onAdReady.
        adView.contentReady = true;
        adView.removeCallbacks(adView.timeoutRunnable);
        // add 'x' to close the ad once the page has loaded.
        if (adView.loaded) {
            adView.closeButton=new ImageView(adView.context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            adView.closeButton.setLayoutParams(layoutParams);
            adView.closeButton.setImageResource(AppContext.getResourceId("drawable", "close"));
            adView.closeButton.setOnClickListener(new AdCloseClickListener(adView));
            adView.addView(adView.closeButton);
        }
        if (adView.showPending) {
            adView.listener.onAdReady();
            adView.showPending = false;
        }
    }
    
    private final AdView adView;
}
