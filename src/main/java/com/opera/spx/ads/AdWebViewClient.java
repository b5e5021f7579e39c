/*
 * Handles the ad WebView's navigation and load outcome. Any link the page tries to follow goes to
 * the listener as a click and is kept out of the WebView. A finished page first sets loaded. Then
 * finish, load error and SSL error all run the same completion steps as AdFetchTask and
 * AdTimeoutRunnable: mark contentReady, cancel the timeout, add a close button when a page has
 * loaded, and fire a pending onAdReady.
 */
package com.opera.spx.ads;

import android.net.http.SslError;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.opera.common.AppContext;

final class AdWebViewClient extends WebViewClient {
    
    AdWebViewClient(AdView ad) {
        adView = ad;
    }
    
    /**
     * Returning true stops the WebView from navigating; OperaAdListener opens the URL in an
     * external activity instead.
     */
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                adView.listener.onAdClicked(url);
        return true;
    }

    public final void onPageFinished(WebView view, String url) {
        // Set before the shared steps, so the close button is added and afterSplash later shows
        // the ad instead of closing it.
        adView.loaded = true;
        super.onPageFinished(view, url);
        adView.contentReady = true;
        // Cancels the pending 15 s timeout so it cannot run these steps again.
        adView.removeCallbacks(adView.timeoutRunnable);
        // add 'x' to close the ad once the page has loaded.
        if (adView.loaded) {
            // The close button is aligned to the parent's right edge, uses the drawable named
            // close and is wired to AdCloseClickListener.
            adView.closeButton=new ImageView(adView.context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            adView.closeButton.setLayoutParams(layoutParams);
            adView.closeButton.setImageResource(AppContext.getResourceId("drawable", "close"));
            adView.closeButton.setOnClickListener(new AdCloseClickListener(adView));
            adView.addView(adView.closeButton);
        }
        // onAdReady makes OperaActivity re-run afterSplash, which now finds content ready and
        // shows the ad.
        if (adView.showPending) {
            adView.listener.onAdReady();
            adView.showPending = false;
        }
    }

    /**
     * A load error leaves loaded as any earlier finished page set it. If no page finished, no
     * close button is added and afterSplash will close the ad.
     */
    public final void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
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
    

    public final void onReceivedSslError (WebView view, SslErrorHandler handler,
             SslError error) {
        // The base implementation cancels the load; the steps below then end the wait the same way
        // a load error does.
        super.onReceivedSslError(view, handler, error);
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
