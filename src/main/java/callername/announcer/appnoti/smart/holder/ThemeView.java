/*
 * Recycler row holder for one theme entry. The constructor resolves the theme name text, its
 * background container and a selection marker image from the row, and the final fields keep those
 * references for the holder's lifetime.
 */
package callername.announcer.appnoti.smart.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callername.announcer.appnoti.R;

public class ThemeView extends RecyclerView.ViewHolder {

	private final TextView themeName;
	private final LinearLayout themebg;
	private final ImageView themeSelView;

	public ThemeView(View root) {
		super(root);
		themeName = (TextView) root.findViewById(R.id.theme_name);
		themebg = (LinearLayout) root.findViewById(R.id.backgd_color);
		themeSelView = (ImageView) root.findViewById(R.id.selected_theme);
	}

	public ImageView getThemeSelView() {
		return themeSelView;
	}

	public TextView getThemeName() {
		return themeName;
	}

	public LinearLayout getThemebg() {
		return themebg;
	}

}
