/*
 * Shared static helpers and app-wide state for the announcer app: theme resource ids chosen from a
 * stored preference, the list of text-to-speech locales the device can speak, an ad pacing
 * counter, and helpers for notifications, widgets, package icons and names, network checks and
 * quiet-hour windows. Several fields only hold useful values after a setup call. checkVersion sets
 * the version flags and sDialogTheme, selectTheme sets the theme fields, and createList fills the
 * three locale collections and DEFAULT_LANG. showAds and decAdsCounter work together through
 * sAdsCounter, and CheckTimeinSlot is built on getHour and getMinute.
 */
package callername.announcer.appnoti.calltalking.sp;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import callername.announcer.appnoti.R;
import callername.announcer.appnoti.smart.annoucer.SplashScreen;
import callername.announcer.appnoti.smart.widget.SmartWidgetProvider;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Utils {

    /**
     * Read once when the class loads, so it cannot change for the life of the process.
     */
    public static final int SDK_VERSION = Build.VERSION.SDK_INT;
    public static final boolean DEBUG = false;
    public static final int OVERLAY_PERMISSION_REQ_CODE = 1234;
    /**
     * Set only by createList. It holds the device locale string, such as "fr_FR", when the TTS
     * engine supports that exact locale, and "en_US" otherwise. It is null until createList has
     * run.
     */
    public static String DEFAULT_LANG;
    public static Locale DEFAULT_LOCALE;
    public static boolean mIstTime = true;
    /**
     * checkVersion sets exactly one of these to true; all three stay false until it is called.
     */
    public static boolean sAndroidL, sAndroidICS, sAndroidGB;
    /**
     * Filled by createList together with the two lists below. Its keys are the same strings stored
     * in listItemsValue, so a chosen value can be turned back into its Locale.
     */
    public static HashMap<String, Locale> listItemLocale = new HashMap<String, Locale>();
    /**
     * Display labels for the supported TTS locales; entry i here belongs to value i in
     * listItemsValue.
     */
    public static List<String> listItemsEntry = new ArrayList<String>();
    public static List<String> listItemsValue = new ArrayList<String>();
    /**
     * checkVersion sets this to a platform dialog theme on API 11 and above; on older releases it
     * stays 0.
     */
    public static int sDialogTheme;
    public static int[] mResourceDrawable = { R.drawable.callanouce_blue,
            R.drawable.smsanouce_blue, R.drawable.system_app_blue,
            R.drawable.timer_main_blue, R.drawable.battery_blue,
            R.drawable.data_blue, R.drawable.speakericon_blue,
            R.drawable.language_settings, R.drawable.profile_setting,
            R.drawable.change_theme_main, R.drawable.rate_us_blue };
    public static final String PACKAGE_NAME = "pkgname";
    public static final String PACKAGE_TRACK = "pkgtrack";
    public static final String PACKAGE_INSTALLED = "install";
    public static final String PACKAGE_UNINSTALLED = "uninstall";
    public static final String PRIVACY_URL = "https://developer.example/privacy-policy.html";
    /**
     * Blue-theme defaults that hold until selectTheme overwrites them from the stored preference;
     * the three color fields stay 0 until then.
     */
    public static int sThemeSelected = R.style.AppTheme_Default,
            sButtonDrawable = R.drawable.buttonselector,
            sPlayDrawable = R.drawable.playtest,
            sThemeSelectedDialog = R.style.AppTheme_Dialog_blue,
            sStatusBarColor,
            sActionBarColor,
            sAccentColor,
            sThemeSelectedFits = R.style.AppTheme_Default_FitSystem;
    /**
     * The order matters. selectTheme and getThemeColor compare against these entries by index, and
     * index 0 is both the preference default and the fallback, so these strings must match the
     * stored "theme_select" values exactly.
     */
    public static String[] sThemeAvaliable = { "Blue", "Red", "Green", "Pink",
            "Yellow" };
    public static final String SANNOUCER = "SmartAnnouncer";
    /**
     * Pacing count shared by showAds and decAdsCounter; it starts at 0, so the first showAds call
     * returns true.
     */
    public static int sAdsCounter;

    /**
     * Supported Android APIs and their names: Android 5.1 -- 22 LOLLIPOP_MR1
     * Android 5.0 -- 21 LOLLIPOP Android 4.4W -- 20 Android 4.4 -- 19 KITKAT
     * Android 4.3 -- 18 JELLY_BEAN_MR2 Android 4.2, -- 17 JELLY_BEAN_MR1
     * Android 4.1 -- 16 JELLY_BEAN Android 4.0.3 - 4.0.4 -- 15
     * ICE_CREAM_SANDWICH_MR1 Android 4.0 -- 14 ICE_CREAM_SANDWICH Android 3.2
     * -- 13 HONEYCOMB_MR2 Android 3.1.x -- 12 HONEYCOMB_MR1 Android 3.0.x -- 11
     * HONEYCOMB Android 2.3.4 -- 10 GINGERBREAD_MR1 Android 2.3.3 -- 9
     * GINGERBREAD Android 2.2.x -- 8 FROYO Android 2.1.x -- 7 ECLAIR_MR1
     * Android 2.0.1 -- 6 ECLAIR_0_1 Android 2.0 -- 5 ECLAIR Android 1.6 -- 4
     * DONUT Android 1.5 -- 3 CUPCAKE Android 1.1 -- 2 BASE_1_1 Android 1.0 -- 1
     * BASE
     */
    public static void checkVersion() {
        // Checked from newest to oldest so each device lands in one bucket; below API 11
        // sDialogTheme keeps its previous value.
        if (SDK_VERSION >= Build.VERSION_CODES.LOLLIPOP) {
            sAndroidL = true;
            sDialogTheme = android.R.style.Theme_Material_Light_Dialog;
        } else if (SDK_VERSION >= Build.VERSION_CODES.HONEYCOMB) {
            sAndroidICS = true;
            sDialogTheme = android.R.style.Theme_Holo_Light_Dialog;
        } else {
            sAndroidGB = true;
        }
    }

    public static Typeface getFont(Context ctx) {
        Typeface myTypeface = null;
        try {
            // Any failure to load the asset, such as a missing file, yields null, so callers must
            // handle a null typeface.
            myTypeface = Typeface.createFromAsset(ctx.getResources()
                    .getAssets(), "Roboto-Condensed.ttf");
        } catch (Exception ex) {
            return null;
        }
        return myTypeface;
    }

    public static AdMobExtras getAdMobExtras() {

        // These fixed string extras go into the Bundle that AdMobExtras wraps for ad requests;
        // they do not follow the selected theme.
        Bundle extras = new Bundle();
        extras.putString("color_bg", "FFFFFF");
        extras.putString("color_bg_top", "FFFFFF");
        extras.putString("color_border", "FFFFFF");
        extras.putString("color_link", "000080");
        extras.putString("color_text", "808080");
        extras.putString("color_url", "008000");
        return new AdMobExtras(extras);
    }

    public static void selectTheme(Context context) {
        // When no preference is stored, this falls back to the first theme name, "Blue".
        String strTheme = SharedPreference.GetInstance(context)
                .getSettingsStringDefault("theme_select",
                        Utils.sThemeAvaliable[0]);
        if (strTheme == null)
            return;
        // A stored name that matches none of the five entries leaves every theme field as it was.
        if (strTheme.equals(Utils.sThemeAvaliable[0])) {
            // blue theme
            sButtonDrawable = R.drawable.buttonselector;
            sPlayDrawable = R.drawable.playtest;
            sThemeSelected = R.style.AppTheme_Default;
            // Only the blue theme has a separate fit-system style; the other four reuse their main
            // style for sThemeSelectedFits.
            sThemeSelectedFits = R.style.AppTheme_Default_FitSystem;
            sThemeSelectedDialog = R.style.AppTheme_Dialog_blue;
            // Resources.getColor(int) is used below API 23, and the (int, Theme) overload from API
            // 23 on; a null theme resolves the plain color resource.
            if (SDK_VERSION < Build.VERSION_CODES.M) {
                sStatusBarColor = context.getResources().getColor(
                        R.color.blueDarkPrimaryColor);
                sActionBarColor = context.getResources().getColor(
                        R.color.bluePrimaryColor);
                sAccentColor = context.getResources().getColor(
                        R.color.blueAccentColor);
            } else {
                sStatusBarColor = context.getResources().getColor(
                        R.color.blueDarkPrimaryColor, null);
                sActionBarColor = context.getResources().getColor(
                        R.color.bluePrimaryColor, null);
                sAccentColor = context.getResources().getColor(
                        R.color.blueAccentColor, null);
            }
        } else if (strTheme.equals(Utils.sThemeAvaliable[1])) {
            // red theme
            sPlayDrawable = R.drawable.playtestred;
            sButtonDrawable = R.drawable.buttonselectorred;
            sThemeSelected = R.style.AppTheme_Red;
            sThemeSelectedFits = R.style.AppTheme_Red;
            sThemeSelectedDialog = R.style.AppTheme_Dialog_red;
            if (SDK_VERSION < Build.VERSION_CODES.M) {
                sStatusBarColor = context.getResources().getColor(
                        R.color.redDarkPrimaryColor);
                sActionBarColor = context.getResources().getColor(
                        R.color.redPrimaryColor);
                sAccentColor = context.getResources().getColor(
                        R.color.redAccentColor);
            } else {
                sStatusBarColor = context.getResources().getColor(
                        R.color.redDarkPrimaryColor, null);
                sActionBarColor = context.getResources().getColor(
                        R.color.redPrimaryColor, null);
                sAccentColor = context.getResources().getColor(
                        R.color.redAccentColor, null);
            }
        } else if (strTheme.equals(Utils.sThemeAvaliable[2])) {
            // green theme
            sPlayDrawable = R.drawable.playtestgreen;
            sThemeSelected = R.style.AppTheme_Green;
            sThemeSelectedFits = R.style.AppTheme_Green;
            sThemeSelectedDialog = R.style.AppTheme_Dialog_green;
            sButtonDrawable = R.drawable.buttonselectorgreen;
            if (SDK_VERSION < Build.VERSION_CODES.M) {
                sStatusBarColor = context.getResources().getColor(
                        R.color.greenDarkPrimaryColor);
                sActionBarColor = context.getResources().getColor(
                        R.color.greenPrimaryColor);
                sAccentColor = context.getResources().getColor(
                        R.color.greenAccentColor);
            } else {
                sStatusBarColor = context.getResources().getColor(
                        R.color.greenDarkPrimaryColor, null);
                sActionBarColor = context.getResources().getColor(
                        R.color.greenPrimaryColor, null);
                sAccentColor = context.getResources().getColor(
                        R.color.greenAccentColor, null);
            }

        } else if (strTheme.equals(Utils.sThemeAvaliable[3])) {
            // pink theme
            sPlayDrawable = R.drawable.playtestpink;
            sButtonDrawable = R.drawable.buttonselectorpink;
            sThemeSelected = R.style.AppTheme_Pink;
            sThemeSelectedFits = R.style.AppTheme_Pink;
            sThemeSelectedDialog = R.style.AppTheme_Dialog_pink;
            if (SDK_VERSION < Build.VERSION_CODES.M) {
                sStatusBarColor = context.getResources().getColor(
                        R.color.pinkDarkPrimaryColor);
                sActionBarColor = context.getResources().getColor(
                        R.color.pinkPrimaryColor);
                sAccentColor = context.getResources().getColor(
                        R.color.pinkAccentColor);
            } else {
                sStatusBarColor = context.getResources().getColor(
                        R.color.pinkDarkPrimaryColor, null);
                sActionBarColor = context.getResources().getColor(
                        R.color.pinkPrimaryColor, null);
                sAccentColor = context.getResources().getColor(
                        R.color.pinkAccentColor, null);
            }
        } else if (strTheme.equals(Utils.sThemeAvaliable[4])) {
            // Yellow theme
            sPlayDrawable = R.drawable.playtestyellow;
            sThemeSelected = R.style.AppTheme_Yellow;
            sThemeSelectedFits = R.style.AppTheme_Yellow;
            sThemeSelectedDialog = R.style.AppTheme_Dialog_yellow;
            sButtonDrawable = R.drawable.buttonselectoryellow;
            if (SDK_VERSION < Build.VERSION_CODES.M) {
                sStatusBarColor = context.getResources().getColor(
                        R.color.yellowDarkPrimaryColor);
                sActionBarColor = context.getResources().getColor(
                        R.color.yellowPrimaryColor);
                sAccentColor = context.getResources().getColor(
                        R.color.yellowAccentColor);
            } else {
                sStatusBarColor = context.getResources().getColor(
                        R.color.yellowDarkPrimaryColor, null);
                sActionBarColor = context.getResources().getColor(
                        R.color.yellowPrimaryColor, null);
                sAccentColor = context.getResources().getColor(
                        R.color.yellowAccentColor, null);
            }
        }
    }

    /**
     * Returns a color resource id, not a resolved color. Type 0 gives the theme's dark primary
     * color and type 1 its primary color. Any other type, a null name or an unknown name gives
     * blue dark primary. For example, ("Red", 1) returns R.color.redPrimaryColor, while ("Red", 2)
     * returns R.color.blueDarkPrimaryColor.
     */
    public static int getThemeColor(String strTheme, int type) {

        if (strTheme == null)
            return R.color.blueDarkPrimaryColor;
        if (strTheme.equals(Utils.sThemeAvaliable[0])) // blue
            if (type == 0)
                return R.color.blueDarkPrimaryColor;
            else if (type == 1)
                return R.color.bluePrimaryColor;
            else
                return R.color.blueDarkPrimaryColor;
        else if (strTheme.equals(Utils.sThemeAvaliable[1])) // red
            if (type == 0)
                return R.color.redDarkPrimaryColor;
            else if (type == 1)
                return R.color.redPrimaryColor;
            else
                return R.color.blueDarkPrimaryColor;
        else if (strTheme.equals(Utils.sThemeAvaliable[2])) // green
            if (type == 0)
                return R.color.greenDarkPrimaryColor;
            else if (type == 1)
                return R.color.greenPrimaryColor;
            else
                return R.color.blueDarkPrimaryColor;
        else if (strTheme.equals(Utils.sThemeAvaliable[3])) // pink
            if (type == 0)
                return R.color.pinkDarkPrimaryColor;
            else if (type == 1)
                return R.color.pinkPrimaryColor;
            else
                return R.color.blueDarkPrimaryColor;

        else if (strTheme.equals(Utils.sThemeAvaliable[4])) // Yellow
            if (type == 0)
                return R.color.yellowDarkPrimaryColor;
            else if (type == 1)
                return R.color.yellowPrimaryColor;
            else
                return R.color.blueDarkPrimaryColor;
        else
            return R.color.blueDarkPrimaryColor;

    }

    /**
     * Builds and posts a notification announcing that the spoken language changed to languageName;
     * tapping it or its action button opens SplashScreen.
     */
    public static void createNotification(final Context context,
                                          final String languageName, boolean mIsUpAddon) {
        try {
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            SharedPreference sp = SharedPreference.GetInstance(context);
            // notify only when preferences are unavailable or "lang_notioff" is set
            if (sp != null && !sp.getSettingsBoolean("lang_notioff")) {
                return;
            }

            Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.annoucer_launcher);
            String contentTitle = context.getResources().getString(
                    R.string.lang_changed);
            String mSmsContentInformation = context.getResources().getString(
                    R.string.language_changed);
            // languageName is substituted into the same string used for the short content text.
            // The formatted result becomes the expanded body, and from API 20 on it also replaces
            // the short text.
            String mContentMini = String
                    .format(context.getResources().getString(
                            R.string.language_changed), languageName);
            Notification myNotify = new Notification();

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    context);

            // The request code is the current time in milliseconds cast to int, so consecutive
            // calls normally get different request codes. The intent opens SplashScreen in a new
            // task, and both the tap and the action button use it.
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    (int) System.currentTimeMillis(), new Intent(context,
                            SplashScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);

            mBuilder.setTicker(
                    context.getResources().getString(R.string.lang_changed)
                            + " " + "to " + languageName)
                    .setContentTitle(contentTitle)
                    .setContentText(mSmsContentInformation)
                    .setSmallIcon(R.drawable.noti_lang).setLargeIcon(icon)
                    .addAction(R.drawable.noti_lang_small,
                            context.getResources().getString(R.string.app_name),
                            contentIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(mContentMini))
                    .setAutoCancel(true).setContentIntent(contentIntent)
                    .setWhen(System.currentTimeMillis());
            // Applies to API 20 and above. It adds high priority, public visibility and a
            // full-screen intent, except that when mIsUpAddon is true no full-screen intent is
            // attached.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                mBuilder.setCategory(NotificationCompat.CATEGORY_MESSAGE)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setContentText(mContentMini)
                        .setVisibility(Notification.VISIBILITY_PUBLIC);
                if (mIsUpAddon) {
                    mBuilder.setFullScreenIntent(null, true);
                } else {
                    mBuilder.setFullScreenIntent(contentIntent, true);
                }

            }
            myNotify = mBuilder.build();
            // A fixed id is used, so each call replaces the previous notification with that id
            // instead of adding another.
            mNotificationManager.notify(11, myNotify);
        } catch (Exception e) {
            // Any failure, including a missing notification service, is only logged; the caller
            // gets no signal.
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the shared language lists from every locale the JVM knows, keeping those the given
     * TTS engine supports. It then sets DEFAULT_LANG and DEFAULT_LOCALE to the device locale if
     * that locale was kept, or to en_US otherwise.
     */
    public static void createList(Context mContext, TextToSpeech mtts) {
        Locale currentLocale = mContext.getResources().getConfiguration().locale;
        // Clearing first makes repeated calls rebuild the lists instead of appending duplicates.
        if (listItemsEntry != null)
            listItemsEntry.clear();
        if (listItemsValue != null)
            listItemsValue.clear();
        if (listItemLocale != null)
            listItemLocale.clear();
        boolean mIsLangSet = false;
        Locale[] locales = Locale.getAvailableLocales();
        List<String> states = new ArrayList<String>();
        for (Locale loc : locales) {
            int res = -1;
            try {
                // A null engine throws here, so every locale is skipped; the lists end up empty
                // and the default becomes en_US.
                res = mtts.isLanguageAvailable(loc);
            } catch (Exception e) {
                continue;
            }
            // isLanguageAvailable returns 0 for language-only support and negative values for
            // missing data or unsupported languages, so only locales supported at least down to
            // country level are kept.
            if (res < 1)
                continue;
            // The dedup key is country plus language as displayed in the device locale, so locales
            // that differ only in variant appear once, and the first one met wins.
            if (states != null && !states.contains(loc.getDisplayCountry() + loc.getDisplayLanguage())) {
                // The label shows the language in its own tongue and the country in the device
                // locale. On an English device, a French France locale gives "français (France)"
                // with the value "fr_FR".
                listItemsEntry.add(loc.getDisplayLanguage(loc) + " ("
                        + loc.getDisplayCountry() + ")");
                listItemsValue.add(loc + "");

                states.add(loc.getDisplayCountry() + loc.getDisplayLanguage());
                listItemLocale.put(loc + "", loc);
                // Only an exact match with the device locale counts. A device set to en_GB where
                // only en_US is supported falls back to en_US below.
                if (currentLocale.equals(loc) && !mIsLangSet) {
                    mIsLangSet = true;
                }
            }
        }
        if (mIsLangSet) {
            Utils.DEFAULT_LANG = currentLocale + "";
            Utils.DEFAULT_LOCALE = currentLocale;
        } else {
            Utils.DEFAULT_LANG = "en_US";
            Utils.DEFAULT_LOCALE = Locale.US;
        }

    }

    /**
     * Maps a stored locale string such as "de_DE" back to a Locale by comparing it with each
     * available locale's toString. Returns Locale.US when the string is null or unmatched, or when
     * the engine does not support the match at country level.
     */
    public static Locale checkLocal(Context mContext,
                                    String mCurrentLocalDevice, TextToSpeech tts) {
        Locale[] loc = Locale.getAvailableLocales();
        if (mCurrentLocalDevice == null)
            return Locale.US;
        for (Locale l : loc) {
            if (mCurrentLocalDevice.equals(l + "")) {
                int res = -1;
                try {
                    res = tts.isLanguageAvailable(l);
                } catch (Exception e) {
                    // An engine failure ends the search at once and returns US.
                    return Locale.US;
                }
                // Same threshold as createList, so a locale offered in that list is accepted here.
                if (res >= 1) {
                    return l;
                }
            }
        }
        return Locale.US;
    }

    /**
     * Returns the part before the first underscore, so "fr_FR" gives "fr" and null gives "en".
     * split never returns an empty array here, so the length check always passes for non-null
     * input.
     */
    public static String strFromLocale(String locale) {
        if (null != locale) {
            final String[] parts = locale.split("_", -1);
            if (parts.length >= 1) {
                return parts[0];
            }
        }
        return "en";
    }

    /**
     * The -1 limit keeps trailing empty parts: "en_US" gives ["en", "US"], while "en_" gives
     * ["en", ""]. Null gives the fixed pair en and US.
     */
    public static String[] strsFromLocale(String locale) {
        if (null != locale) {
            final String[] parts = locale.split("_", -1);
            if (parts.length >= 1) {
                return parts;
            }
        }
        return new String[] { "en", "US" };
    }

    /**
     * Returns null when the package is not installed or the lookup throws; the failure is only
     * logged.
     */
    public static Drawable fetchAddonIcon(Context ctx, String addonPackageName) {
        Drawable mDefaultAdapter = null;
        try {
            mDefaultAdapter = ctx.getPackageManager().getApplicationIcon(
                    addonPackageName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mDefaultAdapter;
    }

    /**
     * Looks up the label of the installed app; returns null when the package is not found.
     */
    public static String fetchAppName(Context ctx, String addonPackageName) {
        PackageManager pm = ctx.getPackageManager();

        try {
            ApplicationInfo info = pm.getApplicationInfo(addonPackageName,
                    PackageManager.GET_META_DATA);
            if (info != null) {
                return (String) pm.getApplicationLabel(info);
            }

        } catch (final PackageManager.NameNotFoundException e) {

            e.printStackTrace();

        }

        return null;
    }

    /**
     * Refreshes every placed instance of SmartWidgetProvider: first the list data, then a full
     * update broadcast.
     */
    public static void updateWidgets(Context context) {
        Intent intent = new Intent(context.getApplicationContext(),
                SmartWidgetProvider.class);

        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        AppWidgetManager widgetManager = AppWidgetManager
                .getInstance(context);
        int[] ids = widgetManager.getAppWidgetIds(new ComponentName(context,
                SmartWidgetProvider.class));

        // On API 11 and above, each widget's collection view with id android.R.id.list is told
        // that its data changed, which makes its remote adapter reload. This happens before the
        // broadcast.
        if (SDK_VERSION >= Build.VERSION_CODES.HONEYCOMB) {
            widgetManager.notifyAppWidgetViewDataChanged(ids,
                    android.R.id.list);
        }
        // The explicit broadcast to SmartWidgetProvider carries all of its widget ids, so the
        // provider's update runs for every placed instance; with no widgets the array is empty.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

        context.sendBroadcast(intent);

    }

    /**
     * Loads another app's icon, preferring a density-specific version from that app's own
     * resources and falling back to PackageManager.getApplicationIcon; returns null if both fail.
     * The second parameter is the Context whose PackageManager is used.
     */
    @SuppressLint("NewApi")
    public static Drawable getIconFromPackageName(String appPackageName,
                                                  Context mPackageManager) {
        PackageManager mPM = mPackageManager.getPackageManager();
        Drawable mAddonLogo = null;
        // The density-specific lookup is only tried on API 15 and above; older devices go straight
        // to the fallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            PackageInfo packageInfo;

            try {
                packageInfo = mPM.getPackageInfo(appPackageName, 0);
                // A context for the other package is needed to read its resources.
                Context otherContext = mPackageManager.createPackageContext(
                        appPackageName, Context.CONTEXT_IGNORE_SECURITY);

                // Tried in this order, and the first density that yields a drawable is returned; a
                // missing density is skipped.
                int[] dpis = new int[] { DisplayMetrics.DENSITY_XHIGH,
                        DisplayMetrics.DENSITY_HIGH,
                        DisplayMetrics.DENSITY_TV };

                for (int dpi : dpis) {
                    try {

                        mAddonLogo = otherContext.getResources()
                                .getDrawableForDensity(
                                        packageInfo.applicationInfo.icon, dpi);
                        if (mAddonLogo != null) {
                            return mAddonLogo;
                        }
                    } catch (Resources.NotFoundException e2) {
                    }

                }
            } catch (PackageManager.NameNotFoundException e) {
            } catch (Resources.NotFoundException e) {
            } catch (Exception e) {
            }
        }
        /*
         * NO logo found with above method... lets do it the traditional way
         */

        try {
            // Reached when the API is too old, any lookup above failed, or no density gave an
            // icon.
            mAddonLogo = mPM.getApplicationIcon(appPackageName);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return mAddonLogo;

    }

    /**
     * Reads the secure setting that lists enabled notification listeners as colon-separated
     * flattened component names, such as "pkg.one/pkg.one.Listener:pkg.two/.Other", and reports
     * whether any entry belongs to this app's package.
     */
    public static boolean isNotificationListenerSettingsOn(Context ctx) {
        // Notification listener access is only checked from API 18; earlier releases always report
        // false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        }
        try {
            String pkgName = ctx.getPackageName();
            final String flat = Settings.Secure.getString(ctx.getContentResolver(),
                    "enabled_notification_listeners");
            if (!TextUtils.isEmpty(flat)) {
                final String[] names = flat.split(":");
                for (int i = 0; i < names.length; i++) {
                    final ComponentName cn = ComponentName
                            .unflattenFromString(names[i]);
                    // Entries that do not unflatten give null and are skipped.
                    if (cn != null) {
                        if (TextUtils.equals(pkgName, cn.getPackageName())) {
                            return true;
                        }
                    }
                }
            }

            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static int dpToPx(final Context ctx, final float dp) {
        // Rounds the scaled value to the nearest pixel. At density 2.0, 10dp gives 20.
        return Math.round(dp * (ctx.getResources()
                .getDisplayMetrics().density));
    }

    public static int pxtoDip(final Context ctx, final int px) {
        return (int) ((px - 0.5f) / (ctx.getResources()
                .getDisplayMetrics().density));
    }

    /**
     * Returns true when a network is reported; any exception, such as a missing permission, gives
     * false.
     */
    public static boolean haveNetworkConnection(Context mContext) {
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // From API 23 only the presence of an active network is checked.
            if (SDK_VERSION >= Build.VERSION_CODES.M) {
                if (cm.getActiveNetwork() != null)
                    return true;
                else
                    return false;

            } else {
                // Before API 23, true as soon as any network reports itself connected.
                NetworkInfo[] netInfo = cm.getAllNetworkInfo();
                for (NetworkInfo ni : netInfo) {
                    if (ni.isConnected())
                        return true;
                }

                return false;
            }

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Expects "H:mm" text, so "07:30" gives 7; a part that is not a number throws
     * NumberFormatException.
     */
    public static int getHour(String string) {
        String[] array = string.split(":");
        return Integer.parseInt(array[0]);
    }

    /**
     * "07:30" gives 30; text without a colon throws ArrayIndexOutOfBoundsException.
     */
    public static int getMinute(String string) {
        String[] array = string.split(":");
        return Integer.parseInt(array[1]);
    }

    /**
     * Reports whether time, given as "HH:mm", falls inside the quiet-hours window stored in the
     * default preferences. isSms selects the SMS keys; otherwise the "_ad" keys are used. Returns
     * false when the matching switch is off.
     */
    public static boolean CheckTimeinSlot(String time, Context mcontext,
                                          boolean isSms) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(mcontext);
        if (prefs == null)
            return false;
        boolean isDndOn;
        long endHrs, startHrs, currentTime;
        String strStartHrs, strEndHrs;
        if (isSms)
            isDndOn = prefs.getBoolean("silent_hrs", false);
        else
            isDndOn = prefs.getBoolean("silent_hrs_audioa", false);
        if (!isDndOn)
            return false;
        if (isSms)
            strStartHrs = prefs.getString("start_hrs", "00:00");
        else
            strStartHrs = prefs.getString("start_hrs_ad", "00:00");
        // Times become milliseconds since midnight. 23:59 gives 86,340,000, well inside int range,
        // so this int arithmetic cannot overflow for valid clock times.
        startHrs = (getHour(strStartHrs) * 60 * 60 * 1000)
                + (getMinute(strStartHrs) * 60 * 1000);
        if (isSms)
            strEndHrs = prefs.getString("end_hrs", "00:00");
        else
            strEndHrs = prefs.getString("end_hrs_ad", "00:00");
        endHrs = (getHour(strEndHrs) * 60 * 60 * 1000)
                + (getMinute(strEndHrs) * 60 * 1000);
        currentTime = (getHour(time) * 60 * 60 * 1000)
                + (getMinute(time) * 60 * 1000);
        // An end before the start means the window crosses midnight. With start 22:00 and end
        // 06:00, 23:15 and 05:00 match but 12:00 does not; in this branch the end minute itself is
        // excluded.
        if (endHrs < startHrs)
            if (currentTime >= startHrs || currentTime < endHrs)
                return true;
            else
                return false;
        // A same-day window, inclusive at both ends; with both times left at the "00:00" defaults,
        // only 00:00 matches.
        if (currentTime >= startHrs && currentTime <= endHrs)
            return true;
        else
            return false;
    }

    /**
     * Reads "lang_notioff" from the default preferences; returns false when the key is absent.
     */
    public static boolean getRessetingPermission(Context mcontext) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(mcontext);
        if (prefs == null)
            return false;
        return prefs.getBoolean("lang_notioff", false);

    }

    /**
     * Each call brings the next showAds true one step closer; the counter has no lower bound here.
     */
    public static void decAdsCounter() {
        Utils.sAdsCounter--;
    }

    /**
     * Returns true only when the counter is 0 or below, and then resets it to 4. Starting from 0,
     * the first call returns true, and four decAdsCounter calls are needed before the next true.
     */
    public static boolean showAds() {
        if (Utils.sAdsCounter > 0)
            return false;
        Utils.sAdsCounter = 4;
        return true;
    }

}
