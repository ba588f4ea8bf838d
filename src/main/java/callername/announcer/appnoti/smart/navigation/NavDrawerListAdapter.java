/*
 * List adapter that draws each drawer entry as an icon next to a title. It reads both from the
 * list given to the constructor, and getCount and getView use that list's contents at the moment
 * the ListView asks.
 */
package callername.announcer.appnoti.smart.navigation;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import callername.announcer.appnoti.R;

import java.util.ArrayList;

public class NavDrawerListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<NavDrawerItem> navDrawerItems;

	public NavDrawerListAdapter(Context context,
			ArrayList<NavDrawerItem> navDrawerItems) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just the positions, so an id names the same entry only while the list order
		// stays the same.
		return position;
	}

	@SuppressWarnings("deprecation") 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Inflation happens only when the ListView has no recycled row to hand back. A recycled
		// row already has this layout, so only its icon and text are rebound below.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.navigation_list_item, null);
		}


        ImageView t = (ImageView) convertView.findViewById(R.id.icon);


        TextView tv = (TextView) convertView.findViewById(R.id.item_name);

        // The medium sans-serif family is requested only on API 21 and up. Any failure is
        // swallowed, so the row still shows with its default typeface.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                tv.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            }catch (Exception e){}
        }
        // Icon and title are read from the item at this position on every call, which overwrites
        // whatever a recycled row showed before.
        t.setImageResource(navDrawerItems.get(position).getIcon());
			tv.setText(navDrawerItems.get(position).getTitle());

		return convertView;
	}

}
