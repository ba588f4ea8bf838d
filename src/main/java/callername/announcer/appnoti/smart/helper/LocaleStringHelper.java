/*
 * Fetches one string resource in a chosen locale without changing the locale the rest of the app
 * shows. getStringByLocal picks one of three strategies by API level: from N, a configuration copy
 * with a locale list plus temporarily switched process defaults; from Jelly Bean MR1, a
 * configuration copy with a derived context; before that, a temporary edit of the shared resources
 * configuration that is undone after the lookup.
 */
package callername.announcer.appnoti.smart.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.support.annotation.NonNull;

import java.util.Locale;

/**
 * Class that implements api based locale changes
 *
 */
public class LocaleStringHelper {

    public static String getStringByLocal(Context context, int resId, Locale locale) {
        String result;
        // Checks run from the newest API down, so a device at N takes the first branch even though
        // the MR1 path would also run there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = getStringByLocalPlus24(context, resId, locale);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            result = getStringByLocalPlus17(context, resId, locale);
        } else {
            result = getStringByLocalBefore17(context, resId, locale);
        }

        return result;
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @NonNull
    private static String getStringByLocalPlus17(Context context, int resId, Locale locale) {
        // The configuration is copied because editing the one from getResources would change the
        // app's live configuration; createConfigurationContext then yields resources for the copy
        // only.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        Context localizedContext = context.createConfigurationContext(config);
        return localizedContext.getResources().getText(resId).toString();
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static String getStringByLocalPlus24(Context context, int resId, Locale locale) {
        // A copy is modified, and the process defaults are restored after the lookup, so the
        // rest of the app keeps its locale.
        Locale savedLocale = Locale.getDefault();
        LocaleList savedLocales = LocaleList.getDefault();
        // The process defaults are switched before building the context and put back right after
        // reading the string, so other code sees the temporary locale only during this lookup.
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        LocaleList localeList = new LocaleList(locale);
        LocaleList.setDefault(localeList);
        config.setLocales(localeList);
        // Layout direction follows the locale, for example right-to-left for Arabic, matching what
        // a real locale switch would set.
        config.setLayoutDirection(locale);
        Context localizedContext = context.createConfigurationContext(config);
        String resStr = localizedContext.getResources().getText(resId).toString();
        LocaleList.setDefault(savedLocales);
        Locale.setDefault(savedLocale);
        return resStr;
    }

    private static String getStringByLocalBefore17(Context context, int resId, Locale locale) {
        Resources standardResources = context.getResources();
        // Here the live configuration itself is edited, so the saved locale is put back and
        // applied again with the second updateConfiguration after the string is read.
        Configuration S_CONF = standardResources.getConfiguration();
        Locale savedLocale = S_CONF.locale;
        S_CONF.locale = locale;
        standardResources.updateConfiguration(S_CONF, null);
        String resStr = standardResources.getString(resId);
        S_CONF.locale = savedLocale;
        standardResources.updateConfiguration(S_CONF, null);
        return resStr;
    }
}
