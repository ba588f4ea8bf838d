package callername.announcer.appnoti;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callername.announcer.appnoti.calltalking.sp.SharedPreference;
import callername.announcer.appnoti.smart.annoucer.SmartAnnouncerMainScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: a fresh preference singleton, starting activities, reading screens. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * A device as the app finds it: SharedPreference, which keeps the first test's context in a
     * static, starts afresh, and the system's sticky battery broadcast is there (half full, on
     * battery).
     */
    public static void freshDevice() throws Exception {
        Field self = SharedPreference.class.getDeclaredField("mSelf");
        self.setAccessible(true);
        self.set(null, null);
        battery(50, 0);
    }

    /** The language set-up of the first start is done, as on a returning user's device. */
    public static void languageSetUpDone() {
        SharedPreference prefs = SharedPreference.GetInstance(RuntimeEnvironment.getApplication());
        prefs.saveSettingsBoolean("check_lang", false);
        prefs.saveSettingsBoolean("change_lang_1st", false);
    }

    /** Starts the main screen and lets its TTS engine report ready. */
    public static SmartAnnouncerMainScreen mainScreen() {
        SmartAnnouncerMainScreen main = start(SmartAnnouncerMainScreen.class);
        ttsReady();
        return main;
    }

    /** The system's sticky battery state: level in percent, plugged as BatteryManager gives it. */
    public static void battery(int level, int plugged) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }

    /**
     * Does the TTS engine's part for the last TextToSpeech created: English is available and the
     * engine reports that it is ready.
     */
    public static TextToSpeech ttsReady() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle(5);
        return tts;
    }

    /**
     * Does the system's part for services: each service the app asked to start since the last
     * call is created and handed its intent, in the order they were started.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<Service> service = (Class<Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
        idle(1);
    }

    /**
     * The system's package broadcast for the package: Robolectric's sendBroadcast does not hand
     * it to manifest receivers, so each receiver whose filter matches gets it directly; then the
     * services they start run.
     */
    public static void packageBroadcast(String action, String pkg) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(intent)) {
            receiver.onReceive(app, intent);
        }
        runStartedServices();
    }

    /**
     * What the TTS engine that the last started service created speaks once it is ready; empty
     * when no new engine was created after the given one.
     */
    public static List<String> spokenAfter(TextToSpeech previous) {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts == null || tts == previous) return new ArrayList<>();
        return shadowOf(ttsReady()).getSpokenTextList();
    }

    /** Runs the main looper for the given time, so delayed messages and posted work happen. */
    public static void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        idle(2);
        return controller.get();
    }

    public static <T extends Activity> T start(Class<T> activity) {
        return start(activity, null);
    }

    /** The class name (or the action) of the next activity the given one started, or null. */
    public static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) return null;
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    /** Starts the next activity that the given one started, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity activity) throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Clicks the clickable view that holds the visible text, as a tap on it would. */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("no view shows " + text + " in " + texts(root));
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        idle(1);
    }

    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
