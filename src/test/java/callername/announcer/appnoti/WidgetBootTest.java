/*
 * Robolectric tests that drive the widget provider, the boot receiver and the package receivers
 * through broadcasts, then read back what they changed: stored preferences, receiver enabled
 * states, scheduled alarms, the widget's images and the rows of the app's package table. setUp
 * must reset the preference singleton before GetInstance, so that prefs and the code under test
 * share this test's application. It grants every permission the app asks for and places one
 * widget. The WidgetHost shadow in @Config makes provider-wide pushes reach that widget, which is
 * what image() reads back.
 */
package callername.announcer.appnoti;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.Settings;
import android.widget.ImageView;

import callername.announcer.appnoti.calltalking.sp.PermissionsHelper;
import callername.announcer.appnoti.calltalking.sp.SharedPreference;
import callername.announcer.appnoti.smart.provider.DataManager;
import callername.announcer.appnoti.smart.widget.SmartWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widget and its buttons, the restart after boot, and package changes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class)
public class WidgetBootTest {

    /**
     * Package prefix that receiverEnabled joins with a receiver's short class name.
     */
    private static final String RECEIVERS = "callername.announcer.appnoti.smart.receivers.";
    private Application app;
    private SharedPreference prefs;
    /**
     * Id of the single widget placed in setUp; image() reads this widget's last pushed views.
     */
    private int widget;

    @Before
    public void setUp() throws Exception {
        // Must run before GetInstance below, or the singleton would still hold an earlier test's
        // context and write elsewhere.
        TestSupport.freshDevice();
        app = RuntimeEnvironment.getApplication();
        prefs = SharedPreference.GetInstance(app);
        // With everything granted the buttons act instead of asking;
        // aCallerButtonWithoutItsPermissionsAsksForThem then denies one permission again.
        shadowOf(app).grantPermissions(PermissionsHelper.mAllReqPermissions);
        widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(SmartWidgetProvider.class, R.layout.widget_layout);
    }

    private int image(int viewId) {
        // getCreatedFromResId gives the drawable's resource id, so assertions compare against
        // R.drawable constants rather than bitmaps.
        ImageView image = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget).findViewById(viewId);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** Taps the widget's button, as the home screen hands the tap on. */
    private void tap(String button) {
        // A tap on "CALLER" becomes the action "ardent.androidapps.action.CALLER_SET"; idling runs
        // the work the receiver posts.
        app.sendBroadcast(new Intent("ardent.androidapps.action." + button + "_SET"));
        TestSupport.idle(1);
    }

    private boolean receiverEnabled(String receiver) {
        int state = app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, RECEIVERS + receiver));
        // The default state also counts as enabled, so a receiver nobody touched reads true and
        // only an explicit disable reads false.
        return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    private ShadowAlarmManager alarms() {
        // getNextScheduledAlarm on this shadow returns null when nothing is armed.
        return shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
    }

    @Test
    public void anUpdateDrawsTheWidgetWithTheCurrentStates() {
        // Only the call and time flags are stored; SMS and apps keep whatever they read when
        // unset, and the expected images show SMS on and apps off.
        prefs.saveSettingsBoolean("enable_tts_settings", false);
        prefs.saveSettingsBoolean("enable_time_tts", true);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        TestSupport.idle(1);
        assertEquals(R.drawable.ic_switch_on_wid, image(R.id.wgt_caller_pref_image5));
        assertEquals(R.drawable.widget_callannounce_dis, image(R.id.wgt_caller_pref_image1));
        assertEquals(R.drawable.widget_smsannounce, image(R.id.wgt_caller_pref_image2));
        assertEquals(R.drawable.widget_timeannounce, image(R.id.wgt_caller_pref_image3));
        assertEquals(R.drawable.widget_appannounce_dis, image(R.id.wgt_caller_pref_image4));
    }

    @Test
    public void eachWidgetButtonFlipsItsFeatureItsReceiverAndItsImage() {
        // The home screen rebuilds the widget from the views last pushed.
        shadowOf(AppWidgetManager.getInstance(app)).setAlwaysRecreateViewsDuringUpdate(true);
        tap("CALLER");
        // The default passed is the opposite of the expected value, so the assertion only holds if
        // a value was actually stored.
        assertFalse(prefs.getSettingsBooleanDefault("enable_tts_settings", true));
        assertFalse(receiverEnabled("IncomingCallReceiver"));
        assertEquals(R.drawable.widget_callannounce_dis, image(R.id.wgt_caller_pref_image1));
        tap("CALLER");
        assertTrue(prefs.getSettingsBooleanDefault("enable_tts_settings", false));
        assertTrue(receiverEnabled("IncomingCallReceiver"));
        assertEquals(R.drawable.widget_callannounce, image(R.id.wgt_caller_pref_image1));

        tap("SMS");
        assertFalse(prefs.getSettingsBooleanDefault("enable_tts_sms_settings", true));
        assertFalse(receiverEnabled("IncomingSMSReceiver"));
        assertEquals(R.drawable.widget_smsannounce_disabled, image(R.id.wgt_caller_pref_image2));
        // Tapping SMS must leave the other images as they were: calls still on, time still off.
        assertEquals(R.drawable.widget_callannounce, image(R.id.wgt_caller_pref_image1));
        assertEquals(R.drawable.widget_timeannounce_disabled, image(R.id.wgt_caller_pref_image3));

        // Time announcements were never switched on: the first tap switches them on.
        tap("TIME");
        assertTrue(prefs.getSettingsBooleanDefault("enable_time_tts", false));
        assertTrue(receiverEnabled("TimeClockReciever"));
        // 10 * 60 * 1000 = 600000 ms, ten minutes: the interval expected when no "when_annouce"
        // value is stored, as in this test.
        assertEquals(10 * 60 * 1000, alarms().getNextScheduledAlarm().getIntervalMs());
        assertEquals(R.drawable.widget_timeannounce, image(R.id.wgt_caller_pref_image3));
        tap("TIME");
        assertFalse(receiverEnabled("TimeClockReciever"));
        // The second tap cancels the alarm as well as disabling the receiver.
        assertNull(alarms().getNextScheduledAlarm());
        assertEquals(R.drawable.widget_timeannounce_disabled, image(R.id.wgt_caller_pref_image3));

        // Without notification access the apps button opens the screen that asks for it.
        tap("ALLAPPS");
        // getNextStartedActivity also consumes the intent, so later checks see only newer starts.
        assertEquals("callername.announcer.appnoti.smart.annoucer.AppAnnouncerSettings",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Grants notification access by listing the app's listener component in the secure setting
        // that the tap checks.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/.calltalking.service.MyNotificationService");
        // Stored false explicitly so the next tap has to flip it on.
        prefs.saveSettingsBoolean("enable_app_tts", false);
        tap("ALLAPPS");
        assertTrue(prefs.getSettingsBooleanDefault("enable_app_tts", false));
        assertEquals(R.drawable.widget_appannounce, image(R.id.wgt_caller_pref_image4));

        // The master switch: everything shows off, and a feature button only says so.
        tap("LAUNCHAPP");
        assertFalse(prefs.getSettingsBooleanDefault("global_enable", true));
        assertEquals(R.drawable.ic_switch_off_wid, image(R.id.wgt_caller_pref_image5));
        assertEquals(R.drawable.widget_callannounce_dis, image(R.id.wgt_caller_pref_image1));
        tap("CALLER");
        // Passing false as the default proves the stored flag stayed true while the master switch
        // was off.
        assertTrue(prefs.getSettingsBooleanDefault("enable_tts_settings", false));
        tap("LAUNCHAPP");
        // Turning the master back on restores each feature's own image from its still-stored flag.
        assertEquals(R.drawable.ic_switch_on_wid, image(R.id.wgt_caller_pref_image5));
        assertEquals(R.drawable.widget_callannounce, image(R.id.wgt_caller_pref_image1));
    }

    @Test
    public void aCallerButtonWithoutItsPermissionsAsksForThem() {
        // Only this one permission is taken back from the full grant in setUp.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        tap("CALLER");
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals("callername.announcer.appnoti.smart.annoucer.PremissionReqActivity", asked.getComponent().getClassName());
        // The test expects the feature name "CallAnc" in the "ToLaunch" extra of the permission
        // screen's intent.
        assertEquals("CallAnc", asked.getStringExtra("ToLaunch"));
        // Default true here, so this checks that no false was stored when permission was missing.
        assertTrue(prefs.getSettingsBooleanDefault("enable_tts_settings", true));
        assertTrue(receiverEnabled("IncomingCallReceiver"));
    }

    @Test
    public void afterBootTheTimeAlarmIsArmedOnlyWhenTimeAnnouncementsAreOn() {
        // Time announcements are at their default, off, so boot must arm nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestSupport.idle(1);
        assertNull(alarms().getNextScheduledAlarm());

        prefs.saveSettingsBoolean("enable_time_tts", true);
        // The interval is stored as a string of minutes: "15" gives 15 * 60 * 1000 = 900000 ms.
        prefs.saveSettingsString("when_annouce", "15");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestSupport.idle(1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(15 * 60 * 1000, alarm.getIntervalMs());
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(alarm.getTriggerAtMs());
        // The first trigger must fall on a quarter hour in the future: 10:15:00 passes these
        // checks, 10:07:30 would not.
        assertEquals(0, start.get(Calendar.MINUTE) % 15);
        assertEquals(0, start.get(Calendar.SECOND));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
    }

    private List<String> storedApps() {
        DataManager apps = new DataManager(app);
        List<String> packages = new ArrayList<>();
        // Reads the package column of every row getAllApps returns, then closes both cursor and
        // manager so no database stays open between steps.
        Cursor cursor = apps.getAllApps();
        while (cursor.moveToNext()) {
            packages.add(cursor.getString(cursor.getColumnIndexOrThrow(DataManager.PACKAGE_NAME)));
        }
        cursor.close();
        apps.close();
        return packages;
    }

    @Test
    public void installingAndRemovingAPackageAddsAndRemovesItsRow() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.notes";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Notes";
        // The package must be known to the package manager before the broadcast, as on a device;
        // the label gives the receiver a name to read.
        shadowOf(app.getPackageManager()).installPackage(info);
        // packageBroadcast hands the intent straight to matching manifest receivers and then runs
        // the services they started.
        TestSupport.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, info.packageName);
        assertTrue(storedApps().contains("com.example.notes"));

        TestSupport.packageBroadcast(Intent.ACTION_PACKAGE_REPLACED, info.packageName);
        // A replace must not add a second row: exactly one row for the package.
        assertEquals(1, storedApps().stream().filter("com.example.notes"::equals).count());

        // Removed from the package manager first, so the receiver sees the same state as after a
        // real uninstall.
        shadowOf(app.getPackageManager()).deletePackage(info.packageName);
        TestSupport.packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, info.packageName);
        assertFalse(storedApps().contains("com.example.notes"));
    }
}
