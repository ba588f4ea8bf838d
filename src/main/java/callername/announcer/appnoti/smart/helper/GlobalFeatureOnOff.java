/*
 * Reads and writes the app-wide announcer switch and the per-feature switches kept in the app's
 * preference store. The text and color getters serve the on/off control, and the color getter also
 * saves the new global state. getEnabledState combines the stored switches with permission,
 * notification-listener and platform-version checks into six flags, one per feature, while
 * UpdateTheWidgets reports whether all tracked switches are off.
 */
package callername.announcer.appnoti.smart.helper;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import callername.announcer.appnoti.R;
import callername.announcer.appnoti.calltalking.sp.PermissionsHelper;
import callername.announcer.appnoti.calltalking.sp.SharedPreference;
import callername.announcer.appnoti.calltalking.sp.Utils;
import callername.announcer.appnoti.smart.annoucer.SmartAnnouncerApplication;

/**
 * This class contains the methods required to act on global enable setting.
 *
 */
public class GlobalFeatureOnOff {

	Context mContext=null;
	/**
	 * Obtained once in the constructor; every method below reads and writes settings through it.
	 */
	SharedPreference mDefaultPrefManager;

	public GlobalFeatureOnOff(Context context) {
		this.mContext = context;
		mDefaultPrefManager = SharedPreference.GetInstance(mContext);

	}

	public String getOptionText(boolean isEnabled) {
		if(isEnabled) {
			return mContext.getResources().getString(R.string.call_annoucer_enabled);
		} else {
			return mContext.getResources().getString(R.string.call_annoucer_disabled);
		}
	}

	public int getOptionColor(boolean isEnabled) {
		// This saves isEnabled as the global switch before returning a color, so it should be
		// called with the state being applied; enabled maps to red and disabled to green.
		mDefaultPrefManager.saveSettingsBoolean("global_enable", isEnabled);
		if(isEnabled) {
			return Color.RED;
		} else {
			return Color.GREEN;
		}
	}

	public boolean UpdateTheWidgets(){

		// Returns true only if the store exists and all six listed switches are stored as false; a
		// key never written counts as true through the default, making the result false. The time
		// switch is not part of this check.
		if( mDefaultPrefManager == null || mDefaultPrefManager.getSettingsBooleanDefault("global_enable", true) ||
				mDefaultPrefManager.getSettingsBooleanDefault("enable_app_tts", true) ||
					mDefaultPrefManager.getSettingsBooleanDefault("enable_tts_settings", true) ||
					 mDefaultPrefManager.getSettingsBooleanDefault("enable_tts_sms_settings", true) ||
					  mDefaultPrefManager.getSettingsBooleanDefault("enable_bat_tts", true) ||
					 mDefaultPrefManager.getSettingsBooleanDefault("enable_data_tts", true)) {


			return false;
		}

		return true;
	}

	public boolean[] getEnabledState(){
		// Index 0 follows enable_tts_settings, 1 enable_tts_sms_settings, 2 enable_app_tts, 3
		// enable_time_tts, 4 enable_bat_tts, 5 enable_data_tts; all start false, so a missing
		// store or a disabled global switch returns six falses.
		boolean[]  globalEnabledFeautures = {false,
													false ,
													false ,
													false ,
													false ,
													false
		};
		if(mDefaultPrefManager == null){
			return globalEnabledFeautures;
		}
		boolean global_enable_enabled = mDefaultPrefManager.getSettingsBooleanDefault("global_enable", true);
		if(global_enable_enabled){
			if(PermissionsHelper.areExplicitPermissionsRequired()) {
				// A true result from getPermissionCheck forces the flag off, so where explicit
				// permissions are required the stored call and SMS switches count only when that
				// check returns false.
				if(PermissionsHelper.getPermissionCheck("Call", mContext)){
					globalEnabledFeautures[0] = false;
				} else{
					globalEnabledFeautures[0] = mDefaultPrefManager.getSettingsBooleanDefault("enable_tts_settings", true);
				}
				if(PermissionsHelper.getPermissionCheck("SMS", mContext)){
					globalEnabledFeautures[1] = false;
				} else{
					globalEnabledFeautures[1] =  mDefaultPrefManager.getSettingsBooleanDefault("enable_tts_sms_settings", true);
				}
			}
			else {
				globalEnabledFeautures[0] = mDefaultPrefManager.getSettingsBooleanDefault("enable_tts_settings", true);
				globalEnabledFeautures[1] =  mDefaultPrefManager.getSettingsBooleanDefault("enable_tts_sms_settings", true);
			}
			// The app notification flag also needs notification listener access; without it the
			// flag is false whatever is stored, and its stored default is false, unlike the call
			// and SMS switches.
			if(Utils.isNotificationListenerSettingsOn(SmartAnnouncerApplication.getInstance().getApplicationContext())) {
				globalEnabledFeautures[2] = mDefaultPrefManager.getSettingsBooleanDefault("enable_app_tts", false);
			} else {
				globalEnabledFeautures[2] = false;
			}
			globalEnabledFeautures[3] = mDefaultPrefManager.getSettingsBooleanDefault("enable_time_tts", false);
			globalEnabledFeautures[4] = mDefaultPrefManager.getSettingsBooleanDefault("enable_bat_tts", true);
			// The data flag can be true only below Android N (API 24); from N on it is always
			// false.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				globalEnabledFeautures[5] = mDefaultPrefManager.getSettingsBooleanDefault("enable_data_tts", true);
			} else{
				globalEnabledFeautures[5] = false;
			}
		}
		return globalEnabledFeautures;
	}
}
