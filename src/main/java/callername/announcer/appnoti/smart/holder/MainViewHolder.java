/*
 * Recycler row holder that exposes an option's label, image and selection view as public fields,
 * resolved once from the row when the holder is built.
 */
package callername.announcer.appnoti.smart.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callername.announcer.appnoti.R;

public class MainViewHolder extends RecyclerView.ViewHolder {

	public TextView optionsText;
	public ImageView optionImageView;
	public View optionsTogView;

	public MainViewHolder(View root) {
		super(root);
		optionsText = (TextView) root.findViewById(R.id.op_name);
        optionImageView = (ImageView) root.findViewById(R.id.op_image);
		optionsTogView = root.findViewById(R.id.op_sel);
	}

}
