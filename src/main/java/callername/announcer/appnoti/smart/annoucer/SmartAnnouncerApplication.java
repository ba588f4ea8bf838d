package callername.announcer.appnoti.smart.annoucer;

import android.app.Application;
import android.util.Log;

/**
 * The application object named in the manifest: gives the running instance to code that has no
 * context of its own, and records usage events in the log (the app has no analytics library).
 */
public class SmartAnnouncerApplication extends Application {

    private static final String TAG = "SmartAnnouncer";

    private static SmartAnnouncerApplication mInstance;

    public static synchronized SmartAnnouncerApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public void trackEvent(String category, String action, String label) {
        Log.i(TAG, category + " " + action + " " + label);
    }
}
