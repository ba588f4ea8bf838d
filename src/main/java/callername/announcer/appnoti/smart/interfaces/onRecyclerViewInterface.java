/*
 * Single-method callback that reports which list position was tapped.
 */
package callername.announcer.appnoti.smart.interfaces;

public interface onRecyclerViewInterface {
	void onItemClicked(int position);
}
