/*
 * Keeps the package table in step with install and uninstall events. onStartCommand hands the
 * intent to trackAddonPackages, which reads the "pkgname" and "pkgtrack" extras. "install" inserts
 * one row with the fetched label, icon 0 and enable 0. "uninstall" deletes by package name. In
 * every case the service then stops itself.
 */
package callername.announcer.appnoti.calltalking.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;

import callername.announcer.appnoti.calltalking.sp.Utils;
import callername.announcer.appnoti.smart.provider.DataManager;

import java.util.ArrayList;
import java.util.List;

// For Manage Database
public class DataBaseManageSer extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startIds) {
		// A restarted service can get a null intent, which carries no package to track.
		if(intent == null) return Service.START_NOT_STICKY;
		trackAddonPackages(intent);
		return Service.START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

    /**
     * Records installed add-on packages in the package database and removes
     * uninstalled ones.
     */
    private void trackAddonPackages(Intent intent) {
        try{
      	    String pkgName = intent.getStringExtra("pkgname");
    	    String pkgTrackAction = intent.getStringExtra("pkgtrack");

    	    if (pkgTrackAction != null){ 
    		    if (pkgName != null ){
    				if(pkgTrackAction.equals("install")){
						DataManager dataManager = new DataManager(getApplicationContext());
						List<ContentValues> values_findList = new ArrayList<ContentValues>();
						values_findList.clear();
						ContentValues values = new ContentValues();
						values.put("pkg_name", pkgName);
						values.put("pkg_label", Utils.fetchAppName(this.getApplicationContext(),pkgName));
						values.put("pkg_icon", 0);
						// A new row starts with enable 0. The row is written through the bulk
						// insert as a one-item list.
						values.put("pkg_enable", 0);
						values_findList.add(values);
						dataManager.blukInsert(values_findList);
						dataManager.close();
    				}
    				
    				if(pkgTrackAction.equals("uninstall")){
    					deletefromPackageDB(pkgName);
    				}
    		    }
    	    }
        }catch(Exception e){}
        // stopSelf runs even after an exception, because the try block catches everything.
        stopSelf();
    }

    /**
     * Deletes rows for pkgName and then closes the DataManager.
     */
    private void deletefromPackageDB(String pkgName) {
    	DataManager dataManager = new DataManager(getApplicationContext());
    	dataManager.delete(pkgName);
    	dataManager.close();
    }
}
