package callername.announcer.appnoti.smart.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import callername.announcer.appnoti.calltalking.service.CallAnnoucerSMSSer;
import callername.announcer.appnoti.calltalking.sp.Utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Hands each incoming SMS (its SMS_RECEIVED extras, "pdus" among them) to the SMS announcer
 * service. The SMS settings enable and disable this receiver by its class name.
 */
public class IncomingSMSReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getExtras() == null) return;
        // Nothing is announced during the SMS silent hours.
        String currentTime = new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(System.currentTimeMillis());
        if (Utils.CheckTimeinSlot(currentTime, context, true)) return;
        Intent smsSer = new Intent(context, CallAnnoucerSMSSer.class);
        smsSer.putExtras(intent.getExtras());
        context.startService(smsSer);
    }
}
