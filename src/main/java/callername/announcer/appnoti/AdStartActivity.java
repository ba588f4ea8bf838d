package callername.announcer.appnoti;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import callername.announcer.appnoti.smart.annoucer.SmartAnnouncerMainScreen;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The returning user's start: shows the interstitial ad if one loads, then opens the main screen
 * once it is closed or has failed to load.
 */
public class AdStartActivity extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dummy_splash);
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
