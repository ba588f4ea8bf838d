/*
 * Shows the top-level settings screen with two switches, one for spoken call announcements and one
 * for spoken SMS announcements, and each switch turns a broadcast receiver component on or off.
 * The preference tree is inflated in onCreate, so by onStart the switches exist and can get their
 * change listeners. onStart also caches the application context in mContext, which both listeners
 * read when they run, so a toggle can only be handled after the first onStart. Each listener asks
 * Utils to update widgets, applies the new checked state, logs an on or off event, and sets the
 * receiver's enabled state through PackageManager.
 */
package callername.announcer.appnoti.calltalking.preffrags;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;

import callername.announcer.appnoti.R;
import callername.announcer.appnoti.calltalking.sp.Utils;
import callername.announcer.appnoti.smart.annoucer.SmartAnnouncerApplication;

/**
 * Fragment for the first level settings
 **/

public class FirstSettingsFrag extends PreferenceFragmentCompat {

    public static final String FRAGMENT_TAG = "FirstSettingsFrag";
    /**
     * Holds the application context, which outlives the hosting activity. It stays null until the
     * first onStart and is never replaced after that.
     */
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Inflating here rather than in onCreatePreferences means the findPreference calls in
        // onStart already find the switch keys.
        addPreferencesFromResource(R.xml.first_settings);

    }

    @Override
    public void onStart() {

        super.onStart();


        // Filled only on the first onStart; later onStart calls keep the same context.
        if (mContext == null) {
            mContext = getActivity().getApplicationContext();
        }

        // The inflated XML must define a switch under this key. A missing key gives null and the
        // next line throws; a different preference type fails the cast.
        SwitchPreferenceCompat mEnableSwitchCall = (SwitchPreferenceCompat) findPreference("enable_tts_settings");
        mEnableSwitchCall.setOnPreferenceChangeListener(new CallToggleListener());

        SwitchPreferenceCompat mEnableSwitchSms = (SwitchPreferenceCompat) findPreference("enable_tts_sms_settings");
        mEnableSwitchSms.setOnPreferenceChangeListener(new SmsToggleListener());

    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    /**
     * Turns the incoming-call receiver on or off to match the switch, after widgets are refreshed
     * and the checked state is applied.
     */
    class CallToggleListener implements Preference.OnPreferenceChangeListener {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {

            // A switch preference passes a Boolean as the new value, so the unboxing cast holds.
            boolean toggle = (boolean) newValue;
            SwitchPreferenceCompat mEnabledPref = (SwitchPreferenceCompat) preference;

            /** Updating the widgets */
            Utils.updateWidgets(mContext);
            mEnabledPref.setChecked(toggle);
            // A disabled component no longer receives broadcasts from the system. DONT_KILL_APP
            // keeps the running app process alive while the state changes.
            final PackageManager pm = mContext.getPackageManager();
            // The package and class strings must name the receiver exactly as the manifest
            // declares it, or PackageManager cannot find the component to change.
            ComponentName componentName = new ComponentName(
                    "callername.announcer.appnoti",
                    "callername.announcer.appnoti.smart.receivers.IncomingCallReceiver");

            if (toggle) {
                /** Sending the event for analytics */
                SmartAnnouncerApplication.getInstance().trackEvent("CallAnnouncer", "TURNED_ON",
                        "CALL_ENABLED");
                if (pm != null) {
                    pm.setComponentEnabledSetting(componentName,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP);
                }

            } else {
                /** Sending the event for analytics */
                SmartAnnouncerApplication.getInstance().trackEvent("CallAnnouncer", "TURNED_OFF",
                        "CALL_DISABLED");
                if (pm != null) {
                    pm.setComponentEnabledSetting(componentName,
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
                }
            }


            // Returning true accepts the change, so the switch keeps the new value.
            return true;
        }
    }

    /**
     * Follows the same steps as CallToggleListener, but targets the incoming-SMS receiver and logs
     * under the SMS category.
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
