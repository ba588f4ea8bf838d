/*
 * Hosts the first settings fragment under a toolbar with up navigation and a banner ad. The theme
 * from Utils is applied before super.onCreate so the inflated layout uses it. Widgets are
 * refreshed whenever the screen pauses, and a fresh ad request loads on every resume.
 */
package callername.announcer.appnoti.smart.annoucer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import callername.announcer.appnoti.R;
import callername.announcer.appnoti.calltalking.preffrags.FirstSettingsFrag;
import callername.announcer.appnoti.calltalking.sp.Utils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class StartApplicationSettings extends AppCompatActivity {

    private AdView mAdView;
    private Toolbar mToolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setTheme(Utils.sThemeSelected);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_frame_layout);

        mAdView = (AdView) findViewById(R.id.google_add);

        mToolbar = (Toolbar) findViewById(R.id.toolbar_view);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Only on a fresh start; after recreation the fragment manager restores the fragment
        // itself. The tag lets an existing instance be reused.
        if (savedInstanceState == null) {
        final Fragment prefsFragment = getSupportFragmentManager()
                .findFragmentByTag("FirstSettingsFrag");
        final Fragment mFrag = prefsFragment != null ? prefsFragment : newSettingsFragment();
        final FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.fragment_container, mFrag, "FirstSettingsFrag");
        transaction.commit();
        }
    }

    /** The settings fragment this screen hosts; the feature settings screens host their own. */
    protected Fragment newSettingsFragment() {
        return new FirstSettingsFrag();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The toolbar's up arrow just closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pushes any settings changes to the widgets when leaving.
        Utils.updateWidgets(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        initAdMobXML();
    }

    @Override
    protected void onDestroy() {
        mAdView.destroy();
        super.onDestroy();
    }

    /**
     * Builds the request with the network extras from Utils and loads it into the banner.
     */
    private void initAdMobXML() {
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtras(Utils.getAdMobExtras())
                .build();

        mAdView.loadAd(adRequest);
    }
}
