/*
 * Runs the app's launch path in Robolectric against the push server that TestServer loads:
 * MainActivity shows the bundled web page and asks GCM for an id, GCMIntentService stores the id
 * and reports it under the device's ANDROID_ID, and each kind of registration callback is logged.
 * It also checks that a broadcast to NotificationReciver opens MainActivity in a new task.
 */
package com.raltefen.imareconnect;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;


import com.google.android.gcm.GCMRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// This has to run before anything touches CommonUtilities, because loading TestServer is
		// what sets the server URLs that CommonUtilities reads.
		TestServer.start();
		// Registrations are reported under this ANDROID_ID, so the server lookups below use
		// "device-1".
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
	}

	@Test
	public void launchLoadsTheWebUi() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("file:///android_asset/www/index.html",
				shadowOf((WebView) activity.findViewById(100)).getLastLoadedUrl());
	}

	@Test
	public void firstLaunchRegistersWithGcm() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Robolectric records started services instead of running them, so the test fetches the
		// intent that GCMRegistrar.register queued, which carries a random UUID as
		// registration_id.
		Intent registration = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTRATION", registration.getAction());
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());

		// GCMBaseIntentService stores the id with setRegistrationId before it calls onRegistered,
		// so the stored id equals the intent's extra.
		Host.startService(registration);
		String regId = GCMRegistrar.getRegistrationId(app);
		assertEquals(registration.getStringExtra("registration_id"), regId);
		assertFalse(regId.isEmpty());
		Host.finishTasks();
	}

	@Test
	public void registrationIsReportedWithTheDeviceId() throws Exception {
		// The server must hold the token under "device-1" and nothing under "null", so the report
		// takes the id from ANDROID_ID and not from this empty field.
		MainActivity.deviceId = null; // MainActivity has not run in this process
		Host.startService(Host.registration(app).putExtra("registration_id", "token-reported"));
		Host.finishTasks();
		assertEquals("token-reported", TestServer.token("device-1"));
		assertNull(TestServer.token("null"));
	}

	@Test
	public void gcmCallbacksReachTheService() {
		// Each intent takes its own branch of onHandleIntent: an "unregistered" extra goes to
		// onUnregistered, SERVICE_NOT_AVAILABLE goes to onRecoverableError, and any other error
		// goes to onError.
		Host.startService(Host.registration(app).putExtra("unregistered", app.getPackageName()));
		Host.startService(Host.registration(app).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		Host.startService(Host.registration(app).putExtra("error", "ACCOUNT_MISSING"));
		List<String> logged = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GCMIntentService")) {
			logged.add(item.msg);
		}
		assertEquals(Arrays.asList("Ignoring unregister callback",
				"Received recoverable error: SERVICE_NOT_AVAILABLE", "Received error: ACCOUNT_MISSING"), logged);
	}

	@Test
	public void broadcastToReceiverStartsMainActivity() {
		app.sendBroadcast(new Intent(app, NotificationReciver.class));
		// The broadcast is delivered on the main looper, so it has to be run before the started
		// activity can be read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
		// is not an activity, such as a receiver.
		assertNotEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}
}
