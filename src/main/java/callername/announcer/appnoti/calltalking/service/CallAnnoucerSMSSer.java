/*
 * Announces an incoming SMS aloud with text-to-speech. onStartCommand reads the sender and body
 * from the intent's PDUs and creates the TTS engine. onInit then picks the locale, fills params
 * and posts a delayed SPEAK message, whose handler calls sayHello. sayHello checks the settings,
 * sets the volume, pitch and rate, and queues the greeting, the contact name or digits, and
 * optionally the body. The "annoucer_sms" preference acts as a busy flag: it is set while an
 * announcement is pending and cleared by exitSer, the shut action, a completed "Done" utterance,
 * the face-down listener and onDestroy.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsMessage;

import callername.announcer.appnoti.R;
import callername.announcer.appnoti.calltalking.sp.Helper;
import callername.announcer.appnoti.calltalking.sp.SharedPreference;
import callername.announcer.appnoti.calltalking.sp.Utils;
import callername.announcer.appnoti.smart.helper.ContactChecker;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

// SMS Announce Service
public class CallAnnoucerSMSSer  extends Service implements TextToSpeech.OnInitListener {
	private SharedPreferences sp;
	/**
	 * Message codes for MessageHandlerCallback. onInit posts SPEAK after mIntialDelay, and posts
	 * NOTI 2000 ms later when the chosen locale is not available.
	 */
	protected static final int SPEAK = 100;
	protected static final int NOTI = 300;
	private String mSpeechPitchData;
	/**
	 * Pitch and rate are stored as tenths, so a stored "10" becomes 1.0f (normal) and "15" becomes
	 * 1.5f.
	 */
	private float mSpeechPitchInt;
	private String mSpeechRateData;
	private float mSpeechRateInt;
	private String mVolumeData;
	/**
	 * This is the music-stream volume before sayHello changed it. onDestroy restores it only while
	 * mResetVol is true.
	 */
	private int mOriginalVolume;
	private boolean mResetVol;
	long sms_recievedtime;
	private AudioManager mAudioManager;
	private String mMessageBody;
	private SharedPreference mSharePref;
	private SensorManager mSensorManager;

	private Sensor mAccelerometerSensor;
	private boolean mAccelerometerPresent;
	private String mSelectedLang;
	private String mCountry;
	/**
	 * Milliseconds between TTS init and speaking, parsed from "start_interval_sms" (default
	 * "500"). For example, "750" gives 750 ms, and an unparsable value falls back to 500.
	 */
	private int mIntialDelay;
	private boolean mTurntoMute;
	private boolean playheadphone;
	
	/**
	 * These keys are read from the app's SharedPreference store, except TURN_TO_MUTE, which is
	 * read from the default preferences.
	 */
	public final String CHANGE_VOLUME_DATA = "volume_settings";
	public final String PITCH_RATE = "speech_pitch_key";
	public final String REPEAT_NUM = "repeat_num";
	public final String SPEECH_RATE = "speech_rate_key";
	public final String TURN_TO_MUTE = "turn_over_to_mute";

	public String phoneNumber;
	private String mName;
	private SensorEventListener accelerometerListener = new FaceDownListener();
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startIds) {
		// A restarted service can receive a null intent. In that case there is nothing to
		// announce.
		if(intent == null) return Service.START_NOT_STICKY;
		try{
		this.mContext = getApplicationContext();
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		Helper.getInstance();
		mSharePref = SharedPreference.GetInstance(this.getApplicationContext());
		mSelectedLang = mSharePref.getSettingsStringDefault("select_locale", Utils.DEFAULT_LANG);

		// The "shut" request flushes and shuts down the shared engine, clears the busy flag, and
		// stops the service.
		String getAction = intent.getStringExtra("android.calling.shut");
		if(getAction!=null && getAction.equals("shut")){
			if ((mTexttoSpeak != null)){
				// An empty QUEUE_FLUSH utterance drops anything still queued before stop and
				// shutdown.
				mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, this.params);
				mTexttoSpeak.stop();
				mTexttoSpeak.shutdown();
			}
			if (mSharePref != null){
				mSharePref.saveSettingsBoolean("annoucer_sms", false);
			}
			if (mAccelerometerPresent && (mSensorManager != null)){
				mSensorManager.unregisterListener(accelerometerListener);
			}
			exitSer();
			return Service.START_NOT_STICKY;
		}			
		
		// The master switch defaults to on. When it is off, the service stops before setting the
		// busy flag.
		if ((sharedPreferences != null) && !sharedPreferences.getBoolean("global_enable",true)){
			exitSer();
			return Service.START_NOT_STICKY;
		}
		
		if (mSharePref != null){
			mSharePref.saveSettingsBoolean("annoucer_sms",true);
		}
		
		// A call announcement takes precedence. exitSer then clears the SMS flag that was set just
		// above.
		if ((mSharePref != null) && mSharePref.getSettingsBoolean("annoucer_call")){
			exitSer();
			return Service.START_NOT_STICKY;
		}
   
        if (null != sharedPreferences){    		
    		String tmpStr = sharedPreferences.getString("start_interval_sms","500");
    		if(tmpStr!=null){
    			try{
    				mIntialDelay = Integer.parseInt(tmpStr);
    			}catch(Exception e){
    				mIntialDelay = 500;
    			}
    		}
            Boolean tts_enable = sharedPreferences.getBoolean("enable_tts_sms_settings",true);
            if (tts_enable){
                // Engine creation starts asynchronous init that ends in onInit. sayHello later
                // reads phoneNumber and mMessageBody, which are stored below.
                mTexttoSpeak = new TextToSpeech(mContext, this);
                Bundle bundle = intent.getExtras();
                if(bundle == null) return Service.START_NOT_STICKY;
                // The "pdus" extra holds raw byte arrays, and each one is turned into an
                // SmsMessage. Only message[0] supplies the sender and body.
                Object[] pdus = (Object[]) bundle.get("pdus");
                final SmsMessage[] message = new SmsMessage[pdus.length];
                for (int i = 0; i < pdus.length; i++) {
                    message[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                }
                if(message.length>0){
                	SmsMessage msg = message[0];
                	if(msg==null){
                		exitSer();
                		return Service.START_NOT_STICKY;
                	}
                    phoneNumber = msg.getDisplayOriginatingAddress();
                    sms_recievedtime = System.currentTimeMillis();
                    mMessageBody = msg.getMessageBody();	                    
                }                
            }else{
                exitSer();
            }
        }else{
            exitSer();
        }
		}catch(Exception e){return flags;}
		return Service.START_NOT_STICKY;
	}

	private class UtteranceDoneListener implements TextToSpeech.OnUtteranceCompletedListener{
		@Override
		public void onUtteranceCompleted(String utteranceId) {
			// sayHello tags its last pieces with the id "Done". When one of them completes, the
			// busy flag is cleared.
			if ((utteranceId != null) && utteranceId.equals("Done") && (mSharePref != null)){
				mSharePref.saveSettingsBoolean("annoucer_sms", false);
			}
		}	
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}	
	public Context mContext = null;
	/**
	 * The field is static, so a later start of the service (such as the shut action) reaches the
	 * engine created by an earlier start.
	 */
	private static TextToSpeech mTexttoSpeak;

	/**
	 * The handler is bound to the thread that builds the service. SPEAK and NOTI therefore run
	 * there, in order.
	 */
	Handler mHandler = new Handler(new MessageHandlerCallback());
	@Override
	public void onDestroy() {	
		try {
			// The volume is restored only if sayHello succeeded in changing it.
			if (mResetVol && (mAudioManager != null)){
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,mOriginalVolume, 0);
			}
		} catch (Exception ex){}

		if(mTexttoSpeak != null){
			mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, null);
			mTexttoSpeak.stop();
			mTexttoSpeak.shutdown();
		}
		
		if (mSharePref != null){
			mSharePref.saveSettingsBoolean("annoucer_sms", false);
		}
		
		super.onDestroy();
	}
	class MessageHandlerCallback implements Handler.Callback {
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case SPEAK:
				// Call for saying SMS Announcer
				sayHello();
				break;
			case NOTI:
				// Shows a notification naming the language from mCountry, which onInit sets when
				// that locale is unavailable.
				Utils.createNotification(mContext,mCountry,true);
				break;
			}
			return true;
		}
	}
	// Stops the announcement when the phone is turned face down
	class FaceDownListener implements SensorEventListener{
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
		public void onSensorChanged(SensorEvent event) {
			// The z-axis acceleration is about -9.8 m/s² when the screen faces down. The int cast
			// truncates, so -8.9 becomes -8 and stops speech, while -7.9 becomes -7 and does not.
			int z_g=(int)event.values[2];
			if(z_g <= -8){
				if (mTexttoSpeak != null){
					mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, null);
					mTexttoSpeak.stop();
					mTexttoSpeak.shutdown();
					if (mSharePref != null){
						mSharePref.saveSettingsBoolean("annoucer_sms", false);
					}
				}
			}
		}
	}
	
	@Override
	public void onInit(int status) {
		try{			
	        int result = -1;
	        
	        Locale loc = null;
			if (status == TextToSpeech.SUCCESS){
		        if (mTexttoSpeak != null){
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
					if (null != sharedPreferences){
						// Resolves the "select_locale" preference into a Locale bound to the
						// shared engine.
						loc = Utils.checkLocal(this.getApplicationContext(),
								sharedPreferences.getString("select_locale", Utils.DEFAULT_LANG),
								CallAnnoucerSMSSer.mTexttoSpeak);
			        }
							
					try{
						result = mTexttoSpeak.isLanguageAvailable(loc);
					}catch(Exception e){}
					
					// LANG_AVAILABLE and the country/variant results above it count as usable. If
					// isLanguageAvailable throws, result stays -1 and the else branch runs.
					if (result >= TextToSpeech.LANG_AVAILABLE){
						if( loc == null ){
							try{
								mTexttoSpeak.setLanguage(Locale.US);
							}catch(Exception e){
								mTexttoSpeak.setLanguage(Locale.US);
							}
						} else{
							mTexttoSpeak.setLanguage(loc);
						}
							
					} else {
						if( loc != null ){
							// For example, Locale("fr","FR") with an English default locale gives
							// "français (France)".
							mCountry = loc.getDisplayLanguage(loc) + " (" + loc.getDisplayCountry() + ")";
							mHandler.sendEmptyMessageDelayed(NOTI,2000);
						}
					}
					
					// Routes speech to the music stream, which is the stream whose volume sayHello
					// sets.
					params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
					params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "" + "smartAnnouncer".hashCode());
					// SPEAK is posted even when the language check failed, so sayHello still runs.
					mHandler.sendEmptyMessageDelayed(SPEAK, mIntialDelay);
				}
			}			
		}catch(Exception e){}
	}	
	/**
	 * These utterance parameters are shared by every speak call. sayHello overwrites the utterance
	 * id in place.
	 */
	HashMap<String, String> params = new HashMap<String, String>();
	private void sayHello() {	
		try{
		String Content_of_message;
		String Reading_Content_message = "";
		String Word_Contant_message;

		sp = PreferenceManager.getDefaultSharedPreferences(mContext);

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// The first accelerometer, if there is one, is kept for the face-down listener that is
		// registered below.
		List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if (sensors.size()>0) {
			mAccelerometerPresent = true;
			mAccelerometerSensor = sensors.get(0);
		}

		// The greeting comes from the locale's resource string. A non-empty "start_text_sms"
		// replaces it.
		Content_of_message = getString(Helper.getSmsMessage(Utils.strFromLocale(mSelectedLang)));

		if (mSharePref != null){
			String tmpMsg = mSharePref.getSettingsStringDefault("start_text_sms", Content_of_message);
			if (tmpMsg != null && tmpMsg.length() > 0){
				Content_of_message = tmpMsg;
			}
		}
		
		Word_Contant_message = getString(Helper.getContentMessage(Utils.strFromLocale(mSelectedLang)));
		if (Word_Contant_message == null) Word_Contant_message = getString(R.string.msg_is_en);
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		
		mResetVol = false;
		boolean silent = false, vibrate = false, normal = false; 
		// Each of the three ringer modes sets a flag, and any one of them passes the later check.
		// Only an unrecognised mode makes the service exit.
		switch (mAudioManager.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				silent = true; 
				break;
		    case AudioManager.RINGER_MODE_VIBRATE:
		    	vibrate = true; 
		    	break;
		    case AudioManager.RINGER_MODE_NORMAL:
		    	normal = true; 
		    	break;
		}
		
		boolean enable_tts = false;
		final boolean alertContactsNumbersSum;
		
		if (sp != null){
			enable_tts = sp.getBoolean("enable_tts_sms_settings", true);
			sp.getBoolean("play_silent", true);
			sp.getBoolean("play_vibrate", true);
			sp.getBoolean("play_Normal", true);
			// When true, only senders found in contacts are announced, and unknown numbers end the
			// service without speaking.
			alertContactsNumbersSum = sp.getBoolean("alert_contacts_numbers_sum",false);
			mTurntoMute = sp.getBoolean(TURN_TO_MUTE, true);
			playheadphone = sp.getBoolean("only_on_headphones", false);
		}else{
			alertContactsNumbersSum = false;
		}
		
		boolean headsetOn = mAudioManager.isWiredHeadsetOn();
		// With "only_on_headphones" on and no wired headset, the service ends before registering
		// the sensor or changing the volume.
		if (playheadphone && !headsetOn){
			exitSer();
			return;
		}
		
		// The face-down listener is registered only when "turn_over_to_mute" (default true) is on
		// and an accelerometer exists.
		if (mAccelerometerPresent && mTurntoMute){
			mSensorManager.registerListener(accelerometerListener, mAccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
		
		if (!enable_tts){
			exitSer();
			return;
		}
		
		boolean flag = false;
		if(silent) {flag = true;}
		if(!flag && vibrate) {flag = true;}
		if(!flag && normal) {flag = true;}
		
		if (!flag){
			exitSer();
			return;
		}

		mSharePref  =  SharedPreference.GetInstance(this.getApplicationContext());
		if (mSharePref == null){
			exitSer();
			return;
		}
												
		// All three settings default to "10", which gives pitch 1.0, rate 1.0 and volume index 10.
		mSpeechRateData =  mSharePref.getSettingsStringDefault(SPEECH_RATE, "10");
		mVolumeData =  mSharePref.getSettingsStringDefault(CHANGE_VOLUME_DATA, "10");
		mSpeechPitchData = mSharePref.getSettingsStringDefault(PITCH_RATE, "10");
		int mVolumeDataInt;
		try{
			mSpeechPitchInt = Float.valueOf(mSpeechPitchData.trim());
			mSpeechPitchInt=mSpeechPitchInt/10f;			
			mSpeechRateInt = Float.valueOf(mSpeechRateData.trim());
			mSpeechRateInt=mSpeechRateInt/10f;			
			// The volume must be an integer string. Any NumberFormatException resets pitch, rate
			// and volume together to their defaults.
			mVolumeDataInt = Integer.parseInt(mVolumeData);				
		}catch (NumberFormatException e){
			mSpeechPitchInt = 1.0f;
			mSpeechRateInt = 1.0f;
			mVolumeDataInt = 10;				
		}	
		
		try{
			// The current volume is saved before the new one is set. If either call throws,
			// mResetVol stays false and onDestroy leaves the volume alone.
			mOriginalVolume	= mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);	
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolumeDataInt, 0);
			mResetVol = true;
		}catch (Exception e){
			mResetVol = false;
		}
  
		// A null name means the sender is not in contacts, and the number is spoken instead.
		mName = ContactChecker.getContactName(this.getApplicationContext(), phoneNumber);
		if (phoneNumber == null){
			exitSer();
			return;
		}
		
		mTexttoSpeak.setPitch(mSpeechPitchInt);
		mTexttoSpeak.setSpeechRate(mSpeechRateInt);	
		mTexttoSpeak.setOnUtteranceCompletedListener(new UtteranceDoneListener());

		boolean MsgValue = sp.getBoolean("speak_sms_content", false);
		
		if(params != null) params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "asdfjh");
		int count = 0;
		// The loop body runs once, and it sets the utterance id to "Done" before anything is
		// spoken.
		while(count<1){
			count++;
			if(count==1){
				if(params != null) params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "Done");
			}
			
			if (alertContactsNumbersSum){
				if(mName != null){
					// For locales other than hi_IN, the greeting comes first and then the
					// lowercased name. For example, greeting G and name "John Smith" give "G john
					// smith". For hi_IN, the name comes first.
					if(mSelectedLang != null && !mSelectedLang.contains("hi_IN")){
						String lowerCase = mName.toLowerCase(Locale.ENGLISH);
						if(lowerCase == null){
							Reading_Content_message = Content_of_message+ " " +mName;
						}else{
							Reading_Content_message = Content_of_message+ " " +lowerCase;
						}
						// QUEUE_ADD plays the pieces in order, one after another.
						mTexttoSpeak.speak(Reading_Content_message,TextToSpeech.QUEUE_ADD,params);
					}else{
						Reading_Content_message = mName +" " +Content_of_message;
						mTexttoSpeak.speak(Reading_Content_message,TextToSpeech.QUEUE_ADD,params);		
					}			
				} else {
					exitSer();
					return;
				}
			}else{		
				if(mName != null){
					if(mSelectedLang != null && !mSelectedLang.contains("hi_IN")){
						String lowerCase = mName.toLowerCase(Locale.ENGLISH);
						if(lowerCase == null){
							Reading_Content_message = Content_of_message+ " " +mName;
						}else{
							Reading_Content_message = Content_of_message+ " " +lowerCase;
						}
						mTexttoSpeak.speak(Reading_Content_message,TextToSpeech.QUEUE_ADD,params);
					}else{
						Reading_Content_message = mName +" " +Content_of_message;
						mTexttoSpeak.speak(Reading_Content_message,TextToSpeech.QUEUE_ADD,params);
					}
				}else{
					if(mSelectedLang != null && !mSelectedLang.contains("hi_IN")){
						// The greeting goes out without params, then every character of the
						// number, including '+' and '-', is queued with the "Done" id.
						mTexttoSpeak.speak(Content_of_message,TextToSpeech.QUEUE_ADD,null);
						for (int i = 0; i < phoneNumber.length(); i++) {
							String y = ""+phoneNumber.charAt(i);
							mTexttoSpeak.speak(y,TextToSpeech.QUEUE_ADD,params);
						}
					}else{
						// speak the number digit by digit, skipping '+' and '-'
						for (int i = 0; i < phoneNumber.length(); i++) {
							char ch = phoneNumber.charAt(i);
							if(ch !='+' && ch!='-'){
								mTexttoSpeak.speak(""+ch,TextToSpeech.QUEUE_ADD,null);
							}
						}
						// For hi_IN, the digits come first and the greeting is queued last with
						// params.
						mTexttoSpeak.speak(Content_of_message,TextToSpeech.QUEUE_ADD,params);
					}
				}
			}
	
			// With "speak_sms_content" on, an 800 ms pause is queued before the body. playSilence
			// is used below SDK 21 and playSilentUtterance from 21 on.
			if(MsgValue){
	    		if(Utils.SDK_VERSION<21)
	    			mTexttoSpeak.playSilence(800,TextToSpeech.QUEUE_ADD,null);
	    		else
	    			mTexttoSpeak.playSilentUtterance(800,TextToSpeech.QUEUE_ADD,null);

				// The body is lowercased. Outside hi_IN it is prefixed with the "message is"
				// phrase.
				String lowerCase = mMessageBody.toLowerCase(Locale.ENGLISH);
				if(lowerCase == null){
					if(mSelectedLang != null && !mSelectedLang.contains("hi_IN")){
						lowerCase = Word_Contant_message+" " +mMessageBody;
					}else{
						lowerCase = mMessageBody;
					}
				}else{
					if(mSelectedLang != null && !mSelectedLang.contains("hi_IN")){
						lowerCase = Word_Contant_message+ " " +lowerCase;
					}
				}
				mTexttoSpeak.speak(lowerCase,TextToSpeech.QUEUE_ADD,params);
			}
		}
				
		}catch (Exception e){}
	}

   /**
    * exitSer clears the busy flag and unregisters the sensor listener. stopSelf then leads to
    * onDestroy, which restores the volume and shuts down the engine.
    */
   private void exitSer() {
	   if (mSharePref != null){
		   mSharePref.saveSettingsBoolean("annoucer_sms", false);
		}
	   try{
			if (mAccelerometerPresent && (mSensorManager != null)){
				mSensorManager.unregisterListener(accelerometerListener);

			}    		   
	   }catch (Exception e){}
	   stopSelf();
   }
	
}
