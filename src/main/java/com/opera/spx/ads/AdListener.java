/*
 * Callbacks that AdView sends to its owner when the ad is ready, clicked or closed.
 */
package com.opera.spx.ads;

public interface AdListener {
    public void onAdReady();
    public void onAdClicked(String url);
    public void onAdClosed();
}
