/*
 * Stores and reads the app's settings through the default SharedPreferences of the context given
 * to the first GetInstance call, and every caller shares one cached instance. The top-level
 * constants and the nested groups hold the key strings for the time, SMS, app, data, call and
 * battery announcers, so callers pass these names instead of literal strings. Each save or remove
 * method opens a fresh editor, changes one entry and commits it synchronously. Each getter
 * supplies its own default when the key is missing.
 */
package callername.announcer.appnoti.calltalking.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreference {
	/**
	 * ENABLE_TIME_TALKER and TIME_SPEAKING hold the same string, so both name one stored entry.
	 */
	public static final String ENABLE_TIME_TALKER = "enable_time_tts";
	public static final String TIME_SPEAKING = "enable_time_tts";
	public static final String ENABLE_CALL_TALKER = "enable_tts_settings";
	public static final String CALLER_SPEAKING = "annoucer_call";
	public static final String SMS_SPEAKING = "annoucer_sms";

	public static final String ENABLE_SMS_TALKER = "enable_tts_sms_settings";

	public static final String ENABLE_APP_TALKER = "enable_app_tts";

	public static final String ENABLE_BAT_TALKER = "enable_bat_tts";
	public static final String ENABLE_DATA_TALKER = "enable_data_tts";
	public static final String CHANGE_VOLUME_DATA = "volume_settings";

	public static final String PLAY_IN_NORMAL = "play_Normal";
	public static final String PLAY_IN_SILENT = "play_silent";
	public static final String PLAY_IN_HEADPHONES = "only_on_headphones";
	public static final String PLAY_IN_VIBRATE = "play_vibrate";

	public static final String ALL_START_HRS = "start_hrs_ad";
	public static final String ALL_END_HRS = "end_hrs_ad";
	public static final String ALL_SILENT_HRS = "silent_hrs_audioa";

	public static final String SELECT_THEME = "theme_select";
	public static String IS_TERMS_ACCEPTED = "privacy_Accepted";

	public static final String INSTALL_OFF_LANGUAGE = "offline_lang";

        public static final String SELECT_LANGUAGE = "select_locale";	
        public static String PREF_KEY_APP_IST_MAIN = "ist_time_main";
	public static String PREF_KEY_LANG_SETUP="lang_setup1";

	public static String PREF_KEY_APP_IST_LAUNCH = "ist_time_sixteen1";

	public static final String PREF_KEY_CALL_ANALYZIER = "call_analyze";

	public static final String GLOBAL_ENABLE = "global_enable";

	// Note sharedPreference class is a singleton like class
	private static SharedPreference mSelf = null;

	/**
	 * Obtained once in the constructor; every getter, save and remove goes through this store.
	 */
	private SharedPreferences mConfigSettings;
	/**
	 * Replaced by each save or remove call with a new editor, so it holds only the editor of the
	 * most recent write.
	 */
	private SharedPreferences.Editor mConfigSettingsEditor;


	/**
	 * Time announcer keys; START_HRS, END_HRS and SILENT_HRS differ from the top-level ALL_*
	 * strings, so they are separate entries.
	 */
	public static class TimePref {

		public static final String RESET_PREF = "time_default_settings";

		public static final String START_TIME_TEXT = "start_time_msg";

		public static final String WHEN_ANNOUNCE = "when_annouce";

		public static final String START_HRS = "start_hrs";

		public static final String END_HRS = "end_hrs";

		public static final String SILENT_HRS = "silent_hrs";
		public static final String PHONE_PROFILES = "use_profile_modes";

		public static final String REPEAT_NUM = "repeat_time";
		public static final String INTERVAL_DELAY = "middle_interval_time";

		public static final String SPEAK_CALL = "speak_in_call";

	}

	public static class SmsPref {
		public static final String SPEAK_CONTENT = "speak_sms_content";
		/**
		 * Same string as ENABLE_SMS_TALKER, so writing through either constant changes the same
		 * setting.
		 */
		public static final String SMS_ANNOUNCE = "enable_tts_sms_settings";

		public static final String START_INTERVAL = "start_interval_sms";

		public static final String START_TEXTMSG = "start_text_sms";
		public static final String CONTACTS_ONLY = "alert_contacts_numbers_sum";
		public static final String RESET_PREFS = "sms_default_settings";
	}

	public static class AppPref {
		public static final String SPEAK_CONTENT = "speak_app_content";
		public static final String REPEAT_NUM = "repeat_app_num";
		public static final String INTERVAL_DELAY = "middle_app_interval";

		public static final String RESET_PREFS = "app_default_settings";
	}

	/**
	 * Group keys are named apart, e.g. REPEAT_NUM is "repeat_data" here but "repeat_time" and
	 * "repeat_bat" in TimePref and BatPref, so same-named constants in different groups never
	 * share an entry.
	 */
	public static class DataPref {

		public static final String SPEAK_CALL = "speak_in_call_data";
		public static final String ANNOUNCE_DATA_ON = "data_on";
		public static final String ANNOUNCE_DATA_OFF = "data_off";

		public static final String PHONE_PROFILES = "use_profile_modes_data";

		public static final String REPEAT_NUM = "repeat_data";

		public static final String RESET_PREF = "data_default_settings";

	}

	public static class CallPref {

		public static final String INITIAL_DELAY = "start_interval";
		public static final String INTERVAL_DELAY = "middle_interval";
		public static final String REPEAT_NUM = "repeat_num";
		public static final String CHANGE_RING_VOL = "low_tts_volume";
		public static final String UNKNOWN_NUMBERS = "alert_contacts_numbers";
		public static final String START_TEXT = "start_text";
		
		
		public static final String RESET_PREF = "call_default_settings";

	}

	public static class BatPref {

		public static final String RESET_PREF = "bat_default_settings";
		public static final String WHEN_ANNOUNCE = "when_annouce_bat";
		public static final String ENABLE_BATSTEP = "enable_batstep_tts";
		public static final String LEVEL_ANNOUNCE = "per_bat";
		public static final String SPEAK_CALL = "speak_in_call_bat";
		public static final String PHONE_PROFILES = "use_profile_modes_bat";
		public static final String REPEAT_NUM = "repeat_bat";
		public static final String ANNOUNCE_CHARGE_CON_USB = "chg_con_usb";
		public static final String ANNOUNCE_CHARGE_CON_AC = "chg_con_ac";
		public static final String ANNOUNCE_CHARGE_CON_WR = "chg_con_wr";
		public static final String ANNOUNCE_CHARGE_CON_CHRG = "chg_con_chrg";
		public static final String ANNOUNCE_CHARGE_DIS = "chg_dis";
		
		public static final String ANNOUNCE_BAT_STEP = "bat_step";
		public static final String ANNOUNCE_BAT_LOW = "bat_low";

	}

	/**
	 * Creates the instance on first use. Later calls ignore their context and return the cached
	 * object, so the first caller's context fixes the preferences file.
	 */
	public static SharedPreference GetInstance(Context context) {
		if (mSelf == null) {
			mSelf = new SharedPreference(context);
		}

		return mSelf;
	}

	/**
	 * Private, so instances come only from GetInstance.
	 */
	private SharedPreference(Context context) {
		mConfigSettings = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Commits synchronously, so the value is written before the method returns; commit's success
	 * result is discarded.
	 */
	public void saveSettingsString(String tag, String value) {
		mConfigSettingsEditor = mConfigSettings.edit();
		mConfigSettingsEditor.putString(tag, value);
		mConfigSettingsEditor.commit();
	}

	/**
	 * Same effect as saveSettingsBoolean, but takes a primitive boolean.
	 */
	public void saveistboolean(String tag, boolean value) {
		mConfigSettingsEditor = mConfigSettings.edit();
		mConfigSettingsEditor.putBoolean(tag, value);
		mConfigSettingsEditor.commit();
	}

	/**
	 * The Boolean is unboxed for putBoolean, so passing null throws NullPointerException.
	 */
	public void saveSettingsBoolean(String tag, Boolean value) {
		mConfigSettingsEditor = mConfigSettings.edit();
		mConfigSettingsEditor.putBoolean(tag, value);
		mConfigSettingsEditor.commit();
	}

	/**
	 * Returns false for a missing key; defValue is returned only when mConfigSettings is null.
	 */
	public Boolean getSettingsBoolean(String tag) {
		Boolean defValue = new Boolean(false);
		if (mConfigSettings != null)
			return (mConfigSettings.getBoolean(tag, false));

		return defValue;
	}

	/**
	 * The val argument is the result for a missing key, e.g. a never-saved tag with val true
	 * yields true.
	 */
	public Boolean getSettingsBooleanDefault(String tag, boolean val) {
		Boolean defValue = new Boolean(val);
		if (mConfigSettings != null)
			return (mConfigSettings.getBoolean(tag, val));

		return defValue;
	}

	/**
	 * A missing key yields "ICS"; null comes back only when mConfigSettings is null.
	 */
	public String getSettingsString(String tag) {
		if (mConfigSettings != null) {
			return mConfigSettings.getString(tag, "ICS");
		}
		return null;
	}

	/**
	 * Returns def both for a missing key and when mConfigSettings is null.
	 */
	public String getSettingsStringDefault(String tag, String def) {
		if (mConfigSettings != null) {
			return mConfigSettings.getString(tag, def);
		}
		return def;
	}

	/**
	 * A missing key yields "Center"; null only when the store is absent.
	 */
	public String getSettingsPosString(String tag) {
		if (mConfigSettings != null) {
			return mConfigSettings.getString(tag, "Center");
		}
		return null;
	}

	/**
	 * A missing key yields "12", while the fallback without a store is "10".
	 */
	public String getFontString(String tag) {
		if (mConfigSettings != null) {
			return mConfigSettings.getString(tag, "12");
		}
		return "10";
	}

	/**
	 * Defaults to true for a missing key, so the setting reads as on until false is saved under
	 * tag; without a store it returns false.
	 */
	public boolean getCallLogValue(String tag) {
		if (mConfigSettings != null) {
			return mConfigSettings.getBoolean(tag, true);
		}
		return false;
	}

	/**
	 * Same rule as getCallLogValue: true until false is saved under tag.
	 */
	public boolean getistLaunch(String tag) {
		if (mConfigSettings != null) {
			return mConfigSettings.getBoolean(tag, true);
		}
		return false;
	}

	/**
	 * After removal, the next read returns that getter's default instead of the last saved value;
	 * removing an absent key leaves the store unchanged.
	 */
	public void removeEntry(String tag) {
		mConfigSettingsEditor = mConfigSettings.edit();
		mConfigSettingsEditor.remove(tag);
		mConfigSettingsEditor.commit();
	}

}
