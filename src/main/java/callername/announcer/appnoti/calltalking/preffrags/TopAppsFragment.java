/*
 * Lists other apps as tappable rows and opens the store page for the one the user picks. onStart
 * looks up nine rows by key, hides two of them, and makes this fragment the click listener for all
 * nine. onPreferenceClick matches the clicked row by identity to choose a store URL, calls
 * Utils.decAdsCounter, and starts a view activity for that URL. Every key must exist in the XML
 * loaded in onCreate, or onStart fails on a null row.
 */
package callername.announcer.appnoti.calltalking.preffrags;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.view.View;

import callername.announcer.appnoti.R;
import callername.announcer.appnoti.calltalking.sp.Utils;

/**
 * Fragment for the top developer apps
 **/

public class TopAppsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {

    /**
     * Each field holds the row found under its key in onStart, and onPreferenceClick compares
     * against these by identity.
     */
    private PreferenceScreen mNames;
    private PreferenceScreen mIciApp;
    private PreferenceScreen mSaveContact;
    private PreferenceScreen mSnake2048;
    private PreferenceScreen mGame2048;
    private PreferenceScreen mGuessTheEmoji;
    private PreferenceScreen mlogoQuiz;
    private PreferenceScreen mWordmint;
    private PreferenceScreen mFollowDots;

    public static final String FRAGMENT_TAG = "TopAppsFragment";

    public TopAppsFragment(Context c) {
    }

    /** The system recreates the fragment through this one. */
    public TopAppsFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.top_apps_preference);

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paints a light background on the list view once the view exists.
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background_material_light));

    }

    @Override
    public void onStart() {
        super.onStart();

        // These lookups run on every onStart, so the fields are refreshed each time the fragment
        // starts.
        mSaveContact = (PreferenceScreen) findPreference("savecontact");
        mNames = (PreferenceScreen) findPreference("noblenames");
        mSnake2048 = (PreferenceScreen) findPreference("snake2048");
        mGame2048 = (PreferenceScreen) findPreference("game2048");
        mGuessTheEmoji = (PreferenceScreen) findPreference("guesstheemoji");
        mlogoQuiz = (PreferenceScreen) findPreference("logoquiz");
        mIciApp = (PreferenceScreen) findPreference("iciapp");
        mWordmint = (PreferenceScreen) findPreference("wordmint");
        mFollowDots = (PreferenceScreen) findPreference("followdots");

        mSaveContact.setOnPreferenceClickListener(this);
        mNames.setOnPreferenceClickListener(this);
        // The two hidden rows still get the listener below, so they open their pages if they are
        // ever made visible.
        mGuessTheEmoji.setVisible(false);
        mlogoQuiz.setVisible(false);
        mSnake2048.setOnPreferenceClickListener(this);
        mGame2048.setOnPreferenceClickListener(this);
        mGuessTheEmoji.setOnPreferenceClickListener(this);
        mlogoQuiz.setOnPreferenceClickListener(this);
        mIciApp.setOnPreferenceClickListener(this);
        mWordmint.setOnPreferenceClickListener(this);
        mFollowDots.setOnPreferenceClickListener(this);

    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }


    @Override
    public boolean onPreferenceClick(Preference preference) {

        // Each of the nine registered rows matches one branch below, so the intent always has a
        // store URL set before startActivity.
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // Runs on every click, before the row is identified.
        Utils.decAdsCounter();

        if (preference == mSaveContact) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" +
                    "ardent.androidapps.save.contacts.views"));
        } else if (preference == mWordmint) {
            // This link and the next carry referrer query parameters for source, medium and
            // campaign.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.zebu.wordmint&referrer=utm_source%3Dindiancallerinfo%26utm_medium%3Dmoreapps%26utm_campaign%3Dcrosspromo"));
        } else if (preference == mFollowDots) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.zebu.followthedots&referrer=utm_source%3Dindiancallerinfo%26utm_medium%3Dmoreapps%26utm_campaign%3Dcrosspromo"));
        } else if (preference == mIciApp) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" +
                    "ardent.androidapps.callerinfo.views"));
        } else if (preference == mNames) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" +
                    "ardent.androidapps.prophet"));
        } else if (preference == mSnake2048) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" +
                    "com.pandimension.snake2048"));
        } else if (preference == mGame2048) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" +
                    "ardent.androidgame.twozero.views"));
        } else if (preference == mGuessTheEmoji) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" +
                    "ardent.androidgames.guess.emoji.views"));
        } else if (preference == mlogoQuiz) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" +
                    "ardent.androidgames.logos.quiz.guess.game"));
        }
        // ACTION_VIEW with an https URL lets the system pick an installed app, such as a store app
        // or a browser, to open the page.
        startActivity(intent);

        // Returning false leaves any further click handling to the framework.
        return false;
    }
}
