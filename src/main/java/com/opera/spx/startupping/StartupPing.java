/*
 * A process-wide singleton that limits how often device statistics are posted to the stats server.
 * attach stores the first activity's application context and its firstLaunch flag. sendPingIfDue
 * then starts a StartupPingTask when allowed, and the task reports back through uploaded, pending
 * and firstLaunch. Attempts stop after a success or after five tries, until 24 hours have passed
 * since the last attempt.
 */
package com.opera.spx.startupping;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.opera.spx.common.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class StartupPing {
  
  static final String PING_SERVER = "https://service.example/stats";
  
  /**
   * Created when the class loads, so getInstance needs no locking.
   */
  private static StartupPing sInstance = new StartupPing();
  
  public static StartupPing getInstance() {
    return sInstance;
  }
    
  private StartupPing() {
  }
          
  /**
   * Only the first activity is bound, by its application context; later calls return false.
   * firstLaunch is read from prefs once and defaults to true when never stored.
   */
  public final boolean attach(Activity activity) {
    boolean result = false;
    
    if (this.context == null) {
      this.context = activity.getApplicationContext();
      SharedPreferences preferences = activity.getSharedPreferences(
          prefsName, Context.MODE_PRIVATE);
      firstLaunch = preferences.getBoolean(firstLaunchKey, true);
      
      result = true;
    }
    
    return result;
  }
  
  public static void noop() {
  }
  
  /**
   * Tries sending ping data if it's due.
   */
  public synchronized final void sendPingIfDue() {
    // Once 24 h have passed since the last attempt, the success flag and attempt count reset.
    // lastAttemptTime starts at 0, so the first call always resets.
    if (pingIntervalMs <= (System.currentTimeMillis() - lastAttemptTime)) {
      uploaded = false;
      attemptCount = 0;
    }
    
    // Restrict ping rate.
    if (attemptCount < maxAttempts && !uploaded && !pending) {
      pending = true;
      // Counted when an attempt starts, so a successful attempt also uses one of the five.
      attemptCount++;
      lastAttemptTime = System.currentTimeMillis();
      new Thread(new StartupPingTask(this)).start();
    }
  }
  
  /**
   * Uses the same keys and the same NONE substitution as AdView.buildRequestJson.
   */
  static String buildPingJson() {
    JSONObject objectDict = new JSONObject();
    try {
      objectDict.put
        ("v", "1.0")
      .put("a",orNone(DeviceInfo.getApkId()))
      .put("u",orNone(DeviceInfo.getUniqueAppId()))
      .put("d",orNone(DeviceInfo.getDeviceId()))
      .put("o", orNone(DeviceInfo.getSubscriberPrefix()))
      .put("m",orNone(DeviceInfo.getManufacturer()))
      .put("e",orNone(DeviceInfo.getModel()))
      .put("c",orNone(DeviceInfo.getCellId()))
      .put("l", orNone(DeviceInfo.getLocationAreaCode()))
      .put("r",orNone(DeviceInfo.getLocale()));
      
    } catch (JSONException exp) {
    }
    
    return objectDict.toString();
  }
  
  private static String orNone(String value) {
    return TextUtils.isEmpty(value) ? "NONE" : value;
  }
  
  final String prefsName = "startupping";// preference name to store
                                                // data
  final String firstLaunchKey = "firstLaunch"; // storage key
  private final String NONE = "NONE";
  
  private final long pingIntervalMs = 24 * 60 * 60 * 1000; // pace intervals.
  final int timeoutMs = 60 * 1000;// 60 seconds
  private final int maxAttempts = 5;// attempts per interval
  
  /**
   * Set once by attach; StartupPingTask needs it to be non-null.
   */
  Context context = null;
  
  volatile boolean firstLaunch = true;
  
  /**
   * uploaded and pending are written by the worker thread and read in sendPingIfDue; volatile
   * makes those writes visible there.
   */
  volatile boolean uploaded = false;
  
  volatile boolean pending = false;
  
  private long lastAttemptTime = 0; // milliseconds
  
  private int attemptCount = 0;
  
}
