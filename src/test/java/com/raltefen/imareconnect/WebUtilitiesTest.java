/*
 * Checks WebUtilities' network helpers. doTrans is checked against the push server's DoTrans echo,
 * getStream and getImage against a local JDK HttpServer that serves the launcher icon on one path,
 * and checkNetworkConnection against network states set on Robolectric's ConnectivityManager
 * shadow.
 */
package com.raltefen.imareconnect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebUtilitiesTest {

	@Test
	public void doTransPostsThreeParametersAndReturnsTheAnswer() throws Exception {
		// Loads the server and its URL properties before WebUtilities first reaches
		// CommonUtilities.
		TestServer.start();
		// Only the fourth to sixth arguments reach the server, as strParam1..strParam3, and it
		// echoes them joined with commas. The space and the "é" have to survive form encoding and
		// decoding.
		assertEquals("a,b c,\u00e9", WebUtilities.doTrans("app", "1", "2", "a", "b c", "\u00e9",
				"4", "5", "6", "7", "8", "9", "10"));
		// The server refuses a form that lacks a parameter.
		assertNull(WebUtilities.doTrans("app", "1", "2", null, "b", "c",
				"4", "5", "6", "7", "8", "9", "10"));
		// A complete call right after the 400 must still work, so a refused request cannot break
		// later calls.
		assertEquals("a,b,c", WebUtilities.doTrans("app", "1", "2", "a", "b", "c",
				"4", "5", "6", "7", "8", "9", "10"));
	}

	@Test
	public void getStreamAndGetImageReadOnlyA200() throws Exception {
		// The path is relative to the working directory, so the test has to run from the project
		// root.
		byte[] icon = Files.readAllBytes(Paths.get("res/drawable/ic_launcher.png"));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Only /icon.png has a context, so the JDK server answers 404 for /missing.png.
		server.createContext("/icon.png", exchange -> {
			exchange.sendResponseHeaders(200, icon.length);
			exchange.getResponseBody().write(icon);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			// 48 is the expected width, in pixels, of the icon once it is decoded.
			assertEquals(48, WebUtilities.getImage(url + "/icon.png").getWidth());
			assertNull(WebUtilities.getStream(url + "/missing.png"));
			// A non-200 answer yields null from both methods rather than an error body.
			assertNull(WebUtilities.getImage(url + "/missing.png"));
			// The client has one connection: this fails if a call above left it in use.
			try (InputStream body = WebUtilities.getStream(url + "/icon.png")) {
				// The body must match the file byte for byte; try-with-resources then closes the
				// stream.
				assertArrayEquals(icon, body.readAllBytes());
			}
		} finally {
			// Port 0 let the OS pick a free port; stopping in finally keeps the server from
			// outliving a failed assertion.
			server.stop(0);
		}
	}

	@Test
	public void networkCountsOnlyWhenAvailableAndConnected() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The fourth argument of newInstance is isAvailable, so this network is both available and
		// connected and should count.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(WebUtilities.checkNetworkConnection(context));
		// This network is connected but not available, so it should not count.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.CONNECTED));
		assertFalse(WebUtilities.checkNetworkConnection(context));
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(WebUtilities.checkNetworkConnection(context));
		// With no active network at all, the check should return false rather than throw.
		shadowOf(manager).setActiveNetworkInfo(null);
		assertFalse(WebUtilities.checkNetworkConnection(context));
	}
}
