/*
 * Walks the user through choosing a text-to-speech language and an app theme, playing a test line,
 * and installing missing voice data before moving on. The play button checks the selected locale
 * with the engine and then asks the system voice-data checker for a result; a pass speaks a sample
 * line, and any other result opens a download dialog. The install button sends the user to the TTS
 * data installer and sets the static sCheckData flag. When the user comes back, onResume then
 * shows a help dialog whose Done button saves locale-specific call, SMS and time messages and
 * opens the next screen. mSelLocale and mTestDone are the shared state: onInit and the language
 * list set the locale, and the play button marks a test as done.
 */
package callername.announcer.appnoti.smart.annoucer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import callername.announcer.appnoti.R;
import callername.announcer.appnoti.calltalking.sp.Helper;
import callername.announcer.appnoti.calltalking.sp.PermissionsHelper;
import callername.announcer.appnoti.calltalking.sp.SharedPreference;
import callername.announcer.appnoti.calltalking.sp.Utils;
import callername.announcer.appnoti.smart.helper.LocaleStringHelper;

import java.util.Locale;

public class TestLocaleLanguage extends Activity implements TextToSpeech.OnInitListener {

	/**
	 * Request code that onActivityResult matches to the voice-data check started from
	 * checkDataInstalled and from the download dialog's OK button.
	 */
	protected static final int MY_DATA_CHECK_CODE = 100;
	private TextToSpeech mTestToSpeak;
	private Context mContext;
	private ImageButton mPlaySound;
	private Button mInstallTTS;
	private TextView mDefaultLang;
	private View mSetLanguageView;
	protected PopupWindow mShowView;
	/**
	 * Locale under test; null until onInit succeeds or a list item is picked, and replaced by US
	 * English from the download dialog.
	 */
	private Locale mSelLocale;
	/**
	 * Set by the play button and cleared by a new list selection; the install button and the help
	 * dialog's Done button act only while it is true.
	 */
	private boolean mTestDone = false;
	private String[] mCountryList;
	/**
	 * Static so the flag survives the trip to the installer; onCreate clears it and onResume
	 * consumes it.
	 */
	public static boolean sCheckData;
	private RelativeLayout mInstalCheckLay, mDefaultLangLay;
	 private SharedPreference mSharePref;
	 private Typeface font;
	 private String mThemeSet;
	 private TextView installMsg;
	/**
	 * The theme is applied before super.onCreate and setContentView so the layout picks it up.
	 * mDefaultLang, mSharePref and font are assigned before initView, which styles views with
	 * them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.setTheme(Utils.sThemeSelected);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_locale);
		  mContext = getApplicationContext();
		  mDefaultLang = (TextView) findViewById(R.id.default_msg);
		  mDefaultLangLay = (RelativeLayout) findViewById(R.id.default_msg_lay);
		  mSharePref =  SharedPreference.GetInstance(mContext);
		 font = Utils.getFont(getApplicationContext());
		  initView();
		   setLanguageAndLocale();
  			changeTheme();
		 Helper.getInstance();
		 // Reset here so a flag left by an earlier instance does not open the help dialog on the
		 // first resume.
		 sCheckData = false;
		 // Engine initialisation is asynchronous; onInit fills mSelLocale later.
		 mTestToSpeak = new TextToSpeech(mContext, this);
		 mPlaySound = (ImageButton) findViewById(R.id.testlocale);
		 mPlaySound.setBackgroundResource(Utils.sPlayDrawable);
		 mInstalCheckLay = (RelativeLayout) findViewById(R.id.install_lay);
		 final Animation anim = AnimationUtils.loadAnimation(TestLocaleLanguage.this, R.anim.push_left_in);
		  mPlaySound.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	            	// Checks the current locale, then reveals the install panel with its message
	            	// and button relabelled to the verify wording.
	            	mTestDone = true;
	            	checkDataInstalled();
	            	installMsg.setText(R.string.install_txt);
	            	mInstallTTS.setText(R.string.verify);
	            	mInstalCheckLay.setVisibility(View.VISIBLE);
	            	mInstalCheckLay.startAnimation(anim);
	            }
	        });
		  mSetLanguageView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.language_popupview, null, false);
		    ListView playerlist = (ListView) mSetLanguageView.findViewById(R.id.langlist);
		    // The language list lives in Utils statics and is built only when empty, so later
		    // instances reuse it.
		    if(Utils.listItemsEntry.size() == 0)
		    Utils.createList(getApplicationContext(), mTestToSpeak);
		    // Snapshot of the entries as an array; a list position indexes both this array and
		    // Utils.listItemsValue.
		    mCountryList = Utils.listItemsEntry.toArray(new String[Utils.listItemsEntry.size()]);
	        ArrayAdapter<String> adapter = new ArrayAdapter<String>(TestLocaleLanguage.this,
	                R.layout.simple_listview_items, R.id.text_item, mCountryList);
	       
	        playerlist.setAdapter(adapter);
	        playerlist.setOnItemClickListener(new LanguageItemClickListener());
	}
	
	/**
	 * Tells the user the voice data for mSelLocale is missing. The message joins a
	 * language-specific first part with a second part chosen by network access. If the locale is
	 * null or building its name throws, the generic language_msg2 text is used instead. The dialog
	 * cannot be cancelled without choosing OK or Cancel.
	 */
	protected void showDialogDownload() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setCancelable(false);
		String createMessage;
    	boolean isNetwork = Utils.haveNetworkConnection(getApplicationContext());
    	if(isNetwork)
    		createMessage = getString(R.string.language_msg2);
    	else
    		createMessage = getString(R.string.language_msg3);
    	String firstMessage;
    	try
    	{
    	if(mSelLocale != null)
    	{
    		// Example: a French (France) locale gives "français (France)", with the language named
    		// in its own tongue but the country in the device's default locale.
    		String language = mSelLocale.getDisplayLanguage(mSelLocale) + " (" + mSelLocale.getDisplayCountry() + ")";
        	firstMessage = String.format(getResources().getString(R.string.language_msg1), language);
    	}
    	else
    	{
    		firstMessage = getResources().getString(R.string.language_msg2);
    	}
    	}
    	catch (Exception e) {
    		firstMessage = getResources().getString(R.string.language_msg2);
		}
        dialogBuilder.setMessage(firstMessage + createMessage);
        dialogBuilder.setTitle(getString(R.string.language_miss));
        dialogBuilder.setPositiveButton(android.R.string.ok, new DownloadPositiveListener());
        dialogBuilder.setNegativeButton(android.R.string.cancel, new DownloadNegativeListener());
        dialogBuilder.create();
        dialogBuilder.show();
    }
	
	class DownloadPositiveListener implements	DialogInterface.OnClickListener {
		/**
		 * Falls back to US English: the engine language, the stored select_locale value and the
		 * label all switch before the voice-data check reruns, so a pass speaks the test line in
		 * English.
		 */
		public void onClick(DialogInterface dialog, int which) {
			try {
				mSelLocale = Locale.US;
				mTestToSpeak.setLanguage(Locale.US);
				mSharePref.saveSettingsString("select_locale", Utils.DEFAULT_LANG);
				String defaultLang = "English (United States)";
				mDefaultLang.setText(defaultLang);
	    		Toast.makeText(getApplicationContext(), getString(R.string.lang_changed) + " " +getString(R.string.lang_changed_sub), Toast.LENGTH_LONG).show();
				Intent checkIntent = new Intent();
				checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
				// The result returns through onActivityResult; if no activity handles the check,
				// the catch shows the not-supported toast.
				startActivityForResult(checkIntent,	MY_DATA_CHECK_CODE);
			} catch (android.content.ActivityNotFoundException activityException) {
				Toast.makeText(getApplicationContext(), R.string.notsupported, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	class DownloadNegativeListener implements DialogInterface.OnClickListener {
		/**
		 * Cancel leaves the screen entirely.
		 */
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	}
	
	/**
	 * Help dialog shown after returning from the installer: Done commits the chosen language, and
	 * Install reopens the installer.
	 */
	protected void showDialogWarning() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setCancelable(false);
		String firstMessage;
    	firstMessage = getString(R.string.action_msg);
        dialogBuilder.setMessage(firstMessage);
        dialogBuilder.setTitle(getString(R.string.help));
        dialogBuilder.setPositiveButton(R.string.done, new WarningPositiveListener());
        dialogBuilder.setNegativeButton(R.string.install, new WarningNegativeListener());
        final AlertDialog  alertAnnouncer = dialogBuilder.create();
        alertAnnouncer.show();
        try {
			// The message view is looked up after show(); any failure applying the font is
			// ignored, leaving the default typeface.
			TextView textView = (TextView) alertAnnouncer.findViewById(android.R.id.message);
			if (font != null)
				textView.setTypeface(font);
		} catch (Exception e) {
		}
    }
	
	class WarningPositiveListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			// Until a test has been played, Done only shows a toast.
			if(mTestDone)
			{
				// The locale's string form (for example en_US, or "null" when unset) is mapped by
				// Utils and Helper to the resource ids of the start messages.
				String strFromLocale = Utils.strFromLocale(""+String.valueOf(mSelLocale));
				String callMessage = getString(Helper.getCallMessage(strFromLocale));
				String smsMessage = getString(Helper.getSmsMessage(strFromLocale));
				// The time message is read from the selected locale's resources; a null result
				// falls back to the default-locale string, as do the call and SMS messages below.
				String startTimeMsg = LocaleStringHelper.getStringByLocal(getApplicationContext() , R.string.time_msg, mSelLocale);
				startTimeMsg = startTimeMsg == null ? getString(R.string.time_msg) : startTimeMsg ; 
				mSharePref.saveSettingsString( "start_time_msg", startTimeMsg);
				callMessage = callMessage == null ? getString(R.string.call_start_msg) : callMessage ; 
				mSharePref.saveSettingsString("start_text", callMessage);
				smsMessage = smsMessage == null ? getString(R.string.sms_start_msg) : smsMessage ;
				mSharePref.saveSettingsString("start_text_sms", smsMessage);
				// When runtime permissions must be granted explicitly, the permission screen comes
				// next instead of the main screen; both clear the task so Back does not return
				// here.
				if (PermissionsHelper.areExplicitPermissionsRequired()) {
					Intent iSettings = new Intent(getApplicationContext(), PremissionReqActivity.class);
					 // FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, so older releases use
					 // just the other two flags.
					 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){              	  
		            	  iSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		              }else{
		            	  iSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		              }
					launchActivity(iSettings);
					// launchActivity has already called finish(), which does not stop this method,
					// so the setup flag is still saved before returning.
					mSharePref.saveistboolean(SharedPreference.PREF_KEY_LANG_SETUP, true);
		        	   return;
				}
				Intent iSettings = new Intent(getApplicationContext(), SmartAnnouncerMainScreen.class);
		              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){              	  
		            	  iSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		              }else{
		            	  iSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		              }
		              launchActivity(iSettings);
		              mSharePref.saveistboolean(SharedPreference.PREF_KEY_LANG_SETUP, true);	
		              if(Utils.sAndroidGB)
		        	   finish();
			}
			else
			{
				 Toast.makeText(getApplicationContext(), R.string.testpassedcheck, Toast.LENGTH_LONG).show();
			} 
          }
	}
	
	class WarningNegativeListener implements DialogInterface.OnClickListener {
		/**
		 * Opens the installer only if some activity resolves the intent. sCheckData is not set
		 * here, so returning from the installer does not show the help dialog again.
		 */
		public void onClick(DialogInterface dialog, int which) {
			 PackageManager packageM = getPackageManager();
	           if (packageM  != null) {
	              try {
	            	  Intent installIntent = new Intent();
	            	  installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
	            	  if (packageM.resolveActivity(installIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
	            		  startActivity(installIntent);
	            	  }
	              } catch (ActivityNotFoundException e) {  
	              }
	           }
		}
	}
	
	class InstallClickListener implements View.OnClickListener {
		/**
		 * Unlike the help dialog's Install button, this path sets sCheckData, so the help dialog
		 * appears when the user comes back.
		 */
		public void onClick(View v) {
			if(mTestDone)
			{
				PackageManager packageM = getPackageManager();
	           if (packageM  != null) {
	              try {
	            	  Intent installIntent = new Intent();
	            	  installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
	            	  if (packageM.resolveActivity(installIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
	            		  startActivity(installIntent);
	            	  }
	            	  // Set even when no installer resolves, so onResume still shows the help
	            	  // dialog.
	            	  sCheckData = true;
	              } catch (ActivityNotFoundException e) {
	            	  // A launch failure shows the help dialog at once instead of waiting for
	            	  // onResume.
	            	  showDialogWarning();
	              }
	           }
			}
			else
			{
				 Toast.makeText(getApplicationContext(), R.string.testpassedcheck, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the voice-data check result is handled. CHECK_VOICE_DATA_PASS speaks the sample;
		// any other code, including a cancelled check, offers the download or English fallback.
		if (requestCode == MY_DATA_CHECK_CODE) {
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				speakWords();
			} else {
				showDialogDownload();
			}
		}
	}
	
	private void speakWords() {
		try
		{
			AudioManager amanager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			// Warns below a third of the music stream maximum. For example, a maximum of 15 gives
			// 5, so a current volume of 4 shows the toast while 5 does not.
			Integer musicVolume = (amanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) / 3;
			if( musicVolume > amanager.getStreamVolume(AudioManager.STREAM_MUSIC))
				Toast.makeText(getApplicationContext(), R.string.checkvolume, Toast.LENGTH_LONG).show();
			// The locale is saved in its string form, and only here, after a passed check.
			mSharePref.saveSettingsString("select_locale", "" + mSelLocale);
			String test = getString(Helper.getTestMessage(Utils.strFromLocale("" + mSelLocale)));
			test = test == null ? getString(R.string.test_line) : test ;
			// QUEUE_FLUSH drops anything still queued, so repeated taps restart the sample. Any
			// exception in this method is printed and swallowed.
			mTestToSpeak.speak(test, TextToSpeech.QUEUE_FLUSH, null);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Shows the default locale's language (and country) in the language label
	private void setLanguageAndLocale() {
		try
		{
		String defaultLocale =  Utils.DEFAULT_LOCALE.getDisplayLanguage(Utils.DEFAULT_LOCALE); 
		String country =  Utils.DEFAULT_LOCALE.getDisplayCountry(Utils.DEFAULT_LOCALE);
		if(country != null && country.length() > 0)
			mDefaultLang.setText(defaultLocale+" ("+country+")");
		else
			mDefaultLang.setText(defaultLocale);
		}
		catch (Exception e) {
			// Any failure reading the default locale falls back to a fixed English label.
			mDefaultLang.setText("English (United States)");
		}
	}

	@Override
	protected void onDestroy() {
		// The engine may already have been shut down and nulled by launchActivity, hence the
		// check.
		if (mTestToSpeak != null) {
			mTestToSpeak.stop();
			mTestToSpeak.shutdown();
		}
		super.onDestroy();
	}
	
	/**
	 * Sets the font on the static labels and the install button, and wires the install button and
	 * the language label; mDefaultLang and font must already be set by onCreate.
	 */
	private void initView() {
	    TextView hometitile = (TextView) findViewById(R.id.default_set);
	    hometitile.setTypeface(font);
	    installMsg = (TextView) findViewById(R.id.install_tts_msg);
	    installMsg.setTypeface(font);
		TextView playLine = (TextView) findViewById(R.id.playtest_info);
		playLine.setTypeface(font);
		 TextView headerTitle = (TextView) findViewById(R.id.select_th_txt);
		 headerTitle.setTypeface(font);
		try {
			// The scale animation is skipped when Utils.sAndroidGB is set, and animation failures
			// are ignored.
			if(!Utils.sAndroidGB)
		    playLine.startAnimation(AnimationUtils.loadAnimation(TestLocaleLanguage.this, R.anim.scale));
		} catch (Exception e) {
		} 
	    mInstallTTS =  (Button) findViewById(R.id.install_tts);
	    mInstallTTS.setTypeface(font);
	    mInstallTTS.setBackgroundResource(Utils.sButtonDrawable);
	    mInstallTTS.setOnClickListener(new InstallClickListener());
	    mDefaultLang.setTypeface(font);
	    mDefaultLang.setOnClickListener(new LanguageClickListener());
	
	}
	
	protected void onResume() {
		super.onResume();
		if(sCheckData)
		{
			// Shown once for each trip to the installer.
			sCheckData = false;
			showDialogWarning();
		}
	}
	
	 /**
	  * Starts the next screen, then stops and releases the engine and clears the field before
	  * finishing, so onDestroy skips a second shutdown.
	  */
	 private void launchActivity(Intent iSettings) {
		 startActivity(iSettings);
		 if(mTestToSpeak != null){
			 mTestToSpeak.stop();
			 mTestToSpeak.shutdown();
			 mTestToSpeak = null;
		 }
			 finish();
	}

	@Override
	public void onInit(int status) {
		// mSelLocale is set only once the engine is ready, so a test started before then checks a
		// null locale.
		if (status == TextToSpeech.SUCCESS) {
			mSelLocale = Utils.DEFAULT_LOCALE;
		}
	}
	
	/**
	 * Asks the engine whether mSelLocale is usable. A non-negative TextToSpeech availability code
	 * means the language is present; a negative code means missing data or no support. An
	 * available language is set on the engine and then confirmed through the system voice-data
	 * check; otherwise the download dialog opens. If isLanguageAvailable throws, the value stays
	 * -1 and the download dialog is shown.
	 */
	private void checkDataInstalled() {
		Locale selectLocale = mSelLocale;
		int isLanguage = -1;
		try {
			isLanguage = mTestToSpeak.isLanguageAvailable(selectLocale);
		} catch (Exception e) {
		}
		if (isLanguage >= 0) {
			// A null locale falls back to US English; the catch repeats the same call, so a second
			// failure propagates.
			if(selectLocale == null)
			{
				try
				{
				  mTestToSpeak.setLanguage(Locale.US);
				}
				catch (Exception e) {
					mTestToSpeak.setLanguage(Locale.US);
				}
			}
			else
			mTestToSpeak.setLanguage(selectLocale);
			try {
				Intent checkIntent = new Intent();
				checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
				// A missing checker activity is ignored, leaving the test silent.
				startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);
			} catch (ActivityNotFoundException activityException) {
			}
		} else {
			showDialogDownload();
		}
	}
	
	 /**
	  * Closes the popup on touches outside it, which are delivered because showPopup makes it
	  * outside-touchable; other touches pass through to the list.
	  */
	 class PopupTouchListener implements View.OnTouchListener {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mShowView.dismiss();

					return true;
				}
				return false;
			}
		}
	 
		/**
		 * Builds a fresh wrap-content popup on each call, holding the language list view. It is
		 * shown below the anchor and shifted right by a quarter of the anchor's width, for example
		 * 100 px for a 400 px anchor. From API 19 the overload with a gravity argument is used.
		 */
		private void showPopup(View button, View view) {
			mShowView = null;
			mShowView = new PopupWindow(getApplicationContext());
			if (mShowView != null) {
				mShowView.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
				mShowView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				mShowView.setTouchable(true);
				mShowView.setContentView(button);
				mShowView.setFocusable(true);
				mShowView.setOutsideTouchable(true);
				mShowView.setTouchInterceptor(new PopupTouchListener());
				if (Utils.SDK_VERSION >= 19)
					mShowView.showAsDropDown( view, view.getWidth()/4, 0, 1);
				else
					mShowView.showAsDropDown(view ,  view.getWidth()/4, 0);
			}
		}
		
		 class LanguageItemClickListener implements AdapterView.OnItemClickListener {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
	        	mTestDone = false;
	        	mDefaultLang.setText(mCountryList[position]);
	        	installMsg.setText(R.string.install_other);
				 mInstallTTS.setText(R.string.install);
				if(Utils.listItemsEntry.size() == 0)
					mSelLocale = Locale.US;
				else
					mSelLocale = Utils.listItemLocale.get(Utils.listItemsValue.get(position));
	        	mShowView.dismiss();
	        }
	    }
		 
		 class LanguageClickListener implements View.OnClickListener {
		        @Override
		        public void onClick(View v) {
		        	showPopup(mSetLanguageView, mDefaultLangLay);
		        }
		    }
		 
		 /**
		  * Starts with the first theme marked and held in mThemeSet. Each of the five buttons
		  * selects its index in Utils.sThemeAvaliable, shows only its own marker and applies the
		  * skin at once.
		  */
		 protected void changeTheme() {
		    	mThemeSet = Utils.sThemeAvaliable[0];
		    	final View theme1lay = findViewById(R.id.view_thm_1);
		    	final Button themebtn1 = (Button) findViewById(R.id.theme_sel1);
		    	final View theme2lay = findViewById(R.id.view_thm_2);
		    	final Button themebtn2 = (Button) findViewById(R.id.theme_sel2);
		    	final View theme3lay = findViewById(R.id.view_thm_3);
		    	final Button themebtn3 = (Button) findViewById(R.id.theme_sel3);
		    	final View theme4lay = findViewById(R.id.view_thm_4);
		    	final Button themebtn4 = (Button) findViewById(R.id.theme_sel4);
		    	final View theme5lay = findViewById(R.id.view_thm_5);
		    	final Button themebtn5 = (Button) findViewById(R.id.theme_sel5);
		    	theme1lay.setVisibility(View.VISIBLE);
		    	themebtn1.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View view) {
		            	mThemeSet = Utils.sThemeAvaliable[0];
		            	theme1lay.setVisibility(View.VISIBLE);
		            	theme2lay.setVisibility(View.INVISIBLE);
		            	theme3lay.setVisibility(View.INVISIBLE);
		            	theme4lay.setVisibility(View.INVISIBLE);
		            	theme5lay.setVisibility(View.INVISIBLE);
		            	changeSkin();
		            }
		        });
		        themebtn2.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View view) {
		            	mThemeSet = Utils.sThemeAvaliable[1];
		            	theme2lay.setVisibility(View.VISIBLE);
		            	theme1lay.setVisibility(View.INVISIBLE);
		            	theme3lay.setVisibility(View.INVISIBLE);
		            	theme4lay.setVisibility(View.INVISIBLE);
		            	theme5lay.setVisibility(View.INVISIBLE);
		            	changeSkin();
		            }
		        });
		        themebtn3.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View view) {
		            	mThemeSet = Utils.sThemeAvaliable[2];
		            	theme3lay.setVisibility(View.VISIBLE);
		            	theme1lay.setVisibility(View.INVISIBLE);
		            	theme2lay.setVisibility(View.INVISIBLE);
		            	theme4lay.setVisibility(View.INVISIBLE);
		            	theme5lay.setVisibility(View.INVISIBLE);
		            	changeSkin();
		            }
		        });
		        themebtn4.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View view) {
		            	mThemeSet = Utils.sThemeAvaliable[3];
		            	theme4lay.setVisibility(View.VISIBLE);
		            	theme1lay.setVisibility(View.INVISIBLE);
		            	theme3lay.setVisibility(View.INVISIBLE);
		            	theme2lay.setVisibility(View.INVISIBLE);
		            	theme5lay.setVisibility(View.INVISIBLE);
		            	changeSkin();
		            }
		        });
		        themebtn5.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View view) {
		            	mThemeSet = Utils.sThemeAvaliable[4];
		            	theme5lay.setVisibility(View.VISIBLE);
		            	theme1lay.setVisibility(View.INVISIBLE);
		            	theme3lay.setVisibility(View.INVISIBLE);
		            	theme2lay.setVisibility(View.INVISIBLE);
		            	theme4lay.setVisibility(View.INVISIBLE);
		            	changeSkin();
		            }
		        });
		    }
		    /**
		     * Saves the chosen theme and lets Utils recompute its theme resources, then repaints
		     * the two themed buttons from them; the activity theme set in onCreate is not
		     * reapplied. When Utils.sAndroidL is set, the status bar and action bar colours are
		     * updated too, and any error there, such as a missing action bar, is ignored.
		     */
		    protected void changeSkin() {
		    	mSharePref.saveSettingsString("theme_select",mThemeSet);
		        Utils.selectTheme(getApplicationContext());
		        mInstallTTS.setBackgroundResource(Utils.sButtonDrawable);
		        mPlaySound.setBackgroundResource(Utils.sPlayDrawable);
		        try {
		        	if(Utils.sAndroidL)
		        	{
		        		Window window = getWindow();
		            	window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		            	window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		            	window.setStatusBarColor(Utils.sStatusBarColor);
		            	getActionBar().setBackgroundDrawable(new ColorDrawable(Utils.sActionBarColor));
		        	}
		        }catch (Exception e){}
		    }
}
