/*
 * Handles taps on the home-screen widget's buttons. Each broadcast action maps to a numeric code:
 * 10 global, 11 call, 12 SMS, 13 time and 14 app notifications.
 * updateWidgetPictureAndButtonListener flips the matching flag in the default SharedPreferences
 * and sets icon images; for call, SMS and time it also enables or disables the matching receiver
 * component. While "global_enable" is false, every feature toggle except global is refused with a
 * toast, and the time toggle also schedules or cancels a repeating alarm aimed at
 * TimeClockReciever through startAlarm and cancelAlarm.
 */
package callername.announcer.appnoti.smart.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import callername.announcer.appnoti.R;
import callername.announcer.appnoti.calltalking.sp.PermissionsHelper;
import callername.announcer.appnoti.calltalking.sp.Utils;
import callername.announcer.appnoti.smart.annoucer.AppAnnouncerSettings;
import callername.announcer.appnoti.smart.annoucer.PremissionReqActivity;
import callername.announcer.appnoti.smart.receivers.TimeClockReciever;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WidgetIntentReceiver extends BroadcastReceiver {

	/**
	 * Broadcast actions sent by the widget buttons; onReceive turns each one into the numeric code
	 * that registerView and the switch in updateWidgetPictureAndButtonListener also use.
	 */
	public static final String WIDGET_UPDATE_ACTION = "ardent.androidapps.action.UPDATE_WIDGET";
	public static final String WIDGET_SET_CALLER_SET = "ardent.androidapps.action.CALLER_SET";
	public static final String WIDGET_SET_SMS_SET = "ardent.androidapps.action.SMS_SET";
	public static final String WIDGET_SET_ALLAPPS_SET = "ardent.androidapps.action.ALLAPPS_SET";
	public static final String WIDGET_SET_LAUNCHAPP_SET = "ardent.androidapps.action.LAUNCHAPP_SET";
	public static final String WIDGET_SET_TIME_SET = "ardent.androidapps.action.TIME_SET";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The action is matched by string equality; an action matching none of the five constants
		// leaves preferences and widget untouched.
		if (intent.getAction().equals(WIDGET_SET_LAUNCHAPP_SET)) {
			updateWidgetPictureAndButtonListener(context, 10);

		} else if (intent.getAction().equals(WIDGET_SET_ALLAPPS_SET)) {
			updateWidgetPictureAndButtonListener(context, 14);
		} else if (intent.getAction().equals(WIDGET_SET_CALLER_SET)) {
			updateWidgetPictureAndButtonListener(context, 11);

		} else if (intent.getAction().equals(WIDGET_SET_SMS_SET)) {
			updateWidgetPictureAndButtonListener(context, 12);

		} else if (intent.getAction().equals(WIDGET_SET_TIME_SET)) {
			updateWidgetPictureAndButtonListener(context, 13);

		}
	}

	/**
	 * callerStatus must be one of 10 to 14; any other value skips every branch and only triggers
	 * the final redraw. A fresh RemoteViews is built on each call, so click intents are registered
	 * again before any icon is set.
	 */
	private void updateWidgetPictureAndButtonListener(Context context,
			int callerStatus) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_layout);
		registerView(remoteViews, context);
		// Global switch: toggles "global_enable" and either greys out all four feature icons or
		// restores them from their own flags.
		if (callerStatus == 10) {// For Global

			final SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(context);
			if (pref != null) {
				SharedPreferences.Editor edit = PreferenceManager
						.getDefaultSharedPreferences(context).edit();
				// With no stored value the default is true, so the first tap on a fresh install
				// turns announcing off.
				if (pref.getBoolean("global_enable", true)) {
					edit.putBoolean("global_enable", false);
					edit.commit();
					remoteViews.setImageViewResource(R.id.wgt_caller_pref_image5,
							R.drawable.ic_switch_off_wid);

					remoteViews.setImageViewResource(R.id.wgt_caller_pref_image3,
							R.drawable.widget_timeannounce_disabled);
					remoteViews.setImageViewResource(R.id.wgt_time_state,
							R.drawable.off_state);

					remoteViews.setImageViewResource(R.id.wgt_caller_pref_image4,
							R.drawable.widget_appannounce_dis);
					remoteViews.setImageViewResource(R.id.wgt_app_state,
							R.drawable.off_state);

					remoteViews.setImageViewResource(R.id.wgt_caller_pref_image1,
							R.drawable.widget_callannounce_dis);
					remoteViews.setImageViewResource(R.id.wgt_caller_state,
							R.drawable.off_state);

					remoteViews.setImageViewResource(R.id.wgt_caller_pref_image2,
							R.drawable.widget_smsannounce_disabled);
					remoteViews.setImageViewResource(R.id.wgt_sms_state,
							R.drawable.off_state);
				} else {
					remoteViews.setImageViewResource(R.id.wgt_caller_pref_image5,
							R.drawable.ic_switch_on_wid);
					// The per-feature flags are never written here, so switching global back on
					// shows each feature exactly as it was before global was switched off.
					edit.putBoolean("global_enable", true);
					edit.commit();

					// Index order as read here: 0 call, 1 SMS, 2 app notifications, 3 time.
					boolean[] status = SmartWidgetProvider
							.getEnabledState(context);

					if (status[3]) {
						remoteViews.setImageViewResource(
								R.id.wgt_caller_pref_image3,
								R.drawable.widget_timeannounce);
						remoteViews.setImageViewResource(R.id.wgt_time_state,
								R.drawable.on_state);
					} else {
						remoteViews.setImageViewResource(
								R.id.wgt_caller_pref_image3,
								R.drawable.widget_timeannounce_disabled);
						remoteViews.setImageViewResource(R.id.wgt_time_state,
								R.drawable.off_state);

					}

					if (status[2]) {
						remoteViews.setImageViewResource(
								R.id.wgt_caller_pref_image4,
								R.drawable.widget_appannounce);
						remoteViews.setImageViewResource(R.id.wgt_app_state,
								R.drawable.on_state);
					} else {
						remoteViews.setImageViewResource(
								R.id.wgt_caller_pref_image4,
								R.drawable.widget_appannounce_dis);
						remoteViews.setImageViewResource(R.id.wgt_app_state,
								R.drawable.off_state);

					}

					if (status[0]) {
						remoteViews.setImageViewResource(
								R.id.wgt_caller_pref_image1,
								R.drawable.widget_callannounce);
						remoteViews.setImageViewResource(R.id.wgt_caller_state,
								R.drawable.on_state);
					} else {
						remoteViews.setImageViewResource(
								R.id.wgt_caller_pref_image1,
								R.drawable.widget_callannounce_dis);
						remoteViews.setImageViewResource(R.id.wgt_caller_state,
								R.drawable.off_state);

					}

					if (status[1]) {
						remoteViews.setImageViewResource(
								R.id.wgt_caller_pref_image2,
								R.drawable.widget_smsannounce);
						remoteViews.setImageViewResource(R.id.wgt_sms_state,
								R.drawable.on_state);
					} else {
						remoteViews.setImageViewResource(
								R.id.wgt_caller_pref_image2,
								R.drawable.widget_smsannounce_disabled);
						remoteViews.setImageViewResource(R.id.wgt_sms_state,
								R.drawable.off_state);

					}

				}
			}


		} else if (callerStatus == 14) {// App
			final SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(context);
			if (pref != null) {

				// The notification-listener check decides whether the flag can be toggled at all;
				// without that access the settings screen opens instead.
				boolean global_status = pref.getBoolean("global_enable", true);
				boolean notistatus = Utils.isNotificationListenerSettingsOn(context);
				if (!global_status) {// Enable global

					Toast toast = Toast.makeText(context,R.string.enable_app_global, Toast.LENGTH_SHORT);
					toast.show();

				} else if (notistatus) {

					SharedPreferences.Editor edit = PreferenceManager
							.getDefaultSharedPreferences(context).edit();
					// "enable_app_tts" defaults to true, so the first tap with no stored value
					// turns app announcing off.
					if (pref.getBoolean("enable_app_tts", true)) {
						remoteViews.setImageViewResource(
								R.id.wgt_caller_pref_image4,
								R.drawable.widget_appannounce_dis);
						remoteViews.setImageViewResource(R.id.wgt_app_state,
								R.drawable.off_state);
						edit.putBoolean("enable_app_tts", false);
					} else {
						remoteViews.setImageViewResource(
								R.id.wgt_caller_pref_image4,
								R.drawable.widget_appannounce);
						remoteViews.setImageViewResource(R.id.wgt_app_state,
								R.drawable.on_state);
						edit.putBoolean("enable_app_tts", true);

					}
					edit.commit();
				} else {
					// A receiver context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is
					// needed to start the activity; the flag stays unchanged on this path.
					Intent myIntent = new Intent(context,
							AppAnnouncerSettings.class);
					myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(myIntent);

					
				}

			}

		} else if (callerStatus == 11) { // Caller
			final SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(context);
			if (pref != null) {
				boolean global_status = pref.getBoolean("global_enable", true);

				if (!global_status) {// Enable global

					Toast toast = Toast.makeText(context,R.string.enable_app_global, Toast.LENGTH_SHORT);
					toast.show();

				} else if (PermissionsHelper.areExplicitPermissionsRequired()) {
					
					// When this check returns true, the permission screen opens with "CallAnc" and
					// the call flag is not toggled; only a false result reaches the toggle below.
					boolean callPermission = PermissionsHelper.getPermissionCheck(
							"Call", context);
					if (callPermission) {
						Intent sms = new Intent(context,
								PremissionReqActivity.class);
						sms.putExtra("ToLaunch", "CallAnc");
						sms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(sms);

					} else {

						SharedPreferences.Editor edit = PreferenceManager
								.getDefaultSharedPreferences(context).edit();
						if (pref.getBoolean("enable_tts_settings", true)) {
							remoteViews.setImageViewResource(
									R.id.wgt_caller_pref_image1,
									R.drawable.widget_callannounce_dis);
							remoteViews.setImageViewResource(
									R.id.wgt_caller_state, R.drawable.off_state);
							edit.putBoolean("enable_tts_settings", false);
						} else {
							remoteViews.setImageViewResource(
									R.id.wgt_caller_pref_image1,
									R.drawable.widget_callannounce);
							remoteViews.setImageViewResource(
									R.id.wgt_caller_state, R.drawable.on_state);
							edit.putBoolean("enable_tts_settings", true);

						}
						edit.commit();
						// The flag is read again after commit, which writes synchronously, so the
						// receiver's enabled state follows the value just stored.
						setReceiverEnabled(context, "IncomingCallReceiver", pref.getBoolean("enable_tts_settings", true));
					}

				} else {

					// Runtime permission checks are skipped here and the call flag is toggled
					// directly, same as the permitted case above.
					SharedPreferences.Editor edit = PreferenceManager
							.getDefaultSharedPreferences(context).edit();
					if (pref.getBoolean("enable_tts_settings", true)) {
						remoteViews
								.setImageViewResource(R.id.wgt_caller_pref_image1,
										R.drawable.widget_callannounce_dis);
						remoteViews.setImageViewResource(R.id.wgt_caller_state,
								R.drawable.off_state);
						edit.putBoolean("enable_tts_settings", false);
					} else {
						remoteViews
								.setImageViewResource(R.id.wgt_caller_pref_image1,
										R.drawable.widget_callannounce);
						remoteViews
								.setImageViewResource(R.id.wgt_caller_state, R.drawable.on_state);
						edit.putBoolean("enable_tts_settings", true);

					}
					edit.commit();
					setReceiverEnabled(context, "IncomingCallReceiver", pref.getBoolean("enable_tts_settings", true));

				}

			}

		} else if (callerStatus == 12) { // SMS

			final SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(context);
			if (pref != null) {
				boolean global_status = pref.getBoolean("global_enable", true);

				if (!global_status) {// Enable global
					Toast toast = Toast.makeText(context,R.string.enable_app_global, Toast.LENGTH_SHORT);
					toast.show();

				} else if (PermissionsHelper.areExplicitPermissionsRequired()) {
					// Same flow as the call branch, with "SMS" checked and "SMSANC" passed to the
					// permission screen.
					boolean callPermission = PermissionsHelper.getPermissionCheck(
							"SMS", context);
					if (callPermission) {
						Intent sms = new Intent(context,
								PremissionReqActivity.class);
						sms.putExtra("ToLaunch", "SMSANC");
						sms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(sms);

					} else {

						SharedPreferences.Editor edit = PreferenceManager
								.getDefaultSharedPreferences(context).edit();

						if (pref.getBoolean("enable_tts_sms_settings", true)) {
							remoteViews.setImageViewResource(
									R.id.wgt_caller_pref_image2,
									R.drawable.widget_smsannounce_disabled);
							remoteViews.setImageViewResource(R.id.wgt_sms_state,
									R.drawable.off_state);
							edit.putBoolean("enable_tts_sms_settings", false);
						} else {
							remoteViews.setImageViewResource(
									R.id.wgt_caller_pref_image2,
									R.drawable.widget_smsannounce);
							remoteViews.setImageViewResource(R.id.wgt_sms_state,
									R.drawable.on_state);
							edit.putBoolean("enable_tts_sms_settings", true);

						}
						edit.commit();
						// The SMS receiver's enabled state is set from the freshly committed flag,
						// so it follows the new value.
						setReceiverEnabled(context, "IncomingSMSReceiver", pref.getBoolean("enable_tts_sms_settings", true));
					}

				} else {

					SharedPreferences.Editor edit = PreferenceManager
							.getDefaultSharedPreferences(context).edit();

					if (pref.getBoolean("enable_tts_sms_settings", true)) {
						remoteViews
								.setImageViewResource(R.id.wgt_caller_pref_image2,
										R.drawable.widget_smsannounce_disabled);
						remoteViews.setImageViewResource(R.id.wgt_sms_state,
								R.drawable.off_state);
						edit.putBoolean("enable_tts_sms_settings", false);
					} else {
						remoteViews
								.setImageViewResource(R.id.wgt_caller_pref_image2,
										R.drawable.widget_smsannounce);
						remoteViews
								.setImageViewResource(R.id.wgt_sms_state, R.drawable.on_state);
						edit.putBoolean("enable_tts_sms_settings", true);

					}
					edit.commit();
					// Same re-read as above, so the SMS receiver matches the stored flag after
					// this tap.
					setReceiverEnabled(context, "IncomingSMSReceiver", pref.getBoolean("enable_tts_sms_settings", true));

				}

			}
		} else if (callerStatus == 13) { // Time

			final SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(context);

			// The PendingIntent is built before the global check, so starting and cancelling both
			// use the same target class and request code 36491. That lets a later tap's cancel
			// match the alarm an earlier tap set.
			Intent myipIntent = new Intent(context, TimeClockReciever.class);

			// FLAG_CANCEL_CURRENT drops any existing PendingIntent with the same request code and
			// intent before creating this one.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					36491, myipIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			if (pref != null) {
				boolean global_status = pref.getBoolean("global_enable", true);

				if (global_status) {
					SharedPreferences.Editor edit = PreferenceManager
							.getDefaultSharedPreferences(context).edit();
					// Unlike the other features, "enable_time_tts" defaults to false, so the first
					// tap with no stored value turns time announcing on.
					if (pref.getBoolean("enable_time_tts", false)) {
						remoteViews.setImageViewResource(
								R.id.wgt_caller_pref_image3,
								R.drawable.widget_timeannounce_disabled);
						remoteViews.setImageViewResource(R.id.wgt_time_state,
								R.drawable.off_state);
						edit.putBoolean("enable_time_tts", false);
						edit.commit();
						// The receiver is disabled and the repeating alarm removed together, so no
						// chime fires after the flag is cleared.
						setReceiverEnabled(context, "TimeClockReciever", false);
						cancelAlarm(context, pendingIntent);
					} else {
						remoteViews.setImageViewResource(
								R.id.wgt_caller_pref_image3,
								R.drawable.widget_timeannounce);
						remoteViews.setImageViewResource(R.id.wgt_time_state,
								R.drawable.on_state);
						edit.putBoolean("enable_time_tts", true);
						edit.commit();
						// The receiver is enabled before the alarm is scheduled, so the first
						// broadcast has an enabled component to reach.
						setReceiverEnabled(context, "TimeClockReciever", true);
						startAlarm(context, pendingIntent);

					}

				} else {
					Toast toast = Toast.makeText(context,R.string.enable_app_global, Toast.LENGTH_SHORT);
					toast.show();

				}
			}
		}

		// This always runs, including the toast-only branches, and redraws every icon from the
		// stored flags.
		new SmartWidgetProvider().updateUiWidgetFromApp(context);

	}

	/**
	 * Schedules the repeating time announcement: reads the interval in minutes, picks the first
	 * trigger time, then hands both to AlarmManager. The interval is converted to milliseconds
	 * before the call.
	 */
	public void startAlarm(Context context, PendingIntent pendingIntent) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		int selecTime = 0;
		if (pref != null) {
			try {
				// The interval is stored as a string; a missing value gives "10", and unparseable
				// text also falls back to 10 minutes.
				selecTime = Integer.parseInt(pref.getString("when_annouce","10"));
			} catch (NumberFormatException e) {
				selecTime = 10;
			}
		} else {
			selecTime = 0;
		}
		// Current time is formatted as "HH:mm" in Locale.US so Utils.getMinute receives digits in
		// a fixed form regardless of device locale.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);

		Calendar cal = Calendar.getInstance();
		long currentMillis = Calendar.getInstance().getTimeInMillis();
	
		long nextAlarmTime = 0;
		// One-minute interval: the first alarm is two minutes ahead, truncated to the whole
		// minute, and it then repeats every 60000 ms.
		if (selecTime == 1) {
				cal.add(Calendar.MINUTE, 2);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				// After adding two minutes and zeroing seconds the time is still later than now,
				// so this hour shift only applies if the clock moved backwards in between.
				if (cal.getTimeInMillis() < currentMillis) {
					cal.add(Calendar.HOUR, 1);
					cal.getTimeInMillis();
				}
				nextAlarmTime += cal.getTimeInMillis();
				
				selecTime = (selecTime * 60 * 1000);
				
			
		} else if (selecTime <= 60) {
			// First alarm at the next minute that is a multiple of the interval
			int cal_min = Utils.getMinute(sdf.format(currentMillis));
			// Rounds up to the next multiple of the interval. For example, an interval of 15 at
			// minute 37 gives (37 / 15) * 15 + 15 = 30 + 15 = 45, so the first alarm is at :45:00.
			int value = ((cal_min / selecTime) * selecTime) + selecTime;
			// At minute 50 with interval 15 the value is 60, so the alarm moves to the top of the
			// next hour. An interval of 60 always lands here, since (m / 60) * 60 is 0 for any
			// minute.
			if (value >= 60) {
				cal.add(Calendar.HOUR, 1);
				cal.set(Calendar.MINUTE, 0);

			} else {
				cal.set(Calendar.MINUTE, value);
			}
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			nextAlarmTime += cal.getTimeInMillis();
			// Minutes become milliseconds for setRepeating; 15 gives 15 * 60 * 1000 = 900000.
			selecTime = (selecTime * 60 * 1000);
		}

		// RTC_WAKEUP uses wall-clock time and wakes the device, so announcements fire at the
		// chosen clock minutes even while the screen is off.
		am.setRepeating(AlarmManager.RTC_WAKEUP,nextAlarmTime,selecTime,pendingIntent);

	}

	/** Keeps the feature's receiver in step with its flag, as its settings screen does. */
	private void setReceiverEnabled(Context context, String receiver, boolean enabled) {
		// The component name joins the receivers package with the simple class name passed in.
		// DONT_KILL_APP keeps the app process running while the component state changes.
		context.getPackageManager().setComponentEnabledSetting(new ComponentName(context,
				"callername.announcer.appnoti.smart.receivers." + receiver),
				enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
						: PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}

	/**
	 * AlarmManager removes alarms whose intent matches this one, which is why the caller builds it
	 * with the same target and request code used for scheduling.
	 */
	public void cancelAlarm(Context context, PendingIntent intent) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(intent);
	}

	/**
	 * Every feature has two clickable views, its row and its icon, and both send the same code, so
	 * a tap on either toggles the same feature.
	 */
	private void registerView(RemoteViews remoteViews, Context context) {

		// Code 10 is used for both the launch view and the global switch icon, so tapping the
		// launch area also toggles global announcing.
		remoteViews.setOnClickPendingIntent(R.id.wgt_launch_app,SmartWidgetProvider.buildButtonPendingIntent(context, 10));
		remoteViews.setOnClickPendingIntent(R.id.wgt_caller_pref_image5,SmartWidgetProvider.buildButtonPendingIntent(context, 10));

		remoteViews.setOnClickPendingIntent(R.id.wgt_caller_pref,SmartWidgetProvider.buildButtonPendingIntent(context, 11));
		remoteViews.setOnClickPendingIntent(R.id.wgt_caller_pref_image1,SmartWidgetProvider.buildButtonPendingIntent(context, 11));

		remoteViews.setOnClickPendingIntent(R.id.wgt_sms_pref,SmartWidgetProvider.buildButtonPendingIntent(context, 12));
		remoteViews.setOnClickPendingIntent(R.id.wgt_caller_pref_image2,SmartWidgetProvider.buildButtonPendingIntent(context, 12));

		remoteViews.setOnClickPendingIntent(R.id.wgt_time_pref,SmartWidgetProvider.buildButtonPendingIntent(context, 13));
		remoteViews.setOnClickPendingIntent(R.id.wgt_caller_pref_image3,SmartWidgetProvider.buildButtonPendingIntent(context, 13));

		// The app-notification row and icon send code 14, which reaches the branch that checks
		// notification-listener access.
		remoteViews.setOnClickPendingIntent(R.id.wgt_all_app,SmartWidgetProvider.buildButtonPendingIntent(context, 14));
		remoteViews.setOnClickPendingIntent(R.id.wgt_caller_pref_image4,SmartWidgetProvider.buildButtonPendingIntent(context, 14));

	}
}
