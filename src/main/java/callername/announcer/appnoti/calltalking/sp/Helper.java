package callername.announcer.appnoti.calltalking.sp;

import callername.announcer.appnoti.R;

/**
 * The spoken templates per TTS language: each method takes a language code such as "en" and
 * returns the string resource to speak. English is the only language with its own templates, so
 * every code falls back to it.
 */
public class Helper {

    private static Helper mInstance;

    public static synchronized Helper getInstance() {
        if (mInstance == null) {
            mInstance = new Helper();
        }
        return mInstance;
    }

    public static int getCallMessage(String lang) {
        return R.string.call_start_msg;
    }

    public static int getSmsMessage(String lang) {
        return R.string.sms_start_msg;
    }

    public static int getTestMessage(String lang) {
        return R.string.test_line;
    }

    public static int getContentMessage(String lang) {
        return R.string.msg_is_en;
    }

    public static int getMidMsg(String lang) {
        return R.string.app_middle_msg_en;
    }

    public static int getAM(String lang) {
        return R.string.am_hrs;
    }

    public static int getPM(String lang) {
        return R.string.pm_hrs;
    }

    public static int getHour(String lang) {
        return R.string.m_hour;
    }

    public static int getHours(String lang) {
        return R.string.m_hours;
    }

    public static int getMin(String lang) {
        return R.string.m_min;
    }

    public static int getMins(String lang) {
        return R.string.m_mins;
    }
}
