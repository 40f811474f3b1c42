package com.raltefen.imareconnect;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** The parts of Android's work that Robolectric leaves to its caller. */
final class Host {
	private Host() {
	}

	/** A registration message from GCM to the app's GCMIntentService; the caller adds its extras. */
	static Intent registration(Context context) {
		return new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.setClassName(context, GCMIntentService.class.getName());
	}

	/** Handles the intent in GCMIntentService as the OS would: created, started, its queue run. */
	static void startService(Intent intent) {
		// Flags 0, start id 1. The intent is handled on the IntentService's own looper, which runs
		// only when idled below.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}
	}

	/** Waits for the AsyncTasks started so far (they run in order), then runs their onPostExecute. */
	static void finishTasks() throws Exception {
		// This marker runs after every task queued on the serial executor before it. Once it is
		// done, they are too.
		FutureTask<Void> marker = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(marker);
		// Capped at 30 seconds, so a stuck task ends in a TimeoutException rather than a hang.
		marker.get(30, TimeUnit.SECONDS);
		// onPostExecute is posted to the main looper and runs only when that looper idles.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
