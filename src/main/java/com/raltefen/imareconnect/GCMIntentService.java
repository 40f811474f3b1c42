/*
 * Receives GCM callbacks for this app's sender id and turns each pushed message into a status-bar
 * notification. Tapping the notification opens NotificationNavigator, which receives the message,
 * type and starting point as extras. When GCM issues a registration id, the service sends the
 * device's Android id and that registration id to the registration server through WebUtilities on
 * an AsyncTask. A deleted-messages notice becomes a notification with an empty type and starting
 * point, so the navigator opens the default page. Errors are only logged.
 */
package com.raltefen.imareconnect;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.Random;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {
	private static final String TAG = "GCMIntentService";
	public GCMIntentService() {
		// The base class uses this sender id for the registrations it handles.
		super(CommonUtilities.SENDER_ID);
	}
	
	@Override
	protected void onRegistered(Context context, String regId) {
		
		Log.i(TAG, "Device registered: regId = " + regId);
		// The server's reply is ignored here, so neither GCMRegistrar's on-server flag nor the
		// ISUPDATED preference changes; the activities' startup check resends the id while those
		// flags are unset.
		AsyncTask<Void, Void, Void> mRegisterTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Reads the device id here, so that it is set even when MainActivity has not run in
				// this process.
				WebUtilities.updateRegistrationId(Settings.Secure.getString(
						context.getContentResolver(), Settings.Secure.ANDROID_ID),regId);

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}

		};
		mRegisterTask.execute(null, null, null);
		
	}

	
	@Override
	protected void onUnregistered(Context context, String regId) {
		// Unregistering sends nothing to the server; this only logs when GCMRegistrar does not
		// consider the device registered there.
		if (!GCMRegistrar.isRegisteredOnServer(context)) {
			Log.i(TAG, "Ignoring unregister callback");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");
		String message="";
		 String type="";
		 String startingpoint="";
		 
		 // These extra keys must match the server's payload and the bundle keys that
		 // NotificationNavigator reads.
		 message= intent.getExtras().getString("Message");
		 type=intent.getExtras().getString("type");
		 startingpoint=intent.getExtras().getString("startingpoint");
	
		generateNotification(context, message,type,startingpoint);
		
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
		
		// The count fills the gcm_deleted format string, so total 5 puts 5 into the text.
		String message = getString(R.string.gcm_deleted, total);
		
		// An empty type falls to the last branch, and an empty starting point makes
		// NotificationNavigator load the plain index page.
		generateNotification(context, message,"","");
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		// The base class's return value decides whether the library retries.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	@SuppressWarnings("deprecation")
	private static void generateNotification(Context context, String message,
			String type, String startingpoint) {
		
		Log.d("Type", type);
		Log.d("Type", startingpoint);
		Log.d("Type", message);
		
		// Below Jelly Bean the legacy constructor and setLatestEventInfo build the notification;
		// from Jelly Bean on, Notification.Builder with BigTextStyle is used, which needs API 16.
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN) {

			int icon = R.drawable.ic_launcher;
			long when = System.currentTimeMillis();
			Random random = new Random();
			// nextInt(8999) returns 0 to 8998, so ids run from 1000 to 9998. The same number is
			// the PendingIntent request code, so each notification gets its own pending intent and
			// FLAG_UPDATE_CURRENT does not overwrite an earlier one's extras unless two draws
			// coincide.
			int notificationId = random.nextInt(9999 - 1000) + 1000;
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(icon, message, when);
			String title = context.getString(R.string.app_name);
			Intent notificationIntent;
			// All three branches build the same intent; the type only travels on as an extra.
			if(type.equals("Event"))
			{
				notificationIntent = new Intent(context, NotificationNavigator.class);
				Bundle bundle = new Bundle();
				bundle.putString("Message", message);
				bundle.putString("type", type);
				bundle.putString("startingpoint", startingpoint);
				notificationIntent.putExtras(bundle);
			}
			else if(type.equals("Repeat"))
			{
				notificationIntent = new Intent(context, NotificationNavigator.class);
				Bundle bundle = new Bundle();
				bundle.putString("Message", message);
				bundle.putString("type", type);
				bundle.putString("startingpoint", startingpoint);
				notificationIntent.putExtras(bundle);
			}
			else
			{
				notificationIntent = new Intent(context, NotificationNavigator.class);
				Bundle bundle = new Bundle();
				bundle.putString("Message", message);
				bundle.putString("type", type);
				bundle.putString("startingpoint", startingpoint);
				notificationIntent.putExtras(bundle);
			} 
			 
			PendingIntent intent = PendingIntent.getActivity(context,
					notificationId, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, title, message, intent);
			// The notification is removed from the bar once it is tapped.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notificationManager.notify(notificationId, notification);
		} else {
			// Build intent for notification content
			
			long when = System.currentTimeMillis();
			
			Random random = new Random();
			int notificationId = random.nextInt(9999 - 1000) + 1000;
			Intent viewIntent;
			// All three branches build an identical intent; the type only differs in what
			// NotificationNavigator receives.
			if(type.equals("Event"))
			{
				System.out.println("startingpoint1"+startingpoint);
				Bundle bundle = new Bundle();
				bundle.putString("Message", message);
				bundle.putString("type", type);
				bundle.putString("startingpoint", startingpoint);

				viewIntent = new Intent(context, NotificationNavigator.class);
				viewIntent.putExtras(bundle);
			}
			else if(type.equals("Repeat"))
			{
				Bundle bundle = new Bundle();
				bundle.putString("Message", message);
				bundle.putString("type", type);
				bundle.putString("startingpoint", startingpoint);
				viewIntent = new Intent(context, NotificationNavigator.class);
				viewIntent.putExtras(bundle);

				 
			}
			else
			{
				viewIntent = new Intent(context, NotificationNavigator.class);
				
				Bundle bundle = new Bundle();
				bundle.putString("Message", message);
				bundle.putString("type", type);
				bundle.putString("startingpoint", startingpoint);
				viewIntent.putExtras(bundle);
				
				
			}

			PendingIntent viewPendingIntent = PendingIntent.getActivity(
					context, notificationId, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			
			// The title is left empty and the text is the message; BigTextStyle shows the full
			// message when expanded, and only the default sound is applied.
			Notification noti = new Notification.Builder(context).setContentTitle("").setContentText(message)
					.setSmallIcon(R.drawable.ic_launcher)

					.setContentIntent(viewPendingIntent).setDefaults(
							Notification.DEFAULT_SOUND)
					.setStyle(
							new Notification.BigTextStyle().bigText(message))
					.build();

			
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// hide the notification after its selected
			noti.flags |= Notification.FLAG_AUTO_CANCEL;

			// Because the id is drawn fresh each time, every message adds a new notification
			// instead of replacing the previous one.
			notificationManager.notify(notificationId, noti);
		}
	}

}
