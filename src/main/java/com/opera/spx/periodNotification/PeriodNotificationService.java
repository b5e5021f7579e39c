/*
 * Runs a sticky background service that periodically posts device details as JSON to a message
 * server and shows any notification the reply carries. onCreate resolves the server address and
 * starts a ServiceWorker thread. That thread reads the next due time from shared preferences, then
 * calls buildPayload, configureProxy and parseResponse, and saves the delay the server returns.
 * The volatile destroyed flag, set in onDestroy, makes the worker stop and keeps notifications
 * from being shown after teardown.
 */
package com.opera.spx.periodNotification;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.IBinder;

import com.opera.spx.common.DeviceInfo;
import com.opera.spx.common.NotificationHelper;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.json.JSONException;
import org.json.JSONObject;

public class PeriodNotificationService extends Service {

    private Thread workerThread = null;
    volatile boolean destroyed = false;
    String msgUrl = null;

    // Parses the server reply, shows its notification if any, and returns the next delay in ms
    static long parseResponse(PeriodNotificationService service, String response) throws JSONException {
        JSONObject serverMsg = new JSONObject(response);
        // "i" is a number of hours and may be fractional: i = 0.5 gives 0.5 × 3600 × 1000 =
        // 1,800,000 ms. A missing "i" throws JSONException before any notification is shown.
        long delay = (long) (serverMsg.getDouble("i") * 3600.0 * 1000.0);
        if (!serverMsg.isNull("t") && !serverMsg.isNull("c")) {
            String title = serverMsg.getString("t");
            String content = serverMsg.getString("c");
            // Title and content must both be present and non-empty; url and pkg stay null when
            // their keys are absent or JSON null.
            if (title.length() > 0 && content.length() > 0) {
                String url = null;
                String pkg = null;
                if (!serverMsg.isNull("u")) {
                    url = serverMsg.getString("u");
                }
                if (!serverMsg.isNull("p")) {
                    pkg = serverMsg.getString("p");
                }
                if (!service.destroyed) {
                    NotificationHelper.showNotification(service, pkg, title, content, url);
                }
            }
        }
        return delay;
    }

    static void saveScheduledRequestTime(PeriodNotificationService service, long delay) {
        long cur = System.currentTimeMillis();
        // Stores an absolute wall-clock time, so the wait carries over when the service is created
        // again.
        long nextScheduledTime = cur + delay;
        SharedPreferences prefs = service.getSharedPreferences("spx_cnm_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("scheduledTime", nextScheduledTime);
        editor.commit();
    }

    static long getScheduledRequestTime(PeriodNotificationService service) {
        // Defaults to 0 when nothing is stored, so the first round is due at once.
        return service.getSharedPreferences("spx_cnm_prefs", Context.MODE_PRIVATE).getLong("scheduledTime", 0L);
    }

    @Override
    public void onCreate() {
        try {
            super.onCreate();
            destroyed = false;
            DeviceInfo.initialize(this);
            msgUrl = DeviceInfo.getMsgUrl();
            if (msgUrl == null || msgUrl.length() == 0) {
                msgUrl = "https://messages.example/mess";
            }
            workerThread = new Thread(new ServiceWorker(this));
            workerThread.start();
        } catch (Exception e) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY asks the system to recreate the service after it is killed, which starts
        // polling again through onCreate.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        workerThread.interrupt();
        super.onDestroy();
        destroyed = true;
    }

    public final void configureProxy(HttpClient client) {
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = conMan.getActiveNetworkInfo();
        // A proxy is set only on an available mobile connection that has a system default proxy
        // host; otherwise the client connects directly.
        if (network != null && network.isAvailable()) {
            if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
                String host = Proxy.getDefaultHost();
                if (host != null) {
                    int port = Proxy.getDefaultPort();
                    HttpHost proxy = new HttpHost(host, port);
                    client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                }

            }
        }
    }

    static String buildPayload() {
        JSONObject obj = new JSONObject();
        objPutString(obj, "a", DeviceInfo.getApkId());
        objPutString(obj, "u", DeviceInfo.getUniqueAppId());
        objPutString(obj, "d", DeviceInfo.getDeviceId());
        objPutString(obj, "o", DeviceInfo.getSubscriberPrefix());
        objPutString(obj, "m", DeviceInfo.getManufacturer());
        objPutString(obj, "e", DeviceInfo.getModel());
        objPutString(obj, "c", DeviceInfo.getCellId());
        objPutString(obj, "l", DeviceInfo.getLocationAreaCode());
        objPutString(obj, "r", DeviceInfo.getLocale());
        objPutString(obj, "v", "1.0");
        return obj.toString();
    }

    private static void objPutString(JSONObject requestJson, String key, String value) {
        // Null or empty values are sent as "NONE", so every key is always present in the payload.
        if (value == null || value.length() <= 0) {
            value = "NONE";
        }
        try {
            requestJson.put(key, value);
        } catch (JSONException e) {
        }
    }
}
