/*
 * Builds the list of figures shown in the status banner: battery percentage, the number of apps
 * stored in the app's database, and the number of those marked enabled. getStatusData appends in
 * that order and returns the same list each time; entries are never cleared, so calling it twice
 * on one object yields six entries.
 */
package callername.announcer.appnoti.smart.helper;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.BatteryManager;

import callername.announcer.appnoti.R;
import callername.announcer.appnoti.smart.model.StatusData;
import callername.announcer.appnoti.smart.provider.DataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This class collects the data shown in the status banner
 *
 */
public class StatusBanner {

    private List<StatusData> mStatusList = null;
    private Context mContext;

    public StatusBanner(Context context){
        mContext = context;
        mStatusList = new ArrayList<>();
    }

    public List<StatusData> getStatusData(){
        addBatteryData();
        addTotalAppIsntalled();
        addAppsEnabled();
        return mStatusList;
    }

    private void addTotalAppIsntalled() {

        int total_apps = 0;
        // A separate DataManager is made for each count and closed below if it reports being open.
        DataManager dbmanager = new DataManager(mContext);


        try{
            Cursor cursor = dbmanager.getAllApps();

            // A cursor with rows is closed here; the next check closes an empty one, and its
            // isClosed test keeps a cursor from being closed twice.
            if((cursor != null) && cursor.getCount() > 0){
                total_apps = cursor.getCount();
                cursor.close();
            }

            if(!((cursor == null) || cursor.isClosed()) ){
                cursor.close();
            }

        } catch(Exception e){ }

        if(!((dbmanager == null) || !dbmanager.isOpen()) ){
            dbmanager.close();
        }

        // Any failure while querying leaves the count at 0, so the banner then shows "0".
        StatusData sb = new StatusData();
        sb.setVal(total_apps + "");
        sb.setVal_text(mContext.getString(R.string.apps_installed));
        mStatusList.add(sb);

    }

    private void addAppsEnabled() {

        int total_apps = 0;
        DataManager dbmanager = new DataManager(mContext);


        try{
            // Counts the rows whose pkg_enable equals 1, using the number of rows the distinct
            // fetch returns.
            Cursor cursor = dbmanager.fetchDistAll("pkg_enable" + " = 1", null);

            if((cursor != null) && cursor.getCount() > 0){
                total_apps = cursor.getCount();
                cursor.close();
            }

            if(!((cursor == null) || cursor.isClosed()) ){
                cursor.close();
            }

        } catch(Exception e){ }

        if(!((dbmanager == null) || !dbmanager.isOpen()) ){
            dbmanager.close();
        }

        StatusData sb = new StatusData();
        sb.setVal(total_apps + "");
        sb.setVal_text(mContext.getString(R.string.apps_enabled));
        mStatusList.add(sb);

    }

    private void addBatteryData() {
        // Passing a null receiver for the sticky battery broadcast returns its last value at once
        // without leaving a listener registered.
        Intent batteryStatus = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Level is divided by scale so devices whose scale isn't 100 still give a percentage;
        // level 45 with scale 50 gives 0.9 and shows "90%", and the int cast truncates, so 0.999
        // becomes 99.
        float batteryPct = level / (float) scale;
        int batLevel=(int)(batteryPct*100);

        StatusData sb = new StatusData();
        sb.setVal(batLevel + "%");
        sb.setVal_text(mContext.getString(R.string.battery_percent));
        mStatusList.add(sb);

    }
}
