/*
 * Relays AdView events to OperaActivity. Readiness re-runs afterSplash. The close button removes
 * the ad and resumes the base activity. A click opens the URL externally and sets mAdClicked, so
 * onResume closes the ad.
 */
package com.opera.spx;

import android.content.Intent;
import android.net.Uri;

import com.opera.spx.ads.AdListener;

final class OperaAdListener implements AdListener {

    OperaAdListener(OperaActivity op) {
        activity = op;
    }
    
    /** Interface implementation for AdView listener */
    @Override
    public final void onAdReady() {
        activity.afterSplash();
    }
    
    @Override
    public final void onAdClosed() {
    	activity.closeAd();
        activity.superOnResume();
    }
    
    @Override
    public final void onAdClicked(String clickUrl) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)));
        activity.mAdClicked = true;
    }
    
    private final OperaActivity activity;
}
