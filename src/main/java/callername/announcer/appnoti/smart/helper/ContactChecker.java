/*
 * Resolves a phone number to a contact display name through the contacts PhoneLookup provider,
 * after screening out numbers unfit for lookup. getContactName skips the query and returns null
 * whenever isValidPhoneNumber returns true, and also returns null when no row has a non-empty
 * name.
 */
package callername.announcer.appnoti.smart.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

/**
 * This class provides some functionalities about contact parsing
 *
 */
public class ContactChecker {

    public static String getContactName(Context context, String phoneNumber) {

        // A true result means the number is rejected, for example "12345" (five characters) or
        // "+1abc5550100" (contains letters).
        if(isValidPhoneNumber(phoneNumber)){
            return null;
        }
        String callerName = null;
        ContentResolver cr = context.getContentResolver();
        // The number is URI-encoded before being appended so characters such as '+' or '#' don't
        // break the lookup path.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = cr.query(uri, new String[]{
                ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null, null, null);
        // A null cursor is treated as no match.
        if (cursor == null)
            return null;
        // Rows are scanned until one has a non-empty display name; if all are empty, the last
        // value read is kept and the final check turns an empty string into null.
        while (cursor.moveToNext()) {
            callerName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
            if (!(callerName == null || TextUtils.isEmpty(callerName)))
                break;
        }
        cursor.close();

        return TextUtils.isEmpty(callerName) ? null : callerName;
    }

    // Returns true when the number is unusable for a contact lookup
    public static boolean isValidPhoneNumber(String phonenumber){
        // Null, a length outside 6 to 14 characters, or any ASCII letter marks a number as
        // unusable; "5550100123" (ten digits) passes and returns false.
        if(phonenumber == null){
            return true;
        }
        else if(phonenumber.length() < 6 || phonenumber.length() > 14 ){
            return true;
        }
        else if(phonenumber.matches(".*[a-zA-Z].*")){
            return true;
        }
        return false;
    }
}
