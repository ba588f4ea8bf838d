/*
 * Announces app notifications aloud with TextToSpeech. onStartCommand checks the preference
 * switches and the enabled-app list, then creates the engine. onInit picks the language and posts
 * SPEAK on mHandler, which runs sayHello to check ringer mode and headphones, set the volume and
 * build the text. sayHello then posts SPEAK_MSG on mHandlerSpeak, and each finished utterance
 * reposts it until the repeat count is reached. mMessageCount counts the messages still in
 * progress, and the service stops when it falls to zero; a "shut" intent or turning the device
 * face down stops it at once.
 */
package callername.announcer.appnoti.calltalking.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import callername.announcer.appnoti.R;
import callername.announcer.appnoti.calltalking.sp.Helper;
import callername.announcer.appnoti.calltalking.sp.SharedPreference;
import callername.announcer.appnoti.calltalking.sp.Utils;
import callername.announcer.appnoti.smart.provider.DataManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CallAnnoucerNotificationSer extends Service implements TextToSpeech.OnInitListener {

	/**
	 * Static, so they outlive each start command; playMsg compares against them to skip the same
	 * text from the same app twice in a row.
	 */
	private static String preMsg;
	private static String prePkgName;

	/**
	 * Static and replaced by every accepted start command; the stop paths shut down whichever
	 * engine is current.
	 */
	private static TextToSpeech mTexttoSpeak;

	private int mOriginalVolume;
	private int mRepeatNo;
	/**
	 * Repeats spoken so far; compared with mRepeatNo, the target read in sayHello.
	 */
	private int mRepeatCount;
	/**
	 * Messages accepted but not yet finished; decremented by stopPlayMsg and the completion
	 * listeners, and the service stops at zero.
	 */
	private int mMessageCount;
	/**
	 * Milliseconds between engine init and sayHello.
	 */
	private int mIntialDelay;

	private String mTextMessage, midmsg;
	private String mRepeatDelay;
	private String mOptionMsg;
	private String mSpeechRateData;
	private String mSpeechPitchData;
	private String mVolumeData;
	private String mRepeatNumData;
	private String mSelectedLang;
	public String mTickerMessage;
	private String mCountry;

	private float mSpeechRateInt;
	private float mSpeechPitchInt;

	private boolean mTurntoMute;
	private boolean mAccelerometerPresent;
	private boolean mResetVol;

	private SensorEventListener accelerometerListener = new AccelerometerListener();

	private Sensor mAccelerometerSensor;
	private AudioManager mAudioManager;
	private SharedPreferences sp;
	private SharedPreference mSharePref;
	private SensorManager mSensorManager;
	private int mRepeatDelayData;

	/**
	 * SPEAK and NOTI go to mHandler, SPEAK_MSG to mHandlerSpeak.
	 */
	protected static final int SPEAK = 100;
	protected static final int SPEAK_MSG = 111;
	protected static final int NOTI = 300;
	public static Context mContext;
	private boolean playheadphone;
	private boolean readContent;

	public static String mPackageName;
	public final String UNKNOWN_NUMBERS = "what_numbers";
	public final String CHANGE_VOLUME_DATA = "volume_settings";
	public final String TURN_TO_MUTE = "turn_over_to_mute";
	public final String PITCH_RATE = "speech_pitch_key";
	public final String SPEECH_RATE = "speech_rate_key";
	public final String REPEAT_NUM = "repeat_num";
	
	long sms_recievedtime;
	
	/**
	 * Handler(Callback) binds to the looper of the constructing thread, so both callbacks run
	 * there.
	 */
	public CallAnnoucerNotificationSer() {
		mHandler = new Handler(new HandlerCallback());
		mHandlerSpeak = new Handler(new SpeakHandlerCallback());
		mIntialDelay = 1000;
		mMessageCount = 0;
		mOptionMsg = "";
		mRepeatCount = 0;
		mTextMessage = "";
		params = new HashMap<String, String>();
		readContent = true;
	}

	@SuppressLint("WrongConstant")
	@Override
	public int onStartCommand(Intent mIntent, int flags, int startId) {
		if (mIntent == null) {
			return START_NOT_STICKY;
		}
		mContext = getApplicationContext();
		// A "shut" extra flushes and shuts the engine, removes the sensor listener and stops the
		// service, ignoring all other extras.
		String stopService = mIntent.getStringExtra("android.calling.shut");
		if (stopService != null && stopService.equals("shut")) {
			if (mTexttoSpeak != null) {
				// Speaking an empty string with QUEUE_FLUSH drops queued utterances before stop
				// and shutdown.
				mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, params);
				mTexttoSpeak.stop();
				mTexttoSpeak.shutdown();
			}
			try {
				if (mAccelerometerPresent == true && mSensorManager != null) {
					mSensorManager.unregisterListener(accelerometerListener);
				}
			} catch (Exception e) {
			}
			stopSellfSer();
			return Service.START_NOT_STICKY;
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		if (prefs != null) {
			boolean enabled = prefs.getBoolean("enable_app_tts", true);
			boolean enableall = prefs.getBoolean("global_enable", true);
			// App announcements switched off, or everything off: nothing is announced.
			if (!enableall || !enabled) {
				stopSellfSer();
				return START_NOT_STICKY;
			}
		}

		// Counted before the package checks; a rejected one is counted off again, and the
		// service stops only when no other message is still being announced.
		mMessageCount++;
		// A missing or disabled package is counted off again through stopPlayMsg.
		String pkg = mIntent.getStringExtra("packageName");
		if (pkg == null) {
			stopPlayMsg();
			return START_NOT_STICKY;

		} else if (!checkPackageEnabled(pkg)) {
			stopPlayMsg();
			return START_NOT_STICKY;
		}

		// The app's display name, spoken in the sentence built in playMsg.
		mPackageName = Utils.fetchAppName(getApplicationContext(), pkg);

		mTickerMessage = mIntent.getStringExtra("notificationTicker");
		mTextMessage = mIntent.getStringExtra("messagetoplay");
		mOptionMsg = mIntent.getStringExtra("messageoption");
		mSharePref = SharedPreference.GetInstance(getApplicationContext());

		if (mSharePref != null) {
			boolean callannEnabled = mSharePref.getSettingsBoolean("annoucer_call");
			boolean smsannEnabled = mSharePref.getSettingsBoolean("annoucer_sms");
			// A call or SMS announcement is running: this notification is not announced.
			if (callannEnabled || smsannEnabled) {
				mMessageCount = 0;
				stopSellfSer();
				return START_NOT_STICKY;
			}
		}

		// Read now for sayHello and playMsg; onInit reads the same key from default preferences
		// itself.
		mSelectedLang = mSharePref.getSettingsStringDefault("select_locale", Utils.DEFAULT_LANG);
		if (prefs == null) {
			stopSellfSer();
			return START_NOT_STICKY;
		}

		// Engine init is asynchronous; work continues in onInit.
		mTexttoSpeak = new TextToSpeech(mContext, this);
		return START_NOT_STICKY;
	}

	/**
	 * Queries rows matching "pkg_enable = 1" and closes the DataManager before testing. For
	 * example, a list of [a.b, c.d] with pkg "c.d" returns true, while a null or empty list
	 * returns false.
	 */
	private boolean checkPackageEnabled(String pkg) {
		DataManager mDataManager = new DataManager(getApplicationContext());
		List<String> enabledAppsList = mDataManager.fetchEnabledApps("pkg_enable = 1");
		mDataManager.close();
		if (enabledAppsList == null || enabledAppsList.size() == 0 || !(enabledAppsList.contains(pkg))) {
			return false;

		} else {
			return true;

		}
	}

	@Override
	public void onDestroy() {
		// Drops pending sayHello and playMsg runs so none reach a shut-down engine.
		mHandler.removeMessages(SPEAK);
		mHandlerSpeak.removeMessages(SPEAK_MSG);
		try {
			// mResetVol is true only after sayHello changed the music volume, so the volume is
			// restored only then.
			if (mResetVol == true && mAudioManager != null) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOriginalVolume, 0);
			}
		} catch (Exception e) {
		}
		if (mTexttoSpeak != null) {
			mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, null);
			mTexttoSpeak.stop();
			mTexttoSpeak.shutdown();
		}
		super.onDestroy();
	}

	@Override
	public void onInit(int status) {
		Locale selectedLocale = null;
		if (status == TextToSpeech.SUCCESS && mTexttoSpeak != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			if (prefs != null) {
				String locale = prefs.getString("select_locale", Utils.DEFAULT_LANG);
				selectedLocale = Utils.checkLocal(getApplicationContext(), locale, mTexttoSpeak);
			}
			// If isLanguageAvailable throws, this default makes the locale count as unavailable.
			int result = TextToSpeech.LANG_MISSING_DATA;
			try {
				result = mTexttoSpeak.isLanguageAvailable(selectedLocale);
			} catch (Exception e) {
			}
			// LANG_AVAILABLE is 0, so country and variant matches (1 and 2) also pass, while
			// missing data (-1) and unsupported (-2) do not.
			if (result >= TextToSpeech.LANG_AVAILABLE) {
				if (selectedLocale == null) {
					try {
						mTexttoSpeak.setLanguage(Locale.US);
					} catch (Exception e) {
						mTexttoSpeak.setLanguage(Locale.US);
					}
				} else {
					mTexttoSpeak.setLanguage(selectedLocale);
				}
			} else if (selectedLocale != null) {
				// Builds a label such as "Deutsch (Germany)" for a de_DE locale on an English
				// device; a notification about it is posted after 2 s, and speaking still goes
				// ahead.
				mCountry = selectedLocale.getDisplayLanguage(selectedLocale) + " ("
						+ selectedLocale.getDisplayCountry() + ")";
				mHandler.sendEmptyMessageDelayed(NOTI, 2000);
			}

			params.put("streamType", String.valueOf(AudioManager.STREAM_MUSIC));
			// playMsg overwrites this id with "Done", which the completion listeners test for.
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "smartannnouncer23057");
			// With the default mIntialDelay, sayHello runs 1000 ms after a successful init; a
			// failed init schedules nothing.
			mHandler.sendEmptyMessageDelayed(SPEAK, mIntialDelay);
		}
	}

	private void stopSellfSer() {
		try {
			if (mAccelerometerPresent == true && mTurntoMute == true && mSensorManager != null) {
				mSensorManager.unregisterListener(accelerometerListener);
			}
		} catch (Exception e) {
		}
		this.stopSelf();
	}

	private void sayHello() {
		// Only the first accelerometer in the list is used.
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> list = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

		if (list.size() > 0) {
			mAccelerometerPresent = true;
			mAccelerometerSensor = list.get(0);
		}

		// Reset on every run so repeats start from zero.
		mRepeatCount = 0;
		mRepeatNo = 0;
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		boolean isSilent = false;
		boolean isVibrate = false;
		boolean isNormal = false;
		boolean play_Normal = false, play_silent = false, play_vibrate = false;
		mResetVol = false;
		switch (mAudioManager.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			isSilent = true;
			break;

		case AudioManager.RINGER_MODE_VIBRATE:
			isVibrate = true;
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			isNormal = true;
			break;
		}

		// Every play switch defaults to on, so missing preferences allow speaking.
		sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if (sp != null) {
			play_silent = sp.getBoolean("play_silent", true);
			play_vibrate = sp.getBoolean("play_vibrate", true);
			play_Normal = sp.getBoolean("play_Normal", true);
			mTurntoMute = sp.getBoolean(TURN_TO_MUTE, true);
			playheadphone = sp.getBoolean("only_on_headphones", false);
			readContent = sp.getBoolean("speak_app_content", true);
		}

		boolean headsetPlugged = mAudioManager.isWiredHeadsetOn();
		// With headphones-only on and no wired headset, the service stops without speaking or
		// counting the message off.
		if (playheadphone && !headsetPlugged) {
			stopSellfSer();
			return;
		}
		
		// Registered before the ringer decision; if speaking is refused, stopSellfSer removes it
		// under the same conditions.
		if (mAccelerometerPresent == true && mTurntoMute == true) {
			mSensorManager.registerListener(accelerometerListener, mAccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
		
		boolean speak = false;
		// Speaks only when the current ringer mode's own switch is on. In vibrate mode with
		// play_vibrate false, speak stays false and the service stops.
		if (isSilent && play_silent) {
			speak = true;

		}
		if (!speak && isVibrate && play_vibrate) {
			speak = true;
		}

		if (!speak) {
			if (isNormal && play_Normal) {
				speak = true;
			}
		}

		if (speak) {
			mSharePref = SharedPreference.GetInstance(getApplicationContext());
			if (mSharePref == null) {
				stopSellfSer();
				return;
			}

			// Rate and pitch are stored as tenths: "10" gives 1.0 and "15" gives 1.5.
			mSpeechRateData = mSharePref.getSettingsStringDefault(SPEECH_RATE, "10");
			mVolumeData = mSharePref.getSettingsStringDefault(CHANGE_VOLUME_DATA, "10");
			mSpeechPitchData = mSharePref.getSettingsStringDefault(PITCH_RATE, "10");
			mRepeatNumData = mSharePref.getSettingsStringDefault("repeat_app_num", "1");
			mRepeatDelay = mSharePref.getSettingsStringDefault("middle_app_interval", "1000");

			int mVolumeInt;
			try {
				mSpeechPitchInt = Float.valueOf(mSpeechPitchData.trim());
				mSpeechPitchInt = mSpeechPitchInt / 10;
				mSpeechRateInt = Float.valueOf(mSpeechRateData.trim());
				mSpeechRateInt = mSpeechRateInt / 10;

				mRepeatNo = Integer.parseInt(mRepeatNumData.trim());
				mRepeatDelayData = Integer.parseInt(mRepeatDelay.trim());

				mVolumeInt = Integer.parseInt(mVolumeData);

			} catch (NumberFormatException en) {
				mSpeechPitchInt = 1;
				mSpeechRateInt = 1;
				mVolumeInt = 10;
				mRepeatNo = 1;
				mRepeatDelayData = 1000;
			}

			try {
				// The original volume is saved before the change so onDestroy can put it back.
				mOriginalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolumeInt, 0);
				mResetVol = true;
			} catch (Exception e) {
				mResetVol = false;
			}

			mTexttoSpeak.setPitch(mSpeechPitchInt);
			mTexttoSpeak.setSpeechRate(mSpeechRateInt);
			// Falls back to the English prefix when the locale has none.
			String msgDataLang = getString(Helper.getContentMessage(Utils.strFromLocale(mSelectedLang)));
			if (msgDataLang == null) {
				msgDataLang = getString(R.string.msg_is_en);
			}

			// Adds the localized prefix once. A null message becomes the prefix alone.
			if (mTextMessage == null || !mTextMessage.startsWith(msgDataLang)) {
				mTextMessage = msgDataLang + " " + (mTextMessage == null ? "" : mTextMessage);
			}

			// Middle words joining the app name and ticker in playMsg; English when no localized
			// one is found.
			midmsg = getString(Helper.getMidMsg(Utils.strFromLocale(mSelectedLang)));
			if(midmsg == null){
				midmsg = getString(R.string.app_middle_msg_en);
			}
			
			// The first repeat is sent at once; later ones wait mRepeatDelayData from a completion
			// listener.
			mHandlerSpeak.sendEmptyMessage(SPEAK_MSG);
			
			// The older completion listener is used below ICE_CREAM_SANDWICH_MR1, the progress
			// listener from it on.
			if (Utils.SDK_VERSION < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				mTexttoSpeak.setOnUtteranceCompletedListener(new UtteranceCompletedListener());
			}

			if (Utils.SDK_VERSION >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
				mTexttoSpeak.setOnUtteranceProgressListener(new ProgressListener());

		} else {
			stopSellfSer();

		}

	}

	class AccelerometerListener implements SensorEventListener {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// Device turned face down: stop speaking.
			int zAxis = (int) event.values[2];
			// Gravity is about 9.8, so z at -8 or below means the screen faces down within roughly
			// 35 degrees. The int cast truncates, so -8.9 counts and -7.9 does not.
			if (zAxis <= -8) {
				if (mTexttoSpeak != null) {
					mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, null);
					mTexttoSpeak.stop();
					mTexttoSpeak.shutdown();
				}
				stopSellfSer();

			}
		}

	}

	Handler mHandler;
	Handler mHandlerSpeak;
	HashMap<String, String> params;

	class HandlerCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case NOTI:
				Utils.createNotification(mContext, mCountry, true);
				break;
			case SPEAK:
				sayHello();

				break;
			}

			return true;
		}

	}

	class SpeakHandlerCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SPEAK_MSG:

				// Once the target is reached, the message is counted off instead of being played
				// again.
				if (mRepeatCount >= mRepeatNo) {
					stopPlayMsg();
				} else {
					playMsg();
				}
				break;
			default:
				break;

			}
			return true;
		}
	}

	/**
	 * Only the "Done" utterance counts. With mRepeatNo 2, the first Done sees count 1 and
	 * schedules a repeat; the second sees 2 and counts the message off.
	 */
	class UtteranceCompletedListener implements TextToSpeech.OnUtteranceCompletedListener {
		@Override
		public void onUtteranceCompleted(String utteranceId) {
			if (utteranceId != null && utteranceId.equals("Done")) {
				if (mRepeatCount == mRepeatNo) {
					mMessageCount = mMessageCount - 1;
					if (mMessageCount == 0) {
						stopSellfSer();
					}
				} else {
					mHandlerSpeak.sendEmptyMessageDelayed(SPEAK_MSG , mRepeatDelayData);
				}
			}

		}
	}

	/**
	 * Same repeat-or-finish logic as UtteranceCompletedListener, for newer SDKs.
	 */
	class ProgressListener extends UtteranceProgressListener {

		@Override
		public void onDone(String utteranceId) {
			if (utteranceId != null && utteranceId.equals("Done")) {
				if (mRepeatCount == mRepeatNo) {
					mMessageCount = mMessageCount - 1;
					if (mMessageCount == 0) {
						stopSellfSer();
					}
				} else {
					mHandlerSpeak.sendEmptyMessageDelayed(SPEAK_MSG , mRepeatDelayData);
				}
			}
		}

		@Override
		public void onError(String utteranceId) {

		}

		@Override
		public void onStart(String utteranceId) {

		}

	}

	/**
	 * Cancels pending repeats and counts one message off; the service stops when none remain.
	 */
	protected void stopPlayMsg() {
		if (mHandler != null) {
			mHandlerSpeak.removeMessages(SPEAK_MSG);
			mMessageCount--;
			if (mMessageCount == 0) {
				stopSellfSer();
			}
		}
	}

	protected void playMsg() {
		mRepeatCount++;
		// Skip a message identical to the last one spoken for the same app; its own repeats are
		// spoken.
		if(mRepeatCount > 1 || preMsg == null || !preMsg.equals(mTextMessage) || prePkgName == null || !prePkgName.equals(mPackageName)){
			preMsg = mTextMessage;
			prePkgName = mPackageName;
			
			if (params != null)
				params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "Done");
			if(mTickerMessage != null){
				String msg;
				// Hindi or an unset language puts the ticker first, other languages the app name
				// first.
				if(mSelectedLang == null || mSelectedLang.contains("hi_IN")){
					msg = mTickerMessage + " " + midmsg + " " + mPackageName;
				}else{
					msg = mPackageName + " " + midmsg + " " + mTickerMessage;
				}
				// QUEUE_FLUSH clears earlier speech; a 400 ms pause and the message follow, and
				// only the message carries the "Done" id.
				mTexttoSpeak.speak(msg, TextToSpeech.QUEUE_FLUSH, null);
				if (Utils.SDK_VERSION <= Build.VERSION_CODES.LOLLIPOP) {
					mTexttoSpeak.playSilence(400, TextToSpeech.QUEUE_ADD, null);
				} else {
					mTexttoSpeak.playSilentUtterance(400, TextToSpeech.QUEUE_ADD, null);
				}
			}
			
			// Clearing the field also affects later repeats and the duplicate check.
			if(!readContent){
				mTextMessage = "";
			}
			mTexttoSpeak.speak(mTextMessage, TextToSpeech.QUEUE_ADD, params);
		} else {
			// Nothing is spoken, so no completion comes: this message is done now.
			stopPlayMsg();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
