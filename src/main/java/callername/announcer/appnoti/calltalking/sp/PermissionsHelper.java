package callername.announcer.appnoti.calltalking.sp;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

/**
 * The runtime permissions the call and SMS announcers need, and whether any of a group is still
 * missing.
 */
public class PermissionsHelper {

    public static final String[] mCallReqPermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_CONTACTS};

    public static final String[] mSMSReqPermissions = {
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_CONTACTS};

    public static final String[] mAllReqPermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.RECEIVE_SMS};

    public static boolean areExplicitPermissionsRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** True when a permission of the group ("Call" or "SMS") is not granted yet. */
    public static boolean getPermissionCheck(String group, Context context) {
        String[] permissions = "SMS".equals(group) ? mSMSReqPermissions : mCallReqPermissions;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
