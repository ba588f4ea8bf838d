/*
 * Works as a launch screen that chooses the next activity and, on first run, seeds a default
 * volume setting. AdStartActivity is chosen when both the first-launch and language-setup flags
 * are set; otherwise SplashScreen is chosen. After a 200 ms delay posted through LaunchHandler, it
 * starts the chosen intent and finishes itself.
 */
package callername.announcer.appnoti.smart.annoucer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import callername.announcer.appnoti.AdStartActivity;
import callername.announcer.appnoti.R;
import callername.announcer.appnoti.calltalking.sp.SharedPreference;

public class SmartInfoLauncher extends AppCompatActivity {
    /**
     * Message code used only between the delayed send in onCreate and LaunchHandler.
     */
    private static final int UPDATE_UI_LOCATION = 2002;

    private Handler mHandler = new LaunchHandler();
    private SharedPreference mSharedPrefences;
    private Intent launchWhatScreen = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dummy_splash);
        mSharedPrefences = SharedPreference.GetInstance(getApplicationContext());
        boolean isFirstTime = mSharedPrefences.getSettingsBoolean(SharedPreference.PREF_KEY_APP_IST_LAUNCH);
        boolean isLangSet = mSharedPrefences.getSettingsBoolean(SharedPreference.PREF_KEY_LANG_SETUP);
        if (isFirstTime && isLangSet) {
            launchWhatScreen = new Intent(SmartInfoLauncher.this, AdStartActivity.class);
        } else {
            launchWhatScreen = new Intent(SmartInfoLauncher.this, SplashScreen.class);
        }


        // "edit_volume" defaults to true, so this block runs once and the flag is cleared
        // immediately.
        boolean first = mSharedPrefences.getSettingsBooleanDefault("edit_volume", true);

        if (first) {
            first = false;
            mSharedPrefences.saveSettingsBoolean("edit_volume", first);
            // Fallback maximum used if the AudioManager lookup throws.
            int finalVolume = 15;
            try {

                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                finalVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            } catch (Exception e) {
            }
            // Integer division happens before the multiply: a maximum of 15 gives 15/5*4 = 12, and
            // a maximum of 7 gives 1*4 = 4.
            finalVolume = (finalVolume / 5) * 4;


            String getVolume = mSharedPrefences.getSettingsStringDefault("volume_settings", null);

            // Keeps the larger of the stored and computed volumes. An unparsable stored value
            // counts as 0, so for example a stored "8" against a computed 12 saves "12".
            if (getVolume != null) {
                int i = 0;
                try {
                    i = Integer.parseInt(getVolume);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (finalVolume > i) {
                    mSharedPrefences.saveSettingsString("volume_settings", "" + finalVolume);
                } else {
                    mSharedPrefences.saveSettingsString("volume_settings", "" + i);
                }
            } else {

                mSharedPrefences.saveSettingsString("volume_settings", "" + finalVolume);

            }

        }


        // Launching is deferred through the handler rather than called directly.
        mHandler.sendEmptyMessageDelayed(UPDATE_UI_LOCATION, 200);
    }

    private void finishApp() {
        // Finishing after the start takes this screen off the back stack.
        startActivity(launchWhatScreen);
        finish();
    }

    class LaunchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case UPDATE_UI_LOCATION:
                    finishApp();
                    break;

            }
        }
    }
}
