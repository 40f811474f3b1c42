/*
 * Cordova activity opened by tapping a push notification. It chooses the web app route from the
 * startingpoint extra, then repeats MainActivity's GCM registration check, so the server update
 * also happens when the app is entered this way. Its registration task, preference editor and
 * static device id follow the same rules as MainActivity's.
 */
package com.raltefen.imareconnect;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import org.apache.cordova.CordovaActivity;

public class NotificationNavigator extends CordovaActivity
{    
	static String deviceId;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {          
        super.onCreate(savedInstanceState);
        String startingpoint="";
        
        // GCMIntentService sets this extra on every notification intent; a deleted-messages notice
        // passes an empty string.
        startingpoint= getIntent().getExtras().getString("startingpoint");
        System.out.println("startingpoint4"+startingpoint);
     
        // init must run before loadUrl so that Cordova's web view exists.
        super.init();
      
        // "ann" opens announcements, "rsvp" opens events, "eb" opens the newsletter; any other
        // value, including the empty string, loads the plain index page.
        if(startingpoint.equals("ann"))
        	super.loadUrl("file:///android_asset/www/index.html#/AnnouncementsRSVP/true");
        else if(startingpoint.equals("rsvp"))
        super.loadUrl("file:///android_asset/www/index.html#/Events/true");
        else if(startingpoint.equals("eb"))
        super.loadUrl("file:///android_asset/www/index.html#/Newsletter");
        else
            super.loadUrl("file:///android_asset/www/index.html");
        
        
        try {
			deviceId = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID); 
			// The Android id is the RegId the server stores next to the registration token.
			Log.i("Info", deviceId);
			app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
			editor = app_preferences.edit();
			final String regId;
			// These throw when GCM is unsupported or the manifest is incomplete; the catch logs
			// and skips registration, while the chosen page is already loading.
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			
		 	regId = GCMRegistrar.getRegistrationId(this);
			
			Log.w("regId", regId);
			// An empty id means GCM has not registered yet; onRegistered in GCMIntentService sends
			// the id to the server once GCM delivers it.
			if (regId.equals("")) {
				// Automatically registers application on startup.
				GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
				String devicetoken="" + GCMRegistrar.getRegistrationId(this);
				Log.i("Info", devicetoken); 

			} else {
				// Device is already registered on GCM, check server.
				if (GCMRegistrar.isRegisteredOnServer(this)) {
				 
					// Resend only while the preference says the last attempt did not succeed.
					if(app_preferences.getBoolean("ISUPDATED", false)==false)
					{
			 		final Context context=this;
					mRegisterTask = new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							// A reply containing a capital Y counts as success; "N" or any other
							// reply leaves ISUPDATED false so that the next launch retries.
							if(WebUtilities.updateRegistrationId(deviceId,regId).contains("Y"))
							{
								GCMRegistrar
										.setRegisteredOnServer(context, true);
								
								editor.putBoolean("ISUPDATED", true);
							}
							else
							{
								editor.putBoolean("ISUPDATED", false);
							}
							editor.commit();
		 					return null;
			 			}

						@Override
						protected void onPostExecute(Void result) {
							// Cleared so that onDestroy only cancels a task still running.
							mRegisterTask = null;

						}

					};
					mRegisterTask.execute(null, null, null);


					}
				} else {
					// Try to register again, but not on the UI thread.
					// It's also necessary to cancel the thread onDestroy(),
					// hence the use of AsyncTask instead of a raw thread.
					final Context context=this;
					mRegisterTask = new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							if(WebUtilities.updateRegistrationId(deviceId,regId).contains("Y"))
							{
								GCMRegistrar
										.setRegisteredOnServer(context, true);
								
								editor.putBoolean("ISUPDATED", true);
									
							}
							else
							{
								editor.putBoolean("ISUPDATED", false);
							}
							editor.commit();
			 				
		 					return null;
			 			}
						@Override
						protected void onPostExecute(Void result) {
							mRegisterTask = null;

						}

					};
					mRegisterTask.execute(null, null, null);
				}
			}
		}catch  (Exception ex)
		{
			Log.d("Exec", "ex"+ex.toString());
		}
       
    }
    AsyncTask<Void, Void, Void> mRegisterTask;
    SharedPreferences app_preferences;
    SharedPreferences.Editor editor ;
    @Override
    public void onDestroy() {
    	
    		try {
    			if (mRegisterTask != null) {
    				// Passing true interrupts a server call still in progress.
    				mRegisterTask.cancel(true);
    			}
    			GCMRegistrar.onDestroy(this);
   			
    		} catch (Exception e) {
    			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
    		}
    		
    		super.onDestroy();
    		
    	}
		
		
		 
}
