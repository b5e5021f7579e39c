/*
 * Turns a tap on the ad's close button into onAdClosed on the AdView's listener.
 */
package com.opera.spx.ads;

import android.view.View;

final class AdCloseClickListener implements View.OnClickListener {
    
    AdCloseClickListener(AdView ad) {
        adView = ad;
    }

    @Override
    public final void onClick(View v) {
        adView.listener.onAdClosed();
    }
    
    private final AdView adView;
}
