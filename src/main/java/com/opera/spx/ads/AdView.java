/*
 * A RelativeLayout holding a WebView that shows an HTML ad, plus the state shared by the fetch
 * task, timeout, web client and message handler. load starts a 15 s timeout and a background
 * fetch, and the HTML reaches the WebView through the handler. Whichever of page finish, page
 * error, SSL error, fetch failure or timeout comes first sets contentReady and cancels the
 * timeout. Only a finished page sets loaded, which is what lets afterSplash show the ad.
 * requestShow sets showPending so that a completion path calls listener.onAdReady.
 */
package com.opera.spx.ads;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.opera.spx.common.DeviceInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class AdView extends RelativeLayout {   
    Context context = null;   
    WebView webView = null;
    ImageView closeButton = null;
    boolean loaded = false;
    boolean contentReady = false;
    boolean showPending = false;
    AdListener listener = null;
    /**
     * Created in the constructor, so it is bound to the thread that builds the view; background
     * tasks post UI work through it.
     */
    Handler handler = null;
    String userAgent = null;
    String adHtml = null;
    /**
     * A single shared instance, so removeCallbacks with this field cancels the delay posted by
     * load.
     */
    Runnable timeoutRunnable = new AdTimeoutRunnable(this);
    
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        this.context = context;

           webView = new WebView(context);

        WebSettings webSettings = webView.getSettings();
        // Wide viewport with overview mode scales the ad page to the view's width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        // Captured for AdFetchTask, which sends it as the request's User-Agent.
        userAgent = webSettings.getUserAgentString();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        webView.setLayoutParams(layoutParams);
        webView.setWebViewClient(new AdWebViewClient(this));
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        handler = new AdMessageHandler(this);        
        
        addView(webView);
    }
    
    public final void load() {
        // The listener is expected to be set before this, as OperaActivity.loadAd does, because
        // the completion paths and the web client call it. The 15 s delay equals the fetch's HTTP
        // timeouts.
        postDelayed(timeoutRunnable, 15 * 1000);
        new Thread(new AdFetchTask(this)).start();
    }
    
    public final void show() {
        setVisibility(VISIBLE);
    }

    public final void hide() {
        setVisibility(GONE);
    }
       
    public final boolean isContentReady() {
        return contentReady;
    }
    
    public final boolean isLoaded() {
        return loaded;
    }
    
    public final void setListener(AdListener l) {
        listener = l;
    }
    
    public final void requestShow() {
        showPending = true;
    }

    /**
     * Reads line by line and appends a newline after each line, so "a\r\nb" becomes "a\nb\n". An
     * empty stream yields "", which AdFetchTask still counts as success. Returns null on an
     * IOException.
     */
    public static String readStream(InputStream is) {   
        StringBuffer buffer = new StringBuffer();   
        String line = "";
           BufferedReader in = new BufferedReader(new InputStreamReader(is));   
        try {   
            while ((line = in.readLine()) != null){
              buffer.append(line + "\n");
            }
        } catch (IOException e) {
            return null;
        }
        return buffer.toString();   
       
    }   
    
    final String buildRequestJson() {
        JSONObject objectDict = new JSONObject();
        // DeviceInfo is initialized with this view's context before its getters are read.
        DeviceInfo.initialize(context);
        objPutString(objectDict, "a", DeviceInfo.getApkId());
        objPutString(objectDict, "u", DeviceInfo.getUniqueAppId());
        objPutString(objectDict, "d", DeviceInfo.getDeviceId());
        objPutString(objectDict, "o", DeviceInfo.getSubscriberPrefix());
        objPutString(objectDict, "m", DeviceInfo.getManufacturer());
        objPutString(objectDict, "e", DeviceInfo.getModel());
        objPutString(objectDict, "c", DeviceInfo.getCellId());
        objPutString(objectDict, "l", DeviceInfo.getLocationAreaCode());
        objPutString(objectDict, "r", DeviceInfo.getLocale());
        // objPutString sends NONE for null or empty values, so every key appears in the request.
        objPutString(objectDict, "v", "1.0");
        
        return objectDict.toString();
    }
    
    private static void objPutString(JSONObject objectDict, String name, String value){
        String newValue;
        // Null and empty both map to NONE, e.g. a missing cell id is sent as "c":"NONE".
        if(null==value || value.length()<=0){
            newValue = "NONE";
        }
        else{
            newValue=value;
        }
        try {
            objectDict.put(name, newValue);
        } catch (JSONException exp) {
        }
    }
}
