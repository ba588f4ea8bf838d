/*
 * Renders the main screen's options from ScreenData entries, each with an icon and a label. The
 * first six positions are settings that also show a status indicator, filled according to whether
 * the setting is on; later positions are plain actions. The public mEnabled flag greys the first
 * six labels and blocks their clicks when false. Positions 6 and above stay clickable whatever the
 * flag.
 */
package callername.announcer.appnoti.smart.adapter;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callername.announcer.appnoti.R;
import callername.announcer.appnoti.smart.holder.MainViewHolder;
import callername.announcer.appnoti.smart.interfaces.onRecyclerViewInterface;
import callername.announcer.appnoti.smart.model.ScreenData;

import java.util.List;

public class MainViewAdapter extends RecyclerView.Adapter<MainViewHolder> {

    private List<ScreenData> mOptionList;
    private onRecyclerViewInterface mListener;
    /**
     * Clicks read this flag at tap time, but row colours change only when rows are bound again.
     */
    public boolean mEnabled = true;

    public MainViewAdapter(List<ScreenData> list,onRecyclerViewInterface listener) {
        mListener = listener;
        mOptionList = list;
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MainViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.main_screen_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, int position) {
        ScreenData option = mOptionList.get(position);
        holder.optionImageView.setImageResource(option.getmResource());
        holder.optionsText.setText(option.getSettingName());
        // Positions 0 to 5 are the toggle rows; from 6 on, the indicator is set to GONE so it
        // takes no space.
        if (position < 6) {
            holder.optionsTogView.setVisibility(View.VISIBLE);
            // The indicator's background must be a GradientDrawable or this cast throws; a null
            // background skips the colouring.
            GradientDrawable gradientDrawable = (GradientDrawable) holder.optionsTogView.getBackground();
            if (gradientDrawable != null) {
                // The tiles' backgrounds come from one resource and share its state until mutated.
                gradientDrawable.mutate();
                if (option.isSettignOn())
                    gradientDrawable.setColor(0xFF00FF00);
                else
                    gradientDrawable.setColor(0xFFCCCCCC);
            }
        } else {
            holder.optionsTogView.setVisibility(View.GONE);
        }

        if (mEnabled) {
            // The icon tint is the same in every branch; only the label colour depends on mEnabled
            // and position.
            holder.optionImageView.setColorFilter(0xFF0E3BF1, PorterDuff.Mode.SRC_ATOP);
            holder.optionsText.setTextColor(Color.DKGRAY);
        } else {
            if (position <6) {
                holder.optionImageView.setColorFilter(0xFF0E3BF1, PorterDuff.Mode.SRC_ATOP);
                holder.optionsText.setTextColor(Color.LTGRAY);
            } else {
                holder.optionImageView.setColorFilter(0xFF0E3BF1, PorterDuff.Mode.SRC_ATOP);
                holder.optionsText.setTextColor(Color.DKGRAY);
            }
        }

        holder.itemView.setId(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = v.getId();
                // Example: with mEnabled false, a tap on position 3 is dropped and a tap on
                // position 7 reaches the listener.
                if (position > 5) {
                    if (mListener != null)
                        mListener.onItemClicked(position);
                } else {
                    if (mEnabled) {
                        if (mListener != null)
                            mListener.onItemClicked(position);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mOptionList != null ? mOptionList.size() : 0;
    }

}
