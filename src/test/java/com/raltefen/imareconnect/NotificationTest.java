/*
 * Calls GCMIntentService's callbacks directly, skipping onHandleIntent, and reads back the one
 * notification each call posts through Robolectric's NotificationManager shadow: its text, its
 * auto-cancel flag and the intent its PendingIntent fires on a tap. The tap must reach
 * NotificationNavigator with the push's Message, type and startingpoint extras. The last test
 * launches NotificationNavigator once for each startingpoint and checks which hash route of the
 * bundled page its WebView loads.
 */
package com.raltefen.imareconnect;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * setupService creates the service and runs its onCreate; the tests then pass the application
	 * as the callbacks' context.
	 */
	private final GCMIntentService service = Robolectric.setupService(GCMIntentService.class);

	/**
	 * Fails the test unless exactly one notification was posted, so both a missing post and a
	 * duplicate one are caught.
	 */
	private Notification onlyNotification() {
		List<Notification> all = shadowOf((NotificationManager) app.getSystemService(
				Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, all.size());
		return all.get(0);
	}

	@Test
	public void pushMessageNotifiesAndItsTapOpensTheNavigator() {
		service.onMessage(app, new Intent().putExtra("Message", "Meeting moved to 6pm")
				.putExtra("type", "Event").putExtra("startingpoint", "rsvp"));

		Notification notification = onlyNotification();
		assertEquals("Meeting moved to 6pm", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The message goes into the big-text style as well, so the expanded notification shows the
		// full text.
		assertEquals("Meeting moved to 6pm",
				notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertNotEquals(0, notification.flags & Notification.FLAG_AUTO_CANCEL);
		// getSavedIntent returns the intent wrapped in the PendingIntent, which is what a tap
		// would start.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(NotificationNavigator.class.getName(), tap.getComponent().getClassName());
		assertEquals("Meeting moved to 6pm", tap.getStringExtra("Message"));
		assertEquals("Event", tap.getStringExtra("type"));
		assertEquals("rsvp", tap.getStringExtra("startingpoint"));
	}

	@Test
	public void belowApi16TheNotificationShowsTitleAndTextAndItsTapOpensTheNavigator() {
		// Setting SDK_INT to 15 sends onMessage down its path for API levels below 16, where the
		// title is expected to be the app name.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 15);
		service.onMessage(app, new Intent().putExtra("Message", "Dues reminder")
				.putExtra("type", "Repeat").putExtra("startingpoint", "ann"));

		Notification notification = onlyNotification();
		assertEquals(app.getString(R.string.app_name),
				notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Dues reminder", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(NotificationNavigator.class.getName(), tap.getComponent().getClassName());
		assertEquals("ann", tap.getStringExtra("startingpoint"));
	}

	@Test
	public void deletedMessagesNotifyTheirCount() {
		service.onDeletedMessages(app, 3);

		String text = onlyNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		// With a total of 3, the expected text is R.string.gcm_deleted formatted with 3.
		assertEquals(app.getString(R.string.gcm_deleted, 3), text);
		// This check fails if the format string has no placeholder, because then the count never
		// reaches the text.
		assertTrue(text.contains("3"));
	}

	@Test
	public void navigatorOpensTheRouteOfItsStartingPoint() {
		String[][] routes = {{"ann", "#/AnnouncementsRSVP/true"}, {"rsvp", "#/Events/true"},
				{"eb", "#/Newsletter"}, {"home", ""}};
		for (String[] route : routes) {
			Intent tap = new Intent(app, NotificationNavigator.class).putExtra("startingpoint", route[0]);
			// Each row builds a new activity from its own intent, so no route carries over into
			// the next one.
			NotificationNavigator activity = Robolectric.buildActivity(NotificationNavigator.class, tap).setup().get();
			assertEquals("file:///android_asset/www/index.html" + route[1],
					shadowOf((WebView) activity.findViewById(100)).getLastLoadedUrl());
		}
	}
}
