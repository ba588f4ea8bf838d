/*
 * Binds a list of AdapterItemHelper entries to rows of one layout, showing each entry's title text
 * and image resource. Rows are recycled: a new row is inflated only when the list hands in none,
 * and the RecordHolder kept in the row's tag is reused on every later bind of that row.
 */
package callername.announcer.appnoti.smart.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import callername.announcer.appnoti.R;

import java.util.ArrayList;

public class CallAnnoucerAdapter extends ArrayAdapter<AdapterItemHelper> {
    int layoutResourceId;
    Context context;
    ArrayList<AdapterItemHelper> data = new ArrayList<>();
    int mWidth;
    int mHeight;
    int mDpi;

    public CallAnnoucerAdapter(Context context, int layoutResourceId, ArrayList<AdapterItemHelper> data,int width,int height,int dpi) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.mWidth = width;
        this.mHeight = height;
        this.mDpi = dpi;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        RecordHolder holder;
        if (view == null) {
            // The context is cast to Activity to reach its layout inflater, so the adapter must be
            // built with an Activity context.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(layoutResourceId, parent,false);
            holder = new RecordHolder();
            // The row holds a title and an image under the ids of the drawer's title-and-icon row.
            holder.txtTitle = (TextView) view.findViewById(R.id.item_name);
            holder.imageItem = (ImageView) view.findViewById(R.id.icon);
            // The font asset is loaded once per newly inflated row; recycled rows skip this
            // branch.
            Typeface mFont = Typeface.createFromAsset(context.getResources().getAssets(),"Roboto-Condensed.ttf");

            holder.txtTitle.setTypeface(mFont);
            view.setTag(holder);
        } else {
            holder = (RecordHolder) view.getTag();
        }
        // Position indexes the same list given to the super constructor, so it stays within the
        // adapter's count.
        AdapterItemHelper item = data.get(position);
        holder.txtTitle.setText(item.getTitle());
        holder.imageItem.setImageResource(item.getImage());
        return view;
    }

    static class RecordHolder {
        TextView txtTitle;
        ImageView imageItem;
    }

}
