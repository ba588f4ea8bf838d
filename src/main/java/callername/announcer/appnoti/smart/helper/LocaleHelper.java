/*
 * Stores one language code under a single key in the default shared preferences. onAttach reads
 * that code, falling back to the given default, and returns a new context configured with that
 * locale. The same locale also becomes the JVM's default locale.
 */
package callername.announcer.appnoti.smart.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Keeps the app's display language: the code chosen in the main screen's language dialog is
 * stored, and each activity's base context is set to it in attachBaseContext.
 */
public class LocaleHelper {

    private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";

    public static Context onAttach(Context context, String defaultLanguage) {
        return setLocale(context, getPersistedData(context, defaultLanguage));
    }

    public static String getPersistedData(Context context, String defaultLanguage) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(SELECTED_LANGUAGE, defaultLanguage);
    }

    public static void persist(Context context, String language) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // apply writes in the background; activities already created keep their old context, so
        // only ones attached after this pick up the new language.
        preferences.edit().putString(SELECTED_LANGUAGE, language).apply();
    }

    private static Context setLocale(Context context, String language) {
        // Locale.setDefault changes the default for the whole process, so formatting that uses the
        // default locale follows the chosen language too.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        // Copies the current configuration so that all its other settings are kept and only the
        // locale differs; the context passed in is left unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
