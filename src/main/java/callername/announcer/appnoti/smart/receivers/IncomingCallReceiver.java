package callername.announcer.appnoti.smart.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import callername.announcer.appnoti.calltalking.service.CallAnnoucerIncomingSer;
import callername.announcer.appnoti.calltalking.service.CallAnnoucerNotificationSer;
import callername.announcer.appnoti.calltalking.service.CallAnnoucerSMSSer;
import callername.announcer.appnoti.calltalking.service.PrecautionService;
import callername.announcer.appnoti.calltalking.sp.SharedPreference;
import callername.announcer.appnoti.calltalking.sp.Utils;

import java.text.SimpleDateFormat;

/**
 * Turns phone-state changes into start, pause and stop commands for the caller announcer service.
 */
public class IncomingCallReceiver extends BroadcastReceiver {

    private static final String OUTGOING_CALL_ACTION = "android.intent.action.NEW_OUTGOING_CALL";
    /**
     * Static, so it only lasts while the process lives; a new process treats the first state as
     * following "".
     */
    private static String mLastState = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;

        Bundle extras = intent.getExtras();

        if (extras == null)
            return;

        String action = intent.getAction();
        // Outgoing calls only set a flag and are left out of the state tracking below.
        if (action != null && action.equals(OUTGOING_CALL_ACTION)) {
            SharedPreference.GetInstance(context).saveSettingsBoolean("annoucer_call", true);
            return;
        }

        String state = extras.getString(TelephonyManager.EXTRA_STATE);
        String number = extras.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
        // Repeats of the same state are ignored so each transition acts once, except the copy of
        // a ringing broadcast that carries the number, which newer platforms send beside one
        // without it.
        if (state == null || state.equals(mLastState)
                && !(number != null && state.equals(TelephonyManager.EXTRA_STATE_RINGING))) return;

        //if CALL_STATE_RINGING then stop notification
        if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            //stop notification annoucement
            Intent notificationTTS = new Intent(context, CallAnnoucerNotificationSer.class);
            // Any running notification or SMS announcement is stopped before the caller is
            // announced.
            notificationTTS.putExtra("android.calling.shut", "shut");
            context.startService(notificationTTS);
            //stop sms annoucement
            Intent smsSer = new Intent(context, CallAnnoucerSMSSer.class);
            smsSer.putExtra("android.calling.shut", "shut");
            context.startService(smsSer);

            // The incoming number may be absent, and then nothing is announced.
            if (number != null) {
                //announce the caller only when the current time is not in the muted slot
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                String currentDateandTime = sdf.format(System.currentTimeMillis());
                boolean ifEnabled = Utils.CheckTimeinSlot(currentDateandTime, context, false);
                if (!ifEnabled) {
                    Intent serviceIntent = new Intent(context, CallAnnoucerIncomingSer.class);
                    serviceIntent.putExtras(extras);
                    context.startService(serviceIntent);
                }
            }

        }

        //if CALL_STATE_IDLE && last call_state==CALL_STATE_OFFHOOK that means the call has ended
        if (mLastState != null && mLastState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) && state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            Intent serviceIntent = new Intent(context, CallAnnoucerIncomingSer.class);
            serviceIntent.putExtra("android.ardent.shut", "shut");
            context.startService(serviceIntent);
            //request for precaution
            Intent service = new Intent(context, PrecautionService.class);
            context.startService(service);
        }

        //if CALL_STATE_OFFHOOK && last call_state==CALL_STATE_RINGING that means now call is answered and now waiting for CALL_STATE_IDLE
        if (mLastState != null && mLastState.equals(TelephonyManager.EXTRA_STATE_RINGING) && state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            Intent serviceIntent = new Intent(context, CallAnnoucerIncomingSer.class);
            serviceIntent.putExtra("android.ardent.shut", "waiting");
            context.startService(serviceIntent);
        }
        //if CALL_STATE_IDLE && last call_state==CALL_STATE_RINGING that means call is rejected
        if (mLastState != null && mLastState.equals(TelephonyManager.EXTRA_STATE_RINGING) && state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            Intent serviceIntent = new Intent(context, CallAnnoucerIncomingSer.class);
            serviceIntent.putExtra("android.ardent.shut", "shut");
            context.startService(serviceIntent);
            Intent service = new Intent(context, PrecautionService.class);
            context.startService(service);
        }
        // Updated last so that every check above compares with the previous state.
        mLastState = state;
    }

}
