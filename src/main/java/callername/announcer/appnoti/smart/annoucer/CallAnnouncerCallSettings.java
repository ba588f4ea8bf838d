package callername.announcer.appnoti.smart.annoucer;

import android.support.v4.app.Fragment;

import callername.announcer.appnoti.calltalking.preffrags.CallSettingsFrag;

/** The call announcer's settings, opened from the main screen's grid. */
public class CallAnnouncerCallSettings extends StartApplicationSettings {

    @Override
    protected Fragment newSettingsFragment() {
        return new CallSettingsFrag();
    }
}
