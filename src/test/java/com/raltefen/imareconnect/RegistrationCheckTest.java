/*
 * Runs the same four cases once for MainActivity and once for NotificationNavigator, loading the
 * class by name from the parameter. Before each case, a registration id is delivered to
 * GCMIntentService so one is stored. Each case then sets the "onServer" flag and the ISUPDATED
 * preference, launches under a fresh ANDROID_ID, and asks the push server what token it holds for
 * that device. The server answers Y only when both the device id and the token are non-empty.
 */
package com.raltefen.imareconnect;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A launch with a registration id already stored, in each activity that repeats the check. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class RegistrationCheckTest {
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> activities() {
		return Arrays.asList(new Object[][] {{"MainActivity"}, {"NotificationNavigator"}});
	}

	private final String activity;
	private final String regId;
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

	public RegistrationCheckTest(String activity) {
		this.activity = activity;
		// The token differs per run, e.g. "token-MainActivity", so a value the server holds can be
		// traced to this run.
		this.regId = "token-" + activity;
	}

	private void setDevice(String deviceId) {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
	}

	@Before
	public void storeRegistration() throws Exception {
		TestServer.start();
		// GCMIntentService reports this registration itself, under a device of its own.
		setDevice("gcm-device");
		Host.startService(Host.registration(app).putExtra("registration_id", regId));
		// Waits for the service's report to finish before launch sets a different ANDROID_ID.
		Host.finishTasks();
	}

	private void launch(String deviceId) throws Exception {
		setDevice(deviceId);
		// For example, "MainActivity" resolves to com.raltefen.imareconnect.MainActivity.
		Class<? extends Activity> type = Class.forName(getClass().getPackage().getName() + "." + activity)
				.asSubclass(Activity.class);
		Robolectric.buildActivity(type, new Intent(app, type).putExtra("startingpoint", "")).setup();
		Host.finishTasks();
	}

	@Test
	public void idNotOnServerIsSentAndAcceptedOnY() throws Exception {
		// With onServer still false, launching as "MainActivity-new" should store the token for
		// that device and set both flags true.
		launch(activity + "-new");
		assertEquals(regId, TestServer.token(activity + "-new"));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
		assertTrue(preferences.getBoolean("ISUPDATED", false));
	}

	@Test
	public void otherAnswerLeavesItUnsent() throws Exception {
		launch(""); // the server answers N to an empty device id
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
		// The default here is true, so the assertion passes only if ISUPDATED was actually written
		// as false.
		assertFalse(preferences.getBoolean("ISUPDATED", true));
	}

	@Test
	public void idOnServerNotYetUpdatedIsSentAgain() throws Exception {
		// onServer is true but ISUPDATED is unset, and that state is still expected to send the
		// token.
		GCMRegistrar.setRegisteredOnServer(app, true);
		launch(activity + "-again");
		assertEquals(regId, TestServer.token(activity + "-again"));
		assertTrue(preferences.getBoolean("ISUPDATED", false));
	}

	@Test
	public void updatedIdMakesNoCall() throws Exception {
		GCMRegistrar.setRegisteredOnServer(app, true);
		// commit writes synchronously, so the flag is stored before the activity reads it.
		preferences.edit().putBoolean("ISUPDATED", true).commit();
		launch(activity + "-quiet");
		// A null token means the launch made no UpdReg call for this device.
		assertNull(TestServer.token(activity + "-quiet"));
	}
}
