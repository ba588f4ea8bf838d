/*
 * After boot, registers again the repeating alarm that sends broadcasts to TimeClockReciever, but
 * only when the enable_time_tts preference is on. AlarmManager alarms do not survive a reboot,
 * which is why this runs at boot. The interval in minutes comes from the when_annouce preference
 * string. The first firing is set to the next whole multiple of that interval within the hour, so
 * announcements land on round clock minutes.
 */
package callername.announcer.appnoti.smart.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import callername.announcer.appnoti.calltalking.sp.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DeviceBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isTimeTTSenabled = true;
            if (preferences != null) {
                // The preference is off when it is unset; the true starting value only holds if no
                // preferences object is returned.
                isTimeTTSenabled = preferences.getBoolean("enable_time_tts", false);
            }

            if (isTimeTTSenabled) {
                Intent timeIntent = new Intent(context, TimeClockReciever.class);
                int requestID = 36491;
                // FLAG_CANCEL_CURRENT discards any earlier PendingIntent with the same request
                // code and intent, so each boot leaves a single schedule.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestID,
                                                              timeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                int notify_interval = 0;
                if (preferences != null) {
                    //read settings here would be last selected settings but not default settings
                    String whenAnnouce = preferences.getString("when_annouce", "10");
                    try {
                        notify_interval = Integer.parseInt(whenAnnouce);

                    } catch (NumberFormatException e) {
                        // Text that does not parse falls back to 10 minutes, the same value used
                        // when the preference is unset.
                        notify_interval = 10;
                    }
                }

                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
                Calendar startTime = Calendar.getInstance();
                Calendar currentTime = Calendar.getInstance();
                long currentMills = currentTime.getTimeInMillis();
                // Despite its name, this ends up as an absolute wall-clock time in milliseconds:
                // the first trigger time passed to setRepeating with RTC_WAKEUP.
                long delay = 0;

                // For a 1-minute interval, the first alarm goes two whole minutes ahead with the
                // seconds cleared. At 10:37:25 it is set for 10:39:00.
                if (notify_interval == 1) {
                    //case for 1 minute
                    int minute = 2;
                    startTime.add(Calendar.MINUTE, minute);
                    startTime.set(Calendar.SECOND, 0);
                    startTime.set(Calendar.MILLISECOND, 0);
                    if (startTime.getTimeInMillis() < currentMills) {
                        startTime.add(Calendar.HOUR, 1);
                        startTime.getTimeInMillis();

                    }
                    delay += startTime.getTimeInMillis();
                    notify_interval = notify_interval * 60 * 1000;

                } else if (notify_interval <= 60) {

                    int minute = Utils.getMinute(sdf.format(currentMills));
                    // Rounds the current minute down to a multiple of the interval and adds one
                    // interval. With an interval of 15 at minute 37, 37/15 = 2, so 2*15+15 = 45,
                    // and the first alarm is at :45:00.
                    minute = (minute / notify_interval) * notify_interval + notify_interval;

                    // A result of 60 or more rolls over to the top of the next hour; minute 50
                    // with interval 15 gives 60, so the alarm moves to the next hour at :00. Later
                    // repeats just add the interval, so they stay on the grid only when the
                    // interval divides 60.
                    if (minute >= 60) {
                        startTime.add(Calendar.HOUR, 1);
                        startTime.set(Calendar.MINUTE, 0);//let say 60 minutes (1 hour)
                    } else {
                        startTime.set(Calendar.MINUTE, minute);
                    }
                    startTime.set(Calendar.SECOND, 0);
                    startTime.set(Calendar.MILLISECOND, 0);

                    delay += startTime.getTimeInMillis();
                    // setRepeating takes the period in milliseconds, so 15 minutes becomes 900000.
                    notify_interval = notify_interval * 60 * 1000;
                }
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, delay, notify_interval, pendingIntent);
            }
        }
    }
}
