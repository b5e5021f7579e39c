/*
 * Posts device data as JSON to the ad service and stores the returned HTML in adView.adHtml for
 * AdMessageHandler to load into the WebView. It runs on the thread started by AdView.load, so it
 * changes views only through adView.handler.
 */
package com.opera.spx.ads;

import android.os.Message;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.opera.common.AppContext;
import com.opera.spx.network.NetworkUtil;

/**
 * Fetches the ad HTML off the UI thread. On success the HTML is sent to the handler; every other
 * outcome runs the common completion steps on the handler's thread.
 */
final class AdFetchTask implements Runnable {

    AdFetchTask(AdView ad) {
        adView  = ad;
    }
    
    @Override
    public final void run() {
        boolean success = false;
        
        HttpPost post      = new HttpPost("https://service.example/adv");
        HttpParams httpParams = post.getParams();
        // Connect and read both time out after 15 s (15 * 1000 ms), the same delay AdView.load
        // uses for timeoutRunnable.
        HttpConnectionParams.setConnectionTimeout(httpParams, 15 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 15 * 1000);
        post.setParams(httpParams);
        
        HttpResponse httpResponse;
        HttpEntity entity;
        HttpClient httpClient = null;
        try {
            // buildRequestJson runs here, off the UI thread, and the body is encoded as UTF-8.
            StringEntity stringEntity = new StringEntity(adView.buildRequestJson(), "UTF-8");
            stringEntity.setContentType("application/json");
            post.setEntity(stringEntity);
            // The WebView's own user agent string, captured in the AdView constructor.
            post.setHeader("User-Agent", adView.userAgent);
            
            httpClient = new DefaultHttpClient();
            NetworkUtil.configure(httpClient, adView.context, post.getURI());
            
            httpResponse = httpClient.execute(post);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // Success needs a 200 status, a body, and a full read. readStream returns null on an
            // IOException, which falls through to the failure path.
            if (statusCode == 200) {
                entity = httpResponse.getEntity();
                if (entity != null) {
                    InputStream is = entity.getContent();
                    // Written on this thread and read on the handler's thread after sendMessage.
                    adView.adHtml = AdView.readStream(is);
                    if (null != adView.adHtml) {
                    	Message msg = new Message();
                    	// what = 1 is the only case AdMessageHandler acts on.
                    	msg.what = 1;
                    	adView.handler.sendMessage(msg);
                    	success = true;
                    }
                }
            }
        } catch (Exception e) {
        }
        finally {
            if (null != httpClient) {
                // Releases the client's connections whether or not the request succeeded.
                httpClient.getConnectionManager().shutdown();
            }
        }
            
        // On failure, content is marked ready and the timeout is cancelled so afterSplash stops
        // waiting. Unless a page already finished, loaded is false, so no close button is added. A
        // pending show then gets onAdReady, and afterSplash closes the ad.
        if (!success) {
            // On the handler's (UI) thread: these steps change views and call the listener.
            adView.handler.post(new Runnable() {
                public void run() {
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
                        // Cleared so that a later completion path, such as a page finish or the
                        // timeout, does not call onAdReady again.
                        adView.showPending = false;
                    }
                }
            });
        }
    }
    
    private final AdView adView;
}
