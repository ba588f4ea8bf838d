/*
 * Speaks a user-configured phrase that depends on whether the device has an active network
 * connection, then stops itself. onStartCommand checks the enable flags, picks the text in
 * checkToAnnounce and creates the TextToSpeech engine; onInit sets the language and posts SPEAK,
 * whose handler (sayHello) applies ringer-mode, headphone, speech and volume settings before
 * starting the repeat loop. Each finished utterance posts SPEAK_MSG again after 500 ms until
 * mRepeatCount reaches mRepeatNo, and then the service stops. onDestroy restores the music volume
 * if it was changed and shuts the engine down; a "shut" command or turning the phone face down
 * ends playback early.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import callername.announcer.appnoti.calltalking.sp.SharedPreference;
import callername.announcer.appnoti.calltalking.sp.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class InternetConnectedService extends Service implements TextToSpeech.OnInitListener {
	/**
	 * Static, so one engine outlives any single instance; the "shut" command, onDestroy and the
	 * flip listener all stop it and shut it down.
	 */
	private static TextToSpeech mTexttoSpeak;
	/**
	 * What mHandler (StartCallback) acts on, once, after init; SPEAK_MSG is what mHandlerSpeak
	 * (SpeakCallback) acts on, once per utterance.
	 */
	protected static final int SPEAK=100;
	/**
	 * Music-stream volume saved in sayHello before the override; onDestroy writes it back only
	 * when mResetVol is true.
	 */
	private int mOriginalVolume;	
	protected static final int SPEAK_MSG=0;
	/**
	 * Utterances queued so far, raised in playMsg and compared against mRepeatNo to end the loop.
	 */
	private int mRepeatCount;
	private String mSpeechPitchData;
	private String mVolumeData;
	private String mSpeechRateData;
	/**
	 * Preference values divided by 10, so "10" gives 1.0 (normal) and "15" gives 1.5.
	 */
	private float mSpeechPitchInt;
	private float mSpeechRateInt;
	private boolean mResetVol;
	protected int mRepeatDelayData;
	private int mRepeatNo;
	
	private SharedPreference mSharePref;
	/**
	 * Application context set in onStartCommand and read by checkToAnnounce and onInit, so it must
	 * be set before either runs.
	 */
	public static Context mContext;
	/**
	 * Phrase to speak, chosen by checkToAnnounce; it falls back to "" when the preference is
	 * missing.
	 */
	private String toanounce;
	
	public final String CHANGE_VOLUME_DATA="volume_settings";
	public final String PITCH_RATE="speech_pitch_key";
	public final String SPEECH_RATE="speech_rate_key";
	public final String TURN_TO_MUTE="turn_over_to_mute";
	
	private SensorEventListener accelerometerListener=new AccelerometerListener();	
	private SensorManager mSensorManager;
	private Sensor mAccelerometerSensor;
	private boolean mAccelerometerPresent;
	private boolean mTurntoMute;
	/**
	 * Both handlers use the looper of the thread that builds the service, so their callbacks run
	 * one after another on that thread.
	 */
	Handler mHandler =new Handler(new StartCallback());
	Handler mHandlerSpeak =new Handler(new SpeakCallback());;
	long sms_recievedtime;
	
	
	private AudioManager mAudioManager;
	private boolean playheadphone;
	private SharedPreferences sp;
	/**
	 * Milliseconds between a successful engine init and the SPEAK message.
	 */
	private int mIntialDelay=50;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		// A null intent does nothing here and returns START_NOT_STICKY.
		if(intent!=null){
			mContext=getApplicationContext();			
			try{				 
					String command=intent.getStringExtra("android.calling.shut");
					// Flushes the queue with an empty utterance, stops and shuts the engine down,
					// removes the flip listener, then stops the service.
					if(command!=null && command.equals("shut")){
						if(mTexttoSpeak!=null){
							mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, params) ;
							mTexttoSpeak.stop();
							mTexttoSpeak.shutdown();
						}

						if (mAccelerometerPresent && mSensorManager!=null) {
							mSensorManager.unregisterListener(accelerometerListener);
						}

						stopSelfSer();
					}else{						
						SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
						mSharePref=SharedPreference.GetInstance(getApplicationContext());
						if(mSharePref!=null){

							boolean announce_Call = mSharePref.getSettingsBoolean("annoucer_call");
							boolean announce_Sms = mSharePref.getSettingsBoolean("annoucer_sms");
							boolean annoucediverse= mPref.getBoolean("speak_in_call_data",false);

							// Master switch: it defaults to on, and turning it off stops the
							// service before anything else is checked.
							if(!mPref.getBoolean("global_enable", true)){
								stopSelfSer();
								return Service.START_NOT_STICKY;
							}else{
								// Goes on only when neither call nor SMS announcing is on, or when
								// "speak_in_call_data" is set. For example, call on, SMS off and
								// the flag off stops the service, while call off and SMS off
								// continues.
								if((!(announce_Call || announce_Sms)) || annoucediverse){
									
								}else{
									stopSelfSer();
									return Service.START_NOT_STICKY;
								}
							}
						}								
						if(mPref==null){
							stopSelfSer();
						}else{
							if(!mPref.getBoolean("enable_data_tts", true)){
								stopSelfSer();
							}else{
								// The text is chosen before the engine is built, because onInit,
								// which the engine calls back once ready, leads to speaking it.
								checkToAnnounce();											
								mTexttoSpeak = new TextToSpeech(mContext, this) ;		
							}						
						}				
					}	
			}catch(Exception e){

			}
		}
		
		return Service.START_NOT_STICKY;
	}	
	
	private void  checkToAnnounce() {
		try{
			toanounce="";
			ConnectivityManager conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
			// A connection that is still being set up counts as connected here.
			boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
			if(isConnected && mSharePref!=null){
				toanounce=mSharePref.getSettingsStringDefault("data_on", "");
			}else{
				// With mSharePref null this call throws, the catch swallows the exception, and
				// toanounce stays "".
				toanounce=mSharePref.getSettingsStringDefault("data_off", "");
			}
		}catch(Exception e){
		}
	 }
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	
	@Override
	public void onDestroy() {
		try {
			// Restores the volume only when sayHello managed to change it, so the user's setting
			// is put back once speaking is over.
			if ((mResetVol) && mAudioManager!=null){
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,mOriginalVolume,0);
			}			
		} catch (Exception e) {
			mResetVol=false;
		}
		if(mTexttoSpeak!=null){
			mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, null) ;
			mTexttoSpeak.stop();
			mTexttoSpeak.shutdown();
		}		
		super.onDestroy();	
	}
	
	@Override
	public void onInit(int status) {
		// A failed init, or an engine already set to null, leaves the service idle without posting
		// SPEAK.
		if(status==TextToSpeech.SUCCESS && mTexttoSpeak!=null){			
			try{					
				int result=-1;
				Locale loc=null;
				SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
				if(mPref!=null){
					String source_lang=mPref.getString("select_locale", Utils.DEFAULT_LANG);	
					loc=	Utils.checkLocal(getApplicationContext(), source_lang,mTexttoSpeak);
				}
				try{
					// A negative result means the language is missing or unsupported, and a null
					// locale that throws is also treated as -1. Either way the engine falls back
					// to US English below.
					result=mTexttoSpeak.isLanguageAvailable(loc);
				}catch(Exception e){
					result=-1;
				}

				if(result<0){
					mTexttoSpeak.setLanguage(Locale.US);
				}else{					
					if(loc==null){
						try{
							mTexttoSpeak.setLanguage(Locale.US);
						}catch(Exception e){
							mTexttoSpeak.setLanguage(Locale.US);
						}

					}else{
						mTexttoSpeak.setLanguage(loc);
					}
				}

				// Routes speech to the music stream, which is the stream sayHello changes the
				// volume of.
				params.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
						String.valueOf(AudioManager.STREAM_MUSIC));
				// The engine reports utterance progress only for requests that carry an utterance
				// id; playMsg replaces this one on every repeat.
				params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
						String.valueOf("smartAnnouncer".hashCode()));	

				// Posts SPEAK so sayHello runs 50 ms later on the handler thread rather than
				// inside the engine callback.
				mHandler.sendEmptyMessageDelayed(SPEAK,mIntialDelay);	

			}catch(Exception e){

			}
		}
	}
	
	
		
	
	/**
	 * Request parameters shared by onInit, playMsg and the "shut" command.
	 */
	HashMap<String, String> params=new HashMap<String, String>();
	@SuppressLint("NewApi")
	private void sayHello() {
		try{

			mSensorManager = (SensorManager)getSystemService(Service.SENSOR_SERVICE);
	        List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

	        // The first accelerometer found is used; without one, flip-to-mute is never
	        // registered.
	        if (sensors.size() > 0) {
	            mAccelerometerPresent = true;
	            mAccelerometerSensor = sensors.get(0);
	        }		
			
			mAudioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
				

			// At most one flag becomes 1, and all stay 0 for an unknown ringer mode, which then
			// fails the profile check below.
			int silent=0,vibrate=0,normal=0;
			
			 mResetVol=false;										
			switch(mAudioManager.getRingerMode()){
				case AudioManager.RINGER_MODE_NORMAL:
					normal=1;
					break;
				case AudioManager.RINGER_MODE_SILENT:
					silent=1;
					break;
				case AudioManager.RINGER_MODE_VIBRATE:
					vibrate=1;
					break;					
			}
			
			sp=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			if(sp!=null){				
				// When this is on, the phone must be in a ringer mode the user allowed, or the
				// service stops.
				boolean use_profile_modes_data=sp.getBoolean("use_profile_modes_data", false);
				if(use_profile_modes_data){				
					boolean plays=sp.getBoolean("play_silent", true);					
					boolean playv=sp.getBoolean("play_vibrate", true);					
					boolean playn=sp.getBoolean("play_Normal", true);


					// Only announce when the current ringer mode is enabled in the settings
					boolean tocontinue=false;				
					if(silent!=0 && plays){
						tocontinue=true;	
					}
					if(!tocontinue){
						if(vibrate!=0 && playv){
							tocontinue=true;	
						}
					}
					if(!tocontinue){
						if(normal!=0 && playn){
							tocontinue=true;	
						}
					}
					
					// For example, vibrate mode with "play_vibrate" off fails all three checks and
					// stops the service.
					if(!tocontinue){
						stopSelfSer();
						return;
					}
				}
				
				mTurntoMute=sp.getBoolean(TURN_TO_MUTE, true);					
		
				playheadphone=sp.getBoolean("only_on_headphones", false);					
				
			}	
			boolean headsetOn = mAudioManager.isWiredHeadsetOn();		

			// With "only_on_headphones" on, a missing wired headset ends the service before any
			// volume change.
			if(playheadphone && !headsetOn){	
				stopSelfSer();				
				return;
			}	
			
					// Registered only under the same two conditions that stopSelfSer checks before
					// unregistering.
					if (mAccelerometerPresent && mTurntoMute) {
						mSensorManager.registerListener(accelerometerListener, mAccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
					}


					mSharePref=SharedPreference.GetInstance(getApplicationContext());
					if(mSharePref==null){
						stopSelfSer();
						return;
					}

					// The defaults "10", "10", "10" and "1" give a rate of 1.0, pitch 1.0, volume
					// index 10 and one utterance.
					mSpeechRateData=mSharePref.getSettingsStringDefault(SPEECH_RATE, "10");
					mVolumeData=mSharePref.getSettingsStringDefault(CHANGE_VOLUME_DATA, "10");
					mSpeechPitchData=mSharePref.getSettingsStringDefault(PITCH_RATE, "10");
					String repeat_c_data=mSharePref.getSettingsStringDefault("repeat_data", "1");

					int volume;
					try{
						mSpeechPitchInt=Float.valueOf(mSpeechPitchData.trim());
						mSpeechPitchInt=mSpeechPitchInt/10;

						mSpeechRateInt=Float.valueOf(mSpeechRateData.trim());
						mSpeechRateInt=mSpeechRateInt/10;

						mRepeatNo=Integer.parseInt(repeat_c_data.trim());
						
						volume=Integer.parseInt(mVolumeData);
						
					}catch(NumberFormatException e){
						
						mSpeechPitchInt=1;
						mSpeechRateInt=1;
						volume=10;
						mRepeatNo=1;
					}
					
					// Remember the current music volume so onDestroy can restore it
					try {
						mOriginalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
						mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,volume,0);
						// Set only after setStreamVolume returns, so onDestroy never restores a
						// volume that was never changed.
						mResetVol=true;
					} catch (Exception e) {
						mResetVol=false;
					}				

					mTexttoSpeak.setPitch(mSpeechPitchInt);
					mTexttoSpeak.setSpeechRate(mSpeechRateInt);	


															
					// Posted rather than called, so the listener below is in place before playMsg
					// runs on a later handler pass.
					mHandlerSpeak.sendEmptyMessage(SPEAK_MSG);					

					// Devices below API 15 get the older completion callback, and newer ones the
					// progress listener.
					if(Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){							
						mTexttoSpeak.setOnUtteranceCompletedListener(new CompletedListener());					
					}else{
						mTexttoSpeak.setOnUtteranceProgressListener(new ProgressListener());
					}

		}catch(Exception e){
		}
	}	

	/**
	 * Removes the flip listener when it was registered, then stops the service, which triggers
	 * onDestroy and its volume restore.
	 */
	private void stopSelfSer() {
		try {
			if (mAccelerometerPresent && mTurntoMute && mSensorManager!=null) {
				mSensorManager.unregisterListener(accelerometerListener);
			}
		
		} catch (Exception e) {
		}	
		stopSelf();	    
	}
	
	protected void stopPlayMsg() {
		if(mHandler!=null){
			mHandler.removeMessages(SPEAK_MSG);
			stopSelfSer();
		}
	}
	
	/**
	 * Gives each repeat its own utterance id, such as "SmartAnnouncer1" and then
	 * "SmartAnnouncer2", and appends it to the queue with QUEUE_ADD.
	 */
	private void playMsg() {
		mRepeatCount++;
		if(params!=null){
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "SmartAnnouncer"+mRepeatCount);
		}
		mTexttoSpeak.speak(toanounce, TextToSpeech.QUEUE_ADD, params);
	
	}
	class StartCallback implements Handler.Callback{

		@Override
		public boolean handleMessage(Message msg) {			
			if(msg.what==SPEAK){
				sayHello();
			}
			return true;
		}		
	}
	
	
	class SpeakCallback implements Handler.Callback{

		@Override
		public boolean handleMessage(Message msg) {			
			if(msg.what==SPEAK_MSG){
				// With mRepeatNo 2: the first message speaks with the count at 1, onDone reposts
				// it, the second speaks with the count at 2, and after that onDone stops the
				// service.
				if(mRepeatCount>=mRepeatNo){
					stopPlayMsg();
				}else{
					playMsg();
				}
			}
			return true;
		}		
	}
	
	class  ProgressListener extends UtteranceProgressListener{

		@Override
		public void onDone(String arg0) {
			if(mRepeatCount>=mRepeatNo){
				mHandlerSpeak.removeMessages(SPEAK_MSG);
				stopSelfSer();
			}else{				
				// Waits 500 ms between repeats by posting back through mHandlerSpeak.
				mHandlerSpeak.sendEmptyMessageDelayed(SPEAK_MSG,500);	
			}			
		}

		@Override
		public void onError(String arg0) {
			
		}

		@Override
		public void onStart(String arg0) {
			
		}
		
	}
	
	class CompletedListener implements TextToSpeech.OnUtteranceCompletedListener{

		@Override
		public void onUtteranceCompleted(String arg0) {
			// Compares with equality, while ProgressListener uses >=.
			if(mRepeatCount==mRepeatNo){
				stopSelfSer();
			}else{
				mHandlerSpeak.sendEmptyMessageDelayed(SPEAK_MSG,500);
			}
			
		}
		
	}
	
	class AccelerometerListener implements SensorEventListener {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		// Turning the phone face down silences the announcement
		@Override
		public void onSensorChanged(SensorEvent event) {		
			// Z-axis acceleration in m/s² truncated to int, which is about -9.8 lying face down. A
			// reading of -8.5 becomes -8 and triggers, while -7.9 becomes -7 and does not.
			int z = (int) event.values[2];
			if (z <= -8) {					
				if(mTexttoSpeak!=null){
					mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, null) ;
					mTexttoSpeak.stop();
					mTexttoSpeak.shutdown();	
					stopSelfSer();
				}				
			}
		}		
		
	}
	
	
}
