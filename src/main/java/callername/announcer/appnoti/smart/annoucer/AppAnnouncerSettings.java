/*
 * Hosts AppSettingsFrag under a toolbar, with a banner ad and a preloaded interstitial ad. On each
 * resume it checks whether notification-listener access is granted. If it is not, a dialog that
 * cannot be dismissed either sends the user to the system listener settings or closes the screen.
 * The public launchAppActivity opens CallAnnouncerInstalledApps either directly or after the
 * interstitial is closed, and closing the interstitial also preloads the next one. The screen's
 * locale is forced to English.
 */
package callername.announcer.appnoti.smart.annoucer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import callername.announcer.appnoti.R;
import callername.announcer.appnoti.calltalking.preffrags.AppSettingsFrag;
import callername.announcer.appnoti.calltalking.sp.Utils;
import callername.announcer.appnoti.smart.helper.LocaleHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AppAnnouncerSettings extends AppCompatActivity{

    private AdView mAdView;
    private InterstitialAd mInterstitialAds;
    private Toolbar mToolbar;
    private AlertDialog mAccessDialog;
    /**
     * Action of the system notification-listener settings screen, shared by the dialog button and
     * the menu item.
     */
    private final static String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and inflation to affect this screen's views.
        super.setTheme(Utils.sThemeSelected);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_frame_layout);
        mAdView = (AdView) findViewById(R.id.google_add);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_view);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        // Added only on first creation; the lookup and the replace use the same tag, so the check
        // finds a fragment added earlier.
        if(savedInstanceState == null){
            Fragment frag = getSupportFragmentManager().findFragmentByTag("SmsSettingsFrag");
            if(frag == null){
                frag = new AppSettingsFrag(this);
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container,frag,"SmsSettingsFrag");
            transaction.commit();
        }

        // The interstitial is created and its first load started here, so it may be ready by the
        // time launchAppActivity runs.
        mInterstitialAds = new InterstitialAd(this);
        mInterstitialAds.setAdUnitId(getString(R.string.admob_interstitial));
        mInterstitialAds.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                startActivity(new Intent(AppAnnouncerSettings.this,CallAnnouncerInstalledApps.class));
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAds.loadAd(adRequest);
    }

    @Override
    protected void onResume(){
        // The title is set on every resume, before super.onResume runs.
        mToolbar.setTitle(R.string.other_apps);
        super.onResume();
        // Runs on every resume, so coming back from system settings without granting access shows
        // the dialog again.
        checkSettings();
        initAdMobXML();
    }

    @SuppressLint("ResourceType")
    private void checkSettings() {
        // A dialog still open from an earlier resume is replaced, not stacked.
        if (mAccessDialog != null) {
            mAccessDialog.dismiss();
        }
        if (!Utils.isNotificationListenerSettingsOn(this)) {
            LayoutInflater inflater = getLayoutInflater();
            // Inflated with a null parent because the dialog supplies the container.
            final View dialogview = inflater.inflate(R.layout.popuplayout, null);
            final TextView popup_msg = (TextView)dialogview.findViewById(R.id.popupmsg);
            final Typeface mFont = Utils.getFont(getApplicationContext());
            if(mFont != null)
                popup_msg.setTypeface(mFont);

            // Not cancelable, so back or a tap outside cannot dismiss it; the two buttons are the
            // only exits.
            final AlertDialog.Builder _alertDialog = new AlertDialog.Builder(this);
            _alertDialog.setTitle(getApplicationContext().getResources().getString(R.string.allow_smart)+" " + getApplicationContext().getResources().getString(R.string.app_name));
            _alertDialog.setView(dialogview)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                startActivityForResult(new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS), 0);
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), R.string.feature_not_supported, Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }
                    }).setNegativeButton(R.string.go_back, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    finish();
                }
            });
            final AlertDialog alertDialog = _alertDialog.create();
            mAccessDialog = alertDialog;

            // The dialog's buttons exist only once it is shown, so the font is applied in the show
            // listener.
            alertDialog.setOnShowListener( new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface arg0) {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(mFont);
                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(mFont);
                }
            });
            alertDialog.show();
        }
    }

    public void launchAppActivity() {
        // All three must hold: the ad object exists, an ad has finished loading and Utils.showAds
        // allows it. Otherwise navigation is immediate; for example, if the load has not finished
        // yet, the user goes straight to the installed-apps list.
        if((mInterstitialAds != null) && (mInterstitialAds.isLoaded()) && (Utils.showAds()))
            mInterstitialAds.show();
        else
            startActivity(new Intent(this,CallAnnouncerInstalledApps.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main,menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            // The menu path opens the same system listener settings as the dialog; a failure
            // likewise shows the toast and closes the screen.
            case R.id.settings_enable:
                try {
                    startActivityForResult(new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS), 0);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), R.string.feature_not_supported, Toast.LENGTH_LONG).show();
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initAdMobXML() {
        // The banner is reloaded on each resume with Utils' network extras; the interstitial
        // request adds none.
        mAdView.loadAd(new AdRequest.Builder()
                .addNetworkExtras(Utils.getAdMobExtras())
                .build());
    }

}
