/*
 * A preference that stores a time of day as a zero-padded 24-hour "HH:mm" string and shows it as a
 * 12-hour summary. Initial values come from the XML default or the persisted string, are split
 * into hour and minute by Utils, and pass through setTime, which persists them and notifies
 * dependents. updateSummary then formats the current fields.
 */
package callername.announcer.appnoti.smart.annoucer;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

import callername.announcer.appnoti.calltalking.sp.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimePickerPref extends DialogPreference 
{

	   /**
	    * Current hour and minute, kept in step with the persisted string by setTime.
	    */
	   public int mHour=0;
	    public int mMinute=0;

	    private final String DEFAULT_VALUE = "00:00";

	    public TimePickerPref(Context context)
	    {
	        this(context, null);
	    }

	    public TimePickerPref(Context context, AttributeSet attrs)
	    {
	        super(context, attrs);
	        setPositiveButtonText("Set");
	        setNegativeButtonText("Cancel");
	    }

	    public void setTime(int hour, int minute)
	    {
	        this.mHour = hour;
	        this.mMinute = minute;

	        // Persists first so that listeners notified afterwards read the new value.
	        persistString(toTime(this.mHour, this.mMinute));
	        notifyDependencyChange(shouldDisableDependents());
	        notifyChanged();
	    }

	    public static String toTime(int hour, int minute)
	    {
	        // Pads each part to two digits: (7, 5) gives "07:05" and (13, 30) gives "13:30".
	        return ((hour < 10 ? "0" + hour : hour + "") + ":" + (minute < 10 ? "0" + minute : minute + ""));
	    }

	    public void updateSummary()
	    {
	    	// The fields are joined unpadded, for example "7:5"; the HH:mm parse still reads this,
	    	// and time24to12 turns it into "07:05 AM".
	    	String str =String.valueOf(mHour) + ":" + String.valueOf(mMinute);
	    	str = time24to12(str);
	        setSummary(str);
	    }

	    @Override
	    protected Object onGetDefaultValue(TypedArray a, int index)
	    {
	        return a.getString(index);
	    }

	    @Override
	    protected void onSetInitialValue(boolean restored, Object defaultValue)
	    {
	        String timed;
	         
	        // On first use the XML default from onGetDefaultValue is used; otherwise the stored
	        // string is used, or "00:00" if none is stored.
	        if (!restored)
	        {
	            timed = defaultValue.toString();
	        }
	        else
	        {
	            timed = getPersistedString(DEFAULT_VALUE);
	        } 

	        setTime(Utils.getHour(timed), Utils.getMinute(timed));
	        updateSummary();
	    }

	    public void persistStringValue(String value)
	    {
	        // Stores a raw string without changing mHour and mMinute, so the summary still shows
	        // the last time passed to setTime.
	        persistString(value);
	        updateSummary();
	    }
	    public static Date toDate(String time) {
	        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
	        try {
	            return formatter.parse(time);
	        } catch (ParseException e) {
	            return null;
	        }
	    }

	    public static String time24to12(String time) {
	        Date date = toDate(time);
	        if (date != null) {
	            return new SimpleDateFormat("hh:mm a", Locale.US).format(date); 
	        } else {
	            return time;
	        }

	    }	
	
}
