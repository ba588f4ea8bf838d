/*
 * Shows the ringer-mode preferences from R.xml.ringermode, rooted at rootKey when one is given,
 * with no listeners or extra logic.
 */
package callername.announcer.appnoti.calltalking.preffrags;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;

import callername.announcer.appnoti.R;

public class CallLogProfileLoder extends PreferenceFragmentCompat {
    public static final String FRAGMENT_TAG = "profile_fragment";

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.ringermode, rootKey);
    }

    /**
     * Only defers to the superclass; no view setup is added.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
