/*
 * Posts StartupPing.buildPingJson to the stats server and reports the outcome through the owner's
 * volatile flags. A 200 response sets uploaded, and on the first successful upload from a clean
 * state it persists firstLaunch as false. Once the request ends, pending is cleared so
 * sendPingIfDue can start another attempt.
 */
package com.opera.spx.startupping;

import android.content.Context;
import android.content.SharedPreferences;

import com.opera.spx.network.NetworkUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Uploads the ping JSON on a background thread. attach must have run first, because owner.context
 * is used here and when saving prefs.
 */
final class StartupPingTask implements Runnable {
    
	private final StartupPing owner;
	
	StartupPingTask(StartupPing owner) {
		this.owner = owner;
    }
	
	@Override
	public final void run() {
		boolean firstAttempt = true;
		
		HttpPost post = new HttpPost(StartupPing.PING_SERVER);
		HttpParams httpParams = post.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, owner.timeoutMs);
		HttpConnectionParams.setSoTimeout(httpParams, owner.timeoutMs);
		post.setParams(httpParams);
		
		HttpClient httpClient = null;
		try {
			// No charset is given, so the entity uses the library's default encoding, unlike the
			// UTF-8 ad request.
			StringEntity stringEntity = new StringEntity(StartupPing.buildPingJson());
			stringEntity.setContentType("application/json");
			post.setEntity(stringEntity);
			
			HttpResponse httpResponse;
			httpClient = new DefaultHttpClient();
			NetworkUtil.configure(httpClient, owner.context, post.getURI());
			httpResponse = httpClient.execute(post);
			
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Any status other than 200 counts as a failure, which sendPingIfDue may retry until
			// the attempt limit.
			if (statusCode != 200) {
				owner.uploaded = false;
			} else {
				boolean preStatus = owner.firstLaunch;
				// firstAttempt is always true here, so a success leaves firstLaunch false.
				owner.firstLaunch = !firstAttempt;
				owner.uploaded = true;
				
				// Only store data when it's first launch from clean state.
				if (preStatus) {
					// The write happens only while firstLaunch was still true, so later successes
					// skip it; attach reads this key on the next start.
					SharedPreferences preferences = owner.context.getSharedPreferences(owner.prefsName, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean(owner.firstLaunchKey, owner.firstLaunch);
					editor.commit();
				}
			}
		} catch (Exception ex) {
			// Network errors, timeouts and failures while building the entity all count as a
			// failed upload.
			owner.uploaded = false;
		} finally {
			if (null != httpClient) {
				// Releases the client's connections whether or not the upload succeeded.
				httpClient.getConnectionManager().shutdown();
			}
        }
		
		// Cleared after uploaded is set, so a sendPingIfDue that sees pending as false also sees
		// the result.
		owner.pending = false;
		
    }
}
