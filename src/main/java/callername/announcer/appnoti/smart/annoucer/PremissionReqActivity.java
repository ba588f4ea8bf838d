/*
 * Requests the runtime permissions for the feature named by the "ToLaunch" extra, then opens that
 * feature's screen. No extra means the full permission set and SmartAnnouncerMainScreen, "CallAnc"
 * means the call set and CallAnnouncerCallSettings, and "SMSANC" means the SMS set and
 * CallAnnouncerSmsSettings. The allow button asks only for permissions not yet granted. Once none
 * are missing, launchActivity opens the target, refreshes widgets and finishes. For a specific
 * feature, denials lead to a retry dialog or to the app's system settings page, and
 * mFromSettingsPermission makes onResume check again on return.
 */
package callername.announcer.appnoti.smart.annoucer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import callername.announcer.appnoti.R;
import callername.announcer.appnoti.calltalking.sp.PermissionsHelper;
import callername.announcer.appnoti.calltalking.sp.Utils;
import callername.announcer.appnoti.smart.helper.LocaleHelper;

import java.util.ArrayList;

public class PremissionReqActivity extends AppCompatActivity implements View.OnClickListener {
    private Button allowPer;
    /**
     * Request code matched in onRequestPermissionsResult to recognise this screen's own request.
     */
    private final static int REQUEST_ID_IMP_PERMISSIONS = 3000;
    private TextView mFeatureName;
    private String mDialogMsg;
    private ArrayList<String> listPermissionsNeeded;
    private String mCheckCallingActivity;
    private String[] mReqPermission;
    private boolean mFromSettingsPermission = false;
    private ImageView mPerImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when the window is created.
        super.setTheme(Utils.sThemeSelected);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_screen_lay);
        allowPer = (Button) findViewById(R.id.allow_permissions);
        mFeatureName = (TextView) findViewById(R.id.feature_title);
        mPerImg = (ImageView) findViewById(R.id.per_img);
        allowPer.setBackgroundColor(Utils.sAccentColor);
        allowPer.setOnClickListener(this);
        listPermissionsNeeded = new ArrayList<String>();
        mCheckCallingActivity = getIntent().getStringExtra("ToLaunch");
        // The extra chooses both the permission array and the feature title shown on screen; the
        // general case joins both feature names on two lines.
        if (mCheckCallingActivity == null) {
            mDialogMsg = getResources().getString(R.string.callapp_name) + "\n" + getResources().getString(R.string.sms_anouce);
            mReqPermission = PermissionsHelper.mAllReqPermissions;
            mFeatureName.setText(mDialogMsg);
        } else if (mCheckCallingActivity.equals("CallAnc")) {
            mReqPermission = PermissionsHelper.mCallReqPermissions;
            mDialogMsg = getResources().getString(R.string.callapp_name);
            mFeatureName.setText(mDialogMsg);
        } else if (mCheckCallingActivity.equals("SMSANC")) {
            mReqPermission = PermissionsHelper.mSMSReqPermissions;
            mDialogMsg = getResources().getString(R.string.sms_anouce);
            mFeatureName.setText(mDialogMsg);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPerImg.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
        // Set only by the settings dialog, and cleared before the re-check so that each return
        // from settings triggers one check.
        if (mFromSettingsPermission) {
            mFromSettingsPermission = false;
            if (checkAndRequestPermissions()) {
                launchActivity();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
    }

    @Override
    public void onBackPressed() {
        // In the general flow, Back opens UpdateDialog instead of leaving. For a specific feature
        // it behaves normally.
        if (mCheckCallingActivity == null) {
            UpdateDialog();
        } else
            super.onBackPressed();
    }

    /**
     * The positive button only dismisses the dialog and keeps the user here. Cancel continues to
     * the main screen through launchActivity without the permissions.
     */
    protected void UpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.check_perms);
        builder.setPositiveButton(R.string.enable_apps_tts, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                launchActivity();
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    @Override
    public void onClick(View v) {
        // checkAndRequestPermissions returns true only when nothing is missing, so the target
        // opens at once; otherwise the system request is shown.
        if (v == allowPer && checkAndRequestPermissions()) {
            launchActivity();
        }
    }

    private boolean checkAndRequestPermissions() {
        // Cleared on every call so only current denials are requested. Example: three permissions
        // with one granted requests the other two and returns false, and the outcome arrives in
        // onRequestPermissionsResult.
        listPermissionsNeeded.clear();
        for (int i = 0; i < mReqPermission.length; i++) {
            int result = ContextCompat.checkSelfPermission(this, mReqPermission[i]);
            if (result != PackageManager.PERMISSION_GRANTED)
                listPermissionsNeeded.add(mReqPermission[i]);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_IMP_PERMISSIONS);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_IMP_PERMISSIONS:
                // An empty permissions array, as with an interrupted request, is ignored.
                if (permissions.length != 0) {
                    // Stays true when grantResults is empty.
                    boolean allPermissionGranted = true;
                    // Check whether every requested permission was granted
                    if (grantResults.length > 0) {
                        for (int results : grantResults) {
                            if (results != PackageManager.PERMISSION_GRANTED)
                                allPermissionGranted = false;
                        }
                    }
                    // In the general flow (no extra), denials are not handled here: control falls
                    // to launchActivity just as on a full grant.
                    if (!allPermissionGranted && mCheckCallingActivity != null) {
                        boolean someDenied = false;
                        for (String perms : permissions) {
                            // The first permission that still warrants a rationale shows the retry
                            // dialog and returns, so the settings dialog is not shown as well.
                            // Positive asks again; negative finishes.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, perms)) {
                                showDialogOK(getResources().getString(R.string.check_perms), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                checkAndRequestPermissions();
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                finish();
                                                break;
                                        }
                                    }
                                });
                                return;
                            }
                            // A permission that gets no rationale and is still denied, such as one
                            // the user told the system not to ask about again, marks someDenied.
                            if (ContextCompat.checkSelfPermission(this, perms) != PackageManager.PERMISSION_GRANTED) {
                                someDenied = true;
                            }
                        }
                        if (someDenied) {
                            new AlertDialog.Builder(this)
                                    .setMessage(String.format(getResources().getString(R.string.allow_hidden_per), mDialogMsg))
                                    .setPositiveButton(R.string.enable_apps_tts, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Set before opening the system page so that onResume
                                            // re-checks permissions when the user comes back.
                                            mFromSettingsPermission = true;
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }
                                    })
                                    .setNegativeButton(R.string.go_back, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                                    .setCancelable(false)
                                    .create()
                                    .show();
                        }
                    } else {
                        launchActivity();
                    }

                }
                break;
        }
    }

    /**
     * For an unknown extra no screen is started, but widgets are still refreshed and this activity
     * still finishes.
     */
    private void launchActivity() {
        Intent intent = null;
        if (mCheckCallingActivity == null) {
            intent = new Intent(this, SmartAnnouncerMainScreen.class);
        } else if (mCheckCallingActivity.equals("CallAnc")) {
            intent = new Intent(this, CallAnnouncerCallSettings.class);
        } else if (mCheckCallingActivity.equals("SMSANC")) {
            intent = new Intent(this, CallAnnouncerSmsSettings.class);
        }
        if (intent != null)
            startActivity(intent);
        Utils.updateWidgets(getApplicationContext());
        finish();
    }


    /**
     * Both buttons share one listener, which tells them apart by the which argument.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, okListener)
                .create()
                .show();
    }
}
