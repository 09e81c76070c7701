/*
 * Checks, under Robolectric, how EnvironmentUtils reads the shadowed ConnectivityManager. One test
 * leaves no active network and sets only a WiFi entry, expecting getNetworkStatus to give
 * WIFI_CONNECTED. The other makes mobile the active network and sets the JVM http proxy
 * properties, expecting detectProxy to return an HTTP proxy built from them rather than the
 * NO_PROXY fallback passed in. Both tests act on the same application context and shadow manager.
 */
package com.ixvario.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetSocketAddress;
import java.net.Proxy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The network as the device reports it: which network is connected, and the mobile network's proxy. */
@RunWith(RobolectricTestRunner.class)
public class EnvironmentUtilsTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

	/**
	 * Builds a connected, available NetworkInfo of the given type; the 0 is its subtype.
	 */
	private static NetworkInfo connected(int type) {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
	}

	@Test
	public void aDeviceWithoutMobileRadioReportsItsWifi() {
		// No active network empties the table, so the device lists its WiFi network only.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected(ConnectivityManager.TYPE_WIFI));
		assertEquals(EnvironmentUtils.WIFI_CONNECTED, EnvironmentUtils.getNetworkStatus(app));
	}

	@Test
	public void onMobileDataTheDefaultProxyIsGivenBack() {
		shadowOf(cm).setActiveNetworkInfo(connected(ConnectivityManager.TYPE_MOBILE));
		// Proxy properties are process-wide, so the finally block clears them; otherwise later
		// tests in the same JVM would still see this proxy.
		System.setProperty("http.proxyHost", "10.0.0.172");
		System.setProperty("http.proxyPort", "80");
		try {
			assertEquals(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80)),
					EnvironmentUtils.detectProxy(app, Proxy.NO_PROXY));
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
