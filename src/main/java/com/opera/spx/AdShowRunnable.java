/*
 * Makes the activity's ad view visible. afterSplash posts it once the ad page has loaded.
 */
package com.opera.spx;

final class AdShowRunnable implements Runnable {

    AdShowRunnable(OperaActivity op) {
        activity = op;
    }
    
    public final void run() {
        activity.mAdView.show();
    }
    
    private final OperaActivity activity;
}
