/*
 * Edits a TimePickerPref in a dialog holding a TimePicker. The picker is built in
 * onCreateDialogView and loaded with the preference's hour and minute in onBindDialogView. On a
 * positive close, the picked time is written back to the preference, formatted with toTime, and
 * persisted only if the preference's change listener accepts it.
 */
package callername.announcer.appnoti.calltalking.preffrags;

import android.content.Context;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.view.View;
import android.widget.TimePicker;

import callername.announcer.appnoti.smart.annoucer.TimePickerPref;

public class TimePickerPrefDialogFrag extends PreferenceDialogFragmentCompat implements DialogPreference.TargetFragment {

    TimePicker timePicker = null;

    @Override
    protected View onCreateDialogView(Context context) {
        timePicker = new TimePicker(context);
        return (timePicker);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // The picker shows AM/PM to the user, but hours still go in and come out in the range 0 to
        // 23.
        timePicker.setIs24HourView(false);

        TimePickerPref pref = (TimePickerPref) getPreference();

        timePicker.setCurrentHour(pref.mHour);
        timePicker.setCurrentMinute(pref.mMinute);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            TimePickerPref pref = (TimePickerPref) getPreference();

            pref.mHour = timePicker.getCurrentHour();
            pref.mMinute = timePicker.getCurrentMinute();

            String time = TimePickerPref.toTime(pref.mHour, pref.mMinute);

            // A change listener that returns false blocks only the persist step; mHour and mMinute
            // have already been updated at that point.
            if (pref.callChangeListener(time)) {
                pref.persistStringValue(time);
            }
        }
    }

    /**
     * Returns the preference this dialog edits, whatever key is asked for.
     */
    @Override
    public android.support.v7.preference.Preference findPreference(CharSequence key) {
        return getPreference();
    }

}
