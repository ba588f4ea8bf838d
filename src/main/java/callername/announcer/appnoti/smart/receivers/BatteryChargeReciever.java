package callername.announcer.appnoti.smart.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import callername.announcer.appnoti.calltalking.service.BatteryChargeService;
import callername.announcer.appnoti.calltalking.service.BatteryService;
import callername.announcer.appnoti.calltalking.sp.Utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Passes battery and power events to BatteryService, and starts the step announcements of
 * BatteryChargeService with the charger, unless the current time falls in the slot
 * CheckTimeinSlot checks. Unplugging the charger always stops the step announcements.
 */
public class BatteryChargeReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // The step announcements end with the charger, in the silent hours too.
        if (intent != null && Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
            context.startService(new Intent(context, BatteryChargeService.class).putExtra("android.step.shut", "shut"));
        }
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        String currentTime = sdf.format(System.currentTimeMillis());
        // The time is formatted as 24-hour "HH:mm" with an English locale so the slot check gets
        // ASCII digits, for example "07:05".
        if (!Utils.CheckTimeinSlot(currentTime, context, true)) {
            if (intent == null) {
                return;
            }
            Intent batteryS = new Intent(context, BatteryService.class);
            if (Intent.ACTION_BATTERY_LOW.equals(intent.getAction())) {
                batteryS.putExtra("bat_act", "low_bat");
            } else if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
                batteryS.putExtra("bat_act", "pow_con");
                context.startService(new Intent(context, BatteryChargeService.class));
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
                batteryS.putExtra("bat_act", "pow_discon");
            } else {
                // Any other action still starts the service, with the extra set to "bat_act".
                batteryS.putExtra("bat_act", "bat_act");
            }
            context.startService(batteryS);
        }
    }

}
