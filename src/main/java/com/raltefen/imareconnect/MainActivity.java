/*
 * Cordova entry activity that shows the bundled web app, then makes sure the push server knows
 * this device's GCM registration id. With no id it asks GCM to register and leaves the server
 * update to GCMIntentService.onRegistered. With an id it sends the Android id and registration id
 * on an AsyncTask, unless both GCMRegistrar's on-server flag and the ISUPDATED preference are
 * already set. The task is cancelled in onDestroy.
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

public class MainActivity extends CordovaActivity 
{    
	/**
	 * Static so the anonymous background task can read it.
	 */
	static String deviceId;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {          
        super.onCreate(savedInstanceState);
        super.init();
        // The page loads before the try block, so a GCM failure below still leaves the web app on
        // screen.
        super.loadUrl("file:///android_asset/www/index.html");

        try {
			deviceId = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID); 
			Log.i("Info", deviceId);
			app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
			editor = app_preferences.edit();
			final String regId;
			// These throw when the device lacks GCM support or the manifest lacks the required
			// entries; the catch then logs and skips registration.
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			
		 	regId = GCMRegistrar.getRegistrationId(this);
			
			Log.w("regId", regId);
			if (regId.equals("")) {
				// Automatically registers application on startup.
				GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
				String devicetoken="" + GCMRegistrar.getRegistrationId(this);
				Log.i("Info", devicetoken); 

			} else {
				// Device is already registered on GCM, check server.
				if (GCMRegistrar.isRegisteredOnServer(this)) {
					// Reached when GCMRegistrar says the id is on the server but the preference
					// does not, for example after the preferences were cleared; the id is sent
					// again.
					if(app_preferences.getBoolean("ISUPDATED", false)==false)
					{
			 		final Context context=this;
					mRegisterTask = new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							// The helper returns "N" on failure, so any reply containing a capital
							// Y counts as success and sets both flags; otherwise ISUPDATED stays
							// false and the next start retries.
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
							// Cleared so that onDestroy does not try to cancel a finished task.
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
