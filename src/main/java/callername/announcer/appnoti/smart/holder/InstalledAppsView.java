/*
 * Recycler row holder that looks up a title text, a logo image and an on/off switch once, in the
 * constructor, from the inflated row. An adapter can then bind each row through the three getters
 * without searching the row's views again.
 */
package callername.announcer.appnoti.smart.holder;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callername.announcer.appnoti.R;

public class InstalledAppsView extends RecyclerView.ViewHolder {

    private TextView mAppTiltle;
    private ImageView mAppLogo;
    private SwitchCompat mAppEnabled;

    public InstalledAppsView(View root) {
        super(root);
        mAppTiltle = (TextView) root.findViewById(R.id.shareapptext);
        mAppLogo = (ImageView) root.findViewById(R.id.shareapplogo);
        mAppEnabled = (SwitchCompat) root.findViewById(R.id.app_added);
    }

    public TextView getmAppTiltle() {
        return mAppTiltle;
    }

    public ImageView getmAppLogo() {
        return mAppLogo;
    }

    public SwitchCompat getmAppEnabled() {
        return mAppEnabled;
    }
}
