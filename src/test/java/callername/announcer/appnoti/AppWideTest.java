/*
 * Checks behaviour that spans screens: a language persisted through LocaleHelper shows in main
 * screens opened afterwards, and a feature tile reflects whether its permissions are granted. Each
 * test starts from TestSupport.freshDevice with language setup marked done. A tile's on/off state
 * is read as the colour of its op_sel background, and tiles are clicked to see which screen they
 * start.
 */
package callername.announcer.appnoti;

import android.app.Application;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callername.announcer.appnoti.calltalking.sp.PermissionsHelper;
import callername.announcer.appnoti.smart.annoucer.SmartAnnouncerMainScreen;
import callername.announcer.appnoti.smart.helper.LocaleHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppWideTest {

    /**
     * Package prefix joined to a simple class name, so it can be compared with the class name of
     * the started activity.
     */
    private static final String SCREENS = "callername.announcer.appnoti.smart.annoucer.";
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDevice();
        app = RuntimeEnvironment.getApplication();
        TestSupport.languageSetUpDone();
    }

    private static int mark(SmartAnnouncerMainScreen main, int position) {
        RecyclerView grid = main.findViewById(R.id.settings_recy);
        // Reads the bound holder, so the grid must already be laid out with this position on it;
        // otherwise the holder lookup gives null.
        View cell = grid.findViewHolderForAdapterPosition(position).itemView;
        return ((GradientDrawable) cell.findViewById(R.id.op_sel).getBackground()).getColor().getDefaultColor();
    }

    private static String tile(SmartAnnouncerMainScreen main, int position) {
        main.onItemClicked(position);
        TestSupport.idle(1);
        return TestSupport.next(main);
    }

    @Test
    public void screensOpenedAfterALanguageIsPersistedShowIt() {
        LocaleHelper.persist(app, "es");
        assertTrue(TestSupport.texts(TestSupport.mainScreen().getWindow().getDecorView()).contains("Anunciador de llamadas"));

        LocaleHelper.persist(app, "en");
        assertTrue(TestSupport.texts(TestSupport.mainScreen().getWindow().getDecorView()).contains("Call announcer"));
    }

    @Test
    public void aFeatureWithoutItsPermissionsShowsOffAndAsksForThemFirst() {
        // Only the SMS permissions are granted, so tile 0 (call settings) must show the off colour
        // and open the permission screen, while tile 1 (SMS) shows on.
        shadowOf(app).grantPermissions(PermissionsHelper.mSMSReqPermissions);
        SmartAnnouncerMainScreen main = TestSupport.mainScreen();
        assertEquals(0xFFCCCCCC, mark(main, 0));
        assertEquals(0xFF00FF00, mark(main, 1));
        assertEquals(SCREENS + "PremissionReqActivity", tile(main, 0));

        shadowOf(app).grantPermissions(PermissionsHelper.mCallReqPermissions);
        // The main screen is opened again so its tiles are bound with the call permissions now
        // granted.
        main = TestSupport.mainScreen();
        assertEquals(0xFF00FF00, mark(main, 0));
        assertEquals(SCREENS + "CallAnnouncerCallSettings", tile(main, 0));
    }
}
