/*
 * Entry screen that waits for the text-to-speech engine to start, then either shows a
 * terms-acceptance panel or routes the user onward. On success onInit builds the voice list and
 * calls launch. Once the terms are accepted, startLaunch posts a delayed message to mHandler, and
 * its code picks the destination. On a first run that destination is a background scan of launcher
 * apps (CreateDataBase) followed by the intro; on later runs it is the permission screen or the
 * main screen. The routing flags come from shared preferences read in onResume, and the static
 * mState marks when the scan is running.
 */
package callername.announcer.appnoti.smart.annoucer;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import callername.announcer.appnoti.R;
import callername.announcer.appnoti.calltalking.sp.PermissionsHelper;
import callername.announcer.appnoti.calltalking.sp.SharedPreference;
import callername.announcer.appnoti.calltalking.sp.Utils;
import callername.announcer.appnoti.libraries.CircleProgressBar;
import callername.announcer.appnoti.smart.appintro.AnnouncerAppIntro;
import callername.announcer.appnoti.smart.provider.DataManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SplashScreen extends Activity implements TextToSpeech.OnInitListener {

    /**
     * Message codes for mHandler; IncomingHandlerCallback turns each one into a single navigation
     * step.
     */
    private static final int LAUNCH_ACTIVITY = 333;
    private static final int LAUNCH_DATA = 200;
    private static final int LAUNCH_ISTTIME = 444;
    private static final int LANG_SETUP = 700;
    /**
     * Static, so it is shared by every instance of this activity. CreateDataBase sets it to
     * STATE_START while scanning, and onBackPressed clears pending LAUNCH_ACTIVITY messages only
     * while it is STATE_IDLE.
     */
    private static final int STATE_IDLE = 500;
    private static final int STATE_START = 600;
    private static int mState = STATE_IDLE;
    private Context mContext;
    private SharedPreference mSharePref;
    private boolean isFirstTimeSet = false;
    private boolean isLangSetup = false;
    /**
     * Delay in milliseconds before the routing message fires; onResume sets 300 or 500, and
     * startLaunch raises it to 1000 for returning users.
     */
    private int mDelaySecs;
    private TextToSpeech mTextToSpeech;
    /**
     * Created while the activity is constructed on the main thread, so it runs callbacks there; it
     * carries the delayed routing messages from startLaunch and the message sent by
     * CreateDataBase.onPostExecute.
     */
    Handler mHandler = new Handler(new IncomingHandlerCallback());
    private boolean mIsAccepted = false;
    private CircleProgressBar progressWithArrow;

    private RelativeLayout mAcceptLayout;
    private TextView mAcceptText;
    private Button mLetsBegin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        mContext = getApplicationContext();
        mSharePref = SharedPreference.GetInstance(getApplicationContext());
        Utils.checkVersion();
        Utils.selectTheme(mContext);
        // Initialization is asynchronous and onInit is called later; the whole routing flow starts
        // from there, so nothing navigates until the engine reports.
        mTextToSpeech = new TextToSpeech(mContext, this);

        mAcceptLayout = (RelativeLayout) findViewById(R.id.accept_privacy_layout);
        mAcceptText = (TextView) findViewById(R.id.accept_text);
        mLetsBegin = (Button) findViewById(R.id.letsbeginsplash);

        linkifyTheText();

    }

    /**
     * Builds the consent sentence with the privacy policy label as a tappable link at its end.
     */
    private void linkifyTheText() {
        String str = getResources().getString(R.string.by_continue_text) + "  ";/* appending of spaces between texts*/

        SpannableStringBuilder strB = new SpannableStringBuilder(str);
        strB.append(getResources().getString(R.string.privacy_policy));

        // The span covers exactly the appended label: with a 20-character intro plus two spaces
        // and a 14-character label, it runs from 22 to 36.
        strB.setSpan(new PrivacyPolicySpan(), strB.length() - getResources().getString(R.string.privacy_policy).length(),
                strB.length(), 0);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        mAcceptText.setMovementMethod(LinkMovementMethod.getInstance());
        mAcceptText.setText(strB, TextView.BufferType.SPANNABLE);
    }

    /**
     * Shows the given page in a WebView dialog only when a network connection is reported;
     * otherwise it shows a toast instead.
     */
    private void showPrivacyOrTermsDialog(String type) {
        if (Utils.haveNetworkConnection(getApplicationContext())) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            WebView wv = new WebView(this);
            wv.loadUrl(type);
            wv.setWebViewClient(new PolicyWebViewClient());

            alert.setView(wv);
            alert.show();
        } else {
            Toast.makeText(getApplicationContext(), R.string.data_disconnected, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads every followed link into the same WebView and returns true, so navigation stays inside
     * the dialog.
     */
    class PolicyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

    }


    class PrivacyPolicySpan extends ClickableSpan {

        @Override
        public void onClick(View view) {
            showPrivacyOrTermsDialog("https://policy.example/announcer/privacy-policy.html");
        }

    }

    /**
     * Rereads the first-launch, language-setup and terms flags each time the screen returns.
     * Returning users get a 300 ms base delay and first-run users 500 ms, and Utils.mIstTime is
     * set to mark a first run.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mSharePref != null) {
            isFirstTimeSet = mSharePref.getSettingsBoolean(SharedPreference.PREF_KEY_APP_IST_LAUNCH);
            isLangSetup = mSharePref.getSettingsBoolean(SharedPreference.PREF_KEY_LANG_SETUP);
            mIsAccepted = mSharePref.getSettingsBooleanDefault(SharedPreference.IS_TERMS_ACCEPTED, false);
        }

        if (mIsAccepted) {
            mAcceptLayout.setVisibility(View.GONE);
        } else {
            mAcceptLayout.setVisibility(View.VISIBLE);
        }

        if (isFirstTimeSet) {
            mDelaySecs = 300;
            Utils.mIstTime = false;
        } else {
            mDelaySecs = 500;
            Utils.mIstTime = true;
        }
    }

    /**
     * Returning users wait 1000 ms and then go to the main screen if language setup is done, or to
     * language setup if not. On a first run both the first-launch and app TTS flags are saved
     * before the import is scheduled, so the next run takes the returning branch.
     */
    public void startLaunch() {
        if (isFirstTimeSet) {
            mDelaySecs = 1000;
            Utils.mIstTime = false;
            if (isLangSetup) {
                mHandler.sendEmptyMessageDelayed(LAUNCH_ACTIVITY, mDelaySecs);
            } else {
                mHandler.sendEmptyMessageDelayed(LANG_SETUP, mDelaySecs);
            }
        } else {
            mSharePref.saveSettingsBoolean(SharedPreference.PREF_KEY_APP_IST_LAUNCH, true);
            mSharePref.saveSettingsBoolean("enable_app_tts", true);
            mHandler.sendEmptyMessageDelayed(LAUNCH_DATA, mDelaySecs);
        }
    }

    /**
     * Called from onInit once TTS is ready; when the terms are not yet accepted, startLaunch is
     * deferred until the button is tapped.
     */
    public void launch() {
        mIsAccepted = mSharePref.getSettingsBooleanDefault(SharedPreference.IS_TERMS_ACCEPTED, false);
        if (mIsAccepted) {
            mAcceptLayout.setVisibility(View.GONE);
            startLaunch();
        } else {
            mAcceptLayout.setVisibility(View.VISIBLE);
            mLetsBegin.setOnClickListener(new AcceptClickListener());
        }
    }

     /**
      * Saves acceptance before hiding the panel and continuing, so later launches skip the panel.
      */
     class AcceptClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            mSharePref.saveistboolean(SharedPreference.IS_TERMS_ACCEPTED, true);
            mAcceptLayout.setVisibility(View.GONE);
            startLaunch();
        }
    }

            /**
             * While idle, cancels a pending main-screen launch, language setup or app scan so no
             * screen opens after backing out.
             */
            @Override
    public void onBackPressed() {
        if (mState == STATE_IDLE) {
            mHandler.removeMessages(LAUNCH_ACTIVITY);
            mHandler.removeMessages(LANG_SETUP);
            mHandler.removeMessages(LAUNCH_DATA);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Releases the engine created in onCreate.
        if (mTextToSpeech != null) {
            mTextToSpeech.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Unknown codes are ignored, and every message is reported as handled.
     */
    class IncomingHandlerCallback implements Handler.Callback
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case LAUNCH_ACTIVITY:
                    startPasswordCheck();
                    break;
                case LANG_SETUP:
                    startLangSetup();
                    break;
                case LAUNCH_DATA:
                    launchCopyData();
                    break;
                case LAUNCH_ISTTIME:
                    startIstTime();
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Finishes after starting, so Back does not return to the splash.
     */
    private void startPasswordCheck() {
        Intent mLaunch = new Intent(getApplicationContext(), SmartAnnouncerMainScreen.class);
        startActivity(mLaunch);
        finish();
    }

    /**
     * Reached after the first-run scan; marks language setup as done and opens the intro with the
     * launch extra set to true.
     */
    private void startIstTime() {
        mSharePref.saveistboolean(SharedPreference.PREF_KEY_LANG_SETUP, true);
        Intent mLaunch = new Intent(getApplicationContext(), AnnouncerAppIntro.class);
        mLaunch.putExtra("launch", true);
        startActivity(mLaunch);
        finish();
    }

    /**
     * If explicit permissions are required, the permission screen opens; otherwise the main screen
     * does. Both paths clear the task (CLEAR_TASK only from Honeycomb on) and mark language setup
     * as done.
     */
    private void startLangSetup() {
        Intent mLaunch;
        if (PermissionsHelper.areExplicitPermissionsRequired()) {
            mLaunch = new Intent(getApplicationContext(), PremissionReqActivity.class);
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                mLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                mLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            startActivity(mLaunch);
            mSharePref.saveistboolean(SharedPreference.PREF_KEY_LANG_SETUP, true);
        } else {
            mLaunch = new Intent(getApplicationContext(), SmartAnnouncerMainScreen.class);
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                mLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                mLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            startActivity(mLaunch);
            mSharePref.saveistboolean(SharedPreference.PREF_KEY_LANG_SETUP, true);
        }
        finish();
    }

    private void launchCopyData() {
        new CreateDataBase(this).execute();

    }

    /**
     * Shown when TTS fails to initialize; the dialog cannot be cancelled, and its OK button
     * finishes the activity. When Utils.sAndroidGB is set, the dialog uses the default theme.
     */
    protected void showDialogDownload() {
        android.app.AlertDialog.Builder b;
        if (Utils.sAndroidGB)
            b = new android.app.AlertDialog.Builder(this);
        else
            b = new android.app.AlertDialog.Builder(this, Utils.sDialogTheme);
        b.setCancelable(false);
        b.setMessage(getResources().getString(R.string.notsupported));
        b.setTitle(getString(R.string.help));
        b.setPositiveButton(android.R.string.ok, new ExitClickListener());
        b.create();
        b.show();
    }

    @Override
    public void onInit(int status) {
        // Voices are listed and the flow started only after a successful init.
        if (status == TextToSpeech.SUCCESS) {
            Utils.createList(getApplicationContext(), mTextToSpeech);
            launch();
        } else {
            showDialogDownload();
        }
    }

    class ExitClickListener implements
            DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            finish();
        }
    }

    /**
     * Records launcher apps through DataManager in the background, then posts LAUNCH_ISTTIME
     * whatever the result.
     */
    public class CreateDataBase extends AsyncTask<String, Integer, Boolean> {
        String Data = null;
        public CreateDataBase(Activity context) {
        }
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected void onPostExecute(Boolean result) {
            try {
                mHandler.sendEmptyMessage(LAUNCH_ISTTIME);
            } catch (Exception e) {

            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Marks the scan as running; both exits below reset the state to STATE_IDLE.
            mState = STATE_START;
            List<ContentValues> mAllApps = new ArrayList<>();
            try {
                final DataManager mDataMgr = new DataManager(
                        getApplicationContext());
                final PackageManager pMgr = getPackageManager();
                // ACTION_MAIN with CATEGORY_LAUNCHER yields one entry per launcher activity, so a
                // package with two launcher icons is seen twice.
                Intent mainFilter = new Intent(Intent.ACTION_MAIN, null);
                mainFilter.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> resolves = pMgr.queryIntentActivities(
                        mainFilter, PackageManager.GET_META_DATA);
                String pkgn = null;
                String pkgl = null;
                int pkgIcon = 0;
                int mTotalApps = resolves.size();
                int mCount = 0;
                Iterator<ResolveInfo> apps = resolves.iterator();
                while (apps.hasNext()) {
                    ContentValues mCv = new ContentValues();
                    ResolveInfo ri = apps.next();
                    char progressValue = 0;
                    mCount++;
                    if (ri != null) {
                        pkgn = ri.activityInfo.packageName;
                        pkgl = ri.activityInfo.loadLabel(pMgr).toString();
                        pkgIcon = ri.activityInfo.icon;
                    } else {
                        pkgIcon = 0;
                        pkgn = null;
                        pkgl = null;
                    }
                    // Skip telephony, messaging, contacts and this app itself
                    if (pkgn.contains("phone") || pkgn.contains(".mms") || pkgn.contains(".sms") ||
                            pkgn.contains(".contacts") || pkgn.equals(getPackageName())) {
                        // Progress is the share of entries seen so far, filtered ones included:
                        // entry 15 of 60 gives 25.
                        progressValue = (char) ((mCount / (float) mTotalApps) * 100);
                        publishProgress((int) progressValue);
                        continue;
                    }
                    mCv.put("pkg_name", pkgn);
                    mCv.put("pkg_label", pkgl);
                    mCv.put("pkg_icon", pkgIcon);
                    // Every stored app starts disabled.
                    mCv.put("pkg_enable", 0);
                    mAllApps.add(mCv);
                    progressValue = (char) ((mCount / (float) mTotalApps) * 100);
                    publishProgress((int) progressValue);

                    // Rows are written in batches: once the list passes 30 entries (at 31), they
                    // are bulk-inserted and the list is cleared.
                    if ((mAllApps != null && mAllApps.size() > 30)) {
                        if (mDataMgr != null) {
                            mDataMgr.blukInsert(mAllApps);
                        }
                        mAllApps.clear();
                    }
                }
                // Writes the remainder below the batch size; with 70 kept apps, two batches of 31
                // go in the loop and the last 8 go here.
                if ((mAllApps != null && mAllApps.size() > 0)) {
                    if (mDataMgr != null) {
                        mDataMgr.blukInsert(mAllApps);
                    }
                    mAllApps.clear();
                }
                // Closed whatever the count of kept apps.
                mDataMgr.close();
                mState= STATE_IDLE;
                // Any exception ends the scan with false, and onPostExecute still moves on to the
                // intro.
                return true;
            } catch (Exception e) {
                mState= STATE_IDLE;
                return false;
            }
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }
}
