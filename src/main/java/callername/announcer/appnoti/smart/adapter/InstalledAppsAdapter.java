/*
 * Shows installed apps in a RecyclerView, each row with a label, an icon and a toggle for whether
 * the app is selected. The adapter keeps its own list, which updateDataset replaces. Flipping a
 * toggle writes the new state straight to storage through DataManager, keyed by package name. A
 * tap on the row itself is only reported to the optional listener, by position.
 */
package callername.announcer.appnoti.smart.adapter;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import callername.announcer.appnoti.R;
import callername.announcer.appnoti.calltalking.sp.AppInfoInstall;
import callername.announcer.appnoti.calltalking.sp.Utils;
import callername.announcer.appnoti.smart.holder.InstalledAppsView;
import callername.announcer.appnoti.smart.interfaces.onRecyclerViewInterface;
import callername.announcer.appnoti.smart.provider.DataManager;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppsAdapter extends RecyclerView.Adapter<InstalledAppsView> {

    /**
     * Filled by updateDataset with addAll, so later changes to the caller's list object do not
     * reach the adapter.
     */
    private List<AppInfoInstall> mShareApplList = new ArrayList<>();
    private onRecyclerViewInterface mListener;

    public InstalledAppsAdapter() {
    }

    public void setListener(onRecyclerViewInterface listener) {
        mListener = listener;
    }

    /**
     * A null or empty list leaves the adapter empty; notifyDataSetChanged redraws every row in
     * both cases.
     */
    public void updateDataset(List<AppInfoInstall> appsList) {
        mShareApplList.clear();
        if (appsList != null && appsList.size() > 0)
            mShareApplList.addAll(appsList);
        notifyDataSetChanged();
    }

    @Override
    public InstalledAppsView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The layout is chosen by platform version alone: below API 17 extraapp_list, otherwise
        // extraapp_list_rtl.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.extraapp_list, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.extraapp_list_rtl, parent, false);

        }
        return new InstalledAppsView(view);
    }

    @Override
    public void onBindViewHolder(final InstalledAppsView holder, int position) {
        final AppInfoInstall app_info = mShareApplList.get(position);
        holder.getmAppTiltle().setText(app_info.getLabel());
        holder.getmAppLogo().setImageDrawable((Utils.getIconFromPackageName(app_info.getPkgName(), holder.itemView.getContext())));
        // The package name in the tag lets the change listener tell which app the toggle belongs
        // to, even after the row is rebound.
        holder.getmAppEnabled().setTag(app_info.getPkgName());
        // The previous listener is removed first, so showing the stored state writes nothing.
        holder.getmAppEnabled().setOnCheckedChangeListener(null);
        holder.getmAppEnabled().setChecked(app_info.isSelected());

        holder.getmAppEnabled().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String pkg = buttonView.getTag().toString();
                // A fresh DataManager is opened for each toggle and closed right after the single
                // update; 1 stores selected, 0 not selected.
                DataManager manager = new DataManager(holder.itemView.getContext());
                if (manager != null) {
                    manager.updateSingle(pkg, isChecked ? 1 : 0);
                    manager.close();
                }
                // The row shows the same state when it is bound again.
                app_info.setSelected(isChecked);
            }
        });

        // The position is stored as the view id so the click handler can read it back; it is the
        // position at bind time.
        holder.itemView.setId(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = v.getId();
                if (mListener != null) {
                    mListener.onItemClicked(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mShareApplList != null ? mShareApplList.size() : 0;
    }

}
