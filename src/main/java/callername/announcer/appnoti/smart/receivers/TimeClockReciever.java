/*
 * Receives each alarm set by DeviceBootReceiver and starts TimeAnnouncementService to speak the
 * time. It formats the current time as HH:mm in the default locale; if Utils.CheckTimeinSlot
 * places that time inside its slot, this tick is skipped without any announcement.
 */
package callername.announcer.appnoti.smart.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import callername.announcer.appnoti.calltalking.service.TimeAnnouncementService;
import callername.announcer.appnoti.calltalking.sp.Utils;

import java.text.SimpleDateFormat;

public class TimeClockReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String currentDateandTime = sdf.format(System.currentTimeMillis());
        boolean ifEnabled = Utils.CheckTimeinSlot(currentDateandTime, context, true);
        if (!ifEnabled) {
            Intent timeSer = new Intent(context, TimeAnnouncementService.class);
            context.startService(timeSer);
        }
    }
}
