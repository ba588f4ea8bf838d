/*
 * Settings screen for app announcements, built from the appsettings XML. The context and the
 * SharedPreference wrapper come from the one-argument constructor, or from the activity in onStart
 * when the no-argument constructor was used. onStart looks up the preferences and wires their
 * listeners. onResume calls reloadScreen to sync values and summaries with stored settings, and
 * the reset entry clears keys and then reloads. Each list shows the label of the entry whose value
 * is stored as its summary.
 */
package callername.announcer.appnoti.calltalking.preffrags;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.view.View;

import callername.announcer.appnoti.R;
import callername.announcer.appnoti.calltalking.sp.SharedPreference;
import callername.announcer.appnoti.calltalking.sp.Utils;
import callername.announcer.appnoti.smart.annoucer.AppAnnouncerSettings;
import callername.announcer.appnoti.smart.annoucer.SmartAnnouncerApplication;

/**
 * The lint check is suppressed because of the constructor that takes a context; when the system
 * recreates the fragment it uses the no-argument one, and mContext stays null until onStart.
 */
@SuppressLint("ValidFragment")
public class AppSettingsFrag extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener
{
    public static final String FRAGMENT_TAG ="SmsSettingsFrag";

    private Context mContext;
    private PreferenceScreen mEnbleAppPref;
    private ListPreference mListMidInterval=null;

    private ListPreference mRepeatPref;
    private PreferenceScreen mReset=null;
    private SharedPreference mSharePref;

    /** The system recreates the fragment through this one; onStart then sets the context. */
    public AppSettingsFrag()
    {
        super();
    }

    @SuppressLint("ValidFragment")
    public AppSettingsFrag(Context context)
    {
        super();
        // With the context set here, onStart skips its fallback lookup.
        mContext = context;
        mSharePref = SharedPreference.GetInstance(mContext);
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.appsettings);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.background_material_light));
    }


    @Override
    public void onStart() {
        super.onStart();
        if (mContext == null) {
            // The application context is used as the fallback; getActivity is non-null while the
            // fragment is starting.
            mContext = getActivity().getApplicationContext();
            mSharePref = SharedPreference.GetInstance(mContext);
        }

        // These keys must match the XML; findPreference returns null for a missing key, and the
        // listener calls below would then throw.
        mEnbleAppPref=(PreferenceScreen) findPreference("enable_apps");
        mListMidInterval=(ListPreference) findPreference("middle_app_interval");

        mRepeatPref=(ListPreference) findPreference("repeat_app_num");

        mReset  =(PreferenceScreen) findPreference("app_default_settings");

        final SwitchPreferenceCompat enableDisableScreenPref = (SwitchPreferenceCompat)findPreference("enable_app_tts");

        enableDisableScreenPref.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener()
                {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object o) {

                        boolean _isEnabled = (Boolean) o;
                        final SwitchPreferenceCompat _cbox = (SwitchPreferenceCompat) preference;
                        // Widgets are refreshed before the switch is checked and before the
                        // library persists the new value, which happens only after this listener
                        // returns true.
                        Utils.updateWidgets(mContext);
                        _cbox.setChecked(_isEnabled);
                        if(_isEnabled)
                        {
                            SmartAnnouncerApplication.getInstance().trackEvent("AppAnnouncer", "TURNED_ON", "APP_ENABLED");
                        }
                        else
                        {
                            SmartAnnouncerApplication.getInstance().trackEvent("AppAnnouncer", "TURNED_OFF", "APP_DISABLED");
                        }
                        // Returning true lets the switch store the new value.
                        return true;
                    }
                }
        );

        mEnbleAppPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                ((AppAnnouncerSettings)getActivity()).launchAppActivity();
                // Returning false leaves the default click handling in place.
                return false;
            }
        });

        mReset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                SharedPreferences _prefarnce= PreferenceManager.getDefaultSharedPreferences(mContext);
                SharedPreferences.Editor editor = _prefarnce.edit();

                editor.remove("middle_app_interval");
                editor.remove("repeat_app_num");
                editor.remove("app_default_settings");

                editor.remove("speak_app_content");

                // commit writes synchronously, so the removals are done before reloadScreen reads
                // the settings.
                editor.commit();
                // Passing true makes reloadScreen refresh the middle-interval summary even when
                // the launch flag is not yet set.
                reloadScreen(true);
                return false;
            }
        });


        // Both lists share this fragment's onPreferenceChange, which keeps their summaries in step
        // with the choice.
        mRepeatPref.setOnPreferenceChangeListener(this);
        mListMidInterval.setOnPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadScreen(false);
    }

    /**
     * Reads speak_app_content from the default preferences, and the repeat and middle values
     * through the wrapper. Missing values get defaults: "1" for repeat and "500" for middle. The
     * middle interval is touched only when the AppSettingsLaunch flag is set or clear is true.
     */
    private void reloadScreen(boolean clear)
    {
        String repeat=null;
        String middle=null;
        boolean isSpeakChecked=true;
        if(mSharePref!=null)
        {
            SharedPreferences main=PreferenceManager.getDefaultSharedPreferences(mContext);
            // The wrapper is read only when the default preferences come back null.
            if(main!=null)
            {
                isSpeakChecked=main.getBoolean("speak_app_content",true);
            }
            else
            {
                isSpeakChecked=mSharePref.getSettingsBoolean("speak_app_content");
            }

            repeat=mSharePref.getSettingsStringDefault("repeat_app_num",null);
            middle=mSharePref.getSettingsStringDefault("middle_app_interval",null);
        }

        // Null means nothing is stored; setValue("1") then writes the default through the
        // ListPreference.
        if(repeat!=null)
        {
            setSummary(mRepeatPref, repeat);
        }
        else
        {
            setSummary(mRepeatPref, "1");
            mRepeatPref.setValue("1");
        }

        SwitchPreferenceCompat speakContentSwitch=(SwitchPreferenceCompat)findPreference("speak_app_content");
        speakContentSwitch.setChecked(isSpeakChecked);

        // Suppose the flag reads false and clear is false on the first resume: the block is
        // skipped and the middle summary is left as it is. After a reset passes clear as true, the
        // flag is saved as true, so every later resume enters the block.
        if(mSharePref.getSettingsBoolean("AppSettingsLaunch") || clear)
        {
            mSharePref.saveistboolean("AppSettingsLaunch",true);
            if(middle!=null)
            {
                setSummary(mListMidInterval, middle);
            }
            else
            {
                setSummary(mListMidInterval, "500");
                mListMidInterval.setValue("500");
            }
        }


    }

    /**
     * newValue is the chosen entry value, for example "500"; returning true lets the list persist
     * it.
     */
    @Override
    public boolean onPreferenceChange(Preference p, Object newValue) {
        final ListPreference listPref = (ListPreference) p;
        setSummary(listPref, newValue.toString());
        return true;
    }


    /**
     * findIndexOfValue returns -1 when the value is not among the entry values, and the summary is
     * then left unchanged; lists other than the two fields are ignored.
     */
    private void setSummary(final ListPreference lp, final String newValue) {
        final int idx = lp.findIndexOfValue(newValue);
        final CharSequence entries[] = lp.getEntries();

        if(lp==mRepeatPref) {

            if (idx >= 0)
            {
                mRepeatPref.setSummary(entries[idx]);

            }
        }
        else if(lp==mListMidInterval){
            if (idx >= 0)
            {
                mListMidInterval.setSummary(entries[idx]);

            }
        }



    }


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }
}
