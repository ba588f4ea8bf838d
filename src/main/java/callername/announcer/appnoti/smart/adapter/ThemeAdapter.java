/*
 * Lists ThemeData entries as theme previews, each with a background, a name and a marker on the
 * selected theme. updateDataSet replaces the list, and a tap only passes the row position to the
 * listener given at construction. The adapter never changes the selection itself: the marker moves
 * only when the caller updates the data and calls updateDataSet again.
 */
package callername.announcer.appnoti.smart.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callername.announcer.appnoti.R;
import callername.announcer.appnoti.smart.holder.ThemeView;
import callername.announcer.appnoti.smart.interfaces.onGenericListener;
import callername.announcer.appnoti.smart.model.ThemeData;

import java.util.ArrayList;
import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeView> {

    private List<ThemeData> mThemeList = new ArrayList<>();
    private onGenericListener mListener;

    public ThemeAdapter(onGenericListener listener) {
        mListener = listener;
    }

    /**
     * A null list empties the adapter.
     */
    public void updateDataSet(List<ThemeData> themeData) {
        mThemeList.clear();
        if (themeData != null) {
            mThemeList.addAll(themeData);
        }
        notifyDataSetChanged();
    }

    @Override
    public ThemeView onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThemeView(LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_data_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ThemeView holder, int position) {
        ThemeData theme_info = mThemeList.get(position);

        holder.getThemebg().setBackgroundResource(theme_info.getmResToolbar());
        holder.getThemeName().setText(theme_info.getThemeName());
        // Each entry's flag is shown as is, so two entries flagged isThemeSel would both show the
        // marker.
        if (theme_info.isThemeSel()) {
            holder.getThemeSelView().setVisibility(View.VISIBLE);
        } else {
            holder.getThemeSelView().setVisibility(View.GONE);
        }
        // The position is kept as the view id for the click handler; it is the position from the
        // last bind.
        holder.itemView.setId(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = v.getId();
                if (mListener != null)
                    mListener.onItemClicked(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mThemeList != null ? mThemeList.size() : 0;
    }

}
