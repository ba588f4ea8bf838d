/*
 * Shows the profile settings screen inside a shared frame layout with a toolbar and a banner ad.
 * onCreate applies the selected theme, enables the toolbar's up button and places a
 * CallLogProfileLoder fragment under the tag "profile_fragment". Every onResume resets the title
 * and requests a new ad. The base context is wrapped by LocaleHelper with "en" before any
 * resources are read.
 */
package callername.announcer.appnoti.smart.annoucer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import callername.announcer.appnoti.R;
import callername.announcer.appnoti.calltalking.preffrags.CallLogProfileLoder;
import callername.announcer.appnoti.calltalking.sp.Utils;
import callername.announcer.appnoti.smart.helper.LocaleHelper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class CallAnnoucerProfilePreference extends AppCompatActivity {

	/**
	 * The theme has to be set before super.onCreate and setContentView, or the inflated views
	 * would not use it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.setTheme(Utils.sThemeSelected);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pref_frame_layout);

		mAdView = (AdView) findViewById(R.id.google_add);
		mToolbar = (Toolbar) findViewById(R.id.toolbar_view);

		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		// Runs only on first creation, because after a restore the fragment manager re-attaches
		// the saved fragment itself, and a second replace would build it again.
		if (savedInstanceState == null) {

			FragmentManager mFragMan = getSupportFragmentManager();
			Fragment mFragment = mFragMan.findFragmentByTag("profile_fragment");

			if (mFragment == null) {
				mFragment = new CallLogProfileLoder();
			}

			FragmentTransaction mTransaction = getSupportFragmentManager()
					.beginTransaction();
			mTransaction.replace(R.id.fragment_container, mFragment,
					"profile_fragment");
			mTransaction.commit();

		}
	}

	@Override
	protected void attachBaseContext(Context base) {

		Context newBase = LocaleHelper.onAttach(base, "en");
		super.attachBaseContext(newBase);
	}

	private AdView mAdView;
	private Toolbar mToolbar;

	/**
	 * The title and the ad are refreshed on every resume, so each return to this screen sends a
	 * new ad request.
	 */
	protected void onResume() {
		super.onResume();

		mToolbar.setTitle(R.string.profilesettings);
		initAdMobXML();
	}

	public boolean onOptionsItemSelected(MenuItem mOption) {

		int id = mOption.getItemId();

		// The up arrow closes this activity instead of navigating to a declared parent.
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(mOption);
	}

	private void initAdMobXML() {

		mAdView.loadAd(new AdRequest.Builder()
				.addNetworkExtras(Utils.getAdMobExtras()).build());

	}
}
