/*
 * Lets the user hear the announcer's voice with the saved rate, pitch, volume and language. A
 * TextToSpeech engine is created in onCreate; when it reports success, checkDataInstalled resolves
 * the saved locale, fills the text field with that locale's test sentence and sets mNeedtoDownlaod
 * if the language is missing. The play button runs the check again, then either opens the download
 * dialog or calls TestSound. TestSound sets the music volume and posts SPEAK, which reaches
 * speakWords 50 ms later. onDestroy shuts the engine down, puts the music volume back and drops
 * any pending SPEAK.
 */
package callername.announcer.appnoti.smart.annoucer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import callername.announcer.appnoti.R;
import callername.announcer.appnoti.calltalking.sp.Helper;
import callername.announcer.appnoti.calltalking.sp.SharedPreference;
import callername.announcer.appnoti.calltalking.sp.Utils;
import callername.announcer.appnoti.smart.helper.LocaleHelper;

import java.util.Locale;

public class CallAnnoucerTtsSettingsTest extends Activity implements TextToSpeech.OnInitListener {

	/**
	 * Message code handled by mHandler; it is the only path from TestSound to speakWords.
	 */
	protected static final int SPEAK = 100;
	static final String SPEECH_RATE = "speech_rate_key";
	public final String PITCH_RATE = "speech_pitch_key";

	/**
	 * Built on the creating thread's looper; every message is marked as handled, whatever its
	 * code.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == SPEAK)
				speakWords();
			return true;
		}
	});

	protected Locale mSelLocale;
	private String mSpeechPitchData;
	private String mVolumeData;
	private String country;
	private String mSpeechRateData;
	/**
	 * Replaced with the real stream volume in TestSound before the volume is changed, and written
	 * back in onDestroy only if TestSound set mAudioManager.
	 */
	private int mOriginalVolume = 7;
	private float mSpeechPitchInt;
	private float mSpeechRateInt;
	private boolean mNeedtoDownlaod;
	private SharedPreference mSharePref;
	private Context mContext;
	/**
	 * Request code 111 links the check started from the dialog's OK button to onActivityResult.
	 */
	private int MY_DATA_CHECK_CODE = 111;
	private AudioManager mAudioManager;
	/**
	 * Static, so all instances of this activity share the engine reference; each onCreate replaces
	 * it.
	 */
	private static TextToSpeech  mTestToSpeak;
	private EditText mTestStringEd;
	private String mstr;
	private ImageButton mCheckSettings;
	private Locale mDialogLocale;

	public CallAnnoucerTtsSettingsTest() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_layout);

		mContext = getApplicationContext();
		// Engine setup is asynchronous; onInit is called later with the result.
		mTestToSpeak =  new TextToSpeech(mContext, this);

		mTestStringEd = (EditText) findViewById(R.id.test_string_ti);

		Helper.getInstance();
		mSharePref = SharedPreference.GetInstance(getApplicationContext());

		// These values are read again in TestSound before use, so later changes to the settings
		// are picked up.
		if (mSharePref != null) {
			mVolumeData = mSharePref.getSettingsStringDefault(
					CallAnnoucerTtsSettings.CHANGE_VOLUME_DATA, "10");
			mSpeechPitchData = mSharePref.getSettingsStringDefault(PITCH_RATE,
					"10");
			mSpeechRateData = mSharePref.getSettingsStringDefault(SPEECH_RATE,
					"10");
		}

		mCheckSettings = (ImageButton) findViewById(R.id.check_settings);
		mCheckSettings.setBackgroundResource(Utils.sPlayDrawable);
		mCheckSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Utils.decAdsCounter();
				// Re-checked on every press, so a locale saved since the last check is seen before
				// speaking.
				checkDataInstalled();

				if (mNeedtoDownlaod) {
					// you have to download them
					showDialogDownload();
				} else {
					TestSound();
				}
			}

		});

		View mButton = findViewById(R.id.done_button_test);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mSharePref.saveSettingsBoolean("finishActivityTest", true);
				finish();
			}
		});
	}

	@Override
	protected void attachBaseContext(Context base) {

		Context newBase = LocaleHelper.onAttach(base, "en");
		super.attachBaseContext(newBase);
	}

	@SuppressLint("ResourceType")
	protected void showDialogDownload() {
		
		// With Utils.sAndroidGB set, the builder uses the default theme; otherwise it uses
		// Utils.sDialogTheme.
		AlertDialog.Builder AlertDialog;

		if (Utils.sAndroidGB) {
			AlertDialog = new AlertDialog.Builder(this);
		} else {
			AlertDialog = new AlertDialog.Builder(this, Utils.sDialogTheme);
		}
		AlertDialog.setCancelable(false);

		String mYourNet = null;

		if (Utils.haveNetworkConnection(getApplicationContext())) {
			mYourNet = getApplicationContext().getResources().getString(
					R.string.language_msg2);
		} else {
			mYourNet = getApplicationContext().getResources().getString(
					R.string.language_msg3);
		}

		String mMessage = null;

		try {
			// mDialogLocale is set only when checkDataInstalled found a mismatch. For example,
			// Locale("fr","FR") with an English default locale gives "français (France)", which is
			// formatted into the language_changed text. Any failure falls back to the generic
			// language_msg2 text.
			if (mDialogLocale != null) {
				String mResult = mDialogLocale.getDisplayLanguage(mDialogLocale)
						+ " (" + mDialogLocale.getDisplayCountry() + ")";
				mMessage = String.format(
						getResources().getString(R.string.language_changed),
						mResult);
			} else {
				mMessage = getApplicationContext().getResources().getString(
						R.string.language_msg2);
			}
		} catch (Exception e) {
			mMessage = getApplicationContext().getResources().getString(
					R.string.language_msg2);
		}

		// The second paragraph depends on connectivity: language_msg2 when online, language_msg3
		// when offline.
		mMessage += "\n\n";
		mMessage += mYourNet;
		AlertDialog.setMessage(mMessage);
		AlertDialog.setTitle(getString(R.string.language_miss));
		AlertDialog.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {

							// OK switches to Locale.US, whose string form "en_US" is saved as
							// "select_locale" in either branch. The test sentence for that locale
							// is then loaded into the field.
							mSelLocale = Locale.US;

							mTestToSpeak.setLanguage(Locale.US);
							if (Utils.getRessetingPermission(getApplicationContext())) {
								mSharePref.saveSettingsString("select_locale",
										"" + mSelLocale);
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.lang_changed) + " "
												+ getString(R.string.lang_changed_sub),
										Toast.LENGTH_LONG).show();

								mstr = getApplicationContext()
										.getResources()
										.getString(
												Helper.getTestMessage(Utils
														.strFromLocale(""
																+ mSelLocale)));
							} else {
								mSharePref.saveSettingsString("select_locale",
										"" + mSelLocale);
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.lang_changed) + " "
												+ getString(R.string.lang_changed_sub),
										Toast.LENGTH_LONG).show();

								mstr = getApplicationContext()
										.getResources()
										.getString(
												Helper.getTestMessage(Utils
														.strFromLocale(""
																+ mSelLocale)));
							}

							if (mstr == null)
								mstr = getString(R.string.test_line);
							mTestStringEd.setText(mstr);

						} catch (ActivityNotFoundException e) {
							Toast.makeText(
									getApplicationContext(),
									getApplicationContext().getResources()
											.getString(R.string.notsupported),
									Toast.LENGTH_LONG).show();
							return;
						}

						try {
							Intent mIntent = new Intent();
							mIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
							// The result comes back to onActivityResult: a pass speaks at once,
							// any other result shows this dialog again.
							startActivityForResult(mIntent, MY_DATA_CHECK_CODE);
						} catch (ActivityNotFoundException e) {
						}
					}
				});
		AlertDialog.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					// Cancel leaves the screen instead of testing with a missing language.
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
		AlertDialog.create();
		AlertDialog.show();
	}

	protected void onResume() {
		super.onResume();

		// Cleared on each resume; the next play press runs checkDataInstalled, which sets it again
		// if needed.
		mNeedtoDownlaod = false;

	}

	@SuppressLint("WrongConstant")
	protected void TestSound() {

		// Rate and pitch are stored on a tens scale, so "10" becomes 1.0f (normal) and "15"
		// becomes 1.5f. Volume is used directly as the music stream index. A bad number in any of
		// the three resets all of them to 1.0f, 1.0f and 10.
		mSpeechRateData = mSharePref.getSettingsStringDefault(SPEECH_RATE, "10");
		mVolumeData = mSharePref.getSettingsStringDefault(
				CallAnnoucerTtsSettings.CHANGE_VOLUME_DATA, "10");
		mSpeechPitchData = mSharePref.getSettingsStringDefault(PITCH_RATE, "10");
	
		int mParseInteger = 0;
		
		try {
			mSpeechPitchInt = Float.valueOf(mSpeechPitchData.trim());
			mSpeechPitchInt = mSpeechPitchInt / 10.0f;
			mSpeechRateInt = Float.valueOf(mSpeechRateData.trim());
			mSpeechRateInt = mSpeechRateInt / 10.0f;
			mParseInteger = Integer.parseInt(mVolumeData);
		} catch (NumberFormatException e) {
			mSpeechPitchInt = 1.0f;
			mSpeechRateInt = 1.0f;
			mParseInteger = 10;
		}

		// On the first press the current volume is saved before it is overwritten, so onDestroy
		// restores the user's volume however often play is pressed; flag 0 shows no volume UI.
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			mOriginalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mParseInteger,0);

		mHandler.sendEmptyMessageDelayed(SPEAK, 50);

	}

	private void speakWords() {

		
		// Rate and pitch are applied just before each utterance. Text typed by the user replaces
		// mstr, but an empty field keeps the previous sentence. QUEUE_FLUSH drops anything still
		// queued.
		mTestToSpeak.setSpeechRate(mSpeechRateInt);
		mTestToSpeak.setPitch(mSpeechPitchInt);
		
		String mClipstr = mTestStringEd.getText().toString();

		if (!TextUtils.isEmpty(mClipstr))
			mstr = mClipstr;

		mTestToSpeak.speak(mstr, TextToSpeech.QUEUE_FLUSH, null);

	}

	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {

		if (mTestToSpeak != null) {
			mTestToSpeak.stop();
			mTestToSpeak.shutdown();
		}
		
		if (mAudioManager != null)
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOriginalVolume,0);

		// Removing SPEAK keeps a queued message from calling speakWords on an engine that was
		// already shut down.
		if (mHandler != null)
			mHandler.removeMessages(SPEAK);

		super.onDestroy();
	}

	public void onInit(int status) {

		if (status == TextToSpeech.SUCCESS) {
			// On init failure no check runs here, but the play button still runs one.
			checkDataInstalled();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == MY_DATA_CHECK_CODE) {

			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {

				speakWords();

			} else {

				showDialogDownload();
			}
		}
	}

	private void checkDataInstalled() {

		// Cleared first, so a locale from an earlier check cannot survive if preferences are
		// unavailable.
		mSelLocale = null;

		
		SharedPreferences mPrference = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		if (mPrference != null) {
			String descr = mPrference.getString("select_locale",
					Utils.DEFAULT_LANG);

			// checkLocal returns the locale the engine will actually use. If its string form
			// differs from the saved value, ignoring case, the language counts as missing. For
			// example, saved "fr_FR" against a returned en_US sets the flag, builds mDialogLocale
			// from the saved parts for the dialog, and skips the availability test.
			mSelLocale = Utils.checkLocal(getApplicationContext(), descr,mTestToSpeak);
			mstr = getString(Helper.getTestMessage(Utils.strFromLocale("" + mSelLocale)));

			if (mstr == null) {
                mstr = getString(R.string.test_line);
            }
			mTestStringEd.setText(mstr);

			if (descr == null || !descr.equalsIgnoreCase("" + mSelLocale)) {
				mNeedtoDownlaod = true;

				String[] mParsedValue = Utils
						.strsFromLocale(descr);

				mDialogLocale = new Locale(mParsedValue[0], mParsedValue[1]);

				return;
			}

		}
		
		// isLanguageAvailable returns 1 or 2 when the country matches, 0 for the language only,
		// and negative values for missing or unsupported data. Only values above 0 pass, so a
		// language-only match also sets mNeedtoDownlaod; an exception is treated as -1.
		int testavailable = -1;

		try {
			testavailable = mTestToSpeak.isLanguageAvailable(mSelLocale);

		} catch (Exception e) {
			testavailable = -1;
		}

		if (testavailable > 0) {
			try {
				if (mSelLocale == null) {
					mTestToSpeak.setLanguage(Locale.US);
				} else {
					mTestToSpeak.setLanguage(mSelLocale);
				}

			} catch (Exception e) {
				mTestToSpeak.setLanguage(Locale.US);
			}
		} else {
			mNeedtoDownlaod = true;
		}
	}

}
