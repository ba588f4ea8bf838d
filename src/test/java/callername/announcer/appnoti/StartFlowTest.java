/*
 * Follows the app's start paths in Robolectric from a fresh device. It covers the first launch
 * through the splash terms, the app scan, the intro and the permission screen; a later launch
 * through AdStartActivity to the main screen; denied and granted results on the permission screen;
 * the exit prompt on Back; and the language chosen in setup as used by the speech test screen.
 * Installed apps are faked through the shadowed package manager, stored apps are read back from
 * DataManager, and hand-offs between screens are checked with TestSupport.start, follow and next.
 */
package callername.announcer.appnoti;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.widget.Button;
import android.widget.ListView;

import callername.announcer.appnoti.calltalking.sp.SharedPreference;
import callername.announcer.appnoti.calltalking.sp.Utils;
import callername.announcer.appnoti.smart.annoucer.CallAnnoucerTtsSettingsTest;
import callername.announcer.appnoti.smart.annoucer.LanguageSetUpActivity;
import callername.announcer.appnoti.smart.annoucer.PremissionReqActivity;
import callername.announcer.appnoti.smart.annoucer.SmartAnnouncerMainScreen;
import callername.announcer.appnoti.smart.annoucer.SmartInfoLauncher;
import callername.announcer.appnoti.smart.annoucer.SplashScreen;
import callername.announcer.appnoti.smart.appintro.AnnouncerAppIntro;
import callername.announcer.appnoti.smart.provider.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDevice();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Registers a fake app whose activity answers a MAIN/LAUNCHER query with the given label, so
     * the app scan can find it.
     */
    private void installLauncherApp(String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.activityInfo.nonLocalizedLabel = label;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);
    }

    /**
     * Collects the package name of every row in DataManager's app table, in cursor order, and
     * closes the cursor before returning.
     */
    private List<String> storedPackages() {
        List<String> packages = new ArrayList<>();
        DataManager manager = new DataManager(app);
        Cursor cursor = manager.getAllApps();
        while (cursor.moveToNext()) {
            packages.add(cursor.getString(cursor.getColumnIndexOrThrow(DataManager.PACKAGE_NAME)));
        }
        cursor.close();
        return packages;
    }

    @Test
    public void freshInstallAcceptsTermsScansAppsAndOpensTheIntroThenThePermissionScreen() throws Exception {
        installLauncherApp("com.example.mail", "Mail");
        // The phone package is registered as well, to show that the scan leaves it out.
        installLauncherApp("com.android.phone", "Phone");

        Activity launcher = TestSupport.start(SmartInfoLauncher.class);
        Activity splash = TestSupport.follow(launcher);
        assertEquals(SplashScreen.class, splash.getClass());
        assertTrue(TestSupport.texts(splash.getWindow().getDecorView()).contains("Accept and begin"));
        TestSupport.ttsReady();

        ((Button) splash.findViewById(R.id.letsbeginsplash)).performClick();
        // Polls until the splash finishes, for up to 50 rounds of a 100 ms sleep plus one second
        // of looper time each. Work running in real time therefore gets about 5 s of wall time.
        for (int i = 0; i < 50 && !splash.isFinishing(); i++) {
            Thread.sleep(100);
            TestSupport.idle(1);
        }
        // The scan keeps launcher apps but not the phone app, nor this app itself.
        assertEquals(List.of("com.example.mail"), storedPackages());

        Activity intro = TestSupport.follow(splash);
        assertEquals(AnnouncerAppIntro.class, intro.getClass());
        ((AnnouncerAppIntro) intro).onDonePressed(null);
        assertEquals(PremissionReqActivity.class.getName(), TestSupport.next(intro));
    }

    @Test
    public void secondLaunchGoesThroughAdStartActivityToTheMainScreen() throws Exception {
        SharedPreference prefs = SharedPreference.GetInstance(app);
        // With both flags stored true, the launcher is expected to hand off to AdStartActivity
        // instead of the setup screens.
        prefs.saveSettingsBoolean(SharedPreference.PREF_KEY_APP_IST_LAUNCH, true);
        prefs.saveSettingsBoolean(SharedPreference.PREF_KEY_LANG_SETUP, true);

        Activity adStart = TestSupport.follow(TestSupport.start(SmartInfoLauncher.class));
        assertEquals(AdStartActivity.class, adStart.getClass());
        assertEquals(SmartAnnouncerMainScreen.class.getName(), TestSupport.next(adStart));
        assertTrue(adStart.isFinishing());
    }

    @Test
    public void deniedPermissionsKeepTheUserOnThePermissionScreenAndGrantedOnesOpenSettings() {
        // The ToLaunch value CallAnc selects the call settings as the screen to open once
        // permissions are granted.
        Intent intent = new Intent(app, PremissionReqActivity.class).putExtra("ToLaunch", "CallAnc");
        PremissionReqActivity screen = TestSupport.start(PremissionReqActivity.class, intent);
        screen.findViewById(R.id.allow_permissions).performClick();
        int code = shadowOf(screen).getLastRequestedPermission().requestCode;
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        // Every requested permission is reported as -1, which is PackageManager.PERMISSION_DENIED.
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, -1);
        screen.onRequestPermissionsResult(code, asked, denied);
        assertTrue(!screen.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Permissions are granted in the shadow as well, and the zero-filled array reports each
        // one as PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(asked);
        int[] granted = new int[asked.length];
        screen.onRequestPermissionsResult(code, asked, granted);
        assertEquals("callername.announcer.appnoti.smart.annoucer.CallAnnouncerCallSettings",
                TestSupport.next(screen));

        // Everything already granted: Allow opens the settings at once.
        screen = TestSupport.start(PremissionReqActivity.class, intent);
        screen.findViewById(R.id.allow_permissions).performClick();
        assertEquals("callername.announcer.appnoti.smart.annoucer.CallAnnouncerCallSettings",
                TestSupport.next(screen));
    }

    @Test
    public void backOnTheMainScreenAsksBeforeClosingTheApp() throws Exception {
        TestSupport.languageSetUpDone();
        SmartAnnouncerMainScreen main = TestSupport.mainScreen();
        main.onBackPressed();
        // Back on the main screen starts a separate exit screen, followed here, whose dialog holds
        // the yes and no buttons.
        Activity exit = TestSupport.follow(main);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        TestSupport.idle(1);
        // No returns to the main screen by starting it again.
        assertEquals(SmartAnnouncerMainScreen.class.getName(), TestSupport.next(exit));

        main = TestSupport.mainScreen();
        main.onBackPressed();
        exit = TestSupport.follow(main);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        TestSupport.idle(1);
        // Yes finishes the exit screen and starts nothing.
        assertTrue(exit.isFinishing());
        assertNull(TestSupport.next(exit));
    }

    @Test
    public void theLanguageChosenInSetupIsStoredWithItsTemplatesAndTheTestSpeaksIt() throws Exception {
        // The engine speaks French and American English; the list is built as the splash builds it.
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        // Fills Utils.listItemsValue from the engine's available languages; the setup list's
        // positions are matched against those values.
        Utils.createList(app, new TextToSpeech(app, null));
        LanguageSetUpActivity setup = TestSupport.start(LanguageSetUpActivity.class);
        ListView languages = setup.findViewById(R.id.lang_list);
        // The JVM names its locales with their script, e.g. fr_FR_#Latn.
        int french = 0;
        while (!Utils.listItemsValue.get(french).startsWith("fr_FR")) french++;
        // The default locale and the app's configuration locale are saved first, to show that
        // choosing French changes neither.
        Locale shown = Locale.getDefault(), own = app.getResources().getConfiguration().getLocales().get(0);
        // Clicks the row at the French entry's index in listItemsValue.
        languages.performItemClick(languages.getChildAt(french), french, french);
        // The templates are read in French, while the app itself stays in its own language.
        assertEquals(shown, Locale.getDefault());
        assertEquals(own, app.getResources().getConfiguration().getLocales().get(0));

        SharedPreference prefs = SharedPreference.GetInstance(app);
        // The stored select_locale is the list's own value string, script suffix included.
        assertEquals(Utils.listItemsValue.get(french), prefs.getSettingsStringDefault("select_locale", ""));
        assertEquals("Call from", prefs.getSettingsStringDefault("start_text", ""));
        assertEquals("Battery is low, please connect the charger", prefs.getSettingsStringDefault("bat_low", ""));
        assertEquals("Internet connected", prefs.getSettingsStringDefault("data_on", ""));

        Intent next = shadowOf(setup).getNextStartedActivity();
        assertEquals(CallAnnoucerTtsSettingsTest.class.getName(), next.getComponent().getClassName());
        // The screen is built from the exact intent that setup started, so it receives whatever
        // extras setup passed.
        ActivityController<CallAnnoucerTtsSettingsTest> screen = Robolectric.buildActivity(CallAnnoucerTtsSettingsTest.class, next).setup();
        TextToSpeech tts = TestSupport.ttsReady();
        AudioManager audio = (AudioManager) screen.get().getSystemService(Context.AUDIO_SERVICE);
        // Music volume is set to 3 first, so the check at the end shows that the screen put it
        // back.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        screen.get().findViewById(R.id.check_settings).performClick();
        TestSupport.idle(1);
        // The engine's current language is compared as text with the stored locale value.
        assertEquals(Utils.listItemsValue.get(french), "" + shadowOf(tts).getCurrentLanguage());
        // After the first press, exactly one line must have been spoken: the test_line string.
        assertEquals(List.of(app.getString(R.string.test_line)), shadowOf(tts).getSpokenTextList());
        // Played twice, then left: the user's volume comes back.
        screen.get().findViewById(R.id.check_settings).performClick();
        TestSupport.idle(1);
        // Pausing, stopping and destroying the screen is the point at which the volume must be
        // back at 3.
        screen.pause().stop().destroy();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
