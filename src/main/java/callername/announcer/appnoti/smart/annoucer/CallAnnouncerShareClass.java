/*
 * Builds a plain-text share whose subject is the app name and whose text is the app name followed
 * by a store link made from this package's name. It shows the system chooser and finishes at once,
 * so the activity never shows a screen of its own.
 */
package callername.announcer.appnoti.smart.annoucer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import callername.announcer.appnoti.R;

/** Shares the app's store link through the system chooser, then closes. */
public class CallAnnouncerShareClass extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name)
                + " https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(share, getString(R.string.share_apps)));
        finish();
    }
}
