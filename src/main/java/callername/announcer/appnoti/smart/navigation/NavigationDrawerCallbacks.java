/*
 * Callback a drawer uses to report the position of the entry the user picked.
 */
package callername.announcer.appnoti.smart.navigation;

public interface NavigationDrawerCallbacks {
	public void onNavigationDrawerItemSelected(int position);
}
