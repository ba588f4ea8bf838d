/*
 * Settings screen for text-to-speech audio, built from the soundsettings_tts XML. onStart gets the
 * context and the SharedPreference wrapper, looks up the preferences and wires their clicks.
 * Language and test open activities, troubleshoot calls the host activity, and volume opens a
 * seek-bar dialog. onResume fills the pitch and rate summaries, plus the volume summary, from
 * stored strings, and change listeners keep the pitch and rate summaries current. TimePickerPref
 * entries get a custom dialog fragment.
 */
package callername.announcer.appnoti.calltalking.preffrags;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import callername.announcer.appnoti.R;
import callername.announcer.appnoti.calltalking.sp.SharedPreference;
import callername.announcer.appnoti.smart.annoucer.CallAnnoucerTtsSettings;
import callername.announcer.appnoti.smart.annoucer.CallAnnoucerTtsSettingsTest;
import callername.announcer.appnoti.smart.annoucer.LanguageSetUpActivity;
import callername.announcer.appnoti.smart.annoucer.TimePickerPref;

public class AudioSettingsFrag extends PreferenceFragmentCompat implements
        Preference.OnPreferenceChangeListener
{

	public static final String FRAGMENT_TAG ="AudioSettingsFrag";

	private PreferenceScreen mTestPlay;
	private PreferenceScreen mVolumePref;
	private PreferenceScreen mTroubleshoot;
	private ListPreference mSpeechPitch;
	private ListPreference mSpeechRate;
	/**
	 * Latest slider position as text; it counts volume steps from 0 to the stream maximum, not a
	 * percentage.
	 */
	private String mProgressPercent;
	private SharedPreference mSharePref;
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.soundsettings_tts);
		
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The class has only the implicit constructor, so the first onStart always sets these
		// fields, and later starts reuse them.
		if (mContext == null)
		{
			mContext = getActivity().getApplicationContext();
			mSharePref = SharedPreference.GetInstance(mContext);
		}

		// The keys must match the XML; a missing one yields null, and the listener setup below
		// would then throw.
		mTestPlay = (PreferenceScreen) findPreference("test_settings");
		mVolumePref = (PreferenceScreen) findPreference("volume_settings_pref");
		mTroubleshoot = (PreferenceScreen) findPreference("troubleshoot_app");
		mSpeechPitch = (ListPreference) findPreference("speech_pitch_key");
		mSpeechRate = (ListPreference) findPreference("speech_rate_key");

		Preference selectTtsLanguage = findPreference("select_tts_lang");
		selectTtsLanguage
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
				{

					public boolean onPreferenceClick(Preference preference)
					{
						Intent intent = new Intent(getActivity(),
								LanguageSetUpActivity.class);
						AudioSettingsFrag.this.startActivity(intent);
						return false;
					}
				});

		mTroubleshoot
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
				{
					@Override
					public boolean onPreferenceClick(Preference arg0)
					{
						((CallAnnoucerTtsSettings) getActivity())
								.doTroubleShoot();
						return false;
					}
				});

		mTestPlay
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
				{

					public boolean onPreferenceClick(Preference preference)
					{
						Intent intent = new Intent(getActivity(),
								CallAnnoucerTtsSettingsTest.class);
						AudioSettingsFrag.this.startActivity(intent);
						return false;
					}
				});

		mVolumePref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
				{
					@Override
					public boolean onPreferenceClick(Preference arg0)
					{
						CreateCustomPosition();
						return false;
					}
				});

		// Both lists route through onPreferenceChange, which keeps their summaries in step.
		mSpeechPitch.setOnPreferenceChangeListener(this);
		mSpeechRate.setOnPreferenceChangeListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();

		String volume = "";
		String rate = "";
		String pitch = "";
		if (mSharePref != null) {
			// Each setting defaults to "10" when unset; the pitch and rate summaries change only
			// if "10" is among their entry values.
			volume = mSharePref.getSettingsStringDefault("volume_settings", "10");
			rate = mSharePref.getSettingsStringDefault("speech_rate_key", "10");
			pitch = mSharePref.getSettingsStringDefault("speech_pitch_key", "10");
		}
		setSummary(mSpeechPitch, pitch);
		setSummary(mSpeechRate, rate);
		// Volume has no entry list, so its summary is the raw stored number, for example "7".
		mVolumePref.setSummary(volume);
	}

	@Override
	public boolean onPreferenceChange(Preference p, Object newValue) {
		final ListPreference listPref = (ListPreference) p;
		setSummary(listPref, newValue.toString());
		return true;
	}

	/**
	 * An index of -1 means the value is not an entry value, and the summary is then left
	 * unchanged.
	 */
	private void setSummary(final ListPreference lp, final String newValue) {
		final int idx = lp.findIndexOfValue(newValue);
		final CharSequence entries[] = lp.getEntries();

		if (lp == mSpeechPitch) {
			if (idx >= 0) {
				mSpeechPitch.setSummary(entries[idx]);
			}
		} else if (lp == mSpeechRate) {

			if (idx >= 0) {
				mSpeechRate.setSummary(entries[idx]);
			}
		}

	}

	protected void CreateCustomPosition()
	{
		LayoutInflater inflater = LayoutInflater
				.from(getActivity());
		View layout = inflater.inflate(R.layout.progress_dialogonly2,
				null);

		final SeekBar toSeek = (SeekBar) layout
				.findViewById(R.id.slider_callerpos);
		final TextView tv = (TextView) layout.findViewById(R.id.percenttext);
		// A null value leaves the slider at 0; a value that fails to parse falls back to 14, and
		// "7" parses to 7.
		String old_value = mSharePref.getFontString("volume_settings");
		int percentage = 0;
		if (old_value != null)
		{
			try
			{
				percentage = Integer.parseInt(old_value);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				percentage = 14;
			}

		}
		// Used only if the AudioManager lookup throws; otherwise the music stream's maximum volume
		// replaces it.
		int max = 15;

		try {
			final AudioManager mAudioManager = (AudioManager) getActivity()
					.getSystemService(Context.AUDIO_SERVICE);
			max = mAudioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {

		}

		toSeek.setMax(max);
		toSeek.setProgress(percentage);

		// The listener is attached below, after setProgress, so the starting value reaches the
		// text and mProgressPercent here rather than through onProgressChanged.
		tv.setText("" + percentage);
		mProgressPercent = "" + percentage;

		toSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser)
			{
				// Updated on every change, whether from the user or from code.
				mProgressPercent = "" + progress;
				tv.setText("" + mProgressPercent);

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
		});


		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setView(layout);
		alert.setIcon(android.R.drawable.ic_menu_info_details);
		alert.setTitle(R.string.select_vol);
		alert.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Only OK saves; cancel discards any slider moves, and the stored string
						// keeps its old value.
						mSharePref
								.saveSettingsString("volume_settings", "" + mProgressPercent);
						mVolumePref.setSummary("" + mProgressPercent);
					}
				});
		alert.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						return;
					}
				});
		alert.create();
		// show builds the dialog and displays it.
		alert.show();
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

	}
	
	 /**
     * Shows our own dialog for TimePickerPref preferences
     * instead of the default ones
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {

        DialogFragment f = null;

        // Only TimePickerPref gets the custom dialog; the key goes in the arguments so the dialog
        // can identify its preference.
        if (preference instanceof TimePickerPref) {
            f = new TimePickerPrefDialogFrag();
            Bundle bundle = new Bundle(1);
            bundle.putString("key", preference.getKey());
            f.setArguments(bundle);
        }

        if (f != null) {

            // The target fragment gives the dialog a way back to this fragment.
            f.setTargetFragment(this, 0);

            // The support library's own dialog tag is reused; the library checks it to avoid
            // showing a second preference dialog.
            f.show(getFragmentManager(),
                    "android.support.v7.preference.PreferenceFragment.DIALOG");
        } else {
            // Every other preference type falls back to the library's default dialog.
            super.onDisplayPreferenceDialog(preference);
        }
    }
}
