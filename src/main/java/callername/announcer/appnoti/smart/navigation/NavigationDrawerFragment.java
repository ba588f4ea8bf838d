/*
 * Fragment that builds the navigation drawer's header and entry list and ties them to a host
 * DrawerLayout and toolbar. onCreateView inflates the header and fills the list with six fixed
 * entries from getMenu. The host must then call setup with the fragment's container id, the
 * DrawerLayout and the Toolbar, because openDrawer, closeDrawer, showDrawerButton and
 * configuration changes all use the layout and toggle created there. A tap on an entry closes the
 * drawer and passes the position to the callback set through setNavigationDrawerCallbacks. Whether
 * the user has ever opened the drawer is kept across launches in a private preferences file.
 */
package callername.announcer.appnoti.smart.navigation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callername.announcer.appnoti.R;
import callername.announcer.appnoti.calltalking.sp.Utils;

import java.util.ArrayList;

public class NavigationDrawerFragment extends Fragment implements
        NavigationDrawerCallbacks {

    /**
     * Preference key that stores the string "true" or "false" for whether the drawer has been
     * opened at least once.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    /**
     * Bundle key for the selected position: onSaveInstanceState writes it and onCreate reads it
     * back.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Name of the private SharedPreferences file that saveSharedSetting and readSharedSetting both
     * use.
     */
    private static final String PREFERENCES_FILE = "my_app_settings";
    private ListView mDrawerList;
    private NavigationDrawerCallbacks mCallbacks;
    /**
     * Receives entry taps through setNavigationDrawerCallbacks. It must be set before the user
     * taps an entry, because the click listener calls it directly.
     */
    private NavigationDrawerCallbacks mNavigationDrawerCallbacks;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private int mCurrentSelectedPosition;
    private ActionBarDrawerToggle mActionBarDrawerToggle;
    /**
     * Mirrors the stored preference and becomes true the first time the drawer opens.
     */
    private boolean mUserLearnedDrawer;
    private boolean mFromSavedInstanceState;
    private TextView mUserName, mUserNumber;
    private RelativeLayout headerView;
    private NavigationDrawerCallbacks2 mCallbacks2;
    /**
     * Icons for the drawer entries, in the same order as the titles in getMenu. getMenu reads this
     * array at each title's index, so the two must match in length (six) and order.
     */
    private int[] mDrawerArray = {R.drawable.ic_settings_caller,
            R.drawable.ic_help, R.drawable.ic_share, R.drawable.ic_rate, R.drawable.privacy_policy,
            R.drawable.ic_about};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View layout = inflater.inflate(R.layout.fragment_navigation, container,
                false);

        mDrawerList = (ListView) layout.findViewById(R.id.drawerList);
        mUserName = (TextView) layout.findViewById(R.id.user_name);
        mUserNumber = (TextView) layout.findViewById(R.id.user_number);
        headerView = (RelativeLayout) layout.findViewById(R.id.navigationHeader);
        // Plain sans-serif is set on the header texts only on API 21 and up. Failures are ignored
        // and the default typeface stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                mUserName.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                mUserNumber.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            }catch (Exception e){}
        }


        // The header takes the shared action bar color from Utils. onResume and changeColor read
        // that field again, so a color change made elsewhere shows up here too.
        headerView.setBackgroundColor(Utils.sActionBarColor);


        // getMenu reads string resources, so this only works while the fragment is attached. The
        // adapter is given the application context.
        mDrawerList.setAdapter(new NavDrawerListAdapter(getActivity()
                .getApplicationContext(), getMenu()));
        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());


        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        headerView.setBackgroundColor(Utils.sActionBarColor);

    }

    /**
     * Lets the host reapply the header color right away instead of waiting for the next onResume.
     */
    public void changeColor() {
        headerView.setBackgroundColor(Utils.sActionBarColor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preference is stored as a string and parsed back. Only "true", in any letter case,
        // reads as true, and a missing key falls back to "false".
        mUserLearnedDrawer = Boolean.valueOf(readSharedSetting(getActivity(),
                PREF_USER_LEARNED_DRAWER, "false"));

        // A non-null bundle means the fragment is being recreated, so the saved position replaces
        // the default 0.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState
                    .getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }
    }

    public void setNavigationDrawerCallbacks(
            NavigationDrawerCallbacks navigationDrawerCallbacks) {
        mNavigationDrawerCallbacks = navigationDrawerCallbacks;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    public ActionBarDrawerToggle getActionBarDrawerToggle() {
        return mActionBarDrawerToggle;
    }

    public void setActionBarDrawerToggle(
            ActionBarDrawerToggle mActionBarDrawerToggle) {
        this.mActionBarDrawerToggle = mActionBarDrawerToggle;
    }

    /**
     * Must run after the host activity has its views, since fragmentId is looked up there. The
     * view found becomes the drawer that openDrawer, closeDrawer and isDrawerOpen act on.
     */
    @SuppressLint("NewApi")
    public void setup(int fragmentId, DrawerLayout drawerLayout,
                      final Toolbar toolbar) {

        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // The status bar color behind the drawer is set only on API 21 and up, using the shared
        // color from Utils.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mDrawerLayout.setStatusBarBackgroundColor(Utils.sStatusBarColor);
        }

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        mActionBarDrawerToggle = new ActionBarDrawerToggle(getActivity(), /*
         * host Activity
         */
                mDrawerLayout, /* DrawerLayout object */
                toolbar, /* nav drawer image to replace 'Up' caret */
                R.string.app_name, /* "open drawer" description for accessibility */
                R.string.app_name /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer events can arrive after the fragment has been removed, when getActivity
                // may return null, so the method returns early.
                if (!isAdded()) {
                    return;
                }
                // Rebuilds the host's options menu for the closed drawer. The support call covers
                // platforms older than API 11.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    getActivity().invalidateOptionsMenu();
                else
                    getActivity().supportInvalidateOptionsMenu();

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                // The first opening records that the drawer has been seen, both in memory and in
                // preferences, so later launches read true in onCreate.
                if (!mUserLearnedDrawer) {
                    mUserLearnedDrawer = true;
                    saveSharedSetting(getActivity(),
                            PREF_USER_LEARNED_DRAWER, "true");
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    getActivity().invalidateOptionsMenu(); // calls
                // onPrepareOptionsMenu()
                else
                    getActivity().supportInvalidateOptionsMenu();
            }
        };

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // syncState sets the toolbar icon to match whether the drawer is open at that
                // moment.
                mActionBarDrawerToggle.syncState();
            }
        });

        // Registering the toggle as listener is what makes the open and close overrides above run.
        mDrawerLayout.setDrawerListener(mActionBarDrawerToggle);
    }

    public void openDrawer() {
        // openDrawer and closeDrawer need setup to have run first; before that the layout and the
        // container view are both null.
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    private class SlideMenuClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // The drawer closes before the callback runs, and the callback receives the raw list
            // position, 0 to 5.
            closeDrawer();
            mNavigationDrawerCallbacks
                    .onNavigationDrawerItemSelected(position);
        }
    }

    /**
     * Builds a new list on each call, pairing each title with the icon at the same index in
     * mDrawerArray. For example, index 2 pairs the share_apps string with ic_share. It needs the
     * fragment attached to read resources.
     */
    public ArrayList<NavDrawerItem> getMenu() {
        ArrayList<NavDrawerItem> menu = new ArrayList<NavDrawerItem>();

        String[] arr = new String[]{
                getResources().getString(R.string.initial_settings),
                getResources().getString(R.string.help),
                getResources().getString(R.string.share_apps),
                getResources().getString(R.string.rate_apps),
                getResources().getString(R.string.privacy_policy),
                getResources().getString(R.string.about_us)

        };
        // The loop bound is the title count, so a title without a matching icon would throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < arr.length; i++) {

            NavDrawerItem nm = new NavDrawerItem();

            //Setting drawable on Navviagation item
            nm.setIcon(mDrawerArray[i]);

            //Setting Title on Navviagation item
            nm.setTitle(arr[i]);
            menu.add(nm);
        }
        return menu;
    }

    /**
     * Required by the interface this fragment implements and does nothing; entry taps go to
     * mNavigationDrawerCallbacks instead.
     */
    @Override
    public void onNavigationDrawerItemSelected(int i) {

    }

    /**
     * Acts only when the host is an AppCompatActivity, and uses that activity's support action bar
     * directly, so the bar must already be set.
     */
    public void showBackButton() {
        Activity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity activitys = (AppCompatActivity) getActivity();
            activitys.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    public void showDrawerButton() {
        Activity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity activitys = (AppCompatActivity) getActivity();
            activitys.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        // Resyncing after the Up arrow is hidden makes the toggle draw its drawer icon again. The
        // toggle must already exist from setup.
        mActionBarDrawerToggle.syncState();
    }

    public interface NavigationDrawerCallbacks2 {
        void onNavigationDrawerItemSelected2(int position);
    }

    public void setlistner(NavigationDrawerCallbacks2 l) {
        this.mCallbacks2 = l;
    }

    /**
     * Returns false until setup has supplied a DrawerLayout.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null
                && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mActionBarDrawerToggle.onConfigurationChanged(newConfig);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    /**
     * Replaces the layout that the drawer methods act on. The toggle built in setup still listens
     * to the earlier layout.
     */
    public void setDrawerLayout(DrawerLayout mDrawerLayout) {
        this.mDrawerLayout = mDrawerLayout;
    }

    /**
     * commit writes synchronously, so the value is stored when this returns. Every value is kept
     * as a string.
     */
    public static void saveSharedSetting(Context ctx, String settingName,
                                         String settingValue) {
        SharedPreferences sharedPref = ctx.getSharedPreferences(
                PREFERENCES_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(settingName, settingValue);
        editor.commit();
    }

    /**
     * Returns defaultValue when the key is missing from the private preferences file.
     */
    public static String readSharedSetting(Context ctx, String settingName,
                                           String defaultValue) {
        SharedPreferences sharedPref = ctx.getSharedPreferences(
                PREFERENCES_FILE, Context.MODE_PRIVATE);
        return sharedPref.getString(settingName, defaultValue);
    }
}
