/*
 * Runs the app under Robolectric and checks, for the call, SMS, app-notification, battery, time
 * and internet announcers, what the TextToSpeech engine is asked to say after the event the system
 * would send. setUp grants all requested permissions, registers a fake contacts provider and
 * starts the main screen once, so the spoken templates are stored. The helpers announce, post and
 * fireAlarm note the last TextToSpeech instance, deliver the trigger, run the services it started
 * and return what was spoken since. Between steps the tests change settings through the shared
 * SharedPreference.
 */
package callername.announcer.appnoti;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Process;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import callername.announcer.appnoti.calltalking.service.BatteryChargeService;
import callername.announcer.appnoti.calltalking.service.CallAnnoucerIncomingSer;
import callername.announcer.appnoti.calltalking.service.CallAnnoucerNotificationSer;
import callername.announcer.appnoti.calltalking.service.MyNotificationService;
import callername.announcer.appnoti.calltalking.sp.PermissionsHelper;
import callername.announcer.appnoti.calltalking.sp.SharedPreference;
import callername.announcer.appnoti.smart.annoucer.CallAnnouncerTimeSettings;
import callername.announcer.appnoti.smart.provider.DataManager;
import callername.announcer.appnoti.smart.receivers.TimeClockReciever;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each announcer from its trigger, as the system sends it, to what the TTS engine speaks. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncerTest {

    /**
     * ALICE is the only number with a contact, written with '+'; STRANGER has none, so its digits
     * are spoken one at a time.
     */
    private static final String ALICE = "+15551234567";
    private static final String STRANGER = "5557654";
    private Application app;
    private SharedPreference prefs;

    /** The phone's contacts: one entry, Alice Smith, under ALICE's number. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // addRow needs exactly as many values as the projection has columns, so a query for
            // ALICE's number must ask for two columns, the name first.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only ALICE's exact string, '+' included, as the last path segment matches; any other
            // number gets an empty cursor, which is what makes STRANGER unknown.
            if (ALICE.equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{"Alice Smith", 1});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDevice();
        app = RuntimeEnvironment.getApplication();
        prefs = SharedPreference.GetInstance(app);
        TestSupport.languageSetUpDone();
        // All four permissions are granted, so getPermissionCheck finds nothing missing for either
        // the Call or the SMS group.
        shadowOf(app).grantPermissions(PermissionsHelper.mAllReqPermissions);
        // Registered under the contacts authority, so the contact lookups the announcers make
        // reach the Contacts provider above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The first start of the main screen stores the spoken templates, as after install.
        TestSupport.mainScreen();
        // Lets the services started by that first launch run before any test step.
        TestSupport.runStartedServices();
    }

    /** Sends the broadcast as the system would, runs the services it starts, returns what is spoken. */
    private List<String> announce(Intent trigger) throws Exception {
        // Noting the last engine before the trigger lets spokenAfter report only what this trigger
        // caused.
        TextToSpeech before = ShadowTextToSpeech.getLastTextToSpeechInstance();
        deliver(trigger);
        return TestSupport.spokenAfter(before);
    }

    private void deliver(Intent trigger) throws Exception {
        // The broadcast is delivered on the main looper, so the looper is run before the services
        // that the receivers started.
        app.sendBroadcast(trigger);
        TestSupport.idle(1);
        TestSupport.runStartedServices();
    }

    private static Intent phoneState(String state, String number) {
        // A null number stands for the ringing broadcast that arrives without one.
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
    }

    @Test
    public void anIncomingCallIsAnnouncedByContactNameOrDigitsAndStopsWhenAnswered() throws Exception {
        // A contact's call is one utterance: the template followed by the contact name in lower
        // case.
        assertEquals(List.of("Call from alice smith"), announce(phoneState(TelephonyManager.EXTRA_STATE_RINGING, ALICE)));
        // Kept so that the next step can check that going off-hook shuts this engine down.
        TextToSpeech call = ShadowTextToSpeech.getLastTextToSpeechInstance();
        deliver(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, ALICE));
        assertTrue(shadowOf(call).isShutdown());
        deliver(phoneState(TelephonyManager.EXTRA_STATE_IDLE, ALICE));

        // An unknown number speaks the template, then each digit as its own utterance: STRANGER
        // gives seven digits after "Call from".
        assertEquals(List.of("Call from", "5", "5", "5", "7", "6", "5", "4"),
                announce(phoneState(TelephonyManager.EXTRA_STATE_RINGING, STRANGER)));
        deliver(phoneState(TelephonyManager.EXTRA_STATE_IDLE, STRANGER));

        // Newer platforms send the ringing broadcast twice, first without the number.
        deliver(phoneState(TelephonyManager.EXTRA_STATE_RINGING, null));
        // The broadcast without a number must not use up the announcement: the one with the number
        // still speaks the contact name.
        assertEquals(List.of("Call from alice smith"), announce(phoneState(TelephonyManager.EXTRA_STATE_RINGING, ALICE)));
        deliver(phoneState(TelephonyManager.EXTRA_STATE_IDLE, ALICE));

        // Contacts only: the unknown number is not announced.
        prefs.saveSettingsBoolean("alert_contacts_numbers", true);
        assertEquals(List.of(), announce(phoneState(TelephonyManager.EXTRA_STATE_RINGING, STRANGER)));
        deliver(phoneState(TelephonyManager.EXTRA_STATE_IDLE, STRANGER));

        // With the call TTS switch off, even a contact's call speaks nothing.
        prefs.saveSettingsBoolean("enable_tts_settings", false);
        assertEquals(List.of(), announce(phoneState(TelephonyManager.EXTRA_STATE_RINGING, ALICE)));
        deliver(phoneState(TelephonyManager.EXTRA_STATE_IDLE, ALICE));
    }

    /** The call ends: the announcer gets its shut command, stops itself and is destroyed. */
    private static void hangUp(ServiceController<CallAnnoucerIncomingSer> call) {
        // The shut extra comes as the second command, start id 2, after the ringing one with start
        // id 1.
        call.withIntent(new Intent().putExtra("android.ardent.shut", "shut")).startCommand(0, 2);
        // The service has to stop itself on the shut command; destroy then runs onDestroy as the
        // system would after that.
        assertTrue(shadowOf(call.get()).isStoppedBySelf());
        call.destroy();
    }

    @Test
    public void aCallAnnouncementEndedEarlyOrNotSpokenLeavesTheVolumesAsTheyWere() throws Exception {
        // Different starting volumes, 5 for music and 6 for ringing, so any value the announcer
        // leaves behind shows up in the checks.
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        audio.setStreamVolume(AudioManager.STREAM_RING, 6, 0);
        // Headphones only, and none plugged in: nothing is spoken.
        prefs.saveSettingsBoolean("only_on_headphones", true);
        // Started directly rather than by broadcast, so the test decides when the engine is ready
        // and when the call ends.
        ServiceController<CallAnnoucerIncomingSer> call = Robolectric.buildService(CallAnnoucerIncomingSer.class,
                phoneState(TelephonyManager.EXTRA_STATE_RINGING, ALICE)).create().startCommand(0, 1);
        // The engine is made ready even though nothing is due, so the silence comes from the
        // headphones setting.
        TestSupport.ttsReady();
        hangUp(call);
        // Nothing was spoken, and music is still at 5 after the call ends.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Quieter ringing while speaking, and the call is answered before the repeat.
        prefs.saveSettingsBoolean("only_on_headphones", false);
        prefs.saveSettingsBoolean("low_tts_volume", true);
        // Two repeats with middle_interval at 60000: the hang-up comes before the second one is
        // due, so only one utterance is heard.
        prefs.saveSettingsString("repeat_num", "2");
        prefs.saveSettingsString("middle_interval", "60000");
        call = Robolectric.buildService(CallAnnoucerIncomingSer.class,
                phoneState(TelephonyManager.EXTRA_STATE_RINGING, ALICE)).create().startCommand(0, 1);
        assertEquals(List.of("Call from alice smith"), shadowOf(TestSupport.ttsReady()).getSpokenTextList());
        // While speaking with low_tts_volume, ringing is at half its maximum by integer division;
        // a maximum of 7 would give 3.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING) / 2, audio.getStreamVolume(AudioManager.STREAM_RING));
        hangUp(call);
        // Hanging up puts both streams back to the values set at the start of the test.
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** An SMS-DELIVER PDU (3GPP TS 23.040) from the sender, its text in the GSM 7-bit alphabet. */
    private static byte[] pdu(String sender, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The '+' is left out of the digits and shown by the type-of-address octet instead.
        String digits = sender.replace("+", "");
        // A zero-length service-centre address, so the message fields start at the next octet.
        out.write(0);
        out.write(0x04);
        // The address length counts digits, not octets: 7 for STRANGER and 11 for ALICE.
        out.write(digits.length());
        // The type-of-address octet marks a number that starts with '+' as international.
        out.write(sender.startsWith("+") ? 0x91 : 0x81);
        // An odd number of digits is padded with F to fill the last octet.
        String padded = digits.length() % 2 == 1 ? digits + "F" : digits;
        for (int i = 0; i < padded.length(); i += 2) {
            // Each octet holds two digits with the first in the low nibble: "15" becomes 0x51, and
            // STRANGER's closing "4F" becomes 0xF4.
            out.write(Character.digit(padded.charAt(i + 1), 16) << 4 | Character.digit(padded.charAt(i), 16));
        }
        // Protocol identifier and data coding scheme are both zero; coding scheme zero selects the
        // GSM 7-bit default alphabet packed below.
        out.write(0);
        out.write(0);
        // The seven service-centre timestamp octets, written exactly as given.
        out.write(new byte[]{0x62, 0x21, 0x32, 0x41, 0, 0, 0}, 0, 7);
        // The user data length counts septets, that is characters, not the octets written after
        // it.
        out.write(text.length());
        int bits = 0;
        int pending = 0;
        // Each character is packed as 7 bits, starting from the low bits, and an octet is written
        // whenever 8 bits are pending. "Running late" is 12 characters, 84 bits: ten full octets
        // with 4 bits left over.
        for (char c : text.toCharArray()) {
            pending |= c << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(pending & 0xFF);
                pending >>>= 8;
                bits -= 8;
            }
        }
        // The leftover bits go out as a last, partly filled octet.
        if (bits > 0) out.write(pending);
        return out.toByteArray();
    }

    private static Intent sms(String sender, String text) {
        // The single PDU is put in the pdus array with format 3gpp; IncomingSMSReceiver passes all
        // of these extras on to the SMS service.
        return new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu(sender, text)}).putExtra("format", "3gpp");
    }

    @Test
    public void anIncomingSmsIsAnnouncedBySenderAndItsContentWhenChosen() throws Exception {
        // By default a contact's SMS speaks only the sender; the content is added once
        // speak_sms_content is on.
        assertEquals(List.of("Message from alice smith"), announce(sms(ALICE, "See you at noon")));

        prefs.saveSettingsBoolean("speak_sms_content", true);
        List<String> spoken = announce(sms(STRANGER, "Running late"));
        // The content is its own utterance after the sender's digits, lower-cased behind its
        // template.
        assertEquals(List.of("Message from", "5", "5", "5", "7", "6", "5", "4", "Message is running late"), spoken);

        // Contacts only: an unknown sender is not announced, and the SMS announcer is done with it.
        prefs.saveSettingsBoolean("alert_contacts_numbers_sum", true);
        assertEquals(List.of(), announce(sms(STRANGER, "Running late")));
        // The battery announcement right after shows the dropped SMS left no announcer holding
        // back later ones.
        assertEquals(List.of("Battery is low, please connect the charger"),
                announce(new Intent(Intent.ACTION_BATTERY_LOW)));

        // Silent hours from an hour ago to an hour from now.
        Calendar now = Calendar.getInstance();
        prefs.saveSettingsBoolean("silent_hrs", true);
        now.add(Calendar.HOUR_OF_DAY, -1);
        // Times are written in the same English HH:mm form that IncomingSMSReceiver formats the
        // current time in; at 14:30 the window is 13:30 to 15:30.
        prefs.saveSettingsString("start_hrs", String.format(Locale.ENGLISH, "%tH:%<tM", now));
        now.add(Calendar.HOUR_OF_DAY, 2);
        prefs.saveSettingsString("end_hrs", String.format(Locale.ENGLISH, "%tH:%<tM", now));
        assertEquals(List.of(), announce(sms(ALICE, "See you at noon")));
        // Silent hours are turned off again, so only the SMS TTS switch decides the last case.
        prefs.saveSettingsBoolean("silent_hrs", false);

        // With the SMS TTS switch off, even a contact's message speaks nothing.
        prefs.saveSettingsBoolean("enable_tts_sms_settings", false);
        assertEquals(List.of(), announce(sms(ALICE, "See you at noon")));
    }

    /** Posts an app's notification to the listener as the system does; returns what is spoken. */
    private List<String> post(String pkg, String title, String text) {
        TextToSpeech before = ShadowTextToSpeech.getLastTextToSpeechInstance();
        Notification notification = new Notification.Builder(app).setContentTitle(title).setContentText(text).build();
        // A listener service built here gets the notification directly, so its own checks decide
        // what reaches the announcer.
        MyNotificationService listener = Robolectric.buildService(MyNotificationService.class).create().get();
        // The app is both package and op package, with id 1, a null tag and the current user.
        listener.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 0, 0, notification,
                Process.myUserHandle(), null, 0));
        // Failures while running services become an AssertionError, so post needs no throws
        // clause.
        try {
            TestSupport.runStartedServices();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return TestSupport.spokenAfter(before);
    }

    /** Installs an app with the label, as the system reports it, and chooses it in the apps list. */
    private void choose(String pkg, String label) throws Exception {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The package manager returns nonLocalizedLabel as the app's label, which is the name used
        // in announcements.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Sent after the install, so the package already exists when the broadcast is handled;
        // updateSingle with 1 then marks it as chosen.
        TestSupport.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, pkg);
        DataManager apps = new DataManager(app);
        apps.updateSingle(pkg, 1);
        apps.close();
    }

    @Test
    public void notificationsOfTheChosenAppsAreAnnouncedWithTheAppName() throws Exception {
        choose("com.example.mail", "Mail");
        choose("com.example.chat", "Chat");

        // An app notification is spoken as the app label, "from" and the title, then the text
        // behind the content template.
        assertEquals(List.of("Mail from Lunch", "Message is at noon"), post("com.example.mail", "Lunch", "at noon"));
        assertEquals(List.of("Chat from Bob", "Message is hello"), post("com.example.chat", "Bob", "hello"));

        DataManager apps = new DataManager(app);
        // Setting 0 turns the chat app off again, so its next notification speaks nothing.
        apps.updateSingle("com.example.chat", 0);
        apps.close();
        assertEquals(List.of(), post("com.example.chat", "Bob", "again"));
        // One that is off, while another is being announced, does not stop the announcer.
        ServiceController<CallAnnoucerNotificationSer> announcer = Robolectric.buildService(CallAnnoucerNotificationSer.class).create();
        announcer.withIntent(new Intent().putExtra("packageName", "com.example.mail")
                .putExtra("notificationTicker", "Tea").putExtra("messagetoplay", "at four")).startCommand(0, 1);
        announcer.withIntent(new Intent().putExtra("packageName", "com.example.chat")
                .putExtra("notificationTicker", "Bob").putExtra("messagetoplay", "again")).startCommand(0, 2);
        assertFalse(shadowOf(announcer.get()).isStoppedBySelf());

        // With repeat_app_num at 2, the title and text pair is spoken twice, in order.
        prefs.saveSettingsString("repeat_app_num", "2");
        assertEquals(List.of("Mail from Cake", "Message is at five", "Mail from Cake", "Message is at five"),
                post("com.example.mail", "Cake", "at five"));
        // Silent mode with "Speak in silent mode" off.
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        prefs.saveSettingsBoolean("play_silent", false);
        assertEquals(List.of(), post("com.example.mail", "Soup", "at six"));

        prefs.saveSettingsBoolean("enable_app_tts", false);
        assertEquals(List.of(), post("com.example.mail", "Tea", "at four"));
    }

    @Test
    public void batteryLowAndChargerStatesAreAnnouncedWithTheLevel() throws Exception {
        assertEquals(List.of("Battery is low, please connect the charger"),
                announce(new Intent(Intent.ACTION_BATTERY_LOW)));
        // Plugged into AC at 55 percent: the connected message names the power source, then gives
        // the level.
        TestSupport.battery(55, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(List.of("Charging from the mains Battery is at 55 percent"),
                announce(new Intent(Intent.ACTION_POWER_CONNECTED)));
        // While charging, each step of "Announce every (percent)" is announced, until unplugged.
        Field stepEngine = BatteryChargeService.class.getDeclaredField("mTexttoSpeak");
        stepEngine.setAccessible(true);
        TextToSpeech steps = (TextToSpeech) stepEngine.get(null);
        shadowOf(steps).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Music is at 4 before the steps, so the check after them shows whether it was put back.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        // Levels 60, 65 and 70 on AC, with the looper run after each; only 60 and 70 show up in
        // the spoken list checked below.
        for (int level : new int[]{60, 65, 70}) {
            TestSupport.battery(level, BatteryManager.BATTERY_PLUGGED_AC);
            TestSupport.idle(5);
        }
        // Each step is spoken at the announcer's volume, and the user's volume comes back after.
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Unplugged at 45, the disconnected message gives the level and nothing else.
        TestSupport.battery(45, 0);
        assertEquals(List.of("Charger disconnected. Battery is at 45 percent"),
                announce(new Intent(Intent.ACTION_POWER_DISCONNECTED)));
        // One more change while unplugged reaches the step engine, whose last output is checked
        // next.
        TestSupport.battery(40, 0);
        TestSupport.idle(5);
        // Unplugged, the engine is flushed with an empty utterance.
        assertEquals(List.of("Battery is at 60 percent", "Battery is at 70 percent", ""), shadowOf(steps).getSpokenTextList());

        // With the battery TTS switch off, even battery-low speaks nothing.
        prefs.saveSettingsBoolean("enable_bat_tts", false);
        assertEquals(List.of(), announce(new Intent(Intent.ACTION_BATTERY_LOW)));
    }

    /** Fires the next scheduled alarm as the system does; returns what is spoken. */
    private List<String> fireAlarm() throws Exception {
        TextToSpeech before = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
        // The alarm is fired through its pending intent; the looper and started services are then
        // run, as deliver does for broadcasts.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        TestSupport.idle(1);
        TestSupport.runStartedServices();
        return TestSupport.spokenAfter(before);
    }

    @Test
    public void timeSwitchedOnInItsSettingsIsAnnouncedAtEachAlarmIn12Or24HourForm() throws Exception {
        // A time zone in which it is now 15:25.
        TimeZone saved = TimeZone.getDefault();
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // This is the offset in minutes from UTC to a 15:25 clock, wrapped into 0 to 1439 by
        // floorMod. Values above 720 are used as negative, so the zone stays within twelve hours
        // of UTC. At 10:05 UTC the offset is 320, or +5:20; at 20:00 UTC it is 1165, used as -275,
        // or -4:35.
        int offset = Math.floorMod(15 * 60 + 25 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE), 1440);
        TimeZone.setDefault(new SimpleTimeZone((offset > 720 ? offset - 1440 : offset) * 60000, "Test"));
        // The default time zone applies to the whole process, so the finally block puts it back
        // even when an assertion fails.
        try {
            // The time switch is found by its label and clicked in the settings screen, which
            // schedules the alarm these steps fire.
            Activity settings = TestSupport.start(CallAnnouncerTimeSettings.class);
            TestSupport.click(settings.getWindow().getDecorView(), app.getString(R.string.time_settings));
            // In 12-hour form the hour and minutes are followed by PM; time_format_ann switches to
            // spoken hours and minutes.
            assertEquals(List.of("The time is 3 25 PM"), fireAlarm());
            prefs.saveSettingsBoolean("time_format_ann", true);
            assertEquals(List.of("The time is 15 hours 25 minutes"), fireAlarm());

            // Following the ringer profile, the normal ringer speaks only with its switch on.
            prefs.saveSettingsBoolean("use_profile_modes", true);
            // With profile modes on and the normal ringer still allowed, the time is spoken as
            // before.
            assertEquals(List.of("The time is 15 hours 25 minutes"), fireAlarm());
            prefs.saveSettingsBoolean("play_Normal", false);
            assertEquals(List.of(), fireAlarm());

            // A second click turns the switch off, and no alarm is left scheduled.
            TestSupport.click(settings.getWindow().getDecorView(), app.getString(R.string.time_settings));
            assertNull(shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE)).peekNextScheduledAlarm());
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    private Intent connectivity(NetworkInfo network) {
        // The active network is set before the broadcast is made, with null meaning none, so the
        // receiver finds the new state.
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Test
    public void connectingAndDisconnectingTheInternetIsAnnounced() throws Exception {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        assertEquals(List.of("Internet connected"), announce(connectivity(wifi)));
        // A null active network is announced as disconnected.
        assertEquals(List.of("Internet disconnected"), announce(connectivity(null)));

        prefs.saveSettingsBoolean("enable_data_tts", false);
        assertEquals(List.of(), announce(connectivity(wifi)));
    }

    @Test
    public void duringAnAnnouncedCallOtherAnnouncementsWait() throws Exception {
        choose("com.example.mail", "Mail");
        // With annoucer_call on, the battery, time, internet and app-notification triggers below
        // all speak nothing.
        prefs.saveSettingsBoolean("annoucer_call", true);
        assertEquals(List.of(), announce(new Intent(Intent.ACTION_BATTERY_LOW)));
        // The time receiver is reached by an explicit intent to its class rather than by a fired
        // alarm.
        assertEquals(List.of(), announce(new Intent(app, TimeClockReciever.class)));
        assertEquals(List.of(), announce(connectivity(null)));
        assertEquals(List.of(), post("com.example.mail", "Lunch", "at noon"));
    }
}
