/*
 * Callback contract for reporting a tap or a long press on the item at a list index.
 */
package callername.announcer.appnoti.smart.interfaces;

public interface onGenericListener {

	public void onItemClicked(int index);

	public void onItemLongPressed(int index);
}
