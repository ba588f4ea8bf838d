/*
 * Presents the call-announcement settings and keeps them in step with stored values. onCreate
 * inflates callttspreferences, and onStart fetches the context and SharedPreference wrapper once,
 * looks up the preferences, attaches listeners and calls reloadScreen(false). Changes to the three
 * list preferences update their summaries through setSummary. The enable switch turns an
 * incoming-call receiver component on or off, and the reset item calls setDefault, which removes
 * five keys and reloads with isReset true. The two interval summaries are filled only once the
 * stored CallSettingsLaunch flag is set or a reset happens.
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

public class CallSettingsFrag extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {
    public static final String FRAGMENT_TAG = "CallSettingsFrag";

    private ListPreference mRepeatCount;
    private PreferenceScreen mReset;
    private ListPreference mListStartInterval;
    private ListPreference mListMidInterval;

    private Context mContext;
    private SharedPreference mSharePref;

    /**
     * Left empty because the preferences are added in onCreate.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.callttspreferences);
    }

    @Override
    public void onStart() {
        super.onStart();


        // Fetched only on the first start of this instance; later starts reuse them.
        if(mContext == null) {
            mContext = getActivity().getApplicationContext();
            mSharePref = SharedPreference.GetInstance(mContext);
        }

        // Each key must exist in callttspreferences with the matching type, or the casts or
        // listener calls fail.
        SwitchPreferenceCompat pref = (SwitchPreferenceCompat) findPreference("enable_tts_settings");
        mListStartInterval = (ListPreference) findPreference("start_interval");
        mListMidInterval = (ListPreference) findPreference("middle_interval");
        mRepeatCount = (ListPreference) findPreference("repeat_num");

        mReset = (PreferenceScreen) findPreference("call_default_settings");

        mRepeatCount.setOnPreferenceChangeListener(this);
        mListStartInterval.setOnPreferenceChangeListener(this);
        mListMidInterval.setOnPreferenceChangeListener(this);

        // Runs on every start with isReset false, so whether the interval summaries are filled
        // depends on the CallSettingsLaunch flag.
        reloadScreen(false);

        pref.setOnPreferenceChangeListener(new EnableChangeListener());
        mReset.setOnPreferenceClickListener(new ResetClickListener());
    }

    class EnableChangeListener implements Preference.OnPreferenceChangeListener {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // A SwitchPreferenceCompat passes a Boolean, so the unboxing cast holds.
            boolean val = (boolean) newValue;
            SwitchPreferenceCompat pref = (SwitchPreferenceCompat) preference;

            Utils.updateWidgets(mContext);

            pref.setChecked(val);

            PackageManager packageManager = mContext.getPackageManager();
            // Enabling or disabling this component with DONT_KILL_APP changes its state without
            // stopping the running app.
            ComponentName receiver = new ComponentName("callername.announcer.appnoti","callername.announcer.appnoti.smart.receivers.IncomingCallReceiver");

            if (val) {
                SmartAnnouncerApplication.getInstance().trackEvent("CallAnnouncer", "TURNED_ON", "CALL_ENABLED");
                if (packageManager != null)
                    packageManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED ,PackageManager.DONT_KILL_APP);
            } else {
                SmartAnnouncerApplication.getInstance().trackEvent("CallAnnouncer", "TURNED_OFF", "CALL_DISABLED");
                if (packageManager != null)
                    packageManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED ,PackageManager.DONT_KILL_APP);
            }
            return true;
        }
    }

    class ResetClickListener implements Preference.OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            setDefault();
            // Returning false leaves the click unhandled, so the default click handling still
            // runs.
            return false;
        }
    }

    /**
     * Keys are removed rather than rewritten, so reloadScreen falls back to "1", "0" and "1000".
     * commit is synchronous, so the removal has finished before the reload.
     */
    protected void setDefault() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("start_interval");
        editor.remove("low_tts_volume");
        editor.remove("alert_contacts_numbers");
        editor.remove("middle_interval");
        editor.remove("repeat_num");
        editor.commit();
        reloadScreen(true);
    }

    /**
     * isReset true forces the interval summaries to be filled. If mSharePref is null, nothing on
     * the screen changes.
     */
    private void reloadScreen(boolean isReset) {
        String startInterval = null;
        String repeatCount = null;
        String middleInterval = null;
        // Both are assigned and used only inside the null check below.
        boolean speakNObtWearingHeadset,alertContacts;

        if(mSharePref != null) {
            repeatCount = mSharePref.getSettingsStringDefault("repeat_num", null);
            middleInterval = mSharePref.getSettingsStringDefault("middle_interval", null);
            startInterval = mSharePref.getSettingsStringDefault("start_interval", null);
            alertContacts = mSharePref.getSettingsBoolean("alert_contacts_numbers");
            speakNObtWearingHeadset = mSharePref.getSettingsBoolean("low_tts_volume");

            // With no stored count, the summary shows the entry for "1" and the list value is set
            // to "1".
            if(repeatCount != null) {
                setSummary(mRepeatCount, repeatCount);
            } else {
                setSummary(mRepeatCount, "1");
                mRepeatCount.setValue("1");
            }

            SwitchPreferenceCompat speak_nbt = (SwitchPreferenceCompat) findPreference("low_tts_volume");
            speak_nbt.setChecked(speakNObtWearingHeadset);

            SwitchPreferenceCompat alertContactsPref = (SwitchPreferenceCompat) findPreference("alert_contacts_numbers");
            alertContactsPref.setChecked(alertContacts);

            // Once this branch is entered, the flag is saved as true. From then on, every
            // reloadScreen(false) also fills the interval summaries; before that, they stay as the
            // XML sets them.
            if(mSharePref.getSettingsBoolean("CallSettingsLaunch") || isReset) {
                mSharePref.saveistboolean("CallSettingsLaunch", true);

                if (startInterval != null) {
                    setSummary(mListStartInterval, startInterval);
                } else {
                    // With no stored start interval, "0" is shown and stored as the list value.
                    setSummary(mListStartInterval, "0");
                    mListStartInterval.setValue("0");
                }

                if (middleInterval != null) {
                    setSummary(mListMidInterval, middleInterval);
                } else {
                    // With no stored middle interval, "1000" is shown and stored as the list
                    // value.
                    setSummary(mListMidInterval, "1000");
                    mListMidInterval.setValue("1000");
                }
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The cast holds because this listener is attached only to the three list preferences.
        ListPreference pref = (ListPreference) preference;
        setSummary(pref, newValue.toString());
        return true;
    }

    /**
     * Maps the value to its index among the entry values and shows the entry at that index. A
     * value not in the list gives -1 and leaves the summary unchanged, and a list other than these
     * three is ignored.
     */
    private void setSummary(ListPreference listPref, String newentry) {
        int listIndex = listPref.findIndexOfValue(newentry);
        CharSequence[] entries = listPref.getEntries();
        if (listPref == mRepeatCount) {
            if (listIndex >= 0)
                mRepeatCount.setSummary(entries[listIndex]);
        } else if (listPref == mListStartInterval) {
            if (listIndex >= 0)
                mListStartInterval.setSummary(entries[listIndex]);
        } else if (listPref == mListMidInterval) {
            if (listIndex >= 0)
                mListMidInterval.setSummary(entries[listIndex]);
        }
    }

}
