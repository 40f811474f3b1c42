package com.raltefen.imareconnect;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, not a test: Robolectric hosts the app as a device would. Run it as the README
 * says, with imareconnect.server.url pointed at the push server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Sixteen hex digits, the length of an Android ID: the 32 digits of a random UUID with its
		// dashes dropped, cut to the first 16.
		String deviceId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
		// Set before MainActivity is built, so the registration is reported under this id.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent asked = shadowOf(app).getNextStartedService();
		// Robolectric only records a started service. Null means the launch started none, so there
		// is nothing to run.
		if (asked != null) {
			Host.startService(asked);
		}
		// Waits for the report to the server, so the lines below print after it.
		Host.finishTasks();

		System.out.println("Page loaded: " + shadowOf((WebView) activity.findViewById(100)).getLastLoadedUrl());
		System.out.println("Device " + deviceId + " registered with GCM id " + GCMRegistrar.getRegistrationId(app));
		System.out.println("Reported to " + CommonUtilities.SERVER_URL + "; the push server prints what it stored.");
	}
}
