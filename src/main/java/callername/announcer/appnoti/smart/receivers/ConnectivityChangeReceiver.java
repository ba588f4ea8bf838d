/*
 * On each connectivity change broadcast, formats the current time as 24-hour HH:mm and starts
 * InternetConnectedService. If Utils.CheckTimeinSlot reports that time inside its slot, no service
 * is started. Nothing from the intent is read.
 */
package callername.announcer.appnoti.smart.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import callername.announcer.appnoti.calltalking.service.InternetConnectedService;
import callername.announcer.appnoti.calltalking.sp.Utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        String currentTime = sdf.format(System.currentTimeMillis());
        if (!Utils.CheckTimeinSlot(currentTime, context, true)) {
            context.startService(new Intent(context, InternetConnectedService.class));
        }
    }
}
