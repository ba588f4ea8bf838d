/*
 * Speaks the current time aloud through text-to-speech as a started Android service.
 * onStartCommand either tears everything down when it gets a "shut" extra, or checks preference
 * gates and creates the speech engine. onInit then picks a language and posts a delayed SPEAK
 * message, whose handler runs sayHello. sayHello reads the settings, raises the music volume and
 * builds the phrase, then sends SPEAK_MSG. The speak handler and the utterance listeners call
 * playMsg in turn until the repeat count is reached, and then stop the service. An accelerometer
 * listener silences the speech when the phone lies face down, and onDestroy restores the music
 * volume it saved.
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Doubles as the speech engine's init listener, so onInit on this instance continues the work that
 * onStartCommand starts.
 */
public class TimeAnnouncementService extends Service implements TextToSpeech.OnInitListener {
	private Sensor mAccelerometerSensor;
	private boolean mAccelerometerPresent;
	private boolean playheadphone;
	private boolean mTurntoMute;

	private SensorManager mSensorManager;
	private SharedPreferences sp;
	public static Context mContext;

	/**
	 * Number of utterances queued so far by playMsg; it is compared against mRepeatNo to decide
	 * whether to speak again or stop.
	 */
	private int mRepeatCount;

	/**
	 * Static, so it is shared across service instances; each non-shut start replaces it with a new
	 * engine.
	 */
	private static TextToSpeech mTexttoSpeak;

	private String mSpeechRateData;
	private String mVolumeData;
	private String mSpeechPitchData;

	private int mRepeatNo;
	protected int mRepeatDelayData;
	private float mSpeechPitchInt;
	private float mSpeechRateInt;
	private String toanounce;
	private boolean mFormat24hour = false;
	private static Calendar cal;

	private AudioManager mAudioManager;
	/**
	 * Music stream volume read just before sayHello overrides it; onDestroy writes it back.
	 */
	private int mOriginalVolume;
	/**
	 * Set true only after setStreamVolume succeeds, so onDestroy restores the volume only when it
	 * was actually changed.
	 */
	private boolean mResetVol;
	
	private SharedPreference mSharePref ;

	public final String CHANGE_VOLUME_DATA = "volume_settings";
	public final String PITCH_RATE = "speech_pitch_key";
	public final String SPEECH_RATE = "speech_rate_key";
	public final String TURN_TO_MUTE = "turn_over_to_mute";

	private Locale newLocal;
	protected static final int SPEAK_MSG = 0;
	protected static final int SPEAK = 100;

	private SensorEventListener accelerometerListener = new AccelerometerListener();

	Handler mHandler = new Handler(new MainHandlerCallback());
	Handler mHandlerSpeak = new Handler(new SpeakHandlerCallback());
	
	/**
	 * Milliseconds between engine init and sayHello.
	 */
	private int mIntialDelay = 50;

	/**
	 * Speech parameters that onInit fills with the output stream and an utterance id; playMsg
	 * replaces the id on each repeat.
	 */
	HashMap<String, String> params = new HashMap<String, String>();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			if (intent != null) {
				mContext = this.getApplicationContext();
				cal = Calendar.getInstance();

				Helper.getInstance();
				String mSpeakData = intent
						.getStringExtra("android.calling.shut");
				// A "shut" request flushes the queue with an empty utterance, shuts the engine
				// down, drops the tilt listener and stops the service.
				if (mSpeakData != null && mSpeakData.equals("shut")) {
					if (mTexttoSpeak != null) {
						mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, params);

						mTexttoSpeak.stop();
						mTexttoSpeak.shutdown();
					}

					if (mAccelerometerPresent) {
						if (mSensorManager != null)
							mSensorManager
									.unregisterListener(accelerometerListener);
					}

					stopSelfSer();
				} else {
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(mContext);
					mSharePref =SharedPreference.GetInstance(getApplicationContext());
					if (mSharePref != null) {

						boolean incall = mSharePref
								.getSettingsBoolean("annoucer_call");
						boolean sms = mSharePref.getSettingsBoolean("annoucer_sms");
						boolean enableSpeak = sp.getBoolean("speak_in_call", false);

						// The master switch defaults to on; when it is off, the service ends
						// before any engine is created.
						if (!sp.getBoolean("global_enable", true)) {
							stopSelfSer();
							return START_NOT_STICKY;
						} else {
							
								// When call or SMS announcing is on and speak_in_call is off, the
								// time is not announced.
								if ((incall || sms ) && !enableSpeak) {
									stopSelfSer();
									return START_NOT_STICKY;
								} 
								}
					}

					if (sp == null) {
						stopSelfSer();
						return START_NOT_STICKY;
					}
					
					// The engine starts asynchronously; the announcement continues in onInit.
					mTexttoSpeak = new TextToSpeech(mContext, this);

				}

			}

		} catch (Exception e) {
		}
		// The service is not recreated if the system kills it, so a pending announcement is simply
		// lost.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		try {
			// Undo the volume override from sayHello before the engine is shut down.
			if (mResetVol) {
				if (mAudioManager != null)
					mAudioManager
							.setStreamVolume(AudioManager.STREAM_MUSIC,
									mOriginalVolume, 0);
			}
		} catch (Exception e) {
			mResetVol = false;
		}
		
		if (mTexttoSpeak != null) {
			mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, null);

			mTexttoSpeak.stop();
			mTexttoSpeak.shutdown();
		}
		if (mAccelerometerPresent) {
			if (mSensorManager != null)
				mSensorManager.unregisterListener(accelerometerListener);
		}
		super.onDestroy();
	}

	@Override
	public void onInit(int status) {
		// The engine may call back with an error status, and the field may already be cleared; in
		// either case nothing is announced.
		if (status == TextToSpeech.SUCCESS && mTexttoSpeak != null) {
			try {
				newLocal = null;
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(mContext);
				if (sp != null )
					newLocal = Utils.checkLocal(getApplicationContext(), sp.getString("select_locale", Utils.DEFAULT_LANG), mTexttoSpeak);
				int result;
				try {
					// A throwing lookup is treated as -1, which falls into the US English branch.
					result = mTexttoSpeak.isLanguageAvailable(newLocal);
				} catch (Exception e) {
					result = -1;
				}
				if (result >= 0) {
					try {
						if (newLocal == null)
							mTexttoSpeak.setLanguage(Locale.US);
						else
							mTexttoSpeak.setLanguage(newLocal);
					} catch (Exception e) {
						mTexttoSpeak.setLanguage(Locale.US);
					}
				} else {
					mTexttoSpeak.setLanguage(Locale.US);
				}
				// Speech goes to the music stream, which is the stream whose volume sayHello sets.
				params.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
						String.valueOf(AudioManager.STREAM_MUSIC));
				params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, ""
						+ "smartAnnouncer".hashCode());
				
				// Runs sayHello on the handler's thread after mIntialDelay ms instead of inside
				// this callback.
				mHandler.sendEmptyMessageDelayed(SPEAK, mIntialDelay); 

			} catch (Exception e) {
			}
		}

	}

	/**
	 * Unregisters the tilt listener only when turn-to-mute was enabled; the other exit paths
	 * unregister it themselves before calling this.
	 */
	private void stopSelfSer() {
		try {
			if (mAccelerometerPresent) {
				if (mTurntoMute)
					if (mSensorManager != null)
						mSensorManager
								.unregisterListener(accelerometerListener);
			}
		} catch (Exception e) {
		}

		stopSelf();

	}

	class MainHandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {

			if (msg.what == SPEAK) {
				sayHello();
			}
			return true;
		}
	}

	class SpeakHandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == SPEAK_MSG) {
				// Each SPEAK_MSG queues one more utterance until mRepeatNo is reached; the next
				// one then ends the service.
				if (mRepeatCount < mRepeatNo)
					playMsg();
				else
					stopPlayMsg();
			}
			return true;
		}
	}

	class CompletedListener implements TextToSpeech.OnUtteranceCompletedListener {
		@Override
		public void onUtteranceCompleted(String uttId) {
			// Used only below Android 4.0.3. It stops on equality and otherwise schedules the next
			// repeat after 500 ms.
			if (mRepeatCount == mRepeatNo)
				stopSelfSer();
			else
				mHandlerSpeak.sendEmptyMessageDelayed(SPEAK_MSG, 500);

		}
	}

	class ProgressListener extends UtteranceProgressListener {
		
		@Override
		public void onStart(String arg0) {
		}

		@Override
		public void onDone(String utteranceId) {
			// Example with mRepeatNo 2: the first utterance sets the count to 1 and 1<2 schedules
			// another; after the second, 2<2 fails and the service stops.
			if (mRepeatCount < mRepeatNo)
				mHandlerSpeak.sendEmptyMessageDelayed(SPEAK_MSG, 500);
			else {
				mHandlerSpeak.removeMessages(SPEAK_MSG);
				stopSelfSer();
			}

		}

		@Override
		public void onError(String arg0) {

		}
	}

	class AccelerometerListener implements SensorEventListener {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// Phone turned face down: silence the announcement
			if ((int) event.values[2] <= -8) {
				// The z axis reads about -9.8 m/s² when the screen faces the floor. The int cast
				// truncates, so -8.9 becomes -8 and already counts as face down.
				if (mTexttoSpeak != null) {
					mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, null);

					mTexttoSpeak.stop();
					mTexttoSpeak.shutdown();

				}

				try {
					if (mAccelerometerPresent) {
						if (mSensorManager != null)
							mSensorManager
									.unregisterListener(accelerometerListener);
					}
				} catch (Exception e) {
				}
				stopSelfSer();
			}
		}

	}

	@SuppressLint("NewApi")
	private void sayHello() {
		try {
			// Only the first accelerometer in the list is used for the face-down check.
			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			List<Sensor> sensorsList = mSensorManager
					.getSensorList(Sensor.TYPE_ACCELEROMETER);
			if (sensorsList.size() > 0) {
				mAccelerometerPresent = true;
				mAccelerometerSensor = sensorsList.get(0);

			}

			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			mResetVol = false;
			// The silent case has no break, so every ringer mode runs the default branch.
			switch (mAudioManager.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT: {
			}
			default: {
				sp = PreferenceManager.getDefaultSharedPreferences(this
						.getApplicationContext());
				boolean useprofileModes = false;
				boolean playInMode = false;
				if (sp != null) {
					int ringerMode = mAudioManager.getRingerMode();
					// True when the play switch for the current ringer mode is on; all three
					// switches default to on. It matters only when use_profile_modes is enabled.
					playInMode = sp.getBoolean("play_silent", true) && ringerMode == AudioManager.RINGER_MODE_SILENT
							|| sp.getBoolean("play_vibrate", true) && ringerMode == AudioManager.RINGER_MODE_VIBRATE
							|| sp.getBoolean("play_Normal", true) && ringerMode == AudioManager.RINGER_MODE_NORMAL;
					mTurntoMute = sp.getBoolean(TURN_TO_MUTE, true);
					playheadphone = sp.getBoolean("only_on_headphones", false);
				
					useprofileModes = sp.getBoolean("use_profile_modes", false);
				}

				// With headphone-only mode on, nothing is spoken unless a wired headset is plugged
				// in.
				if (playheadphone && !mAudioManager.isWiredHeadsetOn()) {
					stopSelfSer();
					return;
				}

				if (mAccelerometerPresent && mTurntoMute)
					mSensorManager.registerListener(accelerometerListener,
							mAccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);

				// With profile modes on, the current ringer mode needs its play switch. The
				// turn-to-mute listener is registered before this check, so when that switch is off
				// it is registered and then removed by stopSelfSer.
				if (useprofileModes && !playInMode) {
					stopSelfSer();
					return;
				}
				
				mSharePref =SharedPreference.GetInstance(getApplicationContext());
				if (mSharePref == null) {
					stopSelfSer();
					return;
				}

				// The settings are stored as strings; the defaults of "10" give a pitch and rate
				// of 1.0 after the division below.
				mSpeechRateData = mSharePref.getSettingsStringDefault(SPEECH_RATE,
						"10");
				mVolumeData = mSharePref.getSettingsStringDefault(CHANGE_VOLUME_DATA, "10");
				mFormat24hour = sp.getBoolean("time_format_ann", false);

				mSpeechPitchData = mSharePref.getSettingsStringDefault(PITCH_RATE, "10");
				String mRepeatData = mSharePref.getSettingsStringDefault("repeat_time", "1");
				int volume = 10;
				try {
					// Pitch and rate are stored in tenths
					mSpeechPitchInt = Float.valueOf(mSpeechPitchData.trim());
					mSpeechPitchInt = mSpeechPitchInt / 10;
					mSpeechRateInt = Float.valueOf(mSpeechRateData.trim());
					mSpeechRateInt = mSpeechRateInt / 10;
					mRepeatNo = Integer.parseInt(mRepeatData.trim());

					volume = Integer.parseInt(mVolumeData);
				} catch (NumberFormatException e) {
					mSpeechPitchInt = 1.0f;
					mSpeechRateInt = 1.0f;
					volume = 10;
					mRepeatNo = 1;
				}
				mResetVol = false;
				try {
					// volume is used directly as a music stream index, for example 10 out of the
					// device's maximum.
					mOriginalVolume = mAudioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							volume, 0);
					mResetVol = true;
				} catch (Exception e) {
					mResetVol = false;
				}

				mTexttoSpeak.setPitch(mSpeechPitchInt);
				mTexttoSpeak.setSpeechRate(mSpeechRateInt);

				// Digits come from a fixed US pattern so that Utils.getHour and getMinute can
				// parse them; the am/pm marker follows the chosen locale.
				SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm",
						Locale.US);
				SimpleDateFormat timeFormatAmPm = new SimpleDateFormat("a",
						newLocal);
				if (cal != null) {
					String time = timeFormat.format(cal.getTimeInMillis());

					int hours = Utils.getHour(time);
					int minutes = Utils.getMinute(time);
					String mNewTimeMsg = null;
					String amstr = timeFormatAmPm.format(cal.getTimeInMillis());
					String pmstr = timeFormatAmPm.format(cal.getTimeInMillis());

					String mHours = null;
					String mHour = null;
					String mMins = null;
					String mMin = null;

					// When a locale is chosen, the am/pm and hour/minute words come from Helper's
					// resource ids for that locale string; otherwise the app's default strings are
					// used.
					if (newLocal != null) {
						pmstr = getString(Helper.getPM(Utils.strFromLocale("" + newLocal)));
						amstr = getString(Helper.getAM(Utils.strFromLocale("" + newLocal)));

						mHours=getString(Helper.getHours(Utils.strFromLocale("" + newLocal)));
						mHour=getString(Helper.getHour(Utils.strFromLocale("" + newLocal)));
						mMins=getString(Helper.getMins(Utils.strFromLocale("" + newLocal)));
						mMin=getString(Helper.getMin(Utils.strFromLocale("" + newLocal)));
					} else {
						if (pmstr == null) {
							pmstr = getString(R.string.pm_hrs);
							amstr = getString(R.string.am_hrs);
						}
						
						mHours = getString(R.string.m_hours);
						mHour = getString(R.string.m_hour);
						mMins = getString(R.string.m_mins);
						mMin = getString(R.string.m_min);
					}
					toanounce = "";

					// 24-hour example: 13:05 gives "13 <hours> 5 <mins>"; 01:00 uses the singular
					// hour word, and whole hours omit the minutes.
					if (mFormat24hour) {
						if (hours == 0 || hours == 1) {
							toanounce = hours + " " + mHour;
							if (minutes == 0) {

							} else {
								if (minutes == 1) {
									toanounce = toanounce + " " + minutes + " "+ mMin;
								} else
									toanounce = toanounce + " " + minutes + " " + mMins;
							}
						} else {
							toanounce = hours + " " + mHours;
							if (minutes == 0) {

							} else {
								if (minutes == 1) {
									toanounce = toanounce + " " + minutes + " "+ mMin;
								} else
									toanounce = toanounce + " " + minutes + " " + mMins;
							}
						}

					} else {
						// 12-hour example: 15:30 becomes 3 and gives "3 30 <pm>"; 12:00 stays 12
						// with the pm word; 00:00 becomes "12 <am>".
						if (hours >= 12) {
							if (hours != 12) {
								hours = (hours % 12);
								if (minutes == 0) {
									toanounce = hours + " " + pmstr;
								} else {
									toanounce = hours + " " + minutes + " " + pmstr;
								}
							} else {
								if (minutes == 0) {
									toanounce = hours + " " + pmstr;
								} else {
									toanounce = hours + " " + minutes + " " + pmstr;
								}
							}
						} else {
							if (hours == 0) {
								hours = 12;
								if (minutes == 0) {
									toanounce = hours + " "+ amstr;
								} else {
									toanounce = " " + hours + " " + " " + minutes + " " + amstr;
								}
							} else {
								if (minutes == 0) {
									toanounce = hours + " "+ amstr;
								} else {
									toanounce = hours + " " + minutes + " " + amstr;
								}
							}
						}

					}

					// An optional user prefix is spoken before the time.
					mNewTimeMsg = mSharePref.getSettingsStringDefault("start_time_msg", "");

					if (mNewTimeMsg != null && !mNewTimeMsg.equals("")) {
						toanounce = mNewTimeMsg + " " + toanounce;
					}

					// This handler runs on the same looper, so the message is handled only after
					// sayHello returns, by which point the completion listener below is installed.
					mHandlerSpeak.sendEmptyMessage(SPEAK_MSG);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
						mTexttoSpeak
								.setOnUtteranceCompletedListener(new CompletedListener());
					else
						mTexttoSpeak
								.setOnUtteranceProgressListener(new ProgressListener());
				}
			}

			}

		} catch (Exception e) {
		}
	}

	/**
	 * Cancels the pending speak messages, drops the tilt listener, and stops the service.
	 */
	protected void stopPlayMsg() {
		if (mHandler != null) {
			mHandler.removeMessages(SPEAK_MSG);
			try {
				if (mAccelerometerPresent) {
					if (mSensorManager != null)
						mSensorManager
								.unregisterListener(accelerometerListener);
				}
			} catch (Exception e) {
			}
			stopSelfSer();
		}
	}

	private void playMsg() {

		// Incremented before speaking, so the listeners see the count including the utterance now
		// queued; each repeat gets its own utterance id.
		mRepeatCount++;
		if (params != null) {
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
					"SmartAnnouncer" + mRepeatCount);
		}
		
		// Queued after anything still playing rather than interrupting it.
		mTexttoSpeak.speak(toanounce, TextToSpeech.QUEUE_ADD, params);
	}

}
