/*
 * Presents the settings screen for announcements tied to a connectivity-change receiver and keeps
 * it in step with stored values. onCreate inflates datattspreferences, and onStart fetches the
 * context and SharedPreference wrapper once, looks up the preferences and attaches listeners. Each
 * onResume then calls reloadScreen, which fills the repeat-count summary and two switch states.
 * The enable switch turns the receiver component on or off, and the reset item removes three keys
 * from the default shared preferences before reloading.
 */
package callername.announcer.appnoti.calltalking.preffrags;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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
import callername.announcer.appnoti.smart.annoucer.TimePickerPref;

public class DataSettingsFrag extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {
    public static final String FRAGMENT_TAG = "DataSettingsFrag";

    /**
     * Reassigned on each reset click and holds only the latest editor.
     */
    protected SharedPreferences.Editor mConfigSettingsEditor;

    private PreferenceScreen mReset;
    private ListPreference mRepeatCount;

    private Context mContext;

    private SharedPreference mSharePref;

    /**
     * Replaced in reloadScreen whenever mSharePref is set, possibly by null, which then triggers
     * the fallback to "1".
     */
    private String mRepeatCountData = "1";

    /**
     * Left empty because the preferences are added in onCreate.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.datattspreferences);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Fetched once per fragment instance; the application context is not tied to the hosting
        // activity.
        if(mContext == null) {
            mContext = getActivity().getApplicationContext();
            mSharePref = SharedPreference.GetInstance(mContext);
        }

        // Both keys must exist in the XML with these types, or the casts or the listener calls
        // fail.
        mReset = (PreferenceScreen) findPreference("data_default_settings");
        mRepeatCount = (ListPreference) findPreference("repeat_data");

        mRepeatCount.setOnPreferenceChangeListener(this);

        // The switch has its own listener because its boolean value has no list entry for
        // setSummary to show.
        SwitchPreferenceCompat enablePref = (SwitchPreferenceCompat) findPreference("enable_data_tts");
        enablePref.setOnPreferenceChangeListener(new EnableChangeListener());
        mReset.setOnPreferenceClickListener(new ResetClickListener());
    }

    // Enables or disables the connectivity receiver component together with the switch
    class EnableChangeListener implements Preference.OnPreferenceChangeListener {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {

            // A SwitchPreferenceCompat passes a Boolean, so the unboxing cast holds.
            boolean val = (boolean) newValue;
            SwitchPreferenceCompat pref = (SwitchPreferenceCompat) preference;

            Utils.updateWidgets(mContext);

            // setChecked stores the value right away; returning true lets the preference apply it
            // again.
            pref.setChecked(val);

            PackageManager packageManager = mContext.getPackageManager();
            // DONT_KILL_APP changes the receiver's enabled state without stopping the running app.
            ComponentName receiver = new ComponentName("callername.announcer.appnoti","callername.announcer.appnoti.smart.receivers.ConnectivityChangeReceiver");

            if (val){
                SmartAnnouncerApplication.getInstance().trackEvent("DataAnnouncer", "TURNED_ON", "DATA_ENABLED");
                if (packageManager != null)
                    packageManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            } else {
                SmartAnnouncerApplication.getInstance().trackEvent("DataAnnouncer", "TURNED_OFF", "DATA_DISABLED");
                if (packageManager != null)
                    packageManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED ,PackageManager.DONT_KILL_APP);
            }
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each resume, so stored values and resets show on return.
        reloadScreen();
    }


    class ResetClickListener implements Preference.OnPreferenceClickListener {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            SharedPreferences settings = null;
            settings = PreferenceManager.getDefaultSharedPreferences(mContext);
            mConfigSettingsEditor = settings.edit();

            // Removing the keys lets reloadScreen read null and apply its own fallbacks.
            mConfigSettingsEditor.remove("repeat_data");
            mConfigSettingsEditor.remove("use_profile_modes_data");
            mConfigSettingsEditor.remove("speak_in_call_data");

            // commit is synchronous, so the removal has finished before reloadScreen runs.
            mConfigSettingsEditor.commit();
            reloadScreen();
            // Returning false leaves the click unhandled, so the default click handling still
            // runs.
            return false;
        }
    }

    /**
     * If mSharePref is null, the repeat count keeps its last value and both switches are turned
     * off.
     */
    private void reloadScreen() {
        boolean useProfileMode = false;
        boolean announceCall = false;

        if(mSharePref != null) {
            mRepeatCountData = mSharePref.getSettingsStringDefault("repeat_data", null);
            useProfileMode = mSharePref.getSettingsBoolean("use_profile_modes_data");
            announceCall = mSharePref.getSettingsBoolean("speak_in_call_data");
        }

        // With nothing stored, the summary shows the entry for "1" and the list value is set to
        // "1".
        if(mRepeatCountData != null) {
            setSummary(mRepeatCount, mRepeatCountData);
        } else {
            setSummary(mRepeatCount, "1");
            mRepeatCount.setValue("1");
        }

        // Both switch keys must exist in the XML, or the casts fail or setChecked is called on
        // null.
        SwitchPreferenceCompat mUseProfileMode = (SwitchPreferenceCompat) findPreference("use_profile_modes_data");
        mUseProfileMode.setChecked(useProfileMode);

        SwitchPreferenceCompat mAnnounceCall = (SwitchPreferenceCompat) findPreference("speak_in_call_data");
        mAnnounceCall.setChecked(announceCall);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The summary updates before the value is stored; returning true lets the list persist it.
        setSummary(preference, newValue.toString());
        return true;
    }

    /**
     * Only the repeat-count list is handled. Its value maps to an index among the entry values,
     * and the entry at that index becomes the summary; -1 leaves it unchanged.
     */
    private void setSummary(Preference preference, String newValue) {
        ListPreference listPref;
        CharSequence[] entries;
        int listIndex;

        if (preference == mRepeatCount) {
            listPref = (ListPreference) preference;
            listIndex = listPref.findIndexOfValue(newValue);
            entries = listPref.getEntries();

            if (listIndex >= 0)
                mRepeatCount.setSummary(entries[listIndex]);
        }
    }

    /**
     * TimePickerPref opens TimePickerPrefDialogFrag, with its key passed in the arguments; other
     * dialog preferences use the default handling.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        DialogFragment dialogFragment = null;

        if (preference instanceof TimePickerPref) {
            dialogFragment = new TimePickerPrefDialogFrag();
            Bundle bundle = new Bundle(1);
            bundle.putString("key", preference.getKey());
            dialogFragment.setArguments(bundle);
        }

        if (dialogFragment != null) {
            // The target fragment lets the dialog reach this fragment; the tag matches the one the
            // support preference library uses for its dialogs.
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getFragmentManager(),
                    "android.support.v7.preference.PreferenceFragment.DIALOG");
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

}
