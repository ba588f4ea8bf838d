/*
 * Builds the home-screen widget's RemoteViews from the stored announcement settings, attaches
 * broadcast click intents to its buttons, and sends the result to every widget of this provider.
 * onUpdate, onEnabled and an update broadcast all run the same steps. updateUi picks on/off
 * images, registerView wires the clicks, and pushWidgetUpdate hands the views to AppWidgetManager.
 * getEnabledState folds the global switch, permission checks and notification-listener status into
 * a six-slot boolean array, and updateUi reads the first four slots.
 */
package callername.announcer.appnoti.smart.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import callername.announcer.appnoti.R;
import callername.announcer.appnoti.calltalking.sp.PermissionsHelper;
import callername.announcer.appnoti.calltalking.sp.SharedPreference;
import callername.announcer.appnoti.calltalking.sp.Utils;
import callername.announcer.appnoti.smart.annoucer.SmartAnnouncerApplication;

public class SmartWidgetProvider extends AppWidgetProvider {


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // The appWidgetIds argument is not consulted; pushWidgetUpdate addresses all widgets of
        // this provider through its ComponentName, so each instance gets the same views.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        updateUi(views, context);
        registerView(views, context);
        pushWidgetUpdate(context, views);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        updateUi(views, context);
        registerView(views, context);
        pushWidgetUpdate(context, views);
    }

    /**
     * viewId is a small code, not a resource id: 10 to 14 pick a feature action, and any other
     * value falls through to the UPDATE_WIDGET action.
     */
    public static PendingIntent buildButtonPendingIntent(Context context, int viewId) {

        // The intent names no component, so the broadcast reaches whichever receiver is registered
        // for the chosen action string.
        Intent intent = new Intent();

        if (viewId == 10) {

            intent.setAction("ardent.androidapps.action.LAUNCHAPP_SET");
        } else if (viewId == 11) {
            intent.setAction("ardent.androidapps.action.CALLER_SET");
        } else if (viewId == 12) {

            intent.setAction("ardent.androidapps.action.SMS_SET");
        } else if (viewId == 13) {
            intent.setAction("ardent.androidapps.action.TIME_SET");

        } else if (viewId == 14) {

            intent.setAction("ardent.androidapps.action.ALLAPPS_SET");
        } else {
            intent.setAction("ardent.androidapps.action.UPDATE_WIDGET");

        }

        // Every call uses request code 0, but PendingIntents are told apart by their intent's
        // action, so each of the six actions still gets its own PendingIntent. FLAG_UPDATE_CURRENT
        // reuses an existing one for the same action.
        return PendingIntent.getBroadcast(context,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Refreshes the widget when an app widget update broadcast is received.
     *
     * @param context Application context
     * @param intent  Intent received
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Only the standard widget update action triggers a full rebuild here. Other actions,
        // including the custom click actions, are left to super.onReceive.
        if (intent != null && intent.getAction() != null
                && intent.getAction().equals(
                AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            updateUiWidgetFromApp(context);
        }
        // super.onReceive dispatches the lifecycle callbacks. For an update broadcast that carries
        // widget ids it also calls onUpdate, so the widget may be rebuilt twice for one broadcast.
        super.onReceive(context, intent);
    }

    /**
     * Registers the UI to make the button clicks to be captured by the
     * BroadcastReceiver
     *
     * @param views   Remote View elements
     * @param context Application Context
     */
    private void registerView(RemoteViews views, Context context) {
        // Each feature has two tappable views, a label and an image, bound to the same code. The
        // master-switch image wgt_caller_pref_image5 shares code 10 with wgt_launch_app.
        views.setOnClickPendingIntent(R.id.wgt_launch_app,
                buildButtonPendingIntent(context, 10));
        views.setOnClickPendingIntent(R.id.wgt_caller_pref_image5,
                buildButtonPendingIntent(context, 10));


        views.setOnClickPendingIntent(R.id.wgt_caller_pref,
                buildButtonPendingIntent(context, 11));
        views.setOnClickPendingIntent(R.id.wgt_caller_pref_image1,
                buildButtonPendingIntent(context, 11));
        views.setOnClickPendingIntent(R.id.wgt_sms_pref,
                buildButtonPendingIntent(context, 12));
        views.setOnClickPendingIntent(R.id.wgt_caller_pref_image2,
                buildButtonPendingIntent(context, 12));
        views.setOnClickPendingIntent(R.id.wgt_time_pref,
                buildButtonPendingIntent(context, 13));
        views.setOnClickPendingIntent(R.id.wgt_caller_pref_image3,
                buildButtonPendingIntent(context, 13));

        views.setOnClickPendingIntent(R.id.wgt_all_app,
                buildButtonPendingIntent(context, 14));
        views.setOnClickPendingIntent(R.id.wgt_caller_pref_image4,
                buildButtonPendingIntent(context, 14));

    }

    /**
     * Rebuilds the widget views from the current settings and pushes
     * them to the widget.
     *
     * @param context Application Context
     */
    public void updateUiWidgetFromApp(Context context) {

        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget_layout);
        // This order is the reverse of the one in onUpdate and is harmless, because registerView
        // only sets click intents and updateUi only sets image resources.
        registerView(views, context);
        updateUi(views, context);
        pushWidgetUpdate(context.getApplicationContext(), views);
    }

    /**
     * Check and update the current state of the UI based on what was
     * configured.
     *
     * @param views   Remote Views
     * @param context Application Context
     */
    private void updateUi(RemoteViews views, Context context) {

        // The global switch is read straight from the default preferences here, defaulting to on.
        // getEnabledState reads the same key through the SharedPreference wrapper.
        SharedPreferences _prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (_prefs == null)
            return;
        boolean enableMet = _prefs.getBoolean("global_enable", true);
        if (enableMet) {


            //this is for master switch
            views.setImageViewResource(R.id.wgt_caller_pref_image5, R.drawable.ic_switch_on_wid);


            // Slot mapping used below: 0 is calls, 1 is SMS, 2 is app notifications and 3 is time.
            // Slots 4 and 5 are computed but not shown on the widget.
            boolean[] enableArray = getEnabledState(context);
            if (enableArray[3]) {
                views.setImageViewResource(R.id.wgt_caller_pref_image3, R.drawable.widget_timeannounce);
                views.setImageViewResource(R.id.wgt_time_state, R.drawable.on_state);
            } else {
                views.setImageViewResource(R.id.wgt_caller_pref_image3, R.drawable.widget_timeannounce_disabled);
                views.setImageViewResource(R.id.wgt_time_state, R.drawable.off_state);
            }

            if (enableArray[2]) {
                views.setImageViewResource(R.id.wgt_caller_pref_image4, R.drawable.widget_appannounce);
                views.setImageViewResource(R.id.wgt_app_state, R.drawable.on_state);
            } else {
                views.setImageViewResource(R.id.wgt_caller_pref_image4, R.drawable.widget_appannounce_dis);
                views.setImageViewResource(R.id.wgt_app_state, R.drawable.off_state);
            }

            if (enableArray[0]) {
                views.setImageViewResource(R.id.wgt_caller_pref_image1, R.drawable.widget_callannounce);
                views.setImageViewResource(R.id.wgt_caller_state, R.drawable.on_state);
            } else {
                views.setImageViewResource(R.id.wgt_caller_pref_image1, R.drawable.widget_callannounce_dis);
                views.setImageViewResource(R.id.wgt_caller_state, R.drawable.off_state);
            }
            if (enableArray[1]) {
                views.setImageViewResource(R.id.wgt_caller_pref_image2, R.drawable.widget_smsannounce);
                views.setImageViewResource(R.id.wgt_sms_state, R.drawable.on_state);
            } else {
                views.setImageViewResource(R.id.wgt_caller_pref_image2, R.drawable.widget_smsannounce_disabled);
                views.setImageViewResource(R.id.wgt_sms_state, R.drawable.off_state);

            }
        } else {

            // With the master switch off, all four features are drawn disabled whatever their own
            // settings say.
            views.setImageViewResource(R.id.wgt_caller_pref_image5, R.drawable.ic_switch_off_wid);
            views.setImageViewResource(R.id.wgt_caller_pref_image3, R.drawable.widget_timeannounce_disabled);
            views.setImageViewResource(R.id.wgt_time_state, R.drawable.off_state);
            views.setImageViewResource(R.id.wgt_caller_pref_image4, R.drawable.widget_appannounce_dis);
            views.setImageViewResource(R.id.wgt_app_state, R.drawable.off_state);
            views.setImageViewResource(R.id.wgt_caller_pref_image1, R.drawable.widget_callannounce_dis);
            views.setImageViewResource(R.id.wgt_caller_state, R.drawable.off_state);
            views.setImageViewResource(R.id.wgt_caller_pref_image2, R.drawable.widget_smsannounce_disabled);
            views.setImageViewResource(R.id.wgt_sms_state, R.drawable.off_state);
        }
    }

    /**
     * Returns six flags in the order calls, SMS, app notifications, time, battery and data. The
     * array stays all false when the settings wrapper is null or the global switch is off.
     */
    public static boolean[] getEnabledState(Context context) {
        SharedPreference sp = SharedPreference.GetInstance(context);
        boolean is_on[] = new boolean[]{false, false, false, false, false, false};
        if (null == sp) {
            return is_on;
        }
        boolean enableMet = sp.getSettingsBooleanDefault("global_enable", true);
        if (enableMet) {
            // When explicit permissions are required, a true result from getPermissionCheck forces
            // that slot off. Only a false result lets the stored setting through, which defaults
            // to on.
            if (PermissionsHelper.areExplicitPermissionsRequired()) {
                if (PermissionsHelper.getPermissionCheck("Call", context)) {
                    is_on[0] = false;
                } else {
                    is_on[0] = sp.getSettingsBooleanDefault("enable_tts_settings", true);
                }

                if (PermissionsHelper.getPermissionCheck("SMS", context)) {
                    is_on[1] = false;
                } else {
                    is_on[1] = sp.getSettingsBooleanDefault("enable_tts_sms_settings", true);
                }
            } else {
                // Without the explicit-permission requirement, the stored call and SMS settings
                // are used as they are.
                is_on[0] = sp.getSettingsBooleanDefault("enable_tts_settings", true);
                is_on[1] = sp.getSettingsBooleanDefault("enable_tts_sms_settings", true);
            }
            // The app-notification slot needs the notification listener to be on, checked with the
            // application instance's context rather than the passed one. For example, with the
            // listener off and enable_app_tts true, slot 2 is still false.
            if (Utils.isNotificationListenerSettingsOn(SmartAnnouncerApplication.getInstance().getApplicationContext())) {
                is_on[2] = sp.getSettingsBooleanDefault("enable_app_tts", false);
            } else {
                is_on[2] = false;
            }
            // Defaults differ per feature: time announcements default off, while battery and data
            // default on.
            is_on[3] = sp.getSettingsBooleanDefault("enable_time_tts", false);
            is_on[4] = sp.getSettingsBooleanDefault("enable_bat_tts", true);
            is_on[5] = sp.getSettingsBooleanDefault("enable_data_tts", true);


        }

        return is_on;
    }

    /**
     * Pushes UI the latest changes
     *
     * @param context Application Context
     * @param views   Remote views
     */
    public static void pushWidgetUpdate(Context context, RemoteViews views) {

        // A ComponentName for the provider class targets every placed instance of this widget at
        // once.
        ComponentName myWidget = new ComponentName(context,
                SmartWidgetProvider.class);

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // updateAppWidget replaces the whole view set, so the views must already carry both the
        // images and the click intents. Pushing views without registerView would leave the buttons
        // without click actions.
        manager.updateAppWidget(myWidget, views);
    }
}
