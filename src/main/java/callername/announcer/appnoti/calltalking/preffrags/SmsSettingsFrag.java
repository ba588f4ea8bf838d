/*
 * Runs the SMS announcement settings screen: a start-interval list whose summary shows the chosen
 * entry's label, two switches, a reset row and the master SMS switch. The first onStart caches the
 * application context and the SharedPreference wrapper. Every onStart then looks up the
 * preferences, shows the stored interval label and wires the listeners. Reset removes three keys
 * from the default shared preferences, and reloadScreen reads them back through the wrapper and
 * pushes the results into the list and switches, so the visible widgets match storage without
 * rebuilding the screen. The master switch listener turns the SMS receiver component on or off.
 */
package callername.announcer.appnoti.calltalking.preffrags;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.SwitchPreferenceCompat;

import callername.announcer.appnoti.R;
import callername.announcer.appnoti.calltalking.sp.SharedPreference;
import callername.announcer.appnoti.calltalking.sp.Utils;
import callername.announcer.appnoti.smart.annoucer.SmartAnnouncerApplication;

public class SmsSettingsFrag extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

    /**
     * Kept as a field so setSummary can recognise this list by identity. It is only set once
     * onStart has run.
     */
    private ListPreference mListStartInterval = null;
    private PreferenceScreen mReset = null;
    /**
     * Holds the stored interval value read at the last onStart. It stays null when nothing is
     * stored, which leaves the summary from the XML in place.
     */
    private String mInitialData;

    private SharedPreference mSharePref;
    private Context mContext;

    public static final String FRAGMENT_TAG = "SmsSettingsFrag";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.smsttspreferences);

    }

    @Override
    public void onStart() {
        super.onStart();

        if (mContext == null) {
            mContext = getActivity().getApplicationContext();
            // The wrapper is created once, together with the context. Every stored-value read
            // below and in reloadScreen is skipped while it is null.
            mSharePref = SharedPreference.GetInstance(mContext);

        }

        mReset = (PreferenceScreen) findPreference("sms_default_settings");

        mListStartInterval = (ListPreference) findPreference("start_interval_sms");
        mListStartInterval.setOnPreferenceChangeListener(this);

        // Getting the stored default
        if (mSharePref != null) {
            // A null default means an unset key comes back as null, which the next check uses to
            // tell stored from missing.
            mInitialData = mSharePref.getSettingsStringDefault("start_interval_sms", null);
        }

        if (mInitialData != null) {

            setSummary(mListStartInterval, mInitialData);

        }

        mReset.setOnPreferenceClickListener(new ResetSmsClickListener());

        SwitchPreferenceCompat mEnableSwitch = (SwitchPreferenceCompat) findPreference("enable_tts_sms_settings");
        mEnableSwitch.setOnPreferenceChangeListener(new SmsToggleListener());

    }

    /**
     * Listener to reset the sms settings
     */
    class ResetSmsClickListener implements Preference.OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            setDefault();
            // Returning false leaves the click unhandled, so the framework goes on with its normal
            // handling for this row.
            return false;
        }
    }

    /**
     * Clears the interval, speak-content and contacts-summary keys, then refreshes the widgets so
     * they stop showing the old values.
     */
    protected void setDefault() {

        SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        mSharedPref.edit();


        // The removals below take effect only when commit runs.
        SharedPreferences.Editor mConfigSettingsEditor = mSharedPref.edit();
        mConfigSettingsEditor.remove("start_interval_sms");
        mConfigSettingsEditor.remove("speak_sms_content");
        mConfigSettingsEditor.remove("alert_contacts_numbers_sum");

        // commit writes synchronously, so the reads in reloadScreen happen after the keys are
        // gone.
        mConfigSettingsEditor.commit();

        reloadScreen();

    }

    /**
     * Reads the three settings through the wrapper and pushes them into the widgets. With no
     * wrapper, the list falls back to "0" and both switches are turned off.
     */
    private void reloadScreen() {

        String startHr = null;
        boolean isChecked = false;
        boolean mAlertSum = false;

        if (mSharePref != null) {

            startHr = mSharePref.getSettingsStringDefault("start_interval_sms", null);
            mAlertSum = mSharePref.getSettingsBoolean("alert_contacts_numbers_sum");
            isChecked = mSharePref.getSettingsBoolean("speak_sms_content");
        }


        // An absent interval falls back to "0". The summary shows the label whose entry value is
        // "0", and setValue stores "0" so the list and storage agree. If "0" is not among the
        // entry values, the summary is left unchanged.
        if (startHr != null) {
            setSummary(mListStartInterval, startHr);
        } else {
            setSummary(mListStartInterval, "0");
            mListStartInterval.setValue("0");
        }
        // Setting the checked state here is what makes the switches drop the values that
        // setDefault removed from storage.
        SwitchPreferenceCompat speakSmsContent = (SwitchPreferenceCompat) findPreference("speak_sms_content");
        speakSmsContent.setChecked(isChecked);
        SwitchPreferenceCompat alertContSum = (SwitchPreferenceCompat) findPreference("alert_contacts_numbers_sum");
        alertContSum.setChecked(mAlertSum);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    /**
     * Only the interval list registers this fragment as its listener. Returning true lets the list
     * store the new value after its summary has been updated.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        setSummary((ListPreference) preference, newValue.toString());

        return true;
    }

    /**
     * Maps a value to its label by position: findIndexOfValue finds the value among the entry
     * values, and the entry at the same index is the label. For example, with values 0, 5 and 10,
     * the value "5" gives index 1 and the second label. An unknown value gives -1, and any other
     * preference is ignored; both leave the summary unchanged.
     */
    private void setSummary(ListPreference preference, String newValue) {
        // Figure out what the index of the selected value is
        final int index = preference.findIndexOfValue(newValue);
        final CharSequence[] entries = preference.getEntries();
        if (preference == mListStartInterval && index >= 0) {
            mListStartInterval.setSummary(entries[index]);
        }
    }

    /**
     * Repeats the SMS toggle steps from FirstSettingsFrag for this screen's switch under the same
     * key, enabling or disabling the same receiver.
     */
    class SmsToggleListener implements Preference.OnPreferenceChangeListener {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {

            boolean toggle = (boolean) newValue;
            SwitchPreferenceCompat mEnabledPref = (SwitchPreferenceCompat) preference;

            /** Updating the widgets */
            Utils.updateWidgets(mContext);
            mEnabledPref.setChecked(toggle);
            final PackageManager pm = mContext.getPackageManager();
            ComponentName componentName = new ComponentName(
                    "callername.announcer.appnoti",
                    "callername.announcer.appnoti.smart.receivers.IncomingSMSReceiver");

            if (toggle) {
                /** Sending the event for analytics */
                SmartAnnouncerApplication.getInstance().trackEvent("SMSAnnouncer", "TURNED_ON",
                        "SMS_ENABLED");
                if (pm != null) {
                    pm.setComponentEnabledSetting(componentName,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP);
                }

            } else {
                /** Sending the event for analytics */
                SmartAnnouncerApplication.getInstance().trackEvent("SMSAnnouncer", "TURNED_OFF",
                        "SMS_DISABLED");
                if (pm != null) {
                    pm.setComponentEnabledSetting(componentName,
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
                }
            }

            return true;
        }
    }

}
