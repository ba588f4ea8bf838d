/*
 * Keeps one SQLite table of app packages, each row holding a package name, a label, an icon
 * integer and an enabled flag. Rows come in through blukInsert. Their flag changes through update
 * or either updateSingle overload, matched on pkg_name. fetchEnabledApps reads back the names that
 * match a caller-given selection. Every method goes through getWritableDatabase, which runs
 * onCreate to build the table on first use. Callers own any Cursor returned by getAllApps or
 * fetchDistAll and must close it.
 */
package callername.announcer.appnoti.smart.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import callername.announcer.appnoti.calltalking.sp.AppInfoInstall;

import java.util.ArrayList;
import java.util.List;

public class DataManager extends SQLiteOpenHelper {

    /**
     * The column names are public so callers can build ContentValues and selection strings that
     * match the schema.
     */
    public static final String PACKAGE_NAME = "pkg_name";
    public static final String PACKAGE_LABEL = "pkg_label";
    public static final String PACKAGE_ICON = "pkg_icon";
    public static final String PACKAGE_ENABLED = "pkg_enable";
    public static final String ID = "_id";

    private static final String DATABASE_NAME = "pakagedatabase";
    /**
     * Raising this number makes onUpgrade drop the table and recreate it empty, so every stored
     * row is lost.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String PKG_TABLE = "pakageinfo";

    private DataManager mDbHelper;

    public DataManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Gets the writable database, opening it if needed, and then closes it; the next call to any
     * method here opens it again.
     */
    public void close() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The schema has an autoincrement _id key plus pkg_name TEXT, pkg_icon INTEGER, pkg_label
        // TEXT and pkg_enable INTEGER. pkg_name has no unique constraint, so duplicate names can
        // coexist, and updates or deletes by name reach every copy.
        String query = "CREATE TABLE "
                + PKG_TABLE
                + "("
                + ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + PACKAGE_NAME
                + " TEXT,"
                + PACKAGE_ICON
                + " INTEGER,"
                + " "
                + PACKAGE_LABEL
                + " TEXT,"
                + " "
                + PACKAGE_ENABLED +
                " INTEGER "
                + ")";
        sqLiteDatabase.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + PKG_TABLE);
            onCreate(sqLiteDatabase);
        }
    }

    public boolean isOpen() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.isOpen();
    }

    /**
     * Inserts each ContentValues in list order as its own statement, with no transaction. A null
     * or empty list inserts nothing. insertOrThrow raises SQLException at the first failing row,
     * and the rows before it stay stored.
     */
    public void blukInsert(List<ContentValues> valuesList) {
        boolean insertUnSucceed;
        int count = 0;
        if (valuesList != null) {
            count = valuesList.size();
        }

        for (int i = 0; i < count; i++) {
            long result = getWritableDatabase().insertOrThrow(PKG_TABLE, null, valuesList.get(i));
            insertUnSucceed = result < -1;
        }
    }

    public Cursor getAllApps() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(PKG_TABLE, null, null, null, null, null, null);
        return cursor;
    }

    public Cursor fetchDistAll(String pkgName, String pkgLabel) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The pkgName argument is used as the raw WHERE clause, for example "pkg_name = 'x'", and
        // null returns every row.
        Cursor c = db.query(PKG_TABLE, null, pkgName, null, null, null, null);
        return c;
    }

    public List<String> fetchEnabledApps(String enabled) {

        SQLiteDatabase db = this.getWritableDatabase();
        List<String> strings = new ArrayList<>();
        // The enabled argument is a raw WHERE clause such as "pkg_enable = 1"; null selects all
        // rows.
        Cursor cursor = db.query(PKG_TABLE, null, enabled, null, null, null, null);

        // When no row matches, this returns null rather than an empty list, so callers must check
        // for null.
        if (cursor == null) {
            return null;
        } else if (cursor.moveToFirst()) {
            do {
                // Rows whose pkg_name is null are skipped, so the list can be shorter than the
                // number of matching rows.
                String pkname = cursor.getString(cursor.getColumnIndexOrThrow("pkg_name"));
                if (pkname != null) {
                    strings.add(pkname);
                }
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            cursor.close();
            return null;
        }

        return strings;
    }

    public void update(List<AppInfoInstall> contentValues) {
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = PACKAGE_NAME + " = ?";
        // Runs one update per item, with no transaction. A package name that has no row changes
        // nothing and raises no error.
        for (int i = 0; i < contentValues.size(); i++) {
            ContentValues values = new ContentValues();
            String[] whereArgs = {contentValues.get(i).getPkgName()};
            values.put(PACKAGE_ENABLED, contentValues.get(i).isSelected());
            db.update(PKG_TABLE, values, whereClause, whereArgs);
        }

    }

    public void updateSingle(AppInfoInstall contentValues) {
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = PACKAGE_NAME + " = ?";
        ContentValues values = new ContentValues();
        String[] whereArgs = {contentValues.getPkgName()};
        values.put(PACKAGE_ENABLED, contentValues.isSelected());
        db.update(PKG_TABLE, values, whereClause, whereArgs);
    }

    /**
     * Same update as above, but the caller gives the flag directly as an int instead of through an
     * AppInfoInstall.
     */
    public void updateSingle(String packageName,int state) {
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = PACKAGE_NAME + " = ?";
        ContentValues values = new ContentValues();
        String[] whereArgs = {packageName};
        values.put(PACKAGE_ENABLED, state);
        db.update(PKG_TABLE, values, whereClause, whereArgs);
    }

    public void delete(String packageName) {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null name removes every row in the table; any other name removes only the rows with
        // exactly that name.
        if (packageName != null) {
            String whereClause = PACKAGE_NAME + " = ?";
            db.delete(PKG_TABLE, whereClause, new String[]{packageName});
        } else {
            db.delete(PKG_TABLE, null, null);
        }
    }
}
