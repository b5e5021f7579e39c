/*
 * On each scan-results broadcast, reads the latest Wi-Fi scan list and flattens it into one string
 * for EventSink.a. A null or empty list sends nothing.
 */
package com.opera.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.opera.core.location.EventSink;

import java.util.Iterator;
import java.util.List;

final class ScanResultReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		List list = wifiMgr.getScanResults();
		if (list != null && !list.isEmpty())
		{
			String s = "";
			ScanResult result;
			for (Iterator iter = list.iterator(); iter.hasNext(); )
			{
				result = (ScanResult)iter.next();
				// Each result adds four '|'-terminated fields, for example "aa:bb:cc:dd:ee:ff",
				// "Cafe", 2412, -60 gives "AA-BB-CC-DD-EE-FF|Cafe|2412|-60|".
				s = s + String.format("%s|%s|%d|%d|", result.BSSID.toUpperCase().replace(':', '-'), result.SSID,
					result.frequency, result.level);
			}

			EventSink.a(s);
		}
	}
}
