package callername.announcer.appnoti;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import callername.announcer.appnoti.smart.annoucer.SmartAnnouncerMainScreen;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The returning user's start: shows the interstitial ad if one loads, then opens the main screen
 * once it is closed or has failed to load. Started by the main screen's Back (EXTRA_EXIT) it asks
 * whether to exit instead: yes closes the app, no opens the main screen again.
 */
public class AdStartActivity extends AppCompatActivity {

    public static final String EXTRA_EXIT = "exit";
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dummy_splash);
        if (getIntent().getBooleanExtra(EXTRA_EXIT, false)) {
            CustomDialogClass exitDialog = new CustomDialogClass(this);
            exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // "Yes" has finished this activity before the dialog closes.
                    if (!isFinishing()) {
                        openMainScreen();
                    }
                }
            });
            exitDialog.show();
            return;
        }
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                openMainScreen();
            }

            @Override
            public void onAdClosed() {
                openMainScreen();
            }
        });
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void openMainScreen() {
        startActivity(new Intent(this, SmartAnnouncerMainScreen.class));
        finish();
    }
}
