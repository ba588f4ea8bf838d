/*
 * Lets the user pick the speech language from a single-choice list built from
 * Utils.listItemsEntry, with the row whose Utils.listItemsValue entry matches the saved
 * "select_locale" preference (default "en_US") checked. Tapping a row stores that value, fetches
 * the localized announcement texts (call, SMS, time, battery, charging, data) and saves each under
 * its own preference key, then opens CallAnnoucerTtsSettingsTest. The install button opens the
 * system's TTS data installer and sets mLaunched. On the next onResume a new TextToSpeech is
 * created, and its onInit rebuilds the list through Utils.createList, re-checks the saved language
 * and clears mLaunched.
 */
package callername.announcer.appnoti.smart.annoucer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import callername.announcer.appnoti.R;
import callername.announcer.appnoti.calltalking.sp.Helper;
import callername.announcer.appnoti.calltalking.sp.SharedPreference;
import callername.announcer.appnoti.calltalking.sp.Utils;
import callername.announcer.appnoti.smart.helper.LocaleHelper;
import callername.announcer.appnoti.smart.helper.LocaleStringHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class LanguageSetUpActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {
    private TextToSpeech mTexttoSpeech;
    private ListView mListView;
    private ArrayAdapter<String> mAdapter;
    private String mDefLanguage;
    private Locale mDefLocale;
    private Context mContext;
    private Toolbar mToolbar;
    private AdView mAdView;
    private CardView mAdLayout;
    private SharedPreference mSharedPref;
    private boolean mInitial = false;
    /**
     * True from the moment the TTS installer is started until onInit has rebuilt the list. It
     * gates both the engine re-creation in onResume and the list rebuild in onInit.
     */
    private boolean mLaunched = false;
    private boolean optionPressed = false;


    /**
     * Sets up the toolbar, the language list, the ad card and the install button, and marks the
     * saved language in the list.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_setup);
        mContext = getApplicationContext();
        mToolbar = (Toolbar) findViewById(R.id.toolbar_view);
        setSupportActionBar(mToolbar);
        mLaunched = false;
        mInitial = false;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mListView = (ListView) findViewById(R.id.lang_list);
        mAdLayout = (CardView) findViewById(R.id.ad_layout);
        mAdView = (AdView) findViewById(R.id.google_add);
        Button moreLangInst = (Button) findViewById(R.id.inst_more_lang);
        //initlize shared preference
        mSharedPref = SharedPreference.GetInstance(getApplicationContext());
        // Cleared at startup so a true value left from an earlier run cannot close this screen in
        // its first onResume.
        mSharedPref.saveSettingsBoolean("finishActivityTest", false);
        //create list
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, android.R.id.text1,
                Utils.listItemsEntry);
        //put adapten in the list
        mListView.setAdapter(mAdapter);
        // Single-choice mode makes setItemChecked show exactly one radio button as selected.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // check for shared perfernces, if not availble put it by default
        String temp = mSharedPref.getSettingsStringDefault("select_locale", "en_US");
        if (temp != null) {
            // Case-insensitive linear search for the saved value; i stays -1 when there is no
            // match or the list is null, and then no row is checked. Example: a saved "en_us"
            // matching an "en_US" entry at index 3 checks row 3 and scrolls to it.
            int i = -1;
            int listSize = 0;
            // A null value list leaves listSize at 0, so the loop is skipped.
            if (Utils.listItemsValue != null)
                listSize = Utils.listItemsValue.size();
            for (int j = 0; j < listSize; j++) {
                if (temp.equalsIgnoreCase(Utils.listItemsValue.get(j))) {
                    i = j;
                    break;
                }
            }
            if (i != -1) {
                mListView.setItemChecked(i, true);
                mListView.setSelection(i);
                mDefLanguage = temp;
                // The locale is looked up in Utils.listItemLocale, keyed by the same value string
                // that was matched.
                mDefLocale = Utils.listItemLocale.get(Utils.listItemsValue.get(i));
            }

        }
        //put listner on the listView
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Position i indexes Utils.listItemsValue directly, so that list must stay in the same
            // order as Utils.listItemsEntry, which feeds the adapter.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Locale locale;
                String lang = Utils.listItemsValue.get(i);
                locale = Utils.listItemLocale.get(Utils.listItemsValue.get(i));
                // A value missing from the locale map falls back to Locale.US, which is then used
                // to fetch every localized string below.
                if (locale == null)
                    locale = Locale.US;
                //Save default language preference
                if (lang == null)
                    lang = "en_US";
                // "en_US" is stored when the list holds null at this index.
                mSharedPref.saveSettingsString("select_locale", lang);
                optionPressed = true;
                mSharedPref.saveSettingsBoolean("check1st_time", false);

                // save sms and callMessages.
                Helper helper = Helper.getInstance();
                // Helper maps the code from Utils.strFromLocale to resource ids for the call and
                // SMS templates. These are resolved with getString in this activity's context, not
                // through the chosen locale.
                String callMessage = getString(helper.getCallMessage(Utils.strFromLocale(lang)));
                String smsMessage = getString(helper.getSmsMessage(Utils.strFromLocale(lang)));
                // Each remaining text is read in the chosen locale through LocaleStringHelper. A
                // null result falls back to the activity's own resource, so a non-null string is
                // always saved.
                String timeMsg = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.time_msg, locale);
                if (timeMsg == null)
                    timeMsg = getString(R.string.time_msg);
                String batteryLow = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.low_battery, locale);
                if (batteryLow == null)
                    batteryLow = getString(R.string.low_battery);
                mSharedPref.saveSettingsString("bat_low", batteryLow);
                String batteryToAnounce = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.bat_step_toanounce, locale);
                if (batteryToAnounce == null)
                    batteryToAnounce = getString(R.string.bat_step_toanounce);
                mSharedPref.saveSettingsString("bat_step", batteryToAnounce);
                String chargingDisconnected = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.disconnected_charging, locale);
                if (chargingDisconnected == null)
                    chargingDisconnected = getString(R.string.disconnected_charging);
                mSharedPref.saveSettingsString("chg_dis", chargingDisconnected);
                String chargingConnectedUSB = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.charging_usb, locale);
                if (chargingConnectedUSB == null)
                    chargingConnectedUSB = getString(R.string.charging_usb);
                mSharedPref.saveSettingsString("chg_con_usb", chargingConnectedUSB);
                String chargingConnectedWireless = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.charging_wl, locale);
                if (chargingConnectedWireless == null)
                    chargingConnectedWireless = getString(R.string.charging_wl);
                mSharedPref.saveSettingsString("chg_con_wr", chargingConnectedWireless);
                String chargingGeneric = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.charging, locale);
                if (chargingGeneric == null)
                    chargingGeneric = getString(R.string.charging);
                mSharedPref.saveSettingsString("chg_con_chrg", chargingGeneric);
                String chargingConnectedAC = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.charging_ac, locale);
                if (chargingConnectedAC == null)
                    chargingConnectedAC = getString(R.string.charging_ac);
                mSharedPref.saveSettingsString("chg_con_ac", chargingConnectedAC);
                String dataon = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.data_connected, locale);
                if (dataon == null)
                    dataon = getString(R.string.data_connected);
                mSharedPref.saveSettingsString("data_on", dataon);
                String dataoff = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.data_disconnected, locale);
                if (dataoff == null)
                    dataoff = getString(R.string.data_disconnected);
                mSharedPref.saveSettingsString("data_off", dataoff);
                // The time, call and SMS templates are saved last, after the battery, charging and
                // data texts.
                mSharedPref.saveSettingsString("start_time_msg", timeMsg);
                mSharedPref.saveSettingsString("start_text", callMessage);
                mSharedPref.saveSettingsString("start_text_sms", smsMessage);

                // This activity stays on the back stack. On return it closes itself if
                // "finishActivityTest" was set to true in the meantime.
                startActivity(new Intent(getApplicationContext(), CallAnnoucerTtsSettingsTest.class));

            }
        });
        moreLangInst.setBackgroundResource(Utils.sButtonDrawable);
        //Button listner
        moreLangInst.setOnClickListener(new View.OnClickListener() {
            // Without a network connection only a toast with the data_disconnected text is shown.
            @Override
            public void onClick(View v) {
                //check for network connectivity
                if (Utils.haveNetworkConnection(getApplicationContext())) {
                    // take user to language installer activity
                    PackageManager pm = mContext.getPackageManager();
                    if (pm != null) {
                        // Check that some activity handles the TTS data install intent.
                        Intent install = new Intent();
                        // resolveActivity with MATCH_DEFAULT_ONLY returns null when no activity
                        // handles the install action. startActivity is then skipped instead of
                        // throwing ActivityNotFoundException.
                        install.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
                        ResolveInfo ri = pm.resolveActivity(install, PackageManager.MATCH_DEFAULT_ONLY);
                        if (ri != null) {
                            // Set before starting the installer so that returning here makes
                            // onResume create a fresh engine and refresh the list.
                            mLaunched = true;
                            startActivity(install);
                        }
                    }
                } else
                    Toast.makeText(getApplicationContext(), R.string.data_disconnected, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The Up arrow decrements the ad counter in Utils before finishing; any other item goes to the
     * superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Utils.decAdsCounter();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    protected void onResume() {
        super.onResume();
        getSupportActionBar().setTitle(R.string.locale);
        // finish() does not stop this method, so the engine and ad setup below still run in this
        // pass.
        if (mSharedPref.getSettingsBooleanDefault("finishActivityTest", false)) {
            mSharedPref.saveSettingsBoolean("finishActivityTest", false);
            finish();
        }
        if (mLaunched) {
            // Any earlier engine is shut down before the new one is made. The new engine reports
            // back asynchronously through onInit, with this activity as listener.
            if (mTexttoSpeech != null) {
                mTexttoSpeech.shutdown();
                mTexttoSpeech = null;
            }
            mTexttoSpeech = new TextToSpeech(mContext, this);
        }
        // The ad is requested again on every resume.
        initAdMobXML();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdView.destroy();
        if (mTexttoSpeech != null) {
            mTexttoSpeech.shutdown();
            mTexttoSpeech = null;
        }
    }

    private void initAdMobXML() {
        // The card stays hidden unless the device is online. The listener then hides it on a
        // failed load and shows it on a successful one.
        mAdLayout.setVisibility(View.GONE);
        if (Utils.haveNetworkConnection(getApplication())) {
            mAdLayout.setVisibility(View.VISIBLE);
            mAdView.loadAd(new AdRequest.Builder().addNetworkExtras(Utils.getAdMobExtras()).build());
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    super.onAdFailedToLoad(errorCode);
                    mAdLayout.setVisibility(View.GONE);

                }

                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    super.onAdLoaded();
                    mAdLayout.setVisibility(View.VISIBLE);
                }
            });
        } else {
            mAdLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every context this activity gets is passed through LocaleHelper.onAttach with "en".
        super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
    }

    @Override
    public void onInit(int status) {
        // Acts only on a successful init after the installer was launched. A failed init leaves
        // the list unchanged and mLaunched still true, so the next resume tries again.
        if (status == TextToSpeech.SUCCESS && mLaunched) {
            final ProgressDialog dialog = new ProgressDialog(this);
            // The progress dialog covers Utils.createList, which runs with the live engine; a new
            // adapter is then built over Utils.listItemsEntry.
            dialog.show();
            // get all the available languages
            Utils.createList(mContext, mTexttoSpeech);
            //create list
            mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, android.R.id.text1,
                    Utils.listItemsEntry);
            //put adapter
            mListView.setAdapter(mAdapter);
            dialog.dismiss();
            // Same lookup as in onCreate, but only the list check is updated, not mDefLanguage or
            // mDefLocale.
            String temp = mSharedPref.getSettingsStringDefault("select_locale", "en_US");
            if (temp != null) {
                int i = -1;
                int listSize = 0;
                if (Utils.listItemsValue != null)
                    listSize = Utils.listItemsValue.size();
                for (int j = 0; j < listSize; j++) {
                    if (temp.equalsIgnoreCase(Utils.listItemsValue.get(j))) {
                        i = j;
                        break;
                    }
                }
                if (i != -1) {
                    mListView.setItemChecked(i, true);
                    mListView.setSelection(i);
                }

            }
            // Cleared so later resumes do not recreate the engine or rebuild the list.
            mLaunched = false;
        }

    }
}
