/*
 * Announces the battery percentage aloud with TextToSpeech each time it reaches a multiple of a
 * configured step. onStartCommand creates the shared engine, reads the step and registers a
 * battery-change receiver, then a delayed SPEAK message runs sayHello(false), which loads sensor,
 * audio and voice settings without speaking. When the receiver sees a new multiple, it writes the
 * text into toanounce and posts SPEAK_MORE, whose sayHello(true) sets the music stream volume and
 * starts a repeat loop on mHandlerSpeak. Each finished utterance posts another SPEAK_MSG until
 * mRepeatCount reaches mRepeatNo, and the progress listener then restores the saved volume. A
 * "shut" extra or onDestroy flushes and shuts down the engine and unregisters the receiver and
 * sensor listener.
 */
package callername.announcer.appnoti.calltalking.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import callername.announcer.appnoti.calltalking.sp.SharedPreference;
import callername.announcer.appnoti.calltalking.sp.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class BatteryChargeService extends Service implements TextToSpeech.OnInitListener {
    /**
     * Milliseconds between detecting a new multiple and the SPEAK_MORE message that speaks it.
     */
    private int mIntialDelay = 1000;
    private SensorManager mSensorManager;
    private Sensor mAccelerometerSensor;
    /**
     * Static, so one engine is shared by the service's lifetime and reused across starts; null
     * means it has not been created yet or has been shut down.
     */
    private static TextToSpeech mTexttoSpeak;
    private AudioManager mAudioManager;
    /**
     * Number of times the current text has been spoken in this run; playMsg increments it and the
     * end of the run sets it back to 0.
     */
    private int mRepeatCount;
    long sms_recievedtime;
    private String mSpeechRateData;
    private String mVolumeData;
    private boolean mTurntoMute;
    public final String CHANGE_VOLUME_DATA = "volume_settings";
    public final String PITCH_RATE = "speech_pitch_key";
    public final String SPEECH_RATE = "speech_rate_key";
    public final String TURN_TO_MUTE = "turn_over_to_mute";
    private SharedPreference mSharePref;
    /**
     * Step in percent: a level is spoken only when it divides evenly by this value. A value of 0
     * makes the modulo in the receiver throw, and that catch swallows it, so nothing is announced.
     */
    private int mAnnounceWhen;
    private SensorEventListener accelerometerListener = new AccelerometerListener();
    private BroadcastReceiver mBatInfoReceiver = new BatteryInfoReceiver();
    /**
     * Non-null exactly while mBatInfoReceiver is registered; checkToAnnounce and both teardown
     * paths test it.
     */
    private IntentFilter filter = null;
    protected static final int SPEAK_MSG = 0;
    protected int mRepeatDelayData;
    private SharedPreferences sp;
    private boolean mAccelerometerPresent;
    private int mOriginalVolume;
    /**
     * Last announced percentage, so repeated battery broadcasts at the same level are not spoken
     * twice. Because it starts at 0, a reading of 0% is never announced.
     */
    private int old = 0;
    /**
     * Speech parameters shared by every speak call: onInit fills in the stream and an utterance
     * id, and playMsg replaces the id on each repetition.
     */
    HashMap<String, String> params = new HashMap<>();
    private boolean playheadphone;
    /**
     * True only between raising the stream volume in sayHello(true) and restoring it in onDone or
     * onDestroy.
     */
    private boolean mResetVol;
    /**
     * How many times each announcement is spoken, read from "repeat_bat".
     */
    private int mRepeatNo;
    private float mSpeechPitchInt;
    private float mSpeechRateInt;
    private String mSpeechPitchData;
    /**
     * Formatted text spoken by playMsg; written by the receiver before it posts SPEAK_MORE.
     */
    private String toanounce;
    public static Context mContext;
    protected static final int SPEAK = 100;
    protected static final int SPEAK_MORE = 101;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A null intent returns at once without touching any state. Otherwise it either tears
     * everything down or, when settings allow, prepares the engine and receiver.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return Service.START_NOT_STICKY;
        }
        mContext = getApplicationContext();
        try {
            // A "shut" extra tears down the engine, the battery receiver and the sensor and
            // stops the service.
            String KEY_SHUT = intent.getStringExtra("android.step.shut");
            if (KEY_SHUT != null && KEY_SHUT.equals("shut")) {
                if (mTexttoSpeak != null) {
                    // speak empty text to flush the speech queue
                    this.mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, this.params);
                    this.mTexttoSpeak.stop();
                    this.mTexttoSpeak.shutdown();
                    mTexttoSpeak = null;
                }
                if (filter != null) {
                    unregisterReceiver(mBatInfoReceiver);
                }
                filter = null;
                if (mAccelerometerPresent && mSensorManager != null) {
                    mSensorManager.unregisterListener(accelerometerListener);
                }
                this.stopSelf();
                return Service.START_STICKY;
            }

            // Engine creation is asynchronous and onInit runs later, so speaking is deferred to
            // handler messages rather than done here.
            if (mTexttoSpeak == null) {
                this.mTexttoSpeak = new TextToSpeech(mContext, this);
            }
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            mSharePref = SharedPreference.GetInstance(getApplicationContext());
            if (pref == null) {
                return Service.START_STICKY;
            }
            if (mSharePref == null) {
                return Service.START_NOT_STICKY;
            }
            boolean call_enable = false;
            boolean sms_enable = false;
            boolean battery_announce = true;
            if (mSharePref != null) {
                call_enable = mSharePref.getSettingsBoolean("annoucer_call");
                sms_enable = mSharePref.getSettingsBoolean("annoucer_sms");
                // Unlike the call and SMS flags, this one is read from the default preferences and
                // defaults to false.
                battery_announce = pref.getBoolean("speak_in_call_bat", false);
                boolean global_enable = pref.getBoolean("global_enable", true);
                if (!global_enable) {
                    stopSelf();
                    return Service.START_NOT_STICKY;
                }
                // Returns without registering the receiver when call or SMS announcing is on but
                // battery announcing is off. When neither call nor SMS announcing is on, battery
                // announcing proceeds whatever this flag says.
                if ((call_enable || sms_enable) && !battery_announce) {
                    return Service.START_NOT_STICKY;
                }

            }
            try {
                // For example, "5" gives announcements at 5, 10, 15 and so on. A non-numeric value
                // falls back to a step of 10.
                mAnnounceWhen = Integer.parseInt(mSharePref.getSettingsStringDefault("when_annouce_bat", "10").trim());
            } catch (NumberFormatException e) {
                mAnnounceWhen = 10;
                e.printStackTrace();
            }
            checkToAnnounce();
            // The 3000 ms delay gives onInit time to run before sayHello applies pitch, rate and
            // the listener to the engine.
            mHandler.sendEmptyMessageDelayed(SPEAK, 3000);
        } catch (Exception e) {
            return Service.START_NOT_STICKY;
        }
        return Service.START_NOT_STICKY;
    }

    /**
     * Registers at most once while filter is set. Registering for the sticky
     * ACTION_BATTERY_CHANGED broadcast delivers the current battery state right away, so the first
     * check happens immediately.
     */
    private void checkToAnnounce() {
        if (filter == null) {
            filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            this.registerReceiver(this.mBatInfoReceiver, filter);
        }
    }

    /**
     * Battery level info receiver
     *
     * @Description: This class is made to register Battery info change receiver. Once the change is being received the battery level will be checked and to be announced periodically.
     */
    class BatteryInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int batterylevel = intent.getIntExtra("level", -1);
                int batteryscale = intent.getIntExtra("scale", -1);
                // Worked example: level 37 with scale 200 gives 0.185, and the int cast truncates
                // that to 18. If both extras are missing, -1 / -1 gives 1.0, which is read as
                // 100%.
                float batteryPct = batterylevel / (float) batteryscale;
                int batteryPer = (int) (batteryPct * 100);
                int toannounce = batteryPer;
                // With a step of 10: reaching 50 is spoken and stores 50 in old. Readings of 49 do
                // not pass the modulo test and leave old at 50, so climbing back to 50 is not
                // spoken again, while dropping to 40 is.
                if ((toannounce % mAnnounceWhen == 0) && old != toannounce) {
                    toanounce = toannounce + "";
                    old = toannounce;
                    // A custom "bat_step" pattern receives the percent as a String, so it needs a
                    // %s-style placeholder. A mismatched conversion throws, the catch below
                    // swallows it, and that level is skipped.
                    String strFormatbat = mSharePref.getSettingsStringDefault("bat_step", "");
                    if (strFormatbat == null || strFormatbat.equals("")) {
                        toanounce = String.format(getApplicationContext().getResources().getString(
                                R.string.bat_step_toanounce), toanounce);
                    } else
                        toanounce = String.format(strFormatbat, toanounce);
                    // Speaking goes through the main handler so that sayHello(true) re-reads the
                    // settings and sets the volume first.
                    mHandler.sendEmptyMessageDelayed(SPEAK_MORE, mIntialDelay);
                }
            } catch (Exception e) {

            }
        }
    }

    ;

    /**
     * init the announcer
     */
    @Override
    public void onInit(int status) {
        // Chooses the voice language from "select_locale" through Utils.checkLocal. It falls back
        // to US English when the locale is null, when the availability check throws, or when the
        // check reports a negative code. It also resets old, so the next multiple after the engine
        // starts is spoken.
        String checklang = "";
        try {
            if (status == TextToSpeech.SUCCESS && mTexttoSpeak != null) {
                Locale locale = null;
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.mContext);
                if (sp != null) {
                    checklang = sp.getString("select_locale", Utils.DEFAULT_LANG);
                    // util for local
                    locale = Utils.checkLocal(getApplicationContext(), checklang, mTexttoSpeak);
                }
                int listenerResult;
                try {
                    listenerResult = mTexttoSpeak.isLanguageAvailable(locale);
                } catch (Exception e) {
                    listenerResult = -1;
                }
                // Negative results from isLanguageAvailable are the missing-data and not-supported
                // codes.
                if (listenerResult < 0) {
                    mTexttoSpeak.setLanguage(Locale.US);
                    ;
                } else if (locale == null) {
                    try {
                        mTexttoSpeak.setLanguage(Locale.US);
                    } catch (Exception e) {
                        mTexttoSpeak.setLanguage(Locale.US);
                    }
                } else {
                    mTexttoSpeak.setLanguage(locale);
                }
                // Stream value 3 is AudioManager.STREAM_MUSIC, the same stream whose volume
                // sayHello changes and restores.
                params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, "3");
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf("smartAnnouncer".hashCode()));
                old = 0;
            }
        } catch (Exception e) {
        }

    }

    /**
     * With handler false it only refreshes the sensor, audio, pitch, rate and listener settings.
     * With handler true it also sets the volume and sends the first SPEAK_MSG. An early return
     * from the profile or headphone checks means nothing is spoken and the volume is left
     * unchanged.
     */
    @SuppressLint("NewApi")
    private void sayHello(boolean handler) {
        int currentVolume = 0;
        try {
            // initialize the sensor manager
            this.mSensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
            // Only the first accelerometer reported is used.
            List<Sensor> sensors = this.mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            if (sensors.size() > 0) {
                this.mAccelerometerPresent = true;
                this.mAccelerometerSensor = sensors.get(0);
            }
            // init the mAudioManager
            this.mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            mResetVol = false;
            boolean isSilent = false;
            boolean isVibrate = false;
            boolean isNormal = false;
            // A ringer mode outside these three leaves all flags false, so with profile filtering
            // on it is never spoken.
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
            sp = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
            if (sp != null) {
                // With profile filtering on, speech continues only if the flag for the current
                // ringer mode is set; each of these flags defaults to true.
                boolean checkToprofile = sp.getBoolean("use_profile_modes_bat", false);
                if (checkToprofile) {
                    boolean playSilentBool = sp
                            .getBoolean("play_silent", true);
                    boolean playVibrateBool = sp
                            .getBoolean("play_vibrate", true);
                    boolean playNormalBool = sp
                            .getBoolean("play_Normal", true);
                    boolean shouldplay = false;
                    if (isSilent) {
                        if (playSilentBool) {
                            shouldplay = true;
                        }
                    }
                    if (!shouldplay && isVibrate) {
                        if (playVibrateBool) {
                            shouldplay = true;
                        }
                    }
                    if (!shouldplay && isNormal) {
                        if (playNormalBool) {
                            shouldplay = true;
                        }
                    }
                    if (shouldplay == false) {
                        return;
                    }
                }
                mTurntoMute = sp.getBoolean(this.TURN_TO_MUTE, true);
                playheadphone = sp.getBoolean("only_on_headphones", false);
            }

            // Only a wired headset counts here, so with "only_on_headphones" set, other audio
            // outputs suppress the announcement.
            boolean headPhone = mAudioManager.isWiredHeadsetOn();
            if (playheadphone && !headPhone) {
                return;
            }

            // The turn-over listener is attached only when the option is on and an accelerometer
            // exists; both teardown paths detach it.
            if (this.mAccelerometerPresent && mTurntoMute) {
                this.mSensorManager.registerListener(this.accelerometerListener, this.mAccelerometerSensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
            mSharePref = SharedPreference.GetInstance(getApplicationContext());
            if (mSharePref != null) {
                mSpeechRateData = mSharePref.getSettingsStringDefault(SPEECH_RATE, "10");
                mVolumeData = mSharePref.getSettingsStringDefault(CHANGE_VOLUME_DATA,
                        "10");
                mSpeechPitchData = mSharePref.getSettingsStringDefault(PITCH_RATE, "10");
                String mRepeatNoData = mSharePref.getSettingsStringDefault("repeat_bat", "1");
                try {
                    // Pitch and rate are stored in tenths: "15" becomes 1.5 and the default "10"
                    // becomes 1.0. Any parse failure resets all four values to their defaults,
                    // including ones that parsed.
                    this.mSpeechPitchInt = Float.valueOf(mSpeechPitchData.trim());
                    this.mSpeechPitchInt = this.mSpeechPitchInt / 10;
                    this.mSpeechRateInt = Float.valueOf(mSpeechRateData.trim());
                    this.mSpeechRateInt = this.mSpeechRateInt / 10;
                    this.mRepeatNo = Integer.parseInt(mRepeatNoData.trim());
                    // Unlike pitch and rate, the volume is not divided; "10" is used as stream
                    // volume index 10.
                    currentVolume = Integer.parseInt(mVolumeData);
                } catch (NumberFormatException e) {
                    this.mSpeechPitchInt = 1f;
                    this.mSpeechRateInt = 1f;
                    this.mRepeatNo = 1;
                    currentVolume = 10;
                }
                // set the configured volume, remembering the original one
                try {
                    // Only a call that speaks changes the volume. The original volume is saved
                    // before it is changed, and mResetVol records that the end of the run, or
                    // onDestroy, has to restore it. If setting the volume throws, mResetVol stays
                    // false and no restore happens.
                    if (handler) {
                        this.mOriginalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        this.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                        mResetVol = true;
                    }
                } catch (Exception e) {
                    mResetVol = false;
                }

                // Applied on every call, including the handler == false preparation pass.
                this.mTexttoSpeak.setPitch(this.mSpeechPitchInt);
                this.mTexttoSpeak.setSpeechRate(this.mSpeechRateInt);
                if (handler) {
                    this.mHandlerSpeak.sendEmptyMessage(SPEAK_MSG);
                }
                // The completion listener used on older API levels never restores the volume, so
                // on those versions restoring is left to onDestroy.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    this.mTexttoSpeak.setOnUtteranceCompletedListener(new UtteranceCompletedListener());
                } else {
                    this.mTexttoSpeak.setOnUtteranceProgressListener(new SpeechProgressListener());
                }
            }
        } catch (Exception e) {
        }
    }

    class UtteranceCompletedListener implements TextToSpeech.OnUtteranceCompletedListener {

        @Override
        public void onUtteranceCompleted(String utteranceId) {
            // When the count equals mRepeatNo the run ends; otherwise the next repetition is
            // posted 500 ms later.
            if (mRepeatCount == mRepeatNo) {
                mRepeatCount = 0;
            } else {
                mHandlerSpeak.sendEmptyMessageDelayed(SPEAK_MSG, 500);
            }
        }
    }

    /**
     * Cancels any pending repetition and resets the counter. The speak handler calls it once the
     * repeat limit is reached.
     */
    protected void stopPlayMsg() {
        if (mHandler != null) {
            mHandlerSpeak.removeMessages(SPEAK_MSG);
            mRepeatCount = 0;
        }
    }

    private void playMsg() {
        // Incremented before speaking, so the first utterance id is "SmartAnnouncer1". QUEUE_ADD
        // appends to anything still being spoken.
        mRepeatCount++;
        if (params != null) {
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "SmartAnnouncer" + mRepeatCount);
        }
        this.mTexttoSpeak.speak(toanounce, TextToSpeech.QUEUE_ADD, params);
    }

    /**
     * Message Handler to speak the alert message
     */
    Handler mHandlerSpeak = new Handler(new SpeakMessageCallback());

    class SpeakMessageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SPEAK_MSG:
                    // Trace with mRepeatNo 2: the count goes 0 to 1 to 2 across two plays, each
                    // followed by onDone, and the third SPEAK_MSG stops the run. With mRepeatNo 0
                    // nothing is spoken, so onDone never runs and the raised volume stays until
                    // onDestroy.
                    if (mRepeatCount >= mRepeatNo) {
                        stopPlayMsg();
                    } else {
                        playMsg();
                    }
                    break;
            }
            return true;
        }
    }

    class SpeechProgressListener extends UtteranceProgressListener {

        @Override
        public void onDone(String arg0) {
            // Ending the run here is the only place outside onDestroy that puts the stream volume
            // back.
            if (mRepeatCount >= mRepeatNo) {
                mHandlerSpeak.removeMessages(SPEAK_MSG);
                mRepeatCount = 0;
                if (mResetVol) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOriginalVolume, 0);
                    mResetVol = false;
                }
            } else {
                mHandlerSpeak.sendEmptyMessageDelayed(SPEAK_MSG, 500);
            }
        }

        @Override
        public void onError(String arg0) {
        }

        @Override
        public void onStart(String arg0) {
        }

    }

    /**
     * Stops speaking when the device is turned face down
     */
    class AccelerometerListener implements SensorEventListener {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {
            // The z reading is in m/s² and is about -9.8 when the device lies face down. The int
            // cast truncates toward zero: -8.9 becomes -8 and passes, while -7.9 becomes -7 and
            // does not.
            int zAxis = (int) event.values[2];
            if (zAxis <= -8) {
                if (mTexttoSpeak != null) {
                    // Flushing the queue with empty text and then calling stop also drops any
                    // queued repetitions, but pending SPEAK_MSG messages can still queue more.
                    mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, null);
                    mTexttoSpeak.stop();
                }
            }
        }
    }

    /**
     * Built with the no-looper Handler constructor in a field initializer, so it uses the looper
     * of the thread that creates the service, and sayHello runs there.
     */
    Handler mHandler = new Handler(new MainMessageCallback());

    class MainMessageCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SPEAK:
                    sayHello(false);
                    break;
                case SPEAK_MORE:
                    sayHello(true);
                    break;
            }
            return true;
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Restores the volume if a run was still in progress or ended without reaching onDone.
            if (mResetVol && mAudioManager != null) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOriginalVolume, 0);
            }
        } catch (Exception e) {
        }

        if (mTexttoSpeak != null) {
            // speak empty text to flush the speech queue
            this.mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, null);
            this.mTexttoSpeak.stop();
            this.mTexttoSpeak.shutdown();
            mTexttoSpeak = null;
        }
        // Unregisters only when registered, because unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        if (filter != null) {
            unregisterReceiver(mBatInfoReceiver);
            filter = null;
        }
        // if there is sensor
        if (mAccelerometerPresent && mSensorManager != null) {
            mSensorManager.unregisterListener(accelerometerListener);
        }
        super.onDestroy();
    }
}
