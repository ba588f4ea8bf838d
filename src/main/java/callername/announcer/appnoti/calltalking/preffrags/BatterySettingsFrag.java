/*
 * Shows the battery-announcement settings screen and keeps its widgets in step with stored
 * settings. onCreate inflates the preference XML, onStart looks up the preferences and attaches
 * listeners, and onResume calls reloadScreen, which reads values through the SharedPreference
 * wrapper and fills in list summaries and switch states. Changes to the two list preferences pass
 * through onPreferenceChange to setSummary. The enable switch turns a broadcast receiver component
 * on or off, and the reset item deletes stored keys from the default shared preferences before
 * reloading. reloadScreen needs the lookups made in onStart, which Android runs before onResume.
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

/**
 * Acts as the change listener for both list preferences; the enable switch and the reset item get
 * the inner listener classes instead.
 */
public class BatterySettingsFrag extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {
    public static final String FRAGMENT_TAG = "DataSettingsFrag";

    /**
     * Reassigned on each reset click, so it only ever holds the editor from the latest reset.
     */
    protected SharedPreferences.Editor mConfigSettingsEditor;

    private PreferenceScreen mReset;
    private ListPreference mListWhenToAnnounce;
    private ListPreference mRepeatCount;

    private Context mContext;

    private SharedPreference mSharePref;

    /**
     * This initial value is replaced in reloadScreen whenever mSharePref is set, possibly by null,
     * which then triggers the fallback to "1".
     */
    private String mRepeatCountData = "1";
    /**
     * Null means no stored value, and reloadScreen then falls back to "10".
     */
    private String mWhentoAnnouce = null;

    /**
     * Left empty because the preferences are added in onCreate with addPreferencesFromResource.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.batttspreferences);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The context and settings wrapper are fetched once per fragment instance; the application
        // context is not tied to the hosting activity.
        if(mContext == null) {
            mContext = getActivity().getApplicationContext();
            mSharePref = SharedPreference.GetInstance(mContext);
        }

        // These keys must exist in the XML with these exact types, or the casts or the listener
        // calls below fail.
        mReset = (PreferenceScreen) findPreference("bat_default_settings");
        mListWhenToAnnounce = (ListPreference) findPreference("when_annouce_bat");
        mRepeatCount = (ListPreference) findPreference("repeat_bat");

        mRepeatCount.setOnPreferenceChangeListener(this);
        mListWhenToAnnounce.setOnPreferenceChangeListener(this);

        // The switch gets its own listener because its value is a boolean, which setSummary cannot
        // map to a list entry.
        SwitchPreferenceCompat enablePref = (SwitchPreferenceCompat) findPreference("enable_bat_tts");
        enablePref.setOnPreferenceChangeListener(new EnableChangeListener());
        mReset.setOnPreferenceClickListener(new ResetClickListener());
    }

    // Enables or disables the battery receiver component together with the switch
    class EnableChangeListener implements Preference.OnPreferenceChangeListener {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {

            // A SwitchPreferenceCompat passes a Boolean here, so the unboxing cast holds.
            boolean val = (boolean) newValue;
            SwitchPreferenceCompat pref = (SwitchPreferenceCompat) preference;

            Utils.updateWidgets(mContext);

            // setChecked stores the value at once; returning true below lets the preference apply
            // the same value again.
            pref.setChecked(val);

            PackageManager packageManager = mContext.getPackageManager();
            // The receiver is named by package and full class name; DONT_KILL_APP changes its
            // enabled state without stopping the running app.
            ComponentName receiver = new ComponentName("callername.announcer.appnoti","callername.announcer.appnoti.smart.receivers.BatteryChargeReciever");

            if (val) {
                // Records an event through the application singleton before the component state is
                // changed.
                SmartAnnouncerApplication.getInstance().trackEvent("BatteryAnnouncer", "TURNED_ON", "BAT_ENABLED");
                if (packageManager != null)
                    packageManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            } else {
                SmartAnnouncerApplication.getInstance().trackEvent("BatteryAnnouncer", "TURNED_OFF", "BAT_DISABLED");
                if (packageManager != null)
                    packageManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED ,PackageManager.DONT_KILL_APP);
            }
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so a reset or a change made elsewhere shows up when the screen
        // returns.
        reloadScreen();
    }


    class ResetClickListener implements Preference.OnPreferenceClickListener {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            SharedPreferences settings = null;
            settings = PreferenceManager.getDefaultSharedPreferences(mContext);
            mConfigSettingsEditor = settings.edit();

            // Keys are removed rather than overwritten, so reloadScreen reads null and applies its
            // own fallbacks.
            mConfigSettingsEditor.remove("repeat_bat");
            mConfigSettingsEditor.remove("use_profile_modes_bat");
            mConfigSettingsEditor.remove("speak_in_call_bat");
            mConfigSettingsEditor.remove("when_annouce_bat");

            // commit writes synchronously, so the write has finished before reloadScreen runs.
            mConfigSettingsEditor.commit();
            reloadScreen();
            // Returning false reports the click as not handled, so the preference's default click
            // handling still runs.
            return false;
        }
    }

    /**
     * If mSharePref is null, the two string fields keep their previous values and both switches
     * are turned off.
     */
    private void reloadScreen() {
        boolean useProfileMode = false;
        boolean announceCall = false;

        if(mSharePref != null) {
            mRepeatCountData = mSharePref.getSettingsStringDefault("repeat_bat", null);
            mWhentoAnnouce = mSharePref.getSettingsStringDefault("when_annouce_bat", null);
            useProfileMode = mSharePref.getSettingsBoolean("use_profile_modes_bat");
            announceCall = mSharePref.getSettingsBoolean("speak_in_call_bat");
        }

        // With nothing stored, the summary becomes the entry for value "10" and the list value is
        // set to "10". If "10" is not among the entry values, setSummary leaves the summary
        // unchanged.
        if(mWhentoAnnouce != null) {
            setSummary(mListWhenToAnnounce, mWhentoAnnouce);
        } else {
            setSummary(mListWhenToAnnounce, "10");
            mListWhenToAnnounce.setValue("10");
        }

        if(mRepeatCountData != null) {
            setSummary(mRepeatCount, mRepeatCountData);
        } else {
            setSummary(mRepeatCount, "1");
            mRepeatCount.setValue("1");
        }

        // Both switch keys must exist in the XML, or the casts fail or setChecked is called on
        // null.
        SwitchPreferenceCompat mUseProfileMode = (SwitchPreferenceCompat) findPreference("use_profile_modes_bat");
        mUseProfileMode.setChecked(useProfileMode);

        SwitchPreferenceCompat mAnnounceCall = (SwitchPreferenceCompat) findPreference("speak_in_call_bat");
        mAnnounceCall.setChecked(announceCall);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The summary is updated before the new value is stored; returning true lets the list
        // persist it.
        setSummary(preference, newValue.toString());
        // Called on every accepted change of either list.
        Utils.decAdsCounter();
        return true;
    }

    /**
     * Finds the value's index among the list's entry values and shows the entry at the same index.
     * For example, a value at index 1 shows entries[1], while an unknown value gives -1 and leaves
     * the summary as it was. Any other preference is ignored.
     */
    private void setSummary(Preference preference, String newValue) {
        ListPreference listPref;
        CharSequence[] entries;
        int listIndex;

        if (preference == mRepeatCount) {
            listPref = (ListPreference) preference;
            listIndex = listPref.findIndexOfValue(newValue);
            entries = listPref.getEntries();

            if (listIndex >= 0 && entries != null)
                mRepeatCount.setSummary(entries[listIndex]);
        } else if (preference == mListWhenToAnnounce) {
            listPref = (ListPreference) preference;
            listIndex = listPref.findIndexOfValue(newValue);
            entries = listPref.getEntries();

            if (listIndex >= 0 && entries != null)
                mListWhenToAnnounce.setSummary(entries[listIndex]);
        }
    }

    /**
     * TimePickerPref gets TimePickerPrefDialogFrag, with the preference key passed in a one-entry
     * Bundle; every other dialog preference uses the default handling.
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
            // setTargetFragment lets the dialog reach this fragment, and the tag is the one the
            // support preference library uses for its own dialogs.
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getFragmentManager(),
                    "android.support.v7.preference.PreferenceFragment.DIALOG");
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

}
