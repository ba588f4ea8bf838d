/*
 * Listens for posted notifications and forwards each one's title, text and package name to
 * CallAnnoucerNotificationSer. It forwards only when Utils.CheckTimeinSlot, given the current
 * "HH:mm" time, returns false. Removals are passed to the superclass and nothing more.
 */
package callername.announcer.appnoti.calltalking.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import callername.announcer.appnoti.calltalking.sp.Utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

@SuppressLint("NewApi")
public class MyNotificationService extends NotificationListenerService {
	
	Context context;
	   @Override
	    public void onCreate() {
	        super.onCreate();
	        context=getApplicationContext();
	    }
	 
	    @Override
	    public void onNotificationPosted(StatusBarNotification sbn) {
	    	// The superclass callbacks are called only on KitKat and later.
	    	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
	    		super.onNotificationPosted(sbn);
	    	}
	    	if(sbn!=null){	
	    		try{
	    			String pack = sbn.getPackageName();
	    			Bundle bundle = sbn.getNotification().extras;
	    			String extras="",title="";
	    			// The standard notification title and text extras; a missing one stays an
	    			// empty string.
	    			CharSequence titles = bundle.getCharSequence("android.title");	    			
	    			CharSequence extrass = bundle.getCharSequence("android.text");
	    	        if(extrass!=null){	    	        	
	    	        	extras =extrass.toString();
	    	        }
	    	        if(titles!=null){
	    	        	title=titles.toString();
	    	        }
	    			
	    			// 24-hour local time, such as "21:05", with US digits whatever the device
	    			// locale is.
	    			String timenow=new SimpleDateFormat("HH:mm", Locale.US).format(System.currentTimeMillis());		
	    	        boolean timeslot=Utils.CheckTimeinSlot(timenow,getApplicationContext(),false);
	    			if(!timeslot){
	    				Intent dataintent=new Intent(getApplicationContext(),CallAnnoucerNotificationSer.class);
			        	dataintent.putExtra("notificationTicker", title);
			        	dataintent.putExtra("messagetoplay", extras);
			        	// An empty option, with the notification title passed as the ticker.
			        	dataintent.putExtra("messageoption", "");			        	
			        	dataintent.putExtra("packageName", pack);
			            getApplicationContext().startService(dataintent);	    				
	    			}
	    	      
	    		}catch(Exception e){
	    			e.printStackTrace();
	    		}
	    	}
	    }
	 
	    @Override
	    public void onNotificationRemoved(StatusBarNotification sbn) {
	    	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
	    		super.onNotificationRemoved(sbn);
	    	}
	    }
}
