package callername.announcer.appnoti.smart.annoucer;

import android.support.v4.app.Fragment;

import callername.announcer.appnoti.calltalking.preffrags.SmsSettingsFrag;

/** The SMS announcer's settings, opened from the main screen's grid. */
public class CallAnnouncerSmsSettings extends StartApplicationSettings {

    @Override
    protected Fragment newSettingsFragment() {
        return new SmsSettingsFrag();
    }
}
