/*
 * Shows the audio settings screen and exposes the preference keys its fragment and the test screen
 * use. onCreate themes the window and places an AudioSettingsFrag under the tag
 * "AudioSettingsFrag". onResume requests a banner ad only when a network is available, and hides
 * the ad area when there is no network or the ad fails. Leaving through the up arrow or the back
 * key calls Utils.decAdsCounter. doTroubleShoot clears two stored entries and starts the speech
 * engine's voice data check, whose result comes back to onActivityResult with request code 0.
 */
package callername.announcer.appnoti.smart.annoucer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import callername.announcer.appnoti.R;
import callername.announcer.appnoti.calltalking.preffrags.AudioSettingsFrag;
import callername.announcer.appnoti.calltalking.sp.Utils;
import callername.announcer.appnoti.smart.helper.LocaleHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class CallAnnoucerTtsSettings extends AppCompatActivity {

	/**
	 * Keys for stored settings; CallAnnoucerTtsSettingsTest reads CHANGE_VOLUME_DATA through this
	 * constant, and its own SPEECH_RATE and PITCH_RATE strings match the values here.
	 */
	public static final String PLAY_TEST = "test_settings";
	
	public static final String TURN_TO_MUTE = "turn_over_to_mute";
	public static final String PITCH_RATE = "speech_pitch_key";
	public static final String SPEECH_RATE = "speech_rate_key";
	public static final String CHANGE_VOLUME_DATA = "volume_settings";
	public static final String ENABLE_PHONE_MODES = "play_in_modes";
	public static final String TROUBLE_SHOOT = "troubleshoot_app";

	protected void onCreate(Bundle savedInstanceState) {
		super.setTheme(Utils.sThemeSelected);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pref_frame_layout);

		mAdView = (AdView) findViewById(R.id.google_add);
		mAdLayout = (RelativeLayout) findViewById(R.id.adlayout);
		mToolbar = (Toolbar) findViewById(R.id.toolbar_view);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		// Runs only on first creation, so a restored activity keeps the fragment the manager
		// re-attached rather than replacing it.
		if (savedInstanceState == null) {

			FragmentManager mFragMan = getSupportFragmentManager();
			Fragment mFragment = mFragMan.findFragmentByTag("AudioSettingsFrag");

			if (mFragment == null) {
				mFragment = new AudioSettingsFrag();
			}

			FragmentTransaction mTransaction = getSupportFragmentManager()
					.beginTransaction();
			mTransaction.replace(R.id.fragment_container, mFragment,
					"AudioSettingsFrag");
			mTransaction.commit();

		}
	}

	// onResume
	protected void onResume() {
		super.onResume();
		mToolbar.setTitle(R.string.action_settings);

		initAdMobXML();

	}
	
	
	@Override
	protected void attachBaseContext(Context base) {
		
		Context newBase = LocaleHelper.onAttach(base, "en");
		super.attachBaseContext(newBase);
	}

	// get the selected item
	public boolean onOptionsItemSelected(MenuItem mOption) {

		int id = mOption.getItemId();

		if (id == android.R.id.home) {
			// Each exit path decrements the ad counter once: finish() here does not go through
			// onBackPressed, which does its own decrement.
			Utils.decAdsCounter();
			finish();
			return true;
		}
		return super.onOptionsItemSelected(mOption);
	}

	private AdView mAdView;
	private RelativeLayout mAdLayout;
	private Toolbar mToolbar;

	private void initAdMobXML() {

		// Without a connection no request is built and the ad area is hidden at once.
		if (Utils.haveNetworkConnection(getApplication())) {
			mAdView.loadAd(new AdRequest.Builder()
					.addNetworkExtras(Utils.getAdMobExtras()).build());
			// The listener shows the ad container when an ad arrives and collapses it with GONE on
			// failure, so an empty ad slot takes no space.
			mAdView.setAdListener(new AdListener() {
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					mAdLayout.setVisibility(View.GONE);
				}

				public void onAdLoaded() {
					super.onAdLoaded();
					mAdLayout.setVisibility(View.VISIBLE);
				}

			});

		} else {
			mAdLayout.setVisibility(View.GONE);
		}

	}

	// when pressed with backpressed
	public void onBackPressed() {
		super.onBackPressed();
		Utils.decAdsCounter();
	}

	/**
	 * The window calls run only when Utils.sAndroidL is set. Drawing the system bar background and
	 * clearing translucent status are both needed before the status bar colour takes effect. Any
	 * exception silently skips the steps after it, including the toolbar colour.
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public void changeSkin() {

		try {
			if (Utils.sAndroidL) {
				Window window = getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.setStatusBarColor(Utils.sStatusBarColor);
			}

			mToolbar.setBackgroundColor(Utils.sActionBarColor);
		} catch (Exception e) {
		}

	}

	protected void onPause() {
		super.onPause();

	}

	// check data
	private int MY_DATA_CHECK_CODE = 0;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// If it is the one we need to check
		if (requestCode == MY_DATA_CHECK_CODE) {

			// CHECK_VOICE_DATA_PASS means the engine reports its voice data present, so only a
			// confirmation toast is shown.
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				Toast.makeText(getApplicationContext(), R.string.begin_app,
						Toast.LENGTH_LONG).show();
			} else {
				// The install screen is started only if resolveActivity finds a default handler;
				// with none, nothing happens and no message appears.
				try {
					PackageManager mPackageManager = getPackageManager();

					if (mPackageManager != null) {

						Intent installIntent = new Intent();
						installIntent
								.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
						ResolveInfo mInfo = mPackageManager.resolveActivity(
								installIntent,
								PackageManager.MATCH_DEFAULT_ONLY);

						if (mInfo != null) {
							startActivity(installIntent);
						}
					}

				} catch (ActivityNotFoundException e) {
					Toast.makeText(getApplicationContext(), R.string.notsupported,
							Toast.LENGTH_LONG).show();
				}

			}
		}
	}

	// troubleshoot the app
	public void doTroubleShoot() {

		// Removing the two entries makes later reads fall back to their defaults; commit writes
		// them out synchronously before the check is launched.
		SharedPreferences mShared = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		Editor mEditor = mShared.edit();
		mEditor.remove("annoucer_call");
		mEditor.remove("annoucer_sms");
		mEditor.commit();

		try {
			PackageManager pkManager = getPackageManager();
			if (pkManager != null) {
				Intent mIntent = new Intent();
				mIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
				// If no app handles ACTION_CHECK_TTS_DATA, startActivityForResult throws
				// ActivityNotFoundException, which shows the not-supported toast.
				startActivityForResult(mIntent, MY_DATA_CHECK_CODE);
			}
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(),
					R.string.notsupported, Toast.LENGTH_LONG)
					.show();
		}

	}

}
