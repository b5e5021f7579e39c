/*
 * Hides the activity's ad view and detaches it from its parent. closeAd posts it to the ad view,
 * so it runs on that view's thread.
 */
package com.opera.spx;

import android.view.ViewGroup;

final class AdRemoveRunnable implements Runnable {
    AdRemoveRunnable(OperaActivity op) {
        activity = op;
    }
    
    public final void run() {
        activity.mAdView.hide();
        ((ViewGroup)activity.mAdView.getParent()).removeView(activity.mAdView);
    }
    
    private final OperaActivity activity;
}
