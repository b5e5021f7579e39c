/*
 * Polls the message server on a background thread for PeriodNotificationService. One HttpPost with
 * JSON headers and 30-second connect and read timeouts is built once and reused; each due round
 * gets a new client and a fresh payload. The loop ends and the service stops itself when the
 * service is destroyed, the network is unavailable, the host can't be reached or the sleep is
 * interrupted.
 */
package com.opera.spx.periodNotification;

import android.os.Looper;

import com.opera.spx.common.NetworkChangedReceiver;

import java.net.UnknownHostException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

final class ServiceWorker implements Runnable {
    final PeriodNotificationService service;

    ServiceWorker(PeriodNotificationService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        final BasicResponseHandler responseHandler = new BasicResponseHandler();
        HttpPost request = new HttpPost(service.msgUrl);
        request.setHeader("Accept", "application/json");
        request.setHeader("Content-Type", "application/json");
        final HttpParams params = request.getParams();
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        request.setParams(params);
        Looper.prepare();
        // The default wait is one day: 24 × 60 × 60 × 1000 = 86,400,000 ms.
        long delay = 24 * 60 * 60 * 1000;
        // Polls the server until the service is destroyed or the network goes away
        while (true) {
            if (service.destroyed) {
                break;
            }
            if (!NetworkChangedReceiver.isNetworkAvailable(service)) {
                break;
            }
            try {
                long cur=System.currentTimeMillis();
                long scheduledTime = PeriodNotificationService.getScheduledRequestTime(service);
                // Sends only after the stored due time has passed; otherwise it sleeps for the
                // remaining gap, e.g. due at 10,000 and now at 4,000 gives 6,000 ms.
                if(cur>=scheduledTime){
                    String payload = PeriodNotificationService.buildPayload();
                    if (payload.length() > 0) {
                    	delay = 24 * 60 * 60 * 1000;
                        DefaultHttpClient client = new DefaultHttpClient();
                        service.configureProxy(client);
                        request.setEntity(new StringEntity(payload, "UTF-8"));
                        String response;
                        try {
                            response = client.execute(request, responseHandler);
                        } finally {
                            // The connection manager is shut down even when execute throws, so
                            // each round's client releases its connections.
                            client.getConnectionManager().shutdown();
                        }
                        if (response != null && response.length() > 0) {
                            delay = PeriodNotificationService.parseResponse(service, response);
                            // Only a positive server delay is saved; otherwise the due time stays
                            // in the past, so the next round sends again after the one-day
                            // fallback sleep.
                            if (delay > 0) {
                                PeriodNotificationService.saveScheduledRequestTime(service, delay);
                            } else {
                                delay = 24 * 60 * 60 * 1000;
                            }
                        } else {
                            delay = 24 * 60 * 60 * 1000;
                        }
                    }
                }else{
                    delay=scheduledTime-cur;
                }
            } catch (final HttpHostConnectException ex) {
                break;
            } catch (final UnknownHostException e) {
                break;
            } catch (final Exception ex) {
            }
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                // onDestroy interrupts this thread, which wakes it from the sleep and leaves the
                // loop.
                break;
            }
        }
        service.stopSelf();
    }
}
