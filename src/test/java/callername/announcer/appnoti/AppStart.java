/*
 * Walks the app's start-up chain in Robolectric. Each pass builds and sets up the activity named
 * by the current intent, gives the main looper one second, prints what that screen shows, and then
 * takes the first intent the screen started as the next step. The walk ends after four screens, or
 * sooner when a screen starts nothing.
 */
package callername.announcer.appnoti;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callername.announcer.appnoti.smart.annoucer.SmartInfoLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app in its host, Robolectric, as a fresh install does: launches SmartInfoLauncher,
 * then follows each screen it opens and prints the screen's class and visible texts. Run with
 * {@code mvn -q test -Dtest=AppStart}; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // The first intent is a MAIN action with an explicit SmartInfoLauncher component, so no
        // intent resolution is needed for the first screen.
        Intent next = new Intent(Intent.ACTION_MAIN).setClass(
                org.robolectric.RuntimeEnvironment.getApplication(), SmartInfoLauncher.class);
        // The cap of four screens bounds the walk even if screens keep starting one another; a
        // null next intent stops it earlier.
        for (int screen = 0; screen < 4 && next != null; screen++) {
            Activity activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
            // Runs tasks posted within one second, so a screen that starts its successor from a
            // delayed callback has done so before the started intent is read.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            System.out.println("== " + activity.getClass().getName());
            print(activity.getWindow().getDecorView());
            // Only the first activity this screen started is followed; any others it started are
            // ignored.
            next = Shadows.shadowOf(activity).getNextStartedActivity();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Needs an explicit component on the intent; an unknown class name is rethrown as an
            // IllegalStateException, which fails the run.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with all of its children, so only what is on
        // screen is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out; buttons and edit fields are TextViews too, so their labels
        // print.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
