/*
 * Supplies ViewPager pages, one per StatusData entry, each showing a value and its caption text.
 * Each page is inflated fresh in instantiateItem, added to the container and returned as its own
 * key. That is why isViewFromObject compares by identity and destroyItem removes that same view.
 */
package callername.announcer.appnoti.smart.adapter;

import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import callername.announcer.appnoti.R;
import callername.announcer.appnoti.calltalking.sp.Utils;
import callername.announcer.appnoti.smart.model.StatusData;

import java.util.List;

public class StatusBannerAdapter extends PagerAdapter {

    /**
     * Held by reference; the pager sees a change in size only after notifyDataSetChanged.
     */
    List<StatusData> mList = null;

    public StatusBannerAdapter(List<StatusData> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast requires the root of items_slider_view to be a LinearLayout.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View item = LayoutInflater.from(container.getContext()).inflate(R.layout.items_slider_view,container,false);
        TextView status_number = (TextView)item.findViewById(R.id.status_number);
        Typeface mFont = Utils.getFont(container.getContext());
        // Without a custom font, the layout's own typeface stays.
        if(mFont != null)
            status_number.setTypeface(mFont);
        status_number.setText(mList.get(position).getVal());
        TextView status_text = (TextView)item.findViewById(R.id.status_text);
        status_text.setText(mList.get(position).getVal_text());
        container.addView(item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}
