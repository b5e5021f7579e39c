/*
 * Asks the default ProxySelector about the URI and sets the first HTTP proxy that has a socket
 * address as the client's default route. SOCKS and DIRECT entries are skipped. It returns early,
 * leaving the client unchanged, when there is no available active network, and it never clears a
 * proxy that is already set.
 */
package com.opera.spx.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;

/**
 * Routes an HttpClient through the device proxy for a URI, as PeriodNotificationService's
 * configureProxy does; without an active network or a proxy the client connects directly.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    public static void configure(HttpClient client, Context context, URI uri) {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = conMan.getActiveNetworkInfo();
        // Here isAvailable is enough; the network need not be connected yet.
        if (network == null || !network.isAvailable()) {
            return;
        }
        for (Proxy proxy : ProxySelector.getDefault().select(uri)) {
            if (proxy.type() == Proxy.Type.HTTP && proxy.address() instanceof InetSocketAddress) {
                InetSocketAddress address = (InetSocketAddress) proxy.address();
                // getHostString keeps the host name or literal as given, with no reverse DNS
                // lookup.
                client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                        new HttpHost(address.getHostString(), address.getPort()));
                // Only the first matching proxy is used.
                return;
            }
        }
    }
}
