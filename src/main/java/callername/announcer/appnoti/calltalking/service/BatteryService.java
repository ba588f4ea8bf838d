/*
 * Speaks a battery event aloud as a started service. onStartCommand checks the announcer
 * preferences, builds the text to speak from the BATTERY_ACT extra (low battery, charger removed,
 * or charger connected with its plug type and an optional percentage) and creates a TextToSpeech
 * engine. onInit picks the locale and posts SPEAK to mHandler; sayHello applies the ringer-mode
 * and headphone rules, pitch, rate and music volume, then posts the first SPEAK_MSG. From then on
 * SpeakHandlerCallback and the utterance listeners alternate until mRepeatCount reaches mRepeatNo,
 * and stopSelfSer ends the service so that onDestroy can restore the volume and release the engine
 * and sensor.
 */
package callername.announcer.appnoti.calltalking.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.BatteryManager;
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

/**
 * Implements OnInitListener so that the engine created in onStartCommand reports its readiness to
 * onInit, which is where the speaking sequence begins.
 */
public class BatteryService extends Service implements
        TextToSpeech.OnInitListener {

    private SharedPreference mSharePref;

    /**
     * Raw volume setting read in sayHello and passed unscaled to setStreamVolume, defaulting to
     * "10".
     */
    private String mVolumeData;

    /**
     * Raw pitch setting; sayHello divides it by 10, so the default "10" becomes a pitch of 1.0f.
     */
    private String mSpeechPitchData;

    /**
     * Raw rate setting, scaled the same way as pitch. mRepeatCount counts the utterances queued in
     * this run and is raised by playMsg before each speak call; mRepeatNo is the target taken from
     * "repeat_bat", defaulting to 1.
     */
    private String mSpeechRateData;
    private int mRepeatCount, mRepeatNo;
    /**
     * Music-stream volume captured just before sayHello overrides it; onDestroy writes it back.
     */
    private int mOriginalVolume;
    /**
     * Set only after setStreamVolume succeeds, so onDestroy never restores a volume that was not
     * saved.
     */
    private boolean mResetVol;
    /**
     * SPEAK_MSG goes to mHandlerSpeak and triggers each repeat; SPEAK goes to mHandler and
     * triggers sayHello.
     */
    protected static final int SPEAK_MSG = 0;
    protected static final int SPEAK = 100;
    protected int mRepeatDelayData;
    /**
     * The caller passes one of these values in the extra keyed by BATTERY_ACT; any value that
     * onStartCommand does not test leaves toanounce unchanged.
     */
    public static final String LOW_BATTERY = "low_bat", BATTERY_ACT = "bat_act",
            OK_BATTERY = "ok_bat", POW_CON = "pow_con", POW_DISCON = "pow_discon";
    private AudioManager mAudioManager;

    /**
     * Text built in onStartCommand and spoken by playMsg on every repeat.
     */
    private String toanounce;

    long sms_recievedtime;

    /**
     * Key for the volume setting in mSharePref; the next three keys name the pitch, rate and
     * face-down-to-mute settings.
     */
    public final String CHANGE_VOLUME_DATA = "volume_settings";

    public final String PITCH_RATE = "speech_pitch_key";

    public final String SPEECH_RATE = "speech_rate_key";

    public final String TURN_TO_MUTE = "turn_over_to_mute";

    private SharedPreferences sp;

    /**
     * When true, the announcement is made only while a wired headset is plugged in.
     */
    private boolean playheadphone;

    /**
     * Static copy of the application context, set in onStartCommand and read by onInit.
     */
    public static Context mContext;


    private SensorEventListener accelerometerListener = new AccelerometerListener();


    private SensorManager mSensorManager;

    private Sensor mAccelerometerSensor;

    /**
     * The listener is registered only when both flags are true, and stopSelfSer checks the same
     * pair before unregistering it.
     */
    private boolean mAccelerometerPresent, mTurntoMute;

    /**
     * Static, so that a later start can shut down the engine created by the previous one.
     */
    private static TextToSpeech mTexttoSpeak;

    Handler mHandler = new Handler(new StartHandlerCallback());

    Handler mHandlerSpeak = new Handler(new SpeakHandlerCallback());



    /**
     * Pitch and rate after division by 10, as passed to the engine.
     */
    private float mSpeechPitchInt, mSpeechRateInt;

    /**
     * Delay in milliseconds between engine readiness and the call to sayHello.
     */
    private int mIntialDelay = 50;

    /**
     * Holds the output stream and utterance id for each speak call; the utterance id lets the
     * engine report completion to the listeners.
     */
    HashMap<String, String> params = new HashMap<String, String>();

    public BatteryService() {
    }

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent == null) {
            return START_NOT_STICKY;
        }
        mContext = getApplicationContext();
        try {

            SharedPreferences mPreferences = PreferenceManager
                    .getDefaultSharedPreferences(mContext);

            mSharePref = SharedPreference.GetInstance(getApplicationContext());
            if (mSharePref != null) {
                // If the call or SMS announcer is on and "speak_in_call_bat" is off, battery
                // events are not announced. For example, with annoucer_sms true and the flag
                // false, the service stops here.
                boolean isEnableForCall = mSharePref
                        .getSettingsBoolean("annoucer_call");
                boolean isEnableForSMS = mSharePref
                        .getSettingsBoolean("annoucer_sms");
                boolean mSpeakInCall = mPreferences.getBoolean("speak_in_call_bat",
                        false);

                boolean global_enable = mPreferences.getBoolean("global_enable",
                        true);

                if (!global_enable) {
                    stopSelfSer();
                    return START_NOT_STICKY;
                } else if ((isEnableForCall || isEnableForSMS) && !mSpeakInCall) {
                    stopSelfSer();
                    return START_NOT_STICKY;
                }
            }

            if (mPreferences == null) {
                stopSelfSer();
                return START_NOT_STICKY;
            }


            // Battery announcements are on unless "enable_bat_tts" is explicitly false.
            if (mPreferences.getBoolean("enable_bat_tts", true)) {
                boolean per_bat = mPreferences.getBoolean("per_bat", true);

                String mAcitivity = intent.getStringExtra(BATTERY_ACT);

                if (LOW_BATTERY.equals(mAcitivity)) {

                    toanounce = mSharePref.getSettingsStringDefault("bat_low",
                            "");

                } else if (POW_DISCON.equals(mAcitivity)) {
                    if (per_bat) {
                        try {
                            // Registering a null receiver returns the sticky battery intent
                            // without subscribing. If that intent is null, the following call
                            // throws, and the catch falls back to the plain disconnect message.
                            Intent batteryStatus = registerReceiver(null,
                                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

                            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

                            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                            // The percentage is truncated, not rounded: level 37 with scale 50
                            // gives 0.74 × 100, which is "74".
                            String batteryPct = (int) (((float) level / (float) scale) * 100.0f) + "";

                            String battery_step = mSharePref.getSettingsStringDefault(
                                    "bat_step", "");
                            String announceStr;
                            // A non-empty custom "bat_step" format replaces the resource format
                            // string; in both cases the percentage is passed as a string argument.
                            if (battery_step != null && !battery_step.equals(""))
                                announceStr = String.format(battery_step, batteryPct);
                            else
                                announceStr = String.format(getApplicationContext()
                                        .getResources()
                                        .getString(R.string.bat_step_toanounce), batteryPct);

                            String disc = mSharePref.getSettingsStringDefault(
                                    "chg_dis", "");

                            // The disconnect message and the percentage sentence are joined with
                            // ". ", so the result reads as two sentences.
                            toanounce = disc + ". " + announceStr;
                        } catch (Exception e) {
                            toanounce = mSharePref.getSettingsStringDefault(
                                    "chg_dis", "");

                        }

                    } else {
                        toanounce = mSharePref.getSettingsStringDefault("chg_dis",
                                "");
                    }

                } else if (POW_CON.equals(mAcitivity)) {
                    // Cleared so that the null check below can tell whether any plug type matched.
                    toanounce = null;
                    try {

                        Intent batteryStatus = registerReceiver(null,
                                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

                        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

                        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                        int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

                        // The same truncated percentage as in the disconnect branch, kept here as
                        // an int and turned into text for format.
                        int batteryPct = (int) (((float) level / (float) scale) * 100.0f);

                        String battery_step = mSharePref.getSettingsStringDefault("bat_step",
                                "");
                        String announceStr = null;
                        if (battery_step != null && !battery_step.equals(""))
                            announceStr = String.format(battery_step, batteryPct + "");
                        else
                            announceStr = String.format(getApplicationContext().getResources()
                                    .getString(R.string.bat_step_toanounce), batteryPct + "");

                        // The plug type selects which message key is read; when per_bat is on, the
                        // percentage sentence is appended after a space.
                        if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
                            toanounce = mSharePref.getSettingsStringDefault(
                                    "chg_con_ac", "");
                            if (per_bat)
                                toanounce += " " + announceStr;

                        } else if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
                            toanounce = mSharePref.getSettingsStringDefault(
                                    "chg_con_usb", "");
                            if (per_bat)
                                toanounce += " " + announceStr;

                        } else if (plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                            toanounce = mSharePref.getSettingsStringDefault(
                                    "chg_con_wr", "");
                            if (per_bat)
                                toanounce += " " + announceStr;

                        }
                        // Reached when plugged matched none of the three types, for example -1
                        // when the extra is absent; the generic charging message is then used.
                        if (toanounce == null) {
                            toanounce = mSharePref.getSettingsStringDefault(
                                    "chg_con_chrg", "");
                            if (per_bat)
                                toanounce += " " + announceStr;

                        }

                    } catch (Exception e) {
                        // A failure here, such as a missing battery intent, yields the generic
                        // charging message without a percentage.
                        toanounce = mSharePref.getSettingsStringDefault(
                                "chg_con_chrg", "");
                    }
                }
                // Speaking starts from onInit once the engine is ready; everything after that is
                // driven by the handlers. A new event replaces the engine of the one before.
                if (mTexttoSpeak != null) {
                    mTexttoSpeak.shutdown();
                }
                mTexttoSpeak = new TextToSpeech(mContext, this);
            } else {
                stopSelfSer();
            }

        } catch (Exception e) {
            // After an exception no engine is created, so nothing is spoken for this start.
            e.printStackTrace();
            return START_NOT_STICKY;
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            // The saved volume is restored only if the override in sayHello succeeded.
            if (mResetVol && mAudioManager != null)
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOriginalVolume,
                        0);
        } catch (Exception e) {

        }
        if (mTexttoSpeak != null) {
            // Flushes the queue with an empty utterance before stopping and releasing the engine.
            mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH,
                    null);
            mTexttoSpeak.stop();
            mTexttoSpeak.shutdown();
        }
        // The listener may already have been removed by stopSelfSer; this covers the case where
        // the service ends through another path.
        if (mAccelerometerPresent && mSensorManager != null) {
            mSensorManager
                    .unregisterListener(accelerometerListener);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onInit(int status) {
        try {
            // When the status is not SUCCESS, nothing is scheduled and the announcement is never
            // spoken.
            if (status == TextToSpeech.SUCCESS && mTexttoSpeak != null) {
                Locale local = null;

                // The starting value is negative, so if isLanguageAvailable throws, the US
                // fallback below is used.
                int result = TextToSpeech.LANG_NOT_SUPPORTED;
                SharedPreferences mPreferences = PreferenceManager
                        .getDefaultSharedPreferences(mContext);

                if (mPreferences != null) {
                    String lang_pref = mPreferences.getString("select_locale",
                            Utils.DEFAULT_LANG);
                    local = Utils.checkLocal(getApplicationContext(), lang_pref,
                            mTexttoSpeak);
                }

                try {
                    result = mTexttoSpeak.isLanguageAvailable(local);
                } catch (Exception e) {
                }
                // A negative result means the language is missing or unsupported, so US English is
                // used instead.
                if (result < 0) {
                    mTexttoSpeak.setLanguage(Locale.US);
                } else if (local == null) {
                    try {
                        mTexttoSpeak.setLanguage(Locale.US);
                    } catch (Exception e) {
                        mTexttoSpeak.setLanguage(Locale.US);
                    }
                } else {
                    mTexttoSpeak.setLanguage(local);
                }

                // Speech is routed to the music stream, which is the same stream whose volume
                // sayHello overrides.
                int mStreamToUse = AudioManager.STREAM_MUSIC;
                params
                        .put(
                                TextToSpeech.Engine.KEY_PARAM_STREAM, ""
                                        + mStreamToUse);
                params.put(
                        TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                        "" + "smartAnnouncer".hashCode());
                // sayHello runs 50 ms later on mHandler, not directly inside this callback.
                mHandler.sendEmptyMessageDelayed(SPEAK, mIntialDelay);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs from StartHandlerCallback. It either stops the service or configures the engine and
     * starts the repeat loop.
     */
    @SuppressLint("NewApi")
    private void sayHello() {
        try {

            // Only the first accelerometer reported by the sensor list is used.
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            List<Sensor> sensors = mSensorManager

                    .getSensorList(Sensor.TYPE_ACCELEROMETER);
            if (sensors.size() > 0) {

                mAccelerometerPresent = true;
                mAccelerometerSensor = sensors.get(0);

            }

            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            int ringerMode;
            mResetVol = false;
            boolean isSilentMode = false,
                    isVibrateMode = false,
                    isNormalMode = false;

            ringerMode = mAudioManager.getRingerMode();

            // Exactly one flag is set for the three known ringer modes; any other value leaves all
            // three false.
            switch (ringerMode) {

                case AudioManager.RINGER_MODE_VIBRATE:
                    isVibrateMode = true;
                    break;

                case AudioManager.RINGER_MODE_NORMAL:
                    isNormalMode = true;
                    break;

                case AudioManager.RINGER_MODE_SILENT:
                    isSilentMode = true;
                    break;
            }

            sp = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            boolean playSilent, playVibrate, playNormal, useProfileMode;
            if (sp != null) {
                useProfileMode = sp.getBoolean(
                        "use_profile_modes_bat", false);

                // With profile modes on, speaking goes ahead only if the current ringer mode's
                // play flag is set. For example, in vibrate mode with "play_vibrate" false, none
                // of the three checks passes and the service stops.
                if (useProfileMode) {

                    playSilent = sp.getBoolean("play_silent", true);
                    playVibrate = sp.getBoolean("play_vibrate", true);
                    playNormal = sp.getBoolean("play_Normal", true);

                    boolean playbasedOnMode = playSilent && isSilentMode;

                    if (!playbasedOnMode)
                        playbasedOnMode = playVibrate && isVibrateMode;

                    if (!playbasedOnMode)
                        playbasedOnMode = playNormal && isNormalMode;

                    if (!playbasedOnMode) {

                        stopSelfSer();
                        return;
                    }
                }
                mTurntoMute = sp.getBoolean(
                        TURN_TO_MUTE, true);

                playheadphone = sp.getBoolean(
                        "only_on_headphones", false);

            }

            boolean isWiredHeadsetOn = mAudioManager.isWiredHeadsetOn();

            // Speaks when headset-only mode is off, or when it is on and a wired headset is
            // connected.
            if (!playheadphone || isWiredHeadsetOn) {

                if (mAccelerometerPresent && mTurntoMute) {
                    mSensorManager
                            .registerListener(accelerometerListener,
                                    mAccelerometerSensor,
                                    SensorManager.SENSOR_DELAY_NORMAL);

                }

                mSharePref = SharedPreference
                        .GetInstance(getApplicationContext());
                if (mSharePref == null) {
                    stopSelfSer();
                    return;
                }
                mSpeechRateData = mSharePref.getSettingsStringDefault(
                        SPEECH_RATE, "10");
                mVolumeData = mSharePref.getSettingsStringDefault(
                        CHANGE_VOLUME_DATA, "10");

                mSpeechPitchData = mSharePref.getSettingsStringDefault(
                        PITCH_RATE, "10");

                int defaultVolume = 10;
                String temp_repeat = mSharePref.getSettingsStringDefault(
                        "repeat_bat", "1");
                // A single parse failure resets all four values. For example, a pitch of "abc"
                // also resets a valid rate of "15" to 1.0f and the repeat count to 1.
                try {
                    mSpeechPitchInt = Float.valueOf(mSpeechPitchData.trim());
                    mSpeechPitchInt = mSpeechPitchInt / 10;
                    mSpeechRateInt = Float.valueOf(mSpeechRateData.trim());
                    mSpeechRateInt = mSpeechRateInt / 10;
                    mRepeatNo = Integer.parseInt(temp_repeat.trim());

                    defaultVolume = Integer.parseInt(mVolumeData);

                } catch (NumberFormatException e) {
                    mSpeechPitchInt = 1.0f;
                    mSpeechRateInt = 1.0f;
                    defaultVolume = 10;

                    mRepeatNo = 1;
                }

                try {

                    // The current volume is saved before the override so that onDestroy can put it
                    // back.
                    mOriginalVolume = mAudioManager
                            .getStreamVolume(AudioManager.STREAM_MUSIC);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            defaultVolume, 0);
                    mResetVol = true;

                } catch (Exception e) {
                    mResetVol = false;
                }
                // Pitch and rate are set before the first utterance is queued.
                mTexttoSpeak.setPitch(mSpeechPitchInt);

                mTexttoSpeak.setSpeechRate(mSpeechRateInt);

                // The message is handled on the same looper only after sayHello returns, so the
                // completion listener below is already attached when playMsg first speaks.
                mHandlerSpeak.sendEmptyMessage(SPEAK_MSG);
                // Below API 15, the older completion listener is used instead of
                // UtteranceProgressListener.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    mTexttoSpeak
                            .setOnUtteranceCompletedListener(new SpeakCompletedListener());
                } else {
                    mTexttoSpeak
                            .setOnUtteranceProgressListener(new SpeakProgressListener());
                }
            } else {
                stopSelfSer();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Handles only SPEAK; any other message is consumed and ignored.
     */
    class StartHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SPEAK:
                    sayHello();
                    break;

            }
            return true;
        }

    }

    /**
     * Each SPEAK_MSG either speaks once more or ends the run. With mRepeatNo 2, the first message
     * speaks (count 1), onDone posts again, the second message speaks (count 2), and the second
     * onDone stops the service.
     */
    class SpeakHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SPEAK_MSG:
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

    /**
     * The engine invokes these callbacks off the main thread; they only post to mHandlerSpeak or
     * stop the service.
     */
    class SpeakProgressListener extends UtteranceProgressListener {

        @Override
        public void onDone(String utteranceId) {

            if (mRepeatCount >= mRepeatNo) {
                // Drops any pending repeat so that nothing speaks after the stop request.
                mHandlerSpeak.removeMessages(SPEAK_MSG);
                stopSelfSer();
            } else {
                // The next repeat starts 500 ms after the previous utterance finishes.
                mHandlerSpeak
                        .sendEmptyMessageDelayed(SPEAK_MSG, 500);
            }

        }

        @Override
        public void onError(String utteranceId) {
            // A failed utterance ends the announcement too.
            stopSelfSer();
        }

        @Override
        public void onStart(String utteranceId) {

        }

    }

    /**
     * The legacy completion path stops only when the count equals the target; otherwise it
     * schedules the next repeat after 500 ms.
     */
    class SpeakCompletedListener implements TextToSpeech.OnUtteranceCompletedListener {

        @Override
        public void onUtteranceCompleted(String utteranceId) {

            if (mRepeatCount == mRepeatNo) {
                stopSelfSer();
            } else {
                mHandlerSpeak
                        .sendEmptyMessageDelayed(SPEAK_MSG, 500);
            }
        }
    }

    class AccelerometerListener implements SensorEventListener {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {

            // The threshold is in m/s² on the axis pointing out of the screen; gravity on a
            // face-down device reads close to -9.8 there.
            int min_threshold = 8;

            // The value is cast to int before the comparison, so -8.5 becomes -8 and still passes
            // the threshold of -8.
            float zaxis = event.values[2];

            // Device turned face down: stop speaking
            if ((int) zaxis <= -min_threshold && mTexttoSpeak != null) {

                mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH,

                        null);
                mTexttoSpeak.stop();
                mTexttoSpeak.shutdown();
                stopSelfSer();

            }

        }

    }

    /**
     * Resets the repeat counter and ends the service; SpeakHandlerCallback calls it once the
     * target count is reached.
     */
    protected void stopPlayMsg() {

        if (mHandler != null) {

            mHandler.removeMessages(SPEAK_MSG);
            mRepeatCount = 0;
            stopSelfSer();
        }
    }

    /**
     * Increments the counter first, so each utterance gets a distinct id, such as
     * "SmartAnnouncer1" and then "SmartAnnouncer2".
     */
    private void playMsg() {
        try {

            ++mRepeatCount;
            if (params != null)
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                        "SmartAnnouncer" + mRepeatCount);

            // QUEUE_ADD places this utterance after anything the engine is already speaking
            // instead of cutting it off.
            mTexttoSpeak.speak(toanounce, TextToSpeech.QUEUE_ADD,

                    params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every stop path funnels through this method. It removes the accelerometer listener only
     * under the same conditions in which sayHello registered it.
     */
    private void stopSelfSer() {
        try {
            if (mAccelerometerPresent && mTurntoMute && mSensorManager != null) {
                mSensorManager
                        .unregisterListener(accelerometerListener);
            }
        } catch (Exception e) {

        }
        // stopSelf leads to onDestroy, which restores the volume and shuts down the engine.
        stopSelf();
    }

}
