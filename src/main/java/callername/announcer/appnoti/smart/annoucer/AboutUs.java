/*
 * Shows an about screen with a version label and four follow icons, its background tinted with the
 * app's shared action-bar colour. The activity is the click listener for all four icons and routes
 * each tap by comparing the clicked view with its stored fields. Its context is forced to English
 * through LocaleHelper before any resource is loaded.
 */
package callername.announcer.appnoti.smart.annoucer;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callername.announcer.appnoti.R;
import callername.announcer.appnoti.calltalking.sp.Utils;
import callername.announcer.appnoti.smart.helper.LocaleHelper;

public class AboutUs extends AppCompatActivity implements View.OnClickListener{

    private ImageView mFbFollow;
    private ImageView mTwFollow;
    private ImageView mYoFollow;
    private ImageView mGpFollow;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.versioninfolayout);
        LinearLayout mLinLay = (LinearLayout)findViewById(R.id.lin_lay);
        // Utils.sActionBarColor is shared static state, so the tint is whatever value was set
        // before this screen opened.
        mLinLay.setBackgroundColor(Utils.sActionBarColor);
        TextView info = (TextView)findViewById(R.id.versioninfo);
        String ver_ = "Ver" + " " + "4.0";
        info.setText(ver_);
        mFbFollow = (ImageView)findViewById(R.id.face_fo);
        mTwFollow = (ImageView)findViewById(R.id.twit_fo);
        mYoFollow = (ImageView)findViewById(R.id.yout_fo);
        mGpFollow = (ImageView)findViewById(R.id.gplus_fo);
        // All four icons share this activity as their listener; onClick tells them apart by
        // identity.
        mFbFollow.setOnClickListener(this);
        mTwFollow.setOnClickListener(this);
        mYoFollow.setOnClickListener(this);
        mGpFollow.setOnClickListener(this);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so every string and layout loaded by this screen
        // uses the English locale.
        super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:

                // The up arrow just closes this screen instead of navigating to a parent.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        // Compared by identity with the fields set in onCreate; a tap on any other view does
        // nothing.
        if(v == mFbFollow){
            openFacebookApp();
        }else if(v == mTwFollow){
            openTwitterApp();
        }else if(v == mYoFollow)
            watchYoutubeVideo();
        else if(v == mGpFollow)
            openGPlus("");
    }

    private void openFacebookApp() {
    }

    private void openTwitterApp() {
    }

    public void watchYoutubeVideo() {
    }

    public void openGPlus(String id) {
    }
}
