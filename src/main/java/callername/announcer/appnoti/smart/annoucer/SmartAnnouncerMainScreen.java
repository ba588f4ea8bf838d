/*
 * Runs the app's home screen: a three-column grid of feature tiles, a master on/off switch, a
 * status pager that advances by itself with dot indicators, a navigation drawer and several ad
 * placements. Tile and drawer taps go through onItemClickLaunch and selectItem, which either start
 * a settings activity at once or, for a few tiles, show a loaded interstitial first and let
 * InterstitialCloseListener start the screen remembered in mSelectionVal. A successful
 * text-to-speech init triggers a one-time write of default spoken messages into shared
 * preferences. Preference flags chain the first-run dialogs: app language picker, process restart,
 * then a text-to-speech language prompt. onResume rebuilds the pager and tile states and starts a
 * 4-second banner loop that onPause stops.
 */
package callername.announcer.appnoti.smart.annoucer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import callername.announcer.appnoti.AdPrivacy_Policy_activity;
import callername.announcer.appnoti.AdStartActivity;
import callername.announcer.appnoti.Const;
import callername.announcer.appnoti.R;
import callername.announcer.appnoti.calltalking.sp.GridSpacingItemDecoration;
import callername.announcer.appnoti.calltalking.sp.Helper;
import callername.announcer.appnoti.calltalking.sp.PermissionsHelper;
import callername.announcer.appnoti.calltalking.sp.SharedPreference;
import callername.announcer.appnoti.calltalking.sp.Utils;
import callername.announcer.appnoti.smart.adapter.MainViewAdapter;
import callername.announcer.appnoti.smart.adapter.StatusBannerAdapter;
import callername.announcer.appnoti.smart.appintro.AnnouncerAppIntro;
import callername.announcer.appnoti.smart.helper.GlobalFeatureOnOff;
import callername.announcer.appnoti.smart.helper.LocaleHelper;
import callername.announcer.appnoti.smart.helper.LocaleStringHelper;
import callername.announcer.appnoti.smart.helper.StatusBanner;
import callername.announcer.appnoti.smart.interfaces.onRecyclerViewInterface;
import callername.announcer.appnoti.smart.model.ScreenData;
import callername.announcer.appnoti.smart.model.StatusData;
import callername.announcer.appnoti.smart.navigation.NavigationDrawerCallbacks;
import callername.announcer.appnoti.smart.navigation.NavigationDrawerFragment;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own listener for text-to-speech init, drawer selection, pager page changes and
 * grid tile clicks, so all of these callbacks land on this activity's fields.
 */
public class SmartAnnouncerMainScreen extends AppCompatActivity implements TextToSpeech.OnInitListener, NavigationDrawerCallbacks, ViewPager.OnPageChangeListener, onRecyclerViewInterface {

	/**
	 * The drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;

	/**
	 * Message code that LaunchBannerHandler reacts to; onResume posts it and onPause removes it,
	 * which keeps the banner loop running only while the screen is in the foreground.
	 */
	private static final int CHANGE_BANNER = 23190;
	/**
	 * The tool bar.
	 */
	private Toolbar mToolbar;

	/**
	 * The Conetxt class , application context.
	 */
	private Context mContext;
	/**
	 * The setting rec view.
	 */
	private RecyclerView mSettingRecyclerView;
	/**
	 * The options name.
	 */
	public static int[] mResourceStrings = { R.string.call_settings,
			R.string.sms_settings, R.string.other_apps, R.string.time_settings,
			R.string.bat_set, R.string.data_set,  R.string.action_settings,R.string.locale, R.string.profilesettings, R.string.select_thm, R.string.rate_apps};
	/**
	 * The enable option layout.
	 */
	private LinearLayout mEnableAllOpt;
	/**
	 * 
	 * The view adapter.
	 */
	private MainViewAdapter mAdapter;
	/**
	 * the listOptions
	 */
	private List<ScreenData> mOptionData;
	/**
	 * The State manager.
	 */
	private GlobalFeatureOnOff mEnableAllOptionHelper;

	/**
	 * The Share Preference.
	 */
	private SharedPreference mSharePref;
	/**
	 * The Switch Compact Button.
	 */
	private SwitchCompat mEnableSwitch;
	/**
	 * The backdrop layout.
	 */
	private RelativeLayout mBackDropLayout;
	// Google Admob
	/**
	 * the google native add layout.
	 */
	private CardView mAdLayout;
	/**
	 * the google linear add layout.
	 */
	private LinearLayout mAdLinearView;

	/**
	 * Container the AdMob banner is added to; TTSListener shows it when an ad loads and hides it
	 * when loading fails.
	 */
	private LinearLayout mBannerGoogleLay;

	/**
	 * vide rate us layout.
	 */
	private LinearLayout mRateUS;
	/**
	 * the all enable image.
	 */
	private ImageView mEnableAllImage;

	/**
	 * the adView
	 */
	private AdView mAdView;
	/**
	 * To check the setTheme change.
	 */
	private String themeChangeCheck;


	/**
	 * the adView
	 */
	private LinearLayout adView;
	/**
	 * The text To speech.
	 */
	private TextToSpeech mTextToSpeech;

	InterstitialAd mInterstitialAd;

	/**
	 * The AdMob interstitial that is actually loaded and shown; InterstitialCloseListener requests
	 * a fresh one each time it closes, so one is ready for the next gated tap.
	 */
	private InterstitialAd mInterstitialAds;

	/**
	 * The lauch handler.
	 */
	private Handler mLauchHandler = new LaunchBannerHandler();

	/**
	 * Rebuilt by setReference on every resume, together with mStatusList, from a new StatusBanner
	 * snapshot.
	 */
	private StatusBannerAdapter mStatusAdapter = null;
	private List<StatusData> mStatusList;

	/**
	 * One indicator image per pager page; onPageSelected swaps the drawables so that only the
	 * current page's dot shows the selected look.
	 */
	private ImageView[] dots;
	private int dotsCount;
	private ViewPager mStatusPageViewer;
	private LinearLayout pager_indicator;

	private NativeAd nativeAd;
	/**
	 * Check the Skin Select.
	 */
	private String mThemeSet;

	/**
	 * the Nativa Facebook Add.
	 */
	private NativeAd mFacebookNativeAd;
	/**
	 * The on Create function.
	 * @param savedInstanceState
	 */
	@Override	protected void onCreate(@Nullable Bundle savedInstanceState) {

		// The theme has to be applied before super.onCreate and setContentView, because the views
		// take their colours from the theme when they are inflated.
		super.setTheme(Utils.sThemeSelected);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.smart_main_layout);
		
		mToolbar = (Toolbar) findViewById(R.id.toolbar_view);
		// Utils.checkVersion runs before the action bar is set up.
		Utils.checkVersion();
		setSupportActionBar(mToolbar);
		// getSupportActionBar is only non-null after setSupportActionBar has installed the toolbar
		// on the line above.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		mBackDropLayout = (RelativeLayout) findViewById(R.id.backdrop_arc_view);
		mAdLayout = (CardView)findViewById(R.id.ad_layout);
		mAdLinearView = (LinearLayout) findViewById(R.id.google_add);
		mBannerGoogleLay =(LinearLayout) findViewById(R.id.google_banner_add);
		mOptionData = new ArrayList<>();
		mStatusList = new ArrayList<>();
		mContext = getApplicationContext();
		// Initialisation is asynchronous: onInit is called later with the status, and it then
		// seeds the default messages or shows the unsupported dialog.
		mTextToSpeech = new TextToSpeech(mContext, this);
		mEnableAllOptionHelper = new GlobalFeatureOnOff(
				this.getApplicationContext());
		mSharePref = SharedPreference.GetInstance(this.getApplicationContext());
		// Fills mOptionData before the adapter is built further down; the adapter receives this
		// same list instance, so later edits to it show up after notifyDataSetChanged.
		setTheView();
		// Initialise the theme
		themeChangeCheck = mSharePref.getSettingsStringDefault("theme_select", Utils.sThemeAvaliable[0]);		

		// Looks up the drawer fragment declared in the layout; setup wires it to the DrawerLayout
		// and the toolbar, and the callback routes taps to onNavigationDrawerItemSelected.
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);
		mNavigationDrawerFragment.setup(R.id.fragment_drawer, (DrawerLayout) findViewById(R.id.drawer), mToolbar);
		mNavigationDrawerFragment.setNavigationDrawerCallbacks(this);

		mSettingRecyclerView = (RecyclerView) findViewById(R.id.settings_recy);
		mEnableAllOpt = (LinearLayout) findViewById(R.id.enable_all_lay);
		mEnableAllImage = (ImageView) findViewById(R.id.enable_all_image);
		mEnableSwitch = (SwitchCompat) findViewById(R.id.enable_switch_opt);
		mSettingRecyclerView.setHasFixedSize(true);
		mSettingRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
		// Three-column spacing with edges included; dpToPx(1) is 1 px at density 1.0 and rounds to
		// 2 px at density 1.5 or 2.0.
		mSettingRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3, dpToPx(1), true));
		mSettingRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mAdapter = new MainViewAdapter(mOptionData, this);
		setColorFilterView(mEnableAllImage, Color.DKGRAY);
		mEnableSwitch.setOnCheckedChangeListener(new EnableSwitchListener());
		mSettingRecyclerView.setAdapter(mAdapter);		
		mStatusPageViewer = (ViewPager) findViewById(R.id.pager_introduction);
		pager_indicator=(LinearLayout)findViewById(R.id.viewPagerCountDots);		
		// Loading starts here, well before any tap, so isLoaded can already be true by the time a
		// gated tile is pressed.
		mInterstitialAds = new InterstitialAd(this);
		mInterstitialAds.setAdUnitId(getString(R.string.admob_interstitial));
		mInterstitialAds.setAdListener(new InterstitialCloseListener());
		requestNewInterstitial();
		// Change the Languages.
		if(mSharePref!=null&&mSharePref.getSettingsBooleanDefault("check_lang",true))
		{
            // check_lang defaults to true, so the app-language picker opens on the first launch.
            // Choosing OK restarts the process, and Cancel clears the flag and may open the TTS
            // prompt directly.
            changeAppLangaugeIstTime();
		}
		// Shows the TTS language prompt once the app language has been settled (check_lang false)
		// and before the prompt has been acknowledged (change_lang_1st still true), for example on
		// the launch that follows the restart from the picker.
		if(mSharePref!=null&&mSharePref.getSettingsBooleanDefault("change_lang_1st",true)&&!mSharePref.getSettingsBooleanDefault("check_lang",true)) {
			setTTSlangauge();
		}
		// Set by changeAppLangauge before its restart, so changing the app language from the grid
		// brings the TTS prompt back once; the prompt's OK clears the flag.
		if(mSharePref.getSettingsBooleanDefault("change_lang_again",false))
		{
			setTTSlangauge();
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context through LocaleHelper before any resources are read, with the same
		// "en" argument the language pickers use when reading the persisted language, so a
		// language saved before a restart applies to this screen.
		super.attachBaseContext(LocaleHelper.onAttach(newBase,"en"));
	}
	/**
	 * The ui page view.
	 */
	private int checkPage = 0;
	/**
	 * Page index used by makeStatusBannerChange, with checkPage above as the direction flag: 0
	 * while moving forward, dotsCount while moving back. onPageSelected also overwrites
	 * currentPage, so manual swipes feed into the automatic sequence.
	 */
	private int currentPage = 0;

	/**
	 * Set the Color Filter view.
	 * 
	 * @param mColorFilter
	 */
	private void setColorFilterView(ImageView view, int mColorFilter) {
		// Returns without a tint when view is null; otherwise the colour is drawn SRC_ATOP,
		// tinting only the image's non-transparent pixels.
		if (view == null || !(view instanceof ImageView)) {
			return;
		}
		view.setColorFilter(mColorFilter, PorterDuff.Mode.SRC_ATOP);
	}

	/**
	 * Rebuilds the status pager from fresh StatusBanner data, jumps back to the first page and
	 * recreates the dot row to match the new page count.
	 */
	public void setReference() {
		mStatusList.clear();
		mStatusList = new StatusBanner(getApplicationContext()).getStatusData();
		mStatusAdapter = new StatusBannerAdapter(mStatusList);
		mStatusPageViewer.setAdapter(mStatusAdapter);
		mStatusPageViewer.setCurrentItem(0);
		//viewpager change listener
		mStatusPageViewer.setOnPageChangeListener(this);
		//layout of circle
		setUiPageViewController();
	}

	/**
	 * Moves the pager one step per call. While checkPage is 0 it goes forward; the postfix passes
	 * the current value before the increment, and once currentPage reaches dotsCount checkPage
	 * flips to dotsCount. From then on it steps back until currentPage reaches 0, which resets
	 * both fields and starts the forward pass again.
	 */
	public void makeStatusBannerChange() {
			if (currentPage <= dotsCount&& checkPage == dotsCount) {
				mStatusPageViewer.setCurrentItem(currentPage--, true);

				// A swipe back to the first page can leave currentPage below 0; it turns there too.
				if (currentPage <= 0) {
					currentPage = 0;
					checkPage = 0;
				}
			} else if (currentPage >= 0 && checkPage == 0) {
				mStatusPageViewer.setCurrentItem(currentPage++, true);
				if (currentPage == dotsCount) {
					checkPage = dotsCount;
				}
			}
	}

	/**
	 * Set the Ui.
	 */
	private void setUiPageViewController() {
		// Without an adapter there is no page count, so no dots are built.
		if (mStatusAdapter == null) {
			return;
		}
		dotsCount = mStatusAdapter.getCount();
		if (pager_indicator != null) {
			pager_indicator.removeAllViews();
                        }

		// For example, three status entries give three dots added left to right, each with 4 px
		// margins on both sides; setMargins takes raw pixels, not dp.
		dots = new ImageView[dotsCount];

		for (int i = 0; i < dotsCount; i++) {
			dots[i] = new ImageView(this);
			dots[i].setImageDrawable(getResources().getDrawable(
					R.drawable.nonselecteditem_dot));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			params.setMargins(4, 0, 4, 0);

			pager_indicator.addView(dots[i], params);
		}

		// Marks page 0 as selected, matching setCurrentItem(0) in setReference.
		dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
	}

	/**
	 * Dialog indicating that text to speech is not supported.
	 */
	protected void showDialogDownload() {
		// Not cancelable, so the only way out is OK, whose listener finishes the activity.
		AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage(getResources().getString(R.string.notsupported));
		builder.setTitle(getString(R.string.help));
		builder.setPositiveButton(android.R.string.ok, new FinishOnClickListener());
		builder.create();
		builder.show();
	}

	/**
	 * Setup the View.
	 */
	private void setTheView() {
		// Clears first because this can rebuild the list. Each entry pairs a drawable from Utils
		// with the title at the same index of mResourceStrings, and the on/off flags come from
		// GlobalFeatureOnOff.
		mOptionData.clear();
		boolean[] mEnableSettings = mEnableAllOptionHelper.getEnabledState();
		for (int i = 0; i < Utils.mResourceDrawable.length; i++) {
			ScreenData mOptionsSave = new ScreenData();
			mOptionsSave.setmResource(Utils.mResourceDrawable[i]);
			mOptionsSave
					.setSettingName(getResources().getString(mResourceStrings[i]));		
			// Only the first 6 options have an on/off state.
			if(i<6)
			    mOptionsSave.setSettignOn(mEnableSettings[i]);
			mOptionData.add(mOptionsSave);
		}
	}

	/**
	 * A back press while the drawer is open only closes the drawer. Otherwise it updates the
	 * widgets, finishes this screen and starts AdStartActivity flagged with EXTRA_EXIT.
	 */
	@Override
	public void onBackPressed() {
		/**
		 * First close the drawer.
		 */
		if (mNavigationDrawerFragment.isDrawerOpen()) {
			mNavigationDrawerFragment.closeDrawer();
			return;
		}
		
		Utils.updateWidgets(getApplicationContext());
		finish();
		startActivity(new Intent(this, AdStartActivity.class).putExtra(AdStartActivity.EXTRA_EXIT, true));		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Each call builds a fresh request; the result arrives asynchronously and is checked later
	 * through isLoaded.
	 */
	private void requestNewInterstitial() {
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mInterstitialAds.loadAd(adRequest);
	}

	/**
	 * Success builds the voice list through Utils and runs the one-time message setup. Any other
	 * status opens the unsupported dialog, which ends the activity.
	 */
	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			Utils.createList(getApplicationContext(), mTextToSpeech);
			// Set the first Call Parameters.
			firstTimeSetUp();
		} else {
			showDialogDownload();	
		}	
	}

	@Override
	public void onNavigationDrawerItemSelected(final int position) {
		// Defers the selection 200 ms on the main thread, so it is handled after the drawer
		// callback has returned.
		android.os.Handler mHandler = new android.os.Handler();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				selectItem(position);
			}
		}, 200);
	}

	/**
	 * Handle the navigation drawer selection.
	 */
	private void selectItem(int position) {
		// Position 51 is handled before the switch and opens AndroidTopApps.
		if (position == 51) {
			Utils.decAdsCounter();
			startActivity(new Intent(SmartAnnouncerMainScreen.this,AndroidTopApps.class));
			return;
		}
		switch (position) {
		// Position 0 passes launchAct=true to the settings screen.
		case 0:
			Utils.decAdsCounter();
			Intent intent = new Intent(this, StartApplicationSettings.class);
			intent.putExtra("launchAct", true);
			startActivity(intent);
			break;
		case 1:
				fbinseratial();
				startActivity(new Intent(this, AnnouncerAppIntro.class));
			break;
		case 2:
				fbinseratial();
				startActivity(new Intent(this, CallAnnouncerShareClass.class));
			break;
		case 3:
				Utils.decAdsCounter();
				selectRating();

			break;
		case 4:
				Utils.decAdsCounter();
				startActivity(new Intent(this, AdPrivacy_Policy_activity.class));
			break;
		case 5:
				startActivity(new Intent(this, AboutUs.class));
			break;
		// Position 30 is not a drawer row; RatingDoneListener uses it to open the store page
		// through an ACTION_VIEW intent. It is the last case, so running off the end needs no
		// break.
		case 30:
			Intent rateIntent = new Intent(Intent.ACTION_VIEW);
			rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=callername.announcer.appnoti"));
			startActivity(rateIntent);
		}
	}

	/**
	 * Convert DP.
	 * @param dp
	 * @return
	 */
	private int dpToPx(int dp) {
	    // Converts dp to pixels with the display density and rounds to the nearest pixel; a
	    // density of 1.5 turns 1 dp into 1.5 px, which rounds to 2.
	    Resources r = getResources();
	    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
	    return Math.round(px);
	}

	@Override
	protected void onDestroy() {
		// Releases the banner, the native ad and the speech engine. shutdown frees the engine's
		// service binding, and the speech object is not used after this.
		if (mAdView != null) {
			mAdView.destroy();

		}
		if(mFacebookNativeAd != null) {
			mFacebookNativeAd.destroy();
		}
		if (mTextToSpeech != null) {
			mTextToSpeech.shutdown();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the AdMob banner only when it has already loaded; in every other case loadFbAds
		// is called, which hides the ad card.
		if (mAdView != null &&mAdmobShowing) {
			mAdView.resume();
		}else {
			loadFbAds();		
		}
		// Rebuilt on every resume so the banner pages reflect the current StatusBanner data.
		setReference();
		
		boolean isOdd;
			// The master switch defaults to on when global_enable has never been saved.
			isOdd = mSharePref.getSettingsBooleanDefault(
					"global_enable", true);
		mAdapter.mEnabled = isOdd;
		if (isOdd) {
			mEnableSwitch.setTextColor(Color.DKGRAY);
			setColorFilterView(mEnableAllImage, Color.DKGRAY);
		} else {
			mEnableSwitch.setTextColor(Color.LTGRAY);
			setColorFilterView(mEnableAllImage, Color.LTGRAY);
		}
		mEnableSwitch.setText(mEnableAllOptionHelper
				.getOptionText(isOdd));
		// setChecked calls EnableSwitchListener only when the checked state really changes; that
		// listener then writes the same value back and refreshes the widgets.
		mEnableSwitch.setChecked(isOdd);
		// Runs after the text set from getOptionText above, so the enabled/disabled string set
		// inside refreshViewAdapter is the one left showing.
		refreshViewAdapter();
		String checkTheme = mSharePref.getSettingsStringDefault("theme_select", Utils.sThemeAvaliable[0]);
		// A theme picked on another screen is applied here without recreating the activity: the
		// status bar (Lollipop and later), toolbar and backdrop are recoloured from Utils, and
		// themeChangeCheck is updated so this runs once per change.
		if (checkTheme != null && !checkTheme.equals(themeChangeCheck)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					Window window = getWindow();
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					window.setStatusBarColor(Utils.sStatusBarColor);
				} catch (Exception e) {}
			}
			// Change the Colours.
			mToolbar.setBackgroundColor(Utils.sActionBarColor);
			mBackDropLayout.setBackgroundColor(Utils.sActionBarColor);
			themeChangeCheck = checkTheme;
		}		
		// Starts the banner loop; LaunchBannerHandler re-posts the message each time it handles
		// it, so one post here is enough until onPause removes it.
		mLauchHandler.sendEmptyMessageDelayed(CHANGE_BANNER, 4000L);
	}


	/**
	 * Change the View.
	 */
	private void refreshViewAdapter() {
		// Pushes the stored per-feature flags into the tile models by index, then redraws the
		// grid. Only as many tiles as getEnabledState returns are touched; a null or empty array
		// leaves every tile unchanged.
		boolean[] mEnableSettings = mEnableAllOptionHelper.getEnabledState();
		if (mSharePref.getSettingsBoolean("global_enable")) {
			mEnableSwitch.setText(R.string.call_annoucer_enabled);
		} else {
			mEnableSwitch.setText(R.string.call_annoucer_disabled);
		}
		if (mEnableSettings != null && mEnableSettings.length > 0) {
			for (int i = 0; i < mEnableSettings.length; i++) {
				mOptionData.get(i).setSettignOn(mEnableSettings[i]);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mAdView != null) {
			mAdView.pause();
		}
		// Stops the self-repeating banner message; without this, every resume would start another
		// loop on top of the running one.
		mLauchHandler.removeMessages(CHANGE_BANNER);
	}

	/**
	 * The change skins.
	 */
	protected void changeSkin() {
		// Persists mThemeSet as theme_select, lets Utils load the matching colours, logs the
		// choice through the application's tracker, then recolours the status bar, drawer, toolbar
		// and backdrop. Exceptions during recolouring are swallowed.
		mSharePref.saveSettingsString("theme_select", mThemeSet);
		Utils.selectTheme(this);
		// GA Helper Log.
		SmartAnnouncerApplication.getInstance().trackEvent("THEME", "CHOOSE_THEME", "THEME_USED: " + mThemeSet);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					Window window = getWindow();
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					window.setStatusBarColor(Utils.sStatusBarColor);
				} catch (Exception e) {}
			}
			// Change the Colours.
			try {
			mNavigationDrawerFragment.changeColor();
			mToolbar.setBackgroundColor(Utils.sActionBarColor);
			mBackDropLayout.setBackgroundColor(Utils.sActionBarColor);
			}catch (Exception e) {}
	}

	private void firstTimeSetUp() {
		// populateString defaults to true and is cleared straight away, so this body runs at most
		// once even when it returns early below.
		if (!mSharePref.getSettingsBooleanDefault("populateString", true)) {
			return;
		}
		mSharePref.saveSettingsBoolean("populateString", false);
		// The First time thing.
		if (mSharePref.getSettingsStringDefault("data_on", null) != null) {
			return;
		}
		// The language code is mapped to a Locale through Utils.listItemLocale; an unknown code
		// falls back to Locale.US.
		String acLang = mSharePref.getSettingsStringDefault("select_locale", "en_US");
		Locale acLocale = Utils.listItemLocale.get(acLang);
		if (acLocale == null) {
			acLocale = Locale.US;
		}
		Helper.getInstance();
		String textCall = getString(Helper.getCallMessage(Utils.strFromLocale(acLang)));
		String sms = getString(Helper.getSmsMessage(Utils.strFromLocale(acLang)));

		// Each message is looked up in the chosen locale. When that lookup returns null, the
		// string from the app's current resources is used instead, so every key below is written
		// with a non-null value.
		String timeMsg = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.time_msg, acLocale);
		if (timeMsg == null) {
			timeMsg = getString(R.string.time_msg);
		}
		String batLow = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.low_battery, acLocale);
		if (batLow == null) {
			batLow = getString(R.string.low_battery);
		}
		mSharePref.saveSettingsString("bat_low", batLow);
		String batStep = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.bat_step_toanounce,	acLocale);
		if (batStep == null) {
			batStep = getString(R.string.bat_step_toanounce);
		}
		mSharePref.saveSettingsString("bat_step", batStep);
		String chgDis = LocaleStringHelper.getStringByLocal(getApplicationContext(),	R.string.disconnected_charging, acLocale);
		if (chgDis == null) {
			chgDis = getString(R.string.disconnected_charging);
		}
		mSharePref.saveSettingsString("chg_dis", chgDis);
		String chgCunb = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.charging_usb, acLocale);
		if (chgCunb == null) {
			chgCunb = getString(R.string.charging_usb);
		}
		mSharePref.saveSettingsString("chg_con_usb", chgCunb);
		String chgWl = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.charging_wl,acLocale);
		if (chgWl == null) {
			chgWl = getString(R.string.charging_wl);
		}
		mSharePref.saveSettingsString("chg_con_wr", chgWl);
		String chgConChr = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.charging, acLocale);
		if (chgConChr == null) {
			chgConChr = getString(R.string.charging);
		}
		mSharePref.saveSettingsString("chg_con_chrg", chgConChr);

		String chgConAc = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.charging_ac, acLocale);
		if (chgConAc == null) {
			chgConAc = getString(R.string.charging_ac);
		}
		mSharePref.saveSettingsString("chg_con_ac", chgConAc);
		String  dataOn = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.data_connected, acLocale);
		if (dataOn == null) {
			dataOn = getString(R.string.data_connected);
		}
		mSharePref.saveSettingsString("data_on", dataOn);
		String dataOff = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.data_disconnected, acLocale);
		if (dataOff == null) {
			dataOff = 	getString(R.string.data_disconnected);
		}
		mSharePref.saveSettingsString("data_off", dataOff);
		// The time, call and SMS texts are saved last, after all the battery, charging and data
		// strings.
		mSharePref.saveSettingsString("start_time_msg", timeMsg);
		mSharePref.saveSettingsString("start_text", textCall);
		mSharePref.saveSettingsString("start_text_sms", sms);
	}

	/**
	 * Show the rate us dialog.
	 */
	protected void selectRating() {
		// The rate layout is used only as the dialog's content; Done goes to selectItem(30), which
		// opens the store page.
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		View mRateView = mLayoutInflater.inflate(R.layout.rate_us_dialog, null);
		android.support.v7.app.AlertDialog.Builder mDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
		mDialogBuilder.setView(mRateView);
		mDialogBuilder.setTitle(R.string.rate_apps);
		mDialogBuilder.setPositiveButton(R.string.done, new RatingDoneListener());
		mDialogBuilder.create();
		mDialogBuilder.show();
	}

	/**
	 * the on click listener.
	 * @param position
	 */
	public void onItemClickLaunch(int position) {
		// Reset to -1 for each tap, so an interstitial closed after a tile other than 0, 4 or 6
		// starts nothing from InterstitialCloseListener.
		mSelectionVal = -1;
		// Tile 0 (call). A loaded interstitial is shown first when Utils.showAds allows, and
		// navigation then waits for onAdClosed. Without an ad, the branch goes straight to call
		// settings, or to PremissionReqActivity with ToLaunch=CallAnc when explicit permissions
		// are required and getPermissionCheck("Call") returns true.
		if (position == 0) {
			mSelectionVal = position;
			try {
				if (mInterstitialAds != null && mInterstitialAds.isLoaded()
						&& Utils.showAds()) {
					mInterstitialAds.show();
				} else {					
					if (!PermissionsHelper
							.areExplicitPermissionsRequired()) {								
						Intent mIntent = new Intent(this,
								CallAnnouncerCallSettings.class);
						startActivity(mIntent);
						Utils.decAdsCounter();
					} else if (PermissionsHelper.getPermissionCheck(
							"Call",
							getApplicationContext())) {
						Intent mIntent = new Intent(this,
								PremissionReqActivity.class);
						try {
							mIntent.putExtra("ToLaunch",
									"CallAnc");
							startActivity(mIntent);
							Utils.decAdsCounter();
						} catch (Exception e) {
							Intent intent = new Intent(this,
									CallAnnouncerCallSettings.class);
							startActivity(intent);
							Utils.decAdsCounter();
						}
					} else {
						Intent intent = new Intent(this,
								CallAnnouncerCallSettings.class);
						startActivity(intent);
						Utils.decAdsCounter();
					}
				}
			} catch (Exception e) {
				Intent intent = new Intent(this,
						CallAnnouncerCallSettings.class);
				startActivity(intent);
				Utils.decAdsCounter();
			}
		} else if (position == 1) {
			// Tile 1 (SMS) uses the same three-way permission routing as tile 0, with
			// ToLaunch=SMSANC, but never shows the AdMob interstitial; the Facebook interstitial
			// is requested on two of the three paths.
			if (!PermissionsHelper.areExplicitPermissionsRequired()) {
				fbinseratial();
				Intent mIntent = new Intent(this,
						CallAnnouncerSmsSettings.class);
				startActivity(mIntent);
			} else if (PermissionsHelper.getPermissionCheck(
					"SMS", getApplicationContext())) {
				Intent mIntent = new Intent(this,
						PremissionReqActivity.class);
				mIntent.putExtra("ToLaunch", "SMSANC");
				fbinseratial();
				startActivity(mIntent);
			} else {
				Intent mIntent = new Intent(this,
						CallAnnouncerSmsSettings.class);
				startActivity(mIntent);
				Utils.decAdsCounter();
			}
		} else if (position == 2) {
			// Other Apps
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				Intent mIntent = new Intent(this, AppAnnouncerSettings.class);
				startActivity(mIntent);
				Utils.decAdsCounter();
			} else {
				//dialog box not supported
				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
				builder.setMessage(R.string.feature_not_supported);
				builder.setTitle(R.string.help);
				builder.setPositiveButton(android.R.string.ok, new AppsNotSupportedListener());
				builder.create();
				builder.show();
			}
		} else if (position == 3) {
			// The time message Settings.
			fbinseratial();
			Intent mIntent = new Intent(this, CallAnnouncerTimeSettings.class);
			startActivity(mIntent);

		} else if (position == 4) {
			fbinseratial();						
			// Tile 4 (battery) stores its position so that, when the interstitial is shown,
			// onAdClosed opens battery settings once it is dismissed.
			mSelectionVal = position;
			if (mInterstitialAds != null && mInterstitialAds.isLoaded() && Utils.showAds()) {
				mInterstitialAds.show();
			}else {
				Intent mIntent = new Intent(this, CallAnnouncerBatSettings.class);
				startActivity(mIntent);
			}

		} else if (position == 5) {
			// Tile 5 (data) is offered only below API 24 (Nougat); from Nougat on, the
			// not-supported dialog appears instead.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				Utils.decAdsCounter();
				Intent mIntent = new Intent(this,
						CallAnnouncerDataSettings.class);
				startActivity(mIntent);
			} else {
				//dialog box not supported
				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
				builder.setMessage(R.string.feature_not_supported);
				builder.setTitle(R.string.help);
				builder.setPositiveButton(android.R.string.ok, new DataNotSupportedListener());
				builder.create();
				builder.show();
			}
		} else if (position == 6) {

			// The TTS Settings.
			try {
				// Tile 6 (action settings) is gated by the interstitial like tiles 0 and 4. Both
				// failure paths still end by starting the TTS settings screen.
				mSelectionVal = position;
				if (mInterstitialAds != null && mInterstitialAds.isLoaded() && Utils.showAds()) {
					mInterstitialAds.show();
				}else {
					Intent mIntent = new Intent(this, CallAnnoucerTtsSettings.class);
					try {
						fbinseratial();
						startActivity(mIntent);
					}catch (Exception e) {
						startActivity(new Intent(this, CallAnnoucerTtsSettings.class));
						Utils.decAdsCounter();
					}
				}
			} catch (Exception e) {
				fbinseratial();
				Intent mIntent = new Intent(this, CallAnnoucerTtsSettings.class);
				startActivity(mIntent);
			}
		} else if(position == 7){
			fbinseratial();
			// Tile 7 reopens the language picker. Its OK marks change_lang_again, so the TTS
			// prompt appears after the restart.
			changeAppLangauge();
		}else if(position == 8){
			Intent mIntent = new Intent(mContext, CallAnnoucerProfilePreference.class);
			startActivity(mIntent);
			Utils.decAdsCounter();
		}else if(position == 9){
			startActivity(new Intent(mContext, SelectThemeActivity.class));
			fbinseratial();
		}else if(position == 10){
			// Tile 10 opens the rate dialog only with a network connection; offline it just shows
			// a toast.
			boolean isDataConnected = Utils.haveNetworkConnection(getApplicationContext());
			if(isDataConnected) {
				Utils.decAdsCounter();
			selectRating();
			}else {
				Toast.makeText(getApplicationContext(), R.string.data_disconnected, Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * The Interstitial Ad close listener.
	 * 
	 *
	 */
	class InterstitialCloseListener extends AdListener {    
		@Override
		public void onAdClosed() {
			// Loads the next interstitial first so one is ready for the next gated tap, then opens
			// the screen stored in mSelectionVal. The call tile repeats the permission routing
			// from onItemClickLaunch. Failures to start an activity are swallowed.
			requestNewInterstitial();
			// 0 GO TO CALL ANNOUNCER.
			try {
			if(mSelectionVal == 6) {
				startActivity(new Intent(SmartAnnouncerMainScreen.this, CallAnnoucerTtsSettings.class));
			}else if(mSelectionVal == 0) {
				Intent mIntent = null;
				if (!PermissionsHelper.areExplicitPermissionsRequired()) {	
					mIntent = new Intent(SmartAnnouncerMainScreen.this,
							CallAnnouncerCallSettings.class);
					Utils.decAdsCounter();
				} else if (PermissionsHelper.getPermissionCheck(
						"Call",getApplicationContext())) {
					mIntent = new Intent(SmartAnnouncerMainScreen.this,
							PremissionReqActivity.class);
					mIntent.putExtra("ToLaunch", "CallAnc");
					Utils.decAdsCounter();
				} else {
					mIntent = new Intent(SmartAnnouncerMainScreen.this,
							CallAnnouncerCallSettings.class);
					Utils.decAdsCounter();
				}
				startActivity(mIntent);
			}else if(mSelectionVal == 4) {
				startActivity(new Intent(SmartAnnouncerMainScreen.this, CallAnnouncerBatSettings.class));
			}
			}catch (Exception e) {}
		}
		
	}

	/**
	 * Class that implements DialogInterface.OnClickListener to
	 * finish the activity.
	 */
	class FinishOnClickListener implements DialogInterface.OnClickListener {

		/**
		 * Used by the unsupported-TTS dialog; finishing here leaves this screen.
		 */
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	}

	/**
	 * The Rating Done Listener.
	 * 
	 *
	 */
	class RatingDoneListener implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {

			selectItem(30);
		}
	}

	/**
	 * Web view client that keeps links inside the web view.
	 */
	class InAppWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every link in the same WebView; returning true tells WebView the URL has been
			// handled, so no external browser is opened.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}
	/**
	 * Which gated tile (0, 4 or 6) is waiting behind an interstitial, or -1 when none is; it is
	 * set in onItemClickLaunch and read in onAdClosed.
	 */
	private int mSelectionVal;
	
	class DataNotSupportedListener implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
	

	class AppsNotSupportedListener implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
	/**
	 * the TTS Language.
	 */
	private void setTTSlangauge()
	{
		// Not cancelable, so the prompt can only be left through OK.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);

		builder.setMessage(getApplicationContext().getResources().getString(R.string.select_tts_lang)
				+"\n\n"+getApplicationContext().getResources().getString(R.string.tts_langauge_ann)+"\n");
		builder.setTitle(R.string.tts_languages);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                	  // OK clears both change_lang_again and change_lang_1st, so neither onCreate
                	  // condition shows this prompt again until a later language change sets
                	  // change_lang_again, then opens LanguageSetUpActivity.
                	  if(mSharePref != null && mSharePref.getSettingsBooleanDefault("change_lang_again",false))
                	  {
                		  mSharePref.saveSettingsBoolean("change_lang_again",false);
                	  }
                	  if(mSharePref != null && mSharePref.getSettingsBooleanDefault("change_lang_1st",true))
                	  {
                		  mSharePref.saveSettingsBoolean("change_lang_1st",false);
                	  }
                      dialog.dismiss();
                      startActivity(new Intent(SmartAnnouncerMainScreen.this,LanguageSetUpActivity.class));
                  }
              });
	builder.create().show();
	}
    /**
     * Selected row of the open language picker; both pickers share it. Each picker first sets it
     * to the preselected index, and row taps overwrite it.
     */
    private int langValSel = -1;

	/**
	 * The Change the locale.
	 */
	private void changeAppLangaugeIstTime() {
		// Finds the persisted language's index by counting rows until a match. With values en, hi,
		// fr and a stored fr, tidx ends at 2; with no match it ends equal to langValues.length.
		final String[] langValues = getResources().getStringArray(R.array.localeLangValues);
		int tidx = 0;
		String lang = LocaleHelper.getPersistedData(getApplicationContext(),"en");
		for(int i = 0; i <langValues.length; i++) {
			if(lang.equals(langValues[i])) {
				break;
			}
			tidx++;
		}
		langValSel = tidx;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_locale);
		builder.setSingleChoiceItems(R.array.localeLangent, tidx, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int w) {
				langValSel = w;
			}
		});
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(langValSel != -1) {
					// Saves the chosen language and clears check_lang, so the picker does not
					// reappear on the next launch.
					LocaleHelper.persist(getApplicationContext(),langValues[langValSel]);
					if(mSharePref != null) {
						mSharePref.saveSettingsBoolean("check_lang",false);
					}
					dialog.dismiss();
					try
					{
					 // Starts a fresh task from the launcher intent and exits the process, so the
					 // new language is applied when attachBaseContext runs on the new start. If
					 // this throws, for example because the launch intent is null, the screen just
					 // finishes and starts itself again.
					 Intent mStartActivity = Intent.makeRestartActivityTask(getPackageManager().getLaunchIntentForPackage(getPackageName()).getComponent());
					 startActivity(mStartActivity);
					 Runtime.getRuntime().exit(0);
					 
					} catch(Exception exe)
					{
						finish();
						startActivity(new Intent(SmartAnnouncerMainScreen.this, SmartAnnouncerMainScreen.class));
					}
				}
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Backing out of the first-run picker also clears check_lang, and opens the TTS
				// prompt directly while change_lang_1st is still set, because no restart will
				// follow.
				if(mSharePref != null && mSharePref.getSettingsBooleanDefault("check_lang",true))
				{
					mSharePref.saveSettingsBoolean("check_lang",false);
					if(mSharePref.getSettingsBooleanDefault("change_lang_1st",true))
					{
						setTTSlangauge();
					}
				}
			}
		});
		builder.create().show();
	}



	/**
	 * The Change the locale.
	 */
	private void changeAppLangauge() {
		// Same index lookup and dialog as the first-run picker; the differences are that OK sets
		// change_lang_again instead of clearing check_lang, and Cancel only closes the dialog.
		final String[] langValues = getResources().getStringArray(R.array.localeLangValues);
		int tidx = 0;
		String lang = LocaleHelper.getPersistedData(getApplicationContext(),"en");
		for(int i = 0; i <langValues.length; i++) {
			if(lang.equals(langValues[i])) {
				break;
			}
			tidx++;
		}
		langValSel = tidx;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_locale);
		builder.setSingleChoiceItems(R.array.localeLangent, tidx, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int w) {
				langValSel = w;
			}
		});
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(langValSel != -1) {
					LocaleHelper.persist(getApplicationContext(),langValues[langValSel]);
					if(mSharePref != null) {
						mSharePref.saveSettingsBoolean("change_lang_again",true);

					}
					dialog.dismiss();
					try
					{
					 Intent mStartActivity = Intent.makeRestartActivityTask(getPackageManager().getLaunchIntentForPackage(getPackageName()).getComponent());
					 startActivity(mStartActivity);
					 Runtime.getRuntime().exit(0);
					 
					} catch(Exception exe)
					{
						finish();
						startActivity(new Intent(SmartAnnouncerMainScreen.this, SmartAnnouncerMainScreen.class));
					}
				}
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}
	/**
	 * enable switch listener.
	 *
	 */
	class EnableSwitchListener implements CompoundButton.OnCheckedChangeListener {

		/**
		 * Saves the master flag, passes it to the adapter, refreshes the tiles, greys the switch
		 * and icon when off, and updates the home-screen widgets so they show the new state.
		 */
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mSharePref.saveSettingsBoolean("global_enable",
					isChecked);
			mAdapter.mEnabled = isChecked;
			refreshViewAdapter();
			if (isChecked) {
				mEnableSwitch.setTextColor(Color.DKGRAY);
				setColorFilterView(mEnableAllImage, Color.DKGRAY);
			} else {
				
				mEnableSwitch.setTextColor(Color.LTGRAY);
				setColorFilterView(mEnableAllImage, Color.LTGRAY);
			}
			Utils.updateWidgets(getApplicationContext());
		}
	}
	
	@Override
	public void onItemClicked(int position) {
		onItemClickLaunch(position);		
		
	}   

	/**
	 * The Ad  Listener Class.
	 *
	 */
	class TTSListener extends AdListener {
		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			// mAdmobShowing decides in onResume whether the banner is resumed or the ad card is
			// hidden instead.
			mAdmobShowing = true;
			mBannerGoogleLay.setVisibility(View.VISIBLE);
		}
		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			mBannerGoogleLay.setVisibility(View.GONE);
			mAdmobShowing = false;
		}
	}
	/**
	 * The private boolean.
	 */
	private boolean mAdmobShowing = false;
	class LaunchBannerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Each CHANGE_BANNER message advances the pager one step and posts the next one 4000
			// ms later; other message codes are ignored.
			switch(msg.what) {
			case CHANGE_BANNER:
				makeStatusBannerChange();
				mLauchHandler.sendEmptyMessageDelayed(CHANGE_BANNER, 4000L);
				break;
			}
		}
	}

	/**
	 * Load the AdMob banner.
	 */
	private void initAdMobXML() {
		// With a network connection, any previous banner is destroyed and the old AdView container
		// is emptied before a new BANNER-size AdView is requested and added to mBannerGoogleLay.
		// Offline, only the ad card is hidden.
		boolean dataConn = Utils.haveNetworkConnection(this);		
			if (dataConn) {
				mAdLayout.setVisibility(View.GONE);
				if (mAdView != null) {					
					mAdView.destroy();
				}
				mAdView = null;
				if (mAdLinearView != null) {
					mAdLinearView.removeAllViews();
				}
				mAdView = new AdView(this);
				mAdView.setAdSize(AdSize.BANNER);
				mAdView.setAdUnitId(getApplicationContext().getResources().getString(R.string.admob_unit_id));
				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);
				mAdView.setAdListener(new TTSListener());
				mBannerGoogleLay.addView(mAdView);
			} else {
				mAdLayout.setVisibility(View.GONE);
			}
		
	}
	
	private void loadFbAds() {
		// Hides the ad card and loads nothing.
		mAdLayout.setVisibility(View.GONE);
	}
	private LinearLayout nativeAdContainer;
	private void showFBNativeAd() {
		
		// Builds and loads a native ad; all the view work happens in onAdLoaded, after the ad data
		// has arrived.
		nativeAd = new NativeAd(this, getString(R.string.fb_native));
		nativeAd.setAdListener(new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                if (nativeAd == null || nativeAd != ad) {
                    // Race condition, load() called again before last ad was displayed
                    return;
                }
                // Unregister last ad
                nativeAd.unregisterView();

                // Add the Ad view into the ad container.
                nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
                LayoutInflater inflater = LayoutInflater.from(SmartAnnouncerMainScreen.this);
                // Inflate the Ad view.
                adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, nativeAdContainer, false);
                // The inflated layout is attached to the container here; passing false to inflate
                // keeps the parent only for layout parameters.
                nativeAdContainer.addView(adView);

                // Add the AdChoices icon
              LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(SmartAnnouncerMainScreen.this, nativeAd, true);
                // Index 0 puts the AdChoices icon first in its container.
                adChoicesContainer.addView(adChoicesView, 0);

                // Create native UI using the ad metadata.
                AdIconView nativeAdIcon = (AdIconView) adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                TextView sponsoredLabel = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);
                Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

                // Set the Text.
                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                // INVISIBLE rather than GONE keeps the button's space in the layout when the ad
                // has no call to action.
                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                // The clickable areas.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // Only the title and the call-to-action button are registered as clickable,
                // together with the media and icon views.
                nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // initiate a request to load an ad
        nativeAd.loadAd();
		
	}
	/**
	 * The Fb Interstitial.
	 */
	public void fbinseratial() {
		// The ad object is created on every call, but a load is requested only while Const.isShow
		// is true. The listener shows it as soon as it loads, and errors are ignored.
		final com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_inter));
		if(Const.isShow) {
			try {
			interstitialAd.setAdListener(new InterstitialAdListener() {
				public void onInterstitialDisplayed(Ad arg0) {}
				public void onInterstitialDismissed(Ad arg0) {}
	
				public void onError(Ad arg0, AdError arg1) {}
	
				public void onAdLoaded(Ad arg0) {
					// Show the ad when it's loaded
					interstitialAd.show();
				}
				public void onAdClicked(Ad arg0) {}
				public void onLoggingImpression(Ad arg0) {}
			});
			interstitialAd.loadAd();
			} catch (Exception e) {}
		}
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	@Override
	public void onPageSelected(int currentpage) {
		// Resets every dot, then highlights the selected one and stores its index in currentPage,
		// which the automatic banner stepping continues from.
		for (int i = 0; i < dotsCount; i++) {
			dots[i].setImageDrawable(getResources().getDrawable(
					R.drawable.nonselecteditem_dot));
		}
		dots[currentpage].setImageDrawable(getResources().getDrawable(
				R.drawable.selecteditem_dot));
		currentPage = currentpage;

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {}

	
}
