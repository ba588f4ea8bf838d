/*
 * Announces an incoming caller aloud through TextToSpeech, then puts back the audio volumes it
 * changed. A start intent creates a new engine. onInit then picks the language and posts SPEAK
 * after the configured start delay. sayHello checks ringer mode, headset and preferences, sets
 * pitch, rate and volumes, and hands off to playMsg, which queues the caller's name or spelled-out
 * digits. The completion listener re-posts SPEAK_MSG until the repeat total is reached and then
 * restores the volumes, while a "shut" or "waiting" command, turning the phone face down, or
 * onDestroy stops the engine.
 */
package callername.announcer.appnoti.calltalking.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import callername.announcer.appnoti.calltalking.sp.Helper;
import callername.announcer.appnoti.calltalking.sp.SharedPreference;
import callername.announcer.appnoti.calltalking.sp.Utils;
import callername.announcer.appnoti.smart.helper.ContactChecker;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CallAnnoucerIncomingSer extends Service implements TextToSpeech.OnInitListener {


    /**
     * Static, so it survives across service instances. It is reset to 0 by "shut", set to 0 or 2
     * by "waiting", and incremented on every start that reaches engine creation. sayHello
     * announces only while it is below 2, so from 0 the first start (count 1) speaks and a second
     * start without a reset (count 2) does not.
     */
    public static int mServiceCount;

    public String phoneNumber;

    private AudioManager mAudioManager;
    /**
     * Static, so every start that gets past the checks in onStartCommand overwrites it with a new
     * engine, and the shut, waiting, destroy and face-down paths stop whatever engine it holds at
     * that moment.
     */
    private static TextToSpeech mTexttoSpeak;

    private SharedPreferences sp;

    /**
     * Volumes captured in sayHello before anything is changed; the completion listener and
     * onDestroy write them back. mRingMaxVol is the ring stream maximum used to halve and later
     * rebuild the ring volume.
     */
    private int mOriginalVolume, mRingMaxVol, mOriginalRingVolume;
    SensorManager mSensorManager;
    /**
     * SPEAK and NOTI are handled by mHandler, SPEAK_MSG by mHandlerSpeak.
     */
    protected static final int SPEAK = 100;
    protected static final int SPEAK_MSG = 200;
    protected static final int NOTI = 300;

    /**
     * mResetVol and mRingVolumeReset record whether the music and ring volumes must be restored;
     * mNormal is true only in the normal ringer mode, and the other three mirror preferences read
     * in sayHello.
     */
    private boolean mNormal, mLowVolume, mTurntoMute, mUnknown, mRingVolumeReset, mResetVol;
    /**
     * mRepeatCount counts playMsg rounds for the current call and is compared with mRepeatNo, the
     * configured repeat total, in the completion listener; mRepeatDelayData is the pause in
     * milliseconds between rounds.
     */
    private int mRepeatCount = 0, mRepeatDelayData = 1000, mRepeatNo = 0;
    private String mSelectedLang, mName, mCountry, mVolumeData, mSpeechPitchData,
            mSpeechRateData, mRepeatNumData, mRepeatDelay;
    private SharedPreference mSharePref;
    public Context mContext = null;
    boolean mAccelerometerPresent;
    Sensor mAccelerometerSensor;
    /**
     * Milliseconds from engine initialisation to the first SPEAK message, read from
     * "start_interval"; text that does not parse falls back to 500.
     */
    private int mIntialDelay;
    /**
     * Pitch and rate as handed to the engine, each the stored setting divided by 10, so the
     * default "10" gives 1.0.
     */
    private float mSpeechPitchInt, mSpeechRateInt;
    public static final Uri mCallLogUri = Uri.parse("content://call_log/calls");
    private Locale newLocal = null;
    /**
     * A single instance, so the unregisterListener call in every stop path removes the same object
     * that sayHello registered.
     */
    private SensorEventListener accelerometerListener = new AccelerometerListener();

    public CallAnnoucerIncomingSer() {
    }

    @SuppressWarnings("deprecation")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {

            if (intent != null) {


                // The extra selects the path: "shut" stops everything, "waiting" stops the current
                // engine and then continues like a normal start, and any other value or none
                // simply starts an announcement.
                String command = intent.getStringExtra("android.ardent.shut");
                mSharePref = SharedPreference.GetInstance(getApplicationContext());
                mSelectedLang = mSharePref.getSettingsStringDefault("select_locale", Utils.DEFAULT_LANG);
                Helper.getInstance();

                mContext = getApplicationContext();


                sp = PreferenceManager.getDefaultSharedPreferences(mContext);

                if (command != null && command.equals("shut")) {
                    if (mTexttoSpeak != null) {
                        // An empty utterance with QUEUE_FLUSH drops anything still queued before
                        // the engine is stopped and released.
                        mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, params);
                        mTexttoSpeak.stop();
                        mTexttoSpeak.shutdown();
                    }
                    try {
                        if (mAccelerometerPresent && mSensorManager != null) {

                            mSensorManager.unregisterListener(accelerometerListener);
                        }
                    } catch (Exception e) {

                    }
                    // Reset so the next start counts from zero and can announce again.
                    mServiceCount = 0;
                    stopSelfHelp();
                } else {


                    // Unlike "shut", this branch does not return, so after tearing down the old
                    // engine it falls through to the checks below and creates a new one.
                    if (command != null && command.equals("waiting")) {
                        if (mSharePref.getSettingsBooleanDefault("speak_during_waiting", false)) {
                            mServiceCount = 0;
                        } else {


                            // With speaking during a waiting call turned off, the count becomes 3
                            // after the increment below and sayHello stays silent; with it on, it
                            // becomes 1 and the new caller is announced.
                            mServiceCount = 2;
                        }

                        if (mTexttoSpeak != null) {
                            mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, params);
                            mTexttoSpeak.stop();
                            mTexttoSpeak.shutdown();
                        }
                        try {
                            if (mAccelerometerPresent && mSensorManager != null) {

                                mSensorManager.unregisterListener(accelerometerListener);
                            }
                        } catch (Exception e) {

                        }
                    }

                    if (sp != null) {

                        if (sp.getBoolean("global_enable", true)) {
                            // The delay is stored as text; a missing key gives "500", and a value
                            // that is not a number also ends as 500 through the catch.
                            String startDelay = sp.getString("start_interval", "500");
                            if (startDelay != null) {
                                try {
                                    mIntialDelay = Integer.parseInt(startDelay);
                                } catch (Exception e) {
                                    mIntialDelay = 500;
                                }
                            }
                        } else {

                            // When announcing is disabled globally, the service stops and no
                            // engine is created.
                            stopSelfHelp();
                            return 2;
                        }
                    }

                    if (mSharePref != null) {
                        if (mSharePref.getSettingsBooleanDefault("enable_tts_settings", true)) {
                            // Marks an announcement as in progress; stopSelfHelp and onDestroy set
                            // the flag back to false.
                            mSharePref.saveSettingsBoolean("annoucer_call", true);
                        }
                    }
                    mServiceCount++;
                    Bundle extras = intent.getExtras();

                    // The engine reports readiness through onInit on this service, and onInit, not
                    // this method, continues the announcement using the phoneNumber read just
                    // below.
                    mTexttoSpeak = new TextToSpeech(mContext, this);

                    if (extras != null) {
                        phoneNumber = extras.getString("incoming_number");
                    }
                }


            }


        } catch (
                Exception e
        )

        {
            // Any failure in the start path is only logged, and the method still returns 2.
            e.printStackTrace();

        }


        return 2;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the in-progress flag set in onStartCommand.
        if (mSharePref != null) {
            mSharePref.saveSettingsBoolean("annoucer_call", false);

        }
        if (mTexttoSpeak != null) {
            mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, params);
            mTexttoSpeak.stop();
            mTexttoSpeak.shutdown();
        }
        // Drops a pending SPEAK so sayHello cannot run after the engine has been shut down.
        if (mHandler != null) {
            mHandler.removeMessages(SPEAK);
        }

        try {
            // Restores the music volume captured in sayHello; a failure here clears mResetVol.
            if (mResetVol)
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOriginalVolume, 0);
            // A ring volume still halved for the announcement is put back as well.
            if (mRingVolumeReset)
                mAudioManager.setStreamVolume(AudioManager.STREAM_RING, mOriginalRingVolume, 0);
        } catch (Exception e) {
            mResetVol = false;
        }
        try {
            if (mAccelerometerPresent && mSensorManager != null) {
                mSensorManager.unregisterListener(accelerometerListener);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Shared stop path: it clears the in-progress flag and the face-down listener before stopSelf,
     * which leads on to onDestroy for the remaining cleanup.
     */
    private void stopSelfHelp() {

        if (mSharePref != null) {
            mSharePref.saveSettingsBoolean("annoucer_call", false);

        }

        try {
            if (mAccelerometerPresent && mSensorManager != null) {

                mSensorManager.unregisterListener(accelerometerListener);
            }
        } catch (Exception e) {


        }
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // No binding is offered; the service is driven only by start intents.
        return null;
    }


    /**
     * Both handlers are created along with the service and use the looper of the thread that
     * constructs it, so sayHello, playMsg and the notification all run on that thread.
     */
    Handler mHandler = new Handler(new MainHandlerCallback());
    Handler mHandlerSpeak = new Handler(new SpeakHandlerCallback());


    /**
     * SPEAK starts the announcement; NOTI posts a notification naming, through mCountry, the
     * language the engine could not use.
     */
    class MainHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case SPEAK:

                    sayHello();
                    break;


                case NOTI:
                    Utils.createNotification(mContext, mCountry, true);


                    break;
            }
            return true;
        }
    }


    /**
     * Each SPEAK_MSG plays one round; the completion listener posts the next until the repeat
     * total is reached.
     */
    class SpeakHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case SPEAK_MSG:

                    playMsg();
                    break;
            }
            return true;
        }
    }


    @Override
    public void onInit(int initStatus) {
        try {

            // If initialisation fails nothing is posted, so no announcement happens for this
            // start.
            if (initStatus == TextToSpeech.SUCCESS) {

                if (mTexttoSpeak != null) {


                    SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(mContext);

                    if (pre != null) {

                        // The locale comes from the default preferences here, while mSelectedLang
                        // in onStartCommand comes from SharedPreference; both read the
                        // "select_locale" key.
                        newLocal = Utils.checkLocal(getApplicationContext(), pre.getString("select_locale", Utils.DEFAULT_LANG), mTexttoSpeak);
                    }
                    // Starts as missing data so that an exception from isLanguageAvailable is
                    // treated like an unavailable language.
                    int result = TextToSpeech.LANG_MISSING_DATA;
                    String data = null;
                    try {
                        result = mTexttoSpeak.isLanguageAvailable(newLocal);
                        data = "2." + result;
                    } catch (Exception e) {
                        data = "3. Exception";
                    }


                    // LANG_AVAILABLE and the more specific country and variant results are all at
                    // or above it, so any of them lets the language be set; a null locale falls
                    // back to US English.
                    if (result >= TextToSpeech.LANG_AVAILABLE) {
                        try {

                            if (newLocal == null) {

                                data = data + "4. US set" + mTexttoSpeak.setLanguage(Locale.US);

                            } else {
                                data = data + "5.  " + mTexttoSpeak.setLanguage(newLocal);

                            }
                        } catch (Exception e) {

                            data = data + "6Excetp " + mTexttoSpeak.setLanguage(Locale.US);
                        }
                    } else {
                        // When the language is unavailable the engine keeps its current language,
                        // and after 2000 ms a notification names the missing one, for example
                        // "Deutsch (Germany)" for German on an English device. The announcement
                        // still goes ahead.
                        if (newLocal != null) {

                            mCountry = newLocal.getDisplayLanguage(newLocal) + " (" + newLocal.getDisplayCountry() + ")";
                            mHandler.sendEmptyMessageDelayed(NOTI, 2000);
                            data = data + "7xcetp";
                        }
                        data = data + "8xcetp";

                    }


                    // These parameters are reused by every speak call; the utterance id set before
                    // each call decides whether its completion is acted on by UtteranceListener.
                    params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, "3");
                    // A null phoneNumber throws here, the outer catch logs it, and SPEAK is not
                    // posted for this start.
                    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "" + phoneNumber.hashCode());
                    mHandler.sendEmptyMessageDelayed(SPEAK, mIntialDelay);
                }


            }

        } catch (
                Exception e
                )

        {


            e.printStackTrace();
        }
    }


    /**
     * Shared parameters for every speak call; playMsg rewrites the utterance id before each one.
     */
    HashMap<String, String> params = new HashMap<String, String>();
    /**
     * Greeting built in sayHello and spoken together with the name or digits in playMsg.
     */
    private String message = "";


    /**
     * Runs once per call from SPEAK and prepares everything playMsg needs, then hands off through
     * SPEAK_MSG; any early return or failed check leaves the call unannounced.
     */
    private void sayHello() {
        mRepeatCount = 0;
        // Zeroed so values left from an earlier call are not reused.
        mRingMaxVol = mOriginalRingVolume = 0;
        if (mServiceCount < 2) {
            // The greeting for this call; a non-empty "start_text" then replaces it entirely.
            message = getString(Helper.getCallMessage(Utils.strFromLocale("" + newLocal)));
            if (mSharePref != null) {
                // The built greeting doubles as the default, so a missing key leaves message as it
                // is.
                String startText = mSharePref.getSettingsStringDefault("start_text", message);


                if (startText != null && startText.length() > 0) {
                    message = startText;


                }
            }
            if (params != null) {

                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "" + phoneNumber.hashCode());
            }
            // The first accelerometer found is used for the face-down check; without one the
            // listener is not registered.
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            List<Sensor> accelerationSensors = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            if (accelerationSensors.size() > 0) {
                mAccelerometerPresent = true;
                mAccelerometerSensor = accelerationSensors.get(0);
            }


            mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            // Both are set only once the volumes they restore have been captured and changed.
            mRingVolumeReset = false;
            mResetVol = false;
            mNormal = false;


            boolean enablePlugin = false, playSilent = false, playVibrate = false, playNormal = false, playWired = false;

            boolean mIsSilentMode = false;
            boolean mIsVibrateMode = false;
            mNormal = false;
            // At most one of the three mode flags becomes true; any other ringer mode leaves all
            // three false, so nothing is announced.
            switch (mAudioManager.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    mIsSilentMode = true;
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    mIsVibrateMode = true;
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    mNormal = true;

                    break;
                default:
                    break;
            }
            // By default speech is allowed in all three ringer modes, while the other four options
            // default to off and turn-over-to-mute to on.
            if (sp != null) {
                enablePlugin = sp.getBoolean("enable_tts_settings", true);
                playSilent = sp.getBoolean("play_silent", true);
                playVibrate = sp.getBoolean("play_vibrate", true);
                playNormal = sp.getBoolean("play_Normal", true);


                mUnknown = sp.getBoolean("alert_contacts_numbers", false);


                mTurntoMute = sp.getBoolean("turn_over_to_mute", true);
                mLowVolume = sp.getBoolean("low_tts_volume", false);
                playWired = sp.getBoolean("only_on_headphones", false);
            }


            boolean wiredHeadSet = mAudioManager.isWiredHeadsetOn();

            // With a wired headset plugged in, speech goes to a different stream than the "3" set
            // in onInit.
            if (wiredHeadSet) {
                params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, "4");

            }
            // Headphones-only mode ends here when no headset is present, before the face-down
            // listener is registered or any volume is touched.
            if (playWired) {
                if (!wiredHeadSet) {
                    return;
                }
            }

            if (mAccelerometerPresent && mTurntoMute) {
                mSensorManager.registerListener(accelerometerListener, mAccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }


            // Speaks only when the plugin is on and the current ringer mode is one the user
            // allows; for example, vibrate mode with "play_vibrate" off leaves flag at 0 and
            // nothing is said.
            if (enablePlugin) {


                int flag = 0;


                if (mIsSilentMode && playSilent) {
                    flag = 1;
                }
                if (flag == 0) {
                    if (mIsVibrateMode && playVibrate) {
                        flag = 1;
                    }
                }
                if (flag == 0) {
                    if (mNormal && playNormal) {
                        flag = 1;
                    }
                }


                if (flag == 1) {

                    mRepeatNo = 0;

                    try {

                        // Captured before any change so the listener and onDestroy can put them
                        // back.
                        mOriginalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                        mOriginalRingVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);


                    } catch (Exception e) {
                        mResetVol = false;
                    }

                    try {
                        mRingMaxVol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);


                        // All of these settings are stored as text and parsed below.
                        mSpeechRateData = mSharePref.getSettingsStringDefault("speech_rate_key", "10");
                        mVolumeData = mSharePref.getSettingsStringDefault("volume_settings", "10");
                        mSpeechPitchData = mSharePref.getSettingsStringDefault("speech_pitch_key", "10");

                        mRepeatNumData = mSharePref.getSettingsStringDefault("repeat_num", "1");
                        mRepeatDelay = mSharePref.getSettingsStringDefault("middle_interval", "1000");


                        int data;
                        try {
                            // A stored pitch "15" gives 1.5, and a rate "5" gives 0.5. A
                            // NumberFormatException in any of the five parses resets all of them
                            // to the defaults below, not just the bad one.
                            mSpeechPitchInt = Float.valueOf(mSpeechPitchData.trim()).floatValue();

                            mSpeechPitchInt = (mSpeechPitchInt / 10);
                            mSpeechRateInt = Float.valueOf(mSpeechRateData.trim()).floatValue();

                            mSpeechRateInt = (mSpeechRateInt / 10);
                            mRepeatNo = Integer.parseInt(mRepeatNumData.trim());

                            mRepeatDelayData = Integer.parseInt(mRepeatDelay.trim());


                            // The volume setting is used directly as the music stream index, not
                            // scaled to the stream maximum.
                            data = Integer.parseInt(mVolumeData);

                        } catch (NumberFormatException e) {
                            mSpeechPitchInt = 1.0f;
                            mSpeechRateInt = 1.0f;
                            mRepeatNo = 1;
                            mRepeatDelayData = 1000;
                            data = 10;
                        }
                        try {

                            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, data, 0);
                            // In normal ringer mode with low volume enabled the ring is halved so
                            // the speech is heard over it; a maximum of 7 gives 3 by integer
                            // division.
                            if (mLowVolume && mNormal) {

                                mAudioManager.setStreamVolume(AudioManager.STREAM_RING, mRingMaxVol / 2, 0);
                                mRingVolumeReset = true;
                            }
                        } catch (Exception e) {

                            mResetVol = false;
                        }
                        mResetVol = true;
                        // When mName is null, playMsg spells out the digits instead of speaking a
                        // name.
                        mName = ContactChecker.getContactName(getApplicationContext(), phoneNumber);

                        if (phoneNumber != null) {


                            mTexttoSpeak.setPitch(mSpeechPitchInt);
                            mTexttoSpeak.setSpeechRate(mSpeechRateInt);

                            // sendEmptyMessage only queues the message, so playMsg runs after
                            // sayHello returns, by which time the completion listener set on the
                            // next line is in place for the first utterance.
                            mHandlerSpeak.sendEmptyMessage(SPEAK_MSG);
                            mTexttoSpeak.setOnUtteranceCompletedListener(new UtteranceListener());

                        }

                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    /**
     * Queues one round of speech; only the last utterance of a round carries the id "Done", so the
     * listener reacts once per round.
     */
    private void playMsg() {

        try {

            // With mRepeatNo at 3, the listener sees counts 1, 2 and 3 and restores volumes only
            // after the third round.
            mRepeatCount++;
            if (params != null) {

                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "asdfjh");
            }

            // With "alert_contacts_numbers" on, only callers with a contact name are announced;
            // otherwise nothing is queued, no "Done" completion arrives, and the volumes are left
            // for onDestroy to restore.
            if (mUnknown) {

                if (mName != null) {
                    if (params != null) {

                        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "asdfjh");
                    }
                    // For hi_IN the name comes before the greeting; for other languages the
                    // greeting comes first and the name follows in lower case.
                    if (mSelectedLang != null && mSelectedLang.contains("hi_IN")) {
                        String mName1 = mName + " " + message;

                        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "Done");
                        mTexttoSpeak.speak(mName1, TextToSpeech.QUEUE_ADD, params);
                    } else {
                        String mName1 = "" + mName;
                        mName1 = mName1.toLowerCase(Locale.ENGLISH);
                        if (mName1 == null) {
                            mName1 = message + " " + mName;
                        } else {
                            mName1 = message + " " + mName1;

                        }
                        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "Done");
                        mTexttoSpeak.speak(mName1, TextToSpeech.QUEUE_ADD, params);
                    }


                }
            } else {
                if (mName == null) {


                    // Outside hi_IN the greeting is queued before the digits; for hi_IN it is
                    // queued after the last digit instead.
                    if (mSelectedLang != null && !mSelectedLang.contains("hi_IN")) {
                        mTexttoSpeak.speak(message, TextToSpeech.QUEUE_ADD, params);
                    }

                    int phLen = phoneNumber.length();
                    String char1;

                    // Spell out the number digit by digit, skipping '+' and '-'
                    for (int i = 0; i < phLen; i++) {
                        char ch = phoneNumber.charAt(i);
                        if (ch != '+' && ch != '-') {

                            char1 = "" + phoneNumber.charAt(i);

                            // For "+1-555" the calls queue "1", "5", "5" and then the last "5"
                            // with id "Done"; for hi_IN the last digit keeps the earlier id and
                            // the greeting after it carries "Done".
                            if ((i + 1) == phLen) {
                                if (mSelectedLang != null && !mSelectedLang.contains("hi_IN")) {

                                    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "Done");
                                }
                                mTexttoSpeak.speak(char1, TextToSpeech.QUEUE_ADD, params);

                                if (mSelectedLang != null && mSelectedLang.contains("hi_IN")) {

                                    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "Done");

                                    mTexttoSpeak.speak(message, TextToSpeech.QUEUE_ADD, params);
                                    // The round ends here for hi_IN once the greeting is queued;
                                    // other languages reach the end of the loop through continue.
                                    return;
                                }
                                continue;
                            }
                            mTexttoSpeak.speak(char1, TextToSpeech.QUEUE_ADD, params);
                        }

                    }

                    String locale = mSelectedLang;

                } else {
                    if (mSelectedLang != null && mSelectedLang.contains("hi_IN")) {
                        String mName1 = mName + " " + message;
                        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "Done");
                        mTexttoSpeak.speak(mName1, TextToSpeech.QUEUE_ADD, params);
                    } else {
                        String mName1 = "" + mName;
                        mName1 = mName1.toLowerCase(Locale.ENGLISH);
                        if (mName1 == null) {
                            mName1 = message + " " + mName;
                        } else {
                            mName1 = message + " " + mName1;

                        }
                        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "Done");
                        mTexttoSpeak.speak(mName1, TextToSpeech.QUEUE_ADD, params);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Drives the repeats and the volume restore; completions with any other id are ignored.
     */
    class UtteranceListener implements TextToSpeech.OnUtteranceCompletedListener {

        @Override
        public void onUtteranceCompleted(String uttId) {
            if (uttId != null && uttId.equals("Done")) {


                if (mRepeatCount == mRepeatNo) {
                    try {
                        // The ring volume is restored only if it was halved in sayHello. An
                        // original of 1 is replaced by nine tenths of the maximum, so (7 * 9) /
                        // 10.0 = 6.3, cast to 6.
                        if (mLowVolume && mRingVolumeReset && mAudioManager != null && mNormal) {
                            if (mOriginalRingVolume == 1) {
                                mAudioManager.setStreamVolume(AudioManager.STREAM_RING, (int) ((mRingMaxVol * 9) / 10.0f), 0);
                            } else {
                                mAudioManager.setStreamVolume(AudioManager.STREAM_RING, mOriginalRingVolume, 0);
                            }

                            mRingVolumeReset = false;
                        }
                        if (mResetVol) {

                            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOriginalVolume, 0);
                        }
                    } catch (Exception e) {

                        mResetVol = false;
                    }
                } else {
                    // Plays the next round after the configured pause, 1000 ms by default.
                    mHandlerSpeak.sendEmptyMessageDelayed(SPEAK_MSG, mRepeatDelayData);
                }

            }

        }
    }

    /**
     * Registered in sayHello only when "turn_over_to_mute" is on and an accelerometer exists.
     */
    class AccelerometerListener implements SensorEventListener {

        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }


        // Turning the phone face down silences the announcement
        @Override
        public void onSensorChanged(SensorEvent event) {
            // The z value is truncated toward zero before the check, so -8.7 passes as -8 while
            // -7.9 becomes -7 and does not; with the screen facing down, gravity gives a z reading
            // near -9.8.
            int zAxis = (int) event.values[2];

            if (zAxis <= -8) {
                if (mTexttoSpeak != null) {

                    // Shutting the engine down ends this announcement and any remaining repeats;
                    // with no "Done" completion, restoring the volumes is left to onDestroy.
                    mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, params);
                    mTexttoSpeak.stop();
                    mTexttoSpeak.shutdown();
                    try {
                        if (mAccelerometerPresent && mSensorManager != null) {

                            mSensorManager.unregisterListener(accelerometerListener);
                        }
                    } catch (Exception e) {


                    }
                }
            }
        }


    }


}
