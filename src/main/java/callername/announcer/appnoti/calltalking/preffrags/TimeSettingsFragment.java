/*
 * Runs the time announcement settings screen. onStart, which comes before onResume, caches the
 * application context and SharedPreference wrapper once. It also finds the repeat-count and
 * when-to-announce lists, makes this fragment their change listener, and attaches the
 * master-switch and reset listeners. onResume then calls reloadScreen to push stored values into
 * the two lists and three switches. Reset removes seven keys from the default shared preferences
 * and reloads the same way. TimePickerPref rows open in TimePickerPrefDialogFrag, which looks up
 * its preference through this fragment as its target.
 */
package callername.announcer.appnoti.calltalking.preffrags;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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
import callername.announcer.appnoti.smart.receivers.TimeClockReciever;
import callername.announcer.appnoti.smart.widget.WidgetIntentReceiver;

public class TimeSettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

    private ListPreference mRepeatCount;
    /**
     * Starts as "1", but reloadScreen overwrites it with the stored value, which can be null.
     */
    private String mRepeatCountData = "1";
    private PreferenceScreen mReset;
    /**
     * Assigned again on each reset click.
     */
    protected SharedPreferences.Editor mConfigSettingsEditor;
    private SharedPreference mSharePref;
    private ListPreference mListWhenToAnnounce;
    private Context mContext;
    /**
     * Keeps its value across reloadScreen calls, so when there is no wrapper the last value read
     * is reused.
     */
    private String mWhentoAnnouce = null;


    public static final String FRAGMENT_TAG = "TimeSettingsFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.timettspreferences);

    }

    @Override
    public void onStart() {
        super.onStart();

        if (mContext == null) {
            // Set only once; every later callback uses this application context and wrapper.
            mContext = getActivity().getApplicationContext();
            mSharePref = SharedPreference.GetInstance(mContext);

        }

        mReset = (PreferenceScreen) findPreference("time_default_settings");

        mListWhenToAnnounce = (ListPreference) findPreference("when_annouce");
        mRepeatCount = (ListPreference) findPreference("repeat_time");
        // Both lists send their changes to onPreferenceChange below, and setSummary tells the two
        // apart by identity.
        mRepeatCount.setOnPreferenceChangeListener(this);
        mListWhenToAnnounce.setOnPreferenceChangeListener(this);

        SwitchPreferenceCompat mEnableSwitch = (SwitchPreferenceCompat) findPreference("enable_time_tts");
        mEnableSwitch.setOnPreferenceChangeListener(new TimeToggleListener());

        mReset.setOnPreferenceClickListener(new ResetTimeClickListener());

    }


    @Override
    public void onResume() {

        super.onResume();

        // Runs after onStart has found the preferences, so every field that reloadScreen touches
        // is already set.
        reloadScreen();

    }

    class ResetTimeClickListener implements Preference.OnPreferenceClickListener {


        @Override
        public boolean onPreferenceClick(Preference preference) {

            SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);

            // Clears start and end hours, silent hours, speaking during calls, both list values
            // and profile-mode use.
            mConfigSettingsEditor = mSharedPref.edit();
            mConfigSettingsEditor.remove("end_hrs");
            mConfigSettingsEditor.remove("start_hrs");
            mConfigSettingsEditor.remove("repeat_time");
            mConfigSettingsEditor.remove("silent_hrs");
            mConfigSettingsEditor.remove("speak_in_call");
            mConfigSettingsEditor.remove("when_annouce");
            mConfigSettingsEditor.remove("use_profile_modes");

            // commit writes synchronously, so reloadScreen reads the store after the removals.
            mConfigSettingsEditor.commit();

            // Refreshes only the two lists and three switches from the cleared store.
            reloadScreen();

            // Returning false leaves the click to the framework's normal handling.
            return false;
        }
    }

    /**
     * Missing list values fall back to defaults that are also stored with setValue: "10" for
     * when-to-announce and "1" for repeat count. For example, right after a reset both keys are
     * gone, so the summaries show the labels whose entry values are "10" and "1".
     */
    private void reloadScreen() {

        boolean isCheckedBoolean = false;
        boolean isCheckedUseProf = false;
        boolean isCheckedInCall = false;
        if (mSharePref != null) {

            mRepeatCountData = mSharePref.getSettingsStringDefault("repeat_time", null);
            mWhentoAnnouce = mSharePref.getSettingsStringDefault("when_annouce", null);
            // With no wrapper, all three switches are turned off.
            isCheckedBoolean = mSharePref.getSettingsBoolean("silent_hrs");
            isCheckedUseProf = mSharePref.getSettingsBoolean("use_profile_modes");
            isCheckedInCall = mSharePref.getSettingsBoolean("speak_in_call");
        }

        if (mWhentoAnnouce != null) {
            setSummary(mListWhenToAnnounce, mWhentoAnnouce);
        } else {
            setSummary(mListWhenToAnnounce, "10");
            mListWhenToAnnounce.setValue("10");
        }
        if (mRepeatCountData != null) {
            setSummary(mRepeatCount, mRepeatCountData);
        } else {
            setSummary(mRepeatCount, "1");
            mRepeatCount.setValue("1");
        }

        SwitchPreferenceCompat silentHrsPref = (SwitchPreferenceCompat) findPreference("silent_hrs");
        silentHrsPref.setChecked(isCheckedBoolean);
        SwitchPreferenceCompat speakInCall = (SwitchPreferenceCompat) findPreference("speak_in_call");
        speakInCall.setChecked(isCheckedInCall);
        SwitchPreferenceCompat useProfModes = (SwitchPreferenceCompat) findPreference("use_profile_modes");
        useProfModes.setChecked(isCheckedUseProf);


    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    /**
     * Both lists use this method. Returning true lets the list store the chosen value after its
     * summary has been updated.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        setSummary(preference, newValue.toString());

        return true;
    }

    /**
     * Turns a list value into its label by position: the index of the value among the entry values
     * selects the matching entry. Any preference other than the two lists is ignored. A value that
     * is not found gives index -1 and keeps the old summary.
     */
    private void setSummary(Preference preference, String newValue) {


        if (preference == mRepeatCount) {
            final ListPreference list = (ListPreference) preference;
            final int index = list.findIndexOfValue(newValue);
            final CharSequence[] entries = list.getEntries();
            if (index >= 0) {
                mRepeatCount.setSummary(entries[index]);
            }
        } else if (preference == mListWhenToAnnounce) {

            final ListPreference list = (ListPreference) preference;
            final int index = list.findIndexOfValue(newValue);
            final CharSequence[] entries = list.getEntries();
            if (index >= 0) {
                mListWhenToAnnounce.setSummary(entries[index]);
            }
        }
    }

    /**
     * Only TimePickerPref gets the custom dialog; every other dialog preference goes to the base
     * implementation.
     */
    @Override
    public void onDisplayPreferenceDialog(android.support.v7.preference.Preference preference) {

        DialogFragment f = null;

        if (preference instanceof TimePickerPref) {

            f = new TimePickerPrefDialogFrag();

            Bundle b = new Bundle(1);

            // The dialog base class reads the preference key from the "key" argument.
            b.putString("key", preference.getKey());
            f.setArguments(b);
        }

        if (f != null) {
            // Making this fragment the target lets the dialog look up its preference here by key.
            // The tag is the one the support preference library uses for its own dialogs.
            f.setTargetFragment(this, 0);
            f.show(getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    /**
     * Enables or disables the time-clock receiver component to match the switch, and starts or
     * cancels the repeating alarm that reaches it, as the widget's time button does.
     */
    class TimeToggleListener implements Preference.OnPreferenceChangeListener {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {

            boolean toggle = (boolean) newValue;
            SwitchPreferenceCompat mEnabledPref = (SwitchPreferenceCompat) preference;

            /** Updating the widgets */
            Utils.updateWidgets(mContext);
            mEnabledPref.setChecked(toggle);
            final PackageManager pm = mContext.getPackageManager();
            // Must name the time-clock receiver exactly as the manifest declares it for the
            // enabled state to change.
            ComponentName componentName = new ComponentName(
                    "callername.announcer.appnoti",
                    "callername.announcer.appnoti.smart.receivers.TimeClockReciever");
            WidgetIntentReceiver alarm = new WidgetIntentReceiver();
            // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent before a new one is
            // created. The same request code and target class are used for both the start and
            // cancel paths.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 36491,
                    new Intent(mContext, TimeClockReciever.class), PendingIntent.FLAG_CANCEL_CURRENT);

            if (toggle) {
                /** Sending the event for analytics */
                SmartAnnouncerApplication.getInstance().trackEvent("TimeAnnouncer", "TURNED_ON",
                        "TIME_ENABLED");
                if (pm != null) {
                    pm.setComponentEnabledSetting(componentName,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP);
                }
                // Schedules the repeating alarm only after the receiver has been enabled.
                alarm.startAlarm(mContext, pendingIntent);

            } else {
                /** Sending the event for analytics */
                SmartAnnouncerApplication.getInstance().trackEvent("TimeAnnouncer", "TURNED_OFF",
                        "TIME_DISABLED");
                if (pm != null) {
                    pm.setComponentEnabledSetting(componentName,
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
                }
                // Cancels the alarm after the receiver has been disabled.
                alarm.cancelAlarm(mContext, pendingIntent);
            }


            // Returning true lets the switch keep the new value.
            return true;
        }
    }
}
