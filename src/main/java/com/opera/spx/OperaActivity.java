/*
 * Hosts the app on top of BaseOpera, holding the splash-to-content step until an ad is resolved,
 * and starts the startup ping. onCreate starts the ping, loads the ad (which sets mAdShowing) and
 * opens the bundled index page. The ad's listener later calls afterSplash, closeAd and
 * superOnResume on this activity. While an ad is active, afterSplash waits for its content, shows
 * it with the base activity paused, or drops it. mAdView and mAdClicked are package-visible so the
 * ad runnables and the listener can use them.
 */
package com.opera.spx;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.opera.BaseOpera;
import com.opera.common.AppContext;
import com.opera.spx.ads.AdView;
import com.opera.spx.common.DeviceInfo;
import com.opera.spx.startupping.StartupPing;

public class OperaActivity extends BaseOpera {

    private static final String OPERA_BROADCAST_NETWORKENABLE = "com.opera.spx.networkAvailable";

    private BroadcastReceiver networkEnableReceiver = new NetworkEnableReceiver(this);


    AdView mAdView = null;
    boolean mAdClicked = false;
    private boolean mAdShowing = false;
    private boolean mInitStartupPing = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		initStartupPing();
        loadAd();        
        openUrl("file://localhost/data/data/"+getApplicationContext().getPackageName()+"/opera/operaapp/index.html");
    }
    
    @Override
    protected void onResume() {
    	// If an ad click opened an external activity, coming back here removes the ad before the
    	// base class resumes.
    	if (mAdShowing && mAdClicked) {
    		closeAd();
    	}
    	
    	super.onResume();
    }

    // Resumes through BaseOpera, skipping the ad check in onResume().
    final void superOnResume() {
        super.onResume();
    }
    
    @Override
    public void afterSplash() {
        // With an ad active and its fetch or page load finished, the splash ends, and a loaded
        // page is shown; otherwise the ad is closed. If content is not ready yet, requestShow
        // makes the ad code call onAdReady later, which comes back here.
        if(mAdShowing) {
        	if (mAdView.isContentReady()) {
    			super.afterSplash();
    			if (mAdView.isLoaded()) {
    				// Keeps BaseOpera paused behind the ad; onAdClosed resumes it through
    				// superOnResume.
    				super.onPause();
            		mAdView.post(new AdShowRunnable(this));
    			} else {
    				closeAd();
    			}
    		} else {
    			mAdView.requestShow();
    		}
        } else {
            super.afterSplash();
        } 
    }
    
    public boolean isAdShowing() {
        return mAdShowing;
    }

    /**
     * Same as onCreate but without opening the index page; onCreatelib also skips the ad, and
     * onCreateEmu sets up neither ad nor ping.
     */
    public void onCreateSpx(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		initStartupPing();
        loadAd();        
    }
    
    public void onCreatelib(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		initStartupPing();
    }

    public void onCreateEmu(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Hands the URL to BaseOpera as a VIEW intent through onNewIntent, without starting another
     * activity.
     */
    public void openUrl(String strUrl) {
        Intent view = new Intent();
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.setAction(Intent.ACTION_VIEW);
    	view.setData(Uri.parse(strUrl));
        view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.onNewIntent(view);
    }

    @Override
    protected void onDestroy() {
        destroyStartupPing();
        super.onDestroy();
    }
    

    /** StartupPing initialization */
    private void initStartupPing() {
        // DeviceInfo is initialized before the first ping, whose task reads it when building the
        // JSON.
        DeviceInfo.initialize(this);
        // attach runs before sendPingIfDue because the ping task uses the context attach stores.
        StartupPing.getInstance().attach(this);
        StartupPing.getInstance().sendPingIfDue();
        
        IntentFilter networkEnableFilter = new IntentFilter(
        		OPERA_BROADCAST_NETWORKENABLE);
        registerReceiver(networkEnableReceiver, networkEnableFilter);
        mInitStartupPing = true;
    }
    
    private void destroyStartupPing() {
    	// Unregisters only if initStartupPing ran, since onCreateEmu never registers the receiver
    	// and unregistering an unregistered receiver throws.
    	if (mInitStartupPing) {
    		unregisterReceiver(networkEnableReceiver);
   			StartupPing.getInstance().noop();
    	}
    }
    
    /** Ad view loading */
    private void loadAd() {
		// The layout must contain a view with id ad_view. Setting mAdShowing makes afterSplash and
		// closeAd treat the ad as active until closeAd clears it.
		mAdView = findViewById(AppContext.getResourceId("id", "ad_view"));
        mAdView.setListener(new OperaAdListener(this));
		mAdView.load();
		mAdShowing = true;
    }
    
    /**
     * Guarded by mAdShowing, so repeat calls post no further removal.
     */
    final void closeAd() {
    	if (mAdShowing) {
            mAdView.post(new AdRemoveRunnable(this));
            mAdShowing = false;
		}
	}
}
