/*
 * Exercises the main screen and the screens it leads to, with every permission granted and
 * language setup done before each test, and with the WidgetHost shadow configured. Grid tiles are
 * clicked by adapter position and their on/off state is read as the colour of the op_sel
 * background, while drawer rows are clicked through their ListView. Home-screen widgets made from
 * SmartWidgetProvider are read back as the drawable resource of each image view. Together these
 * checks show that a change made in one screen is stored in SharedPreference and appears on the
 * main screen and on the widget.
 */
package callername.announcer.appnoti;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import callername.announcer.appnoti.calltalking.sp.PermissionsHelper;
import callername.announcer.appnoti.calltalking.sp.SharedPreference;
import callername.announcer.appnoti.calltalking.sp.Utils;
import callername.announcer.appnoti.smart.annoucer.CallAnnouncerCallSettings;
import callername.announcer.appnoti.smart.annoucer.CallAnnouncerInstalledApps;
import callername.announcer.appnoti.smart.annoucer.SelectThemeActivity;
import callername.announcer.appnoti.smart.annoucer.SmartAnnouncerMainScreen;
import callername.announcer.appnoti.smart.annoucer.SmartInfoLauncher;
import callername.announcer.appnoti.smart.provider.DataManager;
import callername.announcer.appnoti.smart.widget.SmartWidgetProvider;

import android.content.ContentValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class)
public class MainScreenTest {

    private static final String SCREENS = "callername.announcer.appnoti.smart.annoucer.";
    /**
     * Colours of a tile's on/off mark, compared with the op_sel background's default colour.
     */
    private static final int ON = 0xFF00FF00;
    private static final int OFF = 0xFFCCCCCC;
    private Application app;
    /**
     * The app's settings store: tests read it to check what screens saved, and write it to set up
     * states such as global_enable.
     */
    private SharedPreference prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDevice();
        app = RuntimeEnvironment.getApplication();
        prefs = SharedPreference.GetInstance(app);
        TestSupport.languageSetUpDone();
        shadowOf(app).grantPermissions(PermissionsHelper.mAllReqPermissions);
    }

    /**
     * Clicks the tile at the position, runs one second of posted work, and returns what
     * TestSupport.next reports for the main screen: a started class name, or null where the tests
     * expect nothing started.
     */
    private static String tile(SmartAnnouncerMainScreen main, int position) {
        main.onItemClicked(position);
        TestSupport.idle(1);
        return TestSupport.next(main);
    }

    /** The on/off mark of a grid tile, as its colour. */
    private static int mark(SmartAnnouncerMainScreen main, int position) {
        RecyclerView grid = main.findViewById(R.id.settings_recy);
        // Uses the bound view holder, so the grid must already be laid out with this position on
        // it.
        View cell = grid.findViewHolderForAdapterPosition(position).itemView;
        return ((GradientDrawable) cell.findViewById(R.id.op_sel).getBackground()).getColor().getDefaultColor();
    }

    /**
     * Looks up the widget's rendered views by id and returns the resource id of the drawable shown
     * in the given image, so widget states compare as drawable resources.
     */
    private int widgetImage(int widgetId, int viewId) {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        ImageView image = widgets.getViewFor(widgetId).findViewById(viewId);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void everyTileAndDrawerRowOpensItsScreen() {
        SmartAnnouncerMainScreen main = TestSupport.mainScreen();
        // Expected screen for each tile position. A null means no activity: tile 5 shows a
        // not-supported dialog, tile 10 shows another dialog, and tile 7 starts nothing.
        String[] screens = {"CallAnnouncerCallSettings", "CallAnnouncerSmsSettings", "AppAnnouncerSettings",
                "CallAnnouncerTimeSettings", "CallAnnouncerBatSettings", null, "CallAnnoucerTtsSettings", null,
                "CallAnnoucerProfilePreference", "SelectThemeActivity", null};
        for (int i = 0; i < screens.length; i++) {
            assertEquals("tile " + i, screens[i] == null ? null : SCREENS + screens[i], tile(main, i));
        }
        // Internet announcements exist only below Android N; this SDK says so.
        tile(main, 5);
        assertTrue(TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(app.getString(R.string.feature_not_supported)));
        // Saved so that tile 10 can be shown to bring up a new dialog rather than leave this one
        // as the latest.
        android.app.Dialog notSupported = ShadowDialog.getLatestDialog();
        tile(main, 10);
        assertTrue(ShadowDialog.getLatestDialog() != notSupported && ShadowDialog.getLatestDialog().isShowing());

        // Expected screen for each drawer row, with null for row 3, which starts nothing. The
        // adapter count is asserted first, so an added or missing row fails here instead of
        // shifting the expected screens.
        String[] rows = {SCREENS + "StartApplicationSettings", "callername.announcer.appnoti.smart.appintro.AnnouncerAppIntro",
                SCREENS + "CallAnnouncerShareClass", null, "callername.announcer.appnoti.AdPrivacy_Policy_activity",
                SCREENS + "AboutUs"};
        ListView drawer = main.findViewById(R.id.drawerList);
        assertEquals(rows.length, drawer.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            // The row's position serves as both position and id for the click.
            drawer.performItemClick(drawer.getChildAt(i), i, i);
            TestSupport.idle(1);
            assertEquals("drawer row " + i, rows[i], TestSupport.next(main));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theScreensOpenWithTheirTexts() throws Exception {
        // Each pair is a screen's simple class name and one text it must show when started on its
        // own.
        String[][] screens = {
                {"CallAnnouncerCallSettings", "Delay before announcing (ms)"},
                {"CallAnnouncerSmsSettings", "Read the message"},
                {"AppAnnouncerSettings", "Select apps to announce"},
                {"CallAnnouncerTimeSettings", "Announce every (minutes)"},
                {"CallAnnouncerBatSettings", "Announce every (percent)"},
                {"CallAnnouncerDataSettings", "Follow the ringer profile"},
                {"CallAnnoucerTtsSettings", "Speech rate"},
                {"CallAnnoucerProfilePreference", "Announce in silent mode"},
                {"SelectThemeActivity", "Theme"},
                {"StartApplicationSettings", "SMS announcer"},
                {"AboutUs", "Caller Name Announcer"},
                {"AndroidTopApps", "Word Mint"},
                {"CallAnnoucerTtsSettingsTest", "Done"}};
        for (String[] screen : screens) {
            Activity activity = TestSupport.start((Class<Activity>) Class.forName(SCREENS + screen[0]));
            List<String> texts = TestSupport.texts(activity.getWindow().getDecorView());
            assertTrue(screen[0] + " shows " + texts, texts.contains(screen[1]));
            // On start, AppAnnouncerSettings is also expected to show a dialog asking for
            // notification access.
            if (screen[0].equals("AppAnnouncerSettings")) {
                assertTrue(TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                        .contains(app.getString(R.string.allow_noti_access)));
            }
        }
        // Rotated, the two fragment screens are rebuilt by the system with their texts.
        for (int i : new int[]{2, 11}) {
            ActivityController<Activity> rotated = Robolectric.buildActivity(
                    (Class<Activity>) Class.forName(SCREENS + screens[i][0])).setup().recreate();
            TestSupport.idle(1);
            assertTrue(TestSupport.texts(rotated.get().getWindow().getDecorView()).contains(screens[i][1]));
        }
        // Opening the battery and internet settings leaves those announcers on.
        assertTrue(prefs.getSettingsBooleanDefault("enable_bat_tts", true));
        assertTrue(prefs.getSettingsBooleanDefault("enable_data_tts", true));

        Activity share = TestSupport.start((Class<Activity>) Class.forName(SCREENS + "CallAnnouncerShareClass"));
        // The share screen's first started intent wraps the send intent, so the shared text is
        // read from its EXTRA_INTENT.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must end with the store-details query for this app's package name.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=callername.announcer.appnoti"));
        assertTrue(share.isFinishing());

        Activity policy = TestSupport.start(AdPrivacy_Policy_activity.class);
        // The policy screen's WebView is taken as the first child of the content frame.
        WebView page = (WebView) ((android.view.ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Utils.PRIVACY_URL, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void switchingAFeatureOffInItsSettingsShowsOnTheMainScreenAndTheWidget() {
        // The widget exists before the setting changes, so its images can be checked against the
        // new state afterwards.
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(SmartWidgetProvider.class, R.layout.widget_layout);
        SmartAnnouncerMainScreen main = TestSupport.mainScreen();
        assertEquals(ON, mark(main, 0));

        Activity settings = TestSupport.start(CallAnnouncerCallSettings.class);
        // Clicks the view that shows the call_annoucer_enabled text; the click must store
        // enable_tts_settings as false.
        TestSupport.click(settings.getWindow().getDecorView(), app.getString(R.string.call_annoucer_enabled));
        assertFalse(prefs.getSettingsBooleanDefault("enable_tts_settings", true));

        // Opened again so the grid is bound from the saved settings. The checks on tile 1 and on
        // the second widget image show that only the call feature changed.
        main = TestSupport.mainScreen();
        assertEquals(OFF, mark(main, 0));
        assertEquals(ON, mark(main, 1));
        assertEquals(R.drawable.widget_callannounce_dis, widgetImage(widget, R.id.wgt_caller_pref_image1));
        assertEquals(R.drawable.widget_smsannounce, widgetImage(widget, R.id.wgt_caller_pref_image2));
    }

    @Test
    public void theEnableAllSwitchTurnsEveryFeatureOffAndOn() {
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(SmartWidgetProvider.class, R.layout.widget_layout);
        // global_enable starts true, so the first click of the switch turns everything off.
        prefs.saveSettingsBoolean("global_enable", true);
        SmartAnnouncerMainScreen main = TestSupport.mainScreen();
        View all = main.findViewById(R.id.enable_switch_opt);

        all.performClick();
        TestSupport.idle(1);
        assertFalse(prefs.getSettingsBooleanDefault("global_enable", true));
        // Each of tiles 0 to 5 must show the off colour.
        for (int i = 0; i < 6; i++) {
            assertEquals("tile " + i, OFF, mark(main, i));
        }
        // Switched off, a feature tile no longer opens anything.
        main.findViewById(R.id.settings_recy).findViewById(0).performClick();
        assertNull(TestSupport.next(main));
        // The widget's fifth image follows the enable-all switch.
        assertEquals(R.drawable.ic_switch_off_wid, widgetImage(widget, R.id.wgt_caller_pref_image5));

        // A second click turns global_enable back on, and tile 0 opens its settings again.
        all.performClick();
        TestSupport.idle(1);
        assertEquals(ON, mark(main, 0));
        main.findViewById(R.id.settings_recy).findViewById(0).performClick();
        assertEquals(SCREENS + "CallAnnouncerCallSettings", TestSupport.next(main));
        assertEquals(R.drawable.ic_switch_on_wid, widgetImage(widget, R.id.wgt_caller_pref_image5));
    }

    @Test
    public void theChosenThemeIsKeptAndAppliedAfterARestart() throws Exception {
        SelectThemeActivity themes = TestSupport.start(SelectThemeActivity.class);
        // The new theme tapped twice is still the one to apply.
        themes.onItemClicked(1);
        themes.onItemClicked(1);
        shadowOf(themes).clickMenuItem(R.id.apply_theme_menu);
        AlertDialog apply = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(apply != null && apply.isShowing());
        // Only confirming the apply dialog writes theme_select.
        apply.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(1);
        assertEquals("Red", prefs.getSettingsStringDefault("theme_select", null));

        // Another theme, cancelled: Back then closes the screen without asking, and Red stays.
        themes = TestSupport.start(SelectThemeActivity.class);
        // Tile 2 is chosen, and then its apply dialog is cancelled with the negative button.
        themes.onItemClicked(2);
        shadowOf(themes).clickMenuItem(R.id.apply_theme_menu);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle(1);
        themes.onBackPressed();
        assertTrue(themes.isFinishing());
        assertEquals("Red", prefs.getSettingsStringDefault("theme_select", null));

        // A new process starts with the default theme until the splash reads the saved one.
        Utils.sThemeSelected = R.style.AppTheme_Default;
        TestSupport.follow(TestSupport.start(SmartInfoLauncher.class));
        SmartAnnouncerMainScreen main = TestSupport.mainScreen();
        TypedValue primary = new TypedValue();
        main.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        // The theme is checked through the resolved colorPrimary rather than a style id.
        assertEquals(app.getColor(R.color.redPrimaryColor), primary.data);
        Utils.selectTheme(app);
    }

    @Test
    public void theInstalledAppsListShowsTheScannedAppsAndStoresASwitch() {
        // Two packages are written straight into the DataManager store, Mail with PACKAGE_ENABLED
        // 0 and Chat with 1, so no app scan is needed.
        DataManager manager = new DataManager(app);
        ContentValues mail = new ContentValues();
        mail.put(DataManager.PACKAGE_NAME, "com.example.mail");
        mail.put(DataManager.PACKAGE_LABEL, "Mail");
        mail.put(DataManager.PACKAGE_ENABLED, 0);
        // Chat copies Mail's values and then overrides all three, so both rows carry the same
        // columns.
        ContentValues chat = new ContentValues(mail);
        chat.put(DataManager.PACKAGE_NAME, "com.example.chat");
        chat.put(DataManager.PACKAGE_LABEL, "Chat");
        chat.put(DataManager.PACKAGE_ENABLED, 1);
        manager.blukInsert(List.of(mail, chat));

        Activity list = TestSupport.start(CallAnnouncerInstalledApps.class);
        List<String> texts = TestSupport.texts(list.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Mail") && texts.contains("Chat"));

        // The Mail row is taken as the parent of the view showing its label.
        View row = (View) TestSupport.find(list.getWindow().getDecorView(), "Mail").getParent();
        row.findViewById(R.id.app_added).performClick();
        // The rows are bound again, as when scrolled away and back: the switch stays.
        RecyclerView rows = (RecyclerView) ((ViewGroup) list.findViewById(R.id.fragment_container)).getChildAt(0);
        // Rebinding, measuring and laying out the rows again repeats what scrolling does, so Mail
        // stays enabled only if the click stored its state rather than just changing the view.
        rows.getAdapter().notifyDataSetChanged();
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        // Both packages must now be enabled; the TreeSet sorts them, so the order the store
        // returns does not matter.
        assertEquals(List.of("com.example.chat", "com.example.mail"),
                new java.util.TreeSet<>(manager.fetchEnabledApps("pkg_enable = 1")).stream().toList());
    }
}
