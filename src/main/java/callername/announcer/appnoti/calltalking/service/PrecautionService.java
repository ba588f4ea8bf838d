/*
 * Switches off both the call and SMS announcer flags in the app's shared settings, then stops at
 * once.
 */
package callername.announcer.appnoti.calltalking.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import callername.announcer.appnoti.calltalking.sp.SharedPreference;

public class PrecautionService extends Service {
	private SharedPreference mSharePref;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try{
			
			mSharePref=SharedPreference.GetInstance(getApplicationContext());
			if(mSharePref!=null){
					mSharePref.saveSettingsBoolean("annoucer_call",false);
					mSharePref.saveistboolean("annoucer_sms",false);
			}
			// Stops whether or not the settings object was obtained.
			stopSelf();
		}catch(Exception e){
		}
		return Service.START_NOT_STICKY;
	}
	

}
