/*
 * Shows one row per app stored in DataManager's table, with that app's announce flag. onCreate
 * applies the selected theme, sets up the toolbar and puts a RecyclerView into the shared fragment
 * container. It then reads every stored row through loadApps and hands the list to
 * InstalledAppsAdapter. The whole list is read on the main thread while the screen is created.
 */
package callername.announcer.appnoti.smart.annoucer;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.FrameLayout;

import callername.announcer.appnoti.R;
import callername.announcer.appnoti.calltalking.sp.AppInfoInstall;
import callername.announcer.appnoti.calltalking.sp.Utils;
import callername.announcer.appnoti.smart.adapter.InstalledAppsAdapter;
import callername.announcer.appnoti.smart.helper.LocaleHelper;
import callername.announcer.appnoti.smart.provider.DataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the installed apps that DataManager holds; each row's switch chooses whether that app's
 * notifications are announced, and InstalledAppsAdapter stores the change.
 */
public class CallAnnouncerInstalledApps extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the views inflated afterwards use it.
        super.setTheme(Utils.sThemeSelected);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_frame_layout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_view));
        // Not null here, because the toolbar was made the action bar on the line above; the up
        // arrow then comes to onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.apps_installed);

        RecyclerView appsList = new RecyclerView(this);
        appsList.setLayoutManager(new LinearLayoutManager(this));
        InstalledAppsAdapter adapter = new InstalledAppsAdapter();
        appsList.setAdapter(adapter);
        ((FrameLayout) findViewById(R.id.fragment_container)).addView(appsList);
        // The adapter is already attached, so filling it afterwards shows the rows as soon as
        // updateDataset gives them to the adapter.
        adapter.updateDataset(loadApps());
    }

    /**
     * Turns each cursor row into one AppInfoInstall, where an enabled value of 1 means selected
     * and any other value means not. Cursor and DataManager are both closed before returning, so
     * the list must not depend on either staying open.
     */
    private List<AppInfoInstall> loadApps() {
        List<AppInfoInstall> apps = new ArrayList<>();
        DataManager manager = new DataManager(getApplicationContext());
        Cursor cursor = manager.getAllApps();
        while (cursor.moveToNext()) {
            apps.add(new AppInfoInstall(
                    cursor.getString(cursor.getColumnIndexOrThrow(DataManager.PACKAGE_NAME)),
                    cursor.getString(cursor.getColumnIndexOrThrow(DataManager.PACKAGE_LABEL)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(DataManager.PACKAGE_ENABLED)) == 1));
        }
        cursor.close();
        manager.close();
        return apps;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in the language that LocaleHelper stored, or English if none was
        // ever stored.
        super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just finishes this screen, returning to whatever opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
