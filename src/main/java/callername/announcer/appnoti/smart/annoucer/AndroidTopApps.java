/*
 * Hosts TopAppsFragment under a toolbar with an up arrow and shows a banner ad. The fragment is
 * added only on first creation; after a configuration change the fragment manager restores it. The
 * banner is reloaded on every resume, and leaving through the up arrow lowers the shared ads
 * counter in Utils.
 */
package callername.announcer.appnoti.smart.annoucer;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import callername.announcer.appnoti.R;
import callername.announcer.appnoti.calltalking.preffrags.TopAppsFragment;
import callername.announcer.appnoti.calltalking.sp.Utils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

@SuppressLint("NewApi")
public class AndroidTopApps extends AppCompatActivity{

    private AdView mAdView;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated views pick it
        // up.
        super.setTheme(Utils.sThemeSelected);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_frame_layout);
        mAdView = (AdView) findViewById(R.id.google_add);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_view);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns this toolbar's bar only because setSupportActionBar ran
        // first.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        // With saved state the restored manager already holds the fragment, so the transaction is
        // skipped.
        if(savedInstanceState == null){
            Fragment frag = getSupportFragmentManager().findFragmentByTag("TopAppsFragment");
            if (frag == null){
                // The lookup and the replace use the same tag, so the fragment added here is found
                // by the check above.
                frag = new TopAppsFragment(this);
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container,frag,"TopAppsFragment");
            transaction.commit();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Loading from onResume requests a fresh banner every time the screen comes back to the
        // foreground.
        initAdMobXML();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // Only the up arrow lowers the counter; leaving with the system back key does not
                // pass through here.
                Utils.decAdsCounter();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mAdView.destroy();
        super.onDestroy();
    }

    private void initAdMobXML() {
        mAdView.loadAd(new AdRequest.Builder()
                .addNetworkExtras(Utils.getAdMobExtras())
                .build());
    }
}
