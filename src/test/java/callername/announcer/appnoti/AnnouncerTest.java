package callername.announcer.appnoti;

import android.app.Application;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Process;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import callername.announcer.appnoti.calltalking.service.MyNotificationService;
import callername.announcer.appnoti.calltalking.sp.PermissionsHelper;
import callername.announcer.appnoti.calltalking.sp.SharedPreference;
import callername.announcer.appnoti.smart.annoucer.SmartAnnouncerMainScreen;
import callername.announcer.appnoti.smart.provider.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each announcer from its trigger, as the system sends it, to what the TTS engine speaks. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncerTest {

    private static final String ALICE = "+15551234567";
    private static final String STRANGER = "5557654";
    private Application app;
    private SharedPreference prefs;

    /** The phone's contacts: one entry, Alice Smith, under ALICE's number. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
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
        prefs.saveSettingsBoolean("check_lang", false);
        prefs.saveSettingsBoolean("change_lang_1st", false);
        shadowOf(app).grantPermissions(PermissionsHelper.mAllReqPermissions);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The first start of the main screen stores the spoken templates, as after install.
        TestSupport.start(SmartAnnouncerMainScreen.class);
        TestSupport.ttsReady();
        TestSupport.runStartedServices();
    }

    /** Sends the broadcast as the system would, runs the services it starts, returns what is spoken. */
    private List<String> announce(Intent trigger) throws Exception {
        TextToSpeech before = ShadowTextToSpeech.getLastTextToSpeechInstance();
        deliver(trigger);
        return TestSupport.spokenAfter(before);
    }

    private void deliver(Intent trigger) throws Exception {
        app.sendBroadcast(trigger);
        TestSupport.idle(1);
        TestSupport.runStartedServices();
    }

    private static Intent phoneState(String state, String number) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
    }

    @Test
    public void anIncomingCallIsAnnouncedByContactNameOrDigitsAndStopsWhenAnswered() throws Exception {
        assertEquals(List.of("Call from alice smith"), announce(phoneState(TelephonyManager.EXTRA_STATE_RINGING, ALICE)));
        TextToSpeech call = ShadowTextToSpeech.getLastTextToSpeechInstance();
        deliver(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, ALICE));
        assertTrue(shadowOf(call).isShutdown());
        deliver(phoneState(TelephonyManager.EXTRA_STATE_IDLE, ALICE));

        assertEquals(List.of("Call from", "5", "5", "5", "7", "6", "5", "4", "4"),
                announce(phoneState(TelephonyManager.EXTRA_STATE_RINGING, STRANGER)));
        deliver(phoneState(TelephonyManager.EXTRA_STATE_IDLE, STRANGER));

        // Contacts only: the unknown number is not announced.
        prefs.saveSettingsBoolean("alert_contacts_numbers", true);
        assertEquals(List.of(), announce(phoneState(TelephonyManager.EXTRA_STATE_RINGING, STRANGER)));
        deliver(phoneState(TelephonyManager.EXTRA_STATE_IDLE, STRANGER));

        prefs.saveSettingsBoolean("enable_tts_settings", false);
        assertEquals(List.of(), announce(phoneState(TelephonyManager.EXTRA_STATE_RINGING, ALICE)));
        deliver(phoneState(TelephonyManager.EXTRA_STATE_IDLE, ALICE));
    }

    /** An SMS-DELIVER PDU (3GPP TS 23.040) from the sender, its text in the GSM 7-bit alphabet. */
    private static byte[] pdu(String sender, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String digits = sender.replace("+", "");
        out.write(0);
        out.write(0x04);
        out.write(digits.length());
        out.write(sender.startsWith("+") ? 0x91 : 0x81);
        String padded = digits.length() % 2 == 1 ? digits + "F" : digits;
        for (int i = 0; i < padded.length(); i += 2) {
            out.write(Character.digit(padded.charAt(i + 1), 16) << 4 | Character.digit(padded.charAt(i), 16));
        }
        out.write(0);
        out.write(0);
        out.write(new byte[]{0x62, 0x21, 0x32, 0x41, 0, 0, 0}, 0, 7);
        out.write(text.length());
        int bits = 0;
        int pending = 0;
        for (char c : text.toCharArray()) {
            pending |= c << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(pending & 0xFF);
                pending >>>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) out.write(pending);
        return out.toByteArray();
    }

    private static Intent sms(String sender, String text) {
        return new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu(sender, text)}).putExtra("format", "3gpp");
    }

    @Test
    public void anIncomingSmsIsAnnouncedBySenderAndItsContentWhenChosen() throws Exception {
        assertEquals(List.of("Message from alice smith"), announce(sms(ALICE, "See you at noon")));

        prefs.saveSettingsBoolean("speak_sms_content", true);
        List<String> spoken = announce(sms(STRANGER, "Running late"));
        assertEquals(List.of("Message from", "5", "5", "5", "7", "6", "5", "4", "Message is",
                "Message is running late"), spoken);

        prefs.saveSettingsBoolean("enable_tts_sms_settings", false);
        assertEquals(List.of(), announce(sms(ALICE, "See you at noon")));
    }

    /** Posts an app's notification to the listener as the system does; returns what is spoken. */
    private List<String> post(String pkg, String title, String text) {
        TextToSpeech before = ShadowTextToSpeech.getLastTextToSpeechInstance();
        Notification notification = new Notification.Builder(app).setContentTitle(title).setContentText(text).build();
        MyNotificationService listener = Robolectric.buildService(MyNotificationService.class).create().get();
        listener.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 0, 0, notification,
                Process.myUserHandle(), null, 0));
        try {
            TestSupport.runStartedServices();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return TestSupport.spokenAfter(before);
    }

    @Test
    public void notificationsOfTheChosenAppsAreAnnouncedWithTheAppName() throws Exception {
        for (String[] app : new String[][]{{"com.example.mail", "Mail"}, {"com.example.chat", "Chat"}}) {
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = app[0];
            info.applicationInfo = new android.content.pm.ApplicationInfo();
            info.applicationInfo.packageName = app[0];
            info.applicationInfo.nonLocalizedLabel = app[1];
            shadowOf(this.app.getPackageManager()).installPackage(info);
            TestSupport.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, app[0]);
        }
        DataManager apps = new DataManager(app);
        apps.updateSingle("com.example.mail", 1);
        apps.updateSingle("com.example.chat", 1);
        apps.close();

        assertEquals(List.of("Mail from Lunch", "Message is at noon"), post("com.example.mail", "Lunch", "at noon"));
        assertEquals(List.of("Chat from Bob", "Message is hello"), post("com.example.chat", "Bob", "hello"));

        apps = new DataManager(app);
        apps.updateSingle("com.example.chat", 0);
        apps.close();
        assertEquals(List.of(), post("com.example.chat", "Bob", "again"));

        prefs.saveSettingsBoolean("enable_app_tts", false);
        assertEquals(List.of(), post("com.example.mail", "Tea", "at four"));
    }
}
