package callername.announcer.appnoti.smart.annoucer;

import android.support.v4.app.Fragment;

import callername.announcer.appnoti.calltalking.preffrags.TimeSettingsFragment;

/** The time announcer's settings, opened from the main screen's grid. */
public class CallAnnouncerTimeSettings extends StartApplicationSettings {

    @Override
    protected Fragment newSettingsFragment() {
        return new TimeSettingsFragment();
    }
}
