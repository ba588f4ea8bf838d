/*
 * Starts a TextToSpeech engine when the service is started, and onInit does nothing with it.
 * createList goes through the platform's available locales and saves the device's current locale
 * under "select_locale" if the given engine reports country-level support for it, otherwise
 * "en_US", then stops the service. onDestroy stops the engine and shuts it down.
 */
package callername.announcer.appnoti.calltalking.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;

import callername.announcer.appnoti.calltalking.sp.SharedPreference;

import java.util.Locale;

public class LocaleChangeService extends Service implements  TextToSpeech.OnInitListener {
	private TextToSpeech mTextToSpeech;
	@Override
	public IBinder onBind(Intent intent) {		
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// One engine per service instance; later start commands reuse it.
		if (mTextToSpeech == null) {
			mTextToSpeech = new TextToSpeech(this, this);
		}
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onInit(int status) {
	}

	public void createList(Context context, TextToSpeech mTextToSpeech) {
		    Locale[] locales = Locale.getAvailableLocales();
		    SharedPreference sp;
	        Locale loc= context.getResources().getConfiguration().locale;
	        	boolean isavailable=false;
	        	for(Locale localecheck:locales){
	        		try{
	        			int result=mTextToSpeech.isLanguageAvailable(localecheck);
	        			// A match needs country-level availability and exact equality with the
	        			// configuration locale, so language-only support leads to "en_US".
	        			if(result==TextToSpeech.LANG_COUNTRY_AVAILABLE){
	        			if(loc.equals(localecheck)){
	        				isavailable=true;
        					break;	        				
	        				}
	        			}
	        		}catch(Exception e){
	        			
	        		}
	        		
	        	} 
	        	
	        	sp = SharedPreference.GetInstance(context);	        	
	        	if(isavailable){	        		
	        		// ""+loc stores Locale.toString(), for example "fr_FR".
	        		sp.saveSettingsString("select_locale",""+loc);
	        	}else{
	        		sp.saveSettingsString("select_locale","en_US");
	        	}	        	
	       
	        stopSelf();
	}
	
	@Override
	public void onDestroy() {
		if(mTextToSpeech!=null){
			mTextToSpeech.stop();
			mTextToSpeech.shutdown();
		}		
		super.onDestroy();
	}

	
}
