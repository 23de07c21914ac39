/*
 * Stores named preferences in the SQLite table prefs, one row per add call, each with a name, a
 * text value and an integer value. A single instance is built when the class loads and registered
 * with DatabaseManager through addTable, and create builds the table plus an index on _id. add
 * inserts rows and updateInfo rewrites every row with a given name. getByNameInt and getByNameBool
 * read the first row of getByName, newest _id first, and fall back to the caller's default when no
 * row matches. The static getters read one column from a cursor the caller has already positioned.
 */
package offo.vl.ru.offo.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import java.util.UUID;

import offo.vl.ru.offo.db.DatabaseManager;

public class PrefsTable extends AbstractTable {
    private static final String[]   PROJECTION  = new String[]{
            Fields._ID,
            Fields.NAME,
            Fields.STR_VALUE,
            Fields.INT_VALUE,
    };

    private static final String[]   PROJECTION6  = new String[]{
            Fields._ID,
    };

    /**
     * Lookups match the name column exactly, so callers pass these constants rather than retyped
     * strings.
     */
    public final static String  TPREF_MINUTES = "pref_minutes";
    public final static String  TPREF_HOUR = "pref_hours";
    public final static String  TPREF_NOTIFY_OFF = "pref_notify_off";
    public final static String  TPREF_NOTIFY_PERIOD = "pref_notify_preiod";

    public final static String      TNAME = "prefs";
    /**
     * The instance initializer runs before the static block below because it comes first in the
     * text, so addTable receives a non-null table.
     */
    private static final PrefsTable instance = new PrefsTable(DatabaseManager.getInstance());
    static {
        DatabaseManager.getInstance().addTable(instance);
    }
    public static PrefsTable getInstance() {
        return instance;
    }

    private final DatabaseManager databaseManager;
    /**
     * Reassigned on every add and closed straight after the insert, so no statement stays open
     * between calls.
     */
    private SQLiteStatement insertStatement;

    private PrefsTable(DatabaseManager databaseManager) {
        this.databaseManager = databaseManager;
        insertStatement = null;
    }

    @Override
    protected String getTableName() {
        return TNAME;
    }

    @Override
    protected String[] getProjection() {
        return PROJECTION;
    }

    public static final class Fields implements BaseColumns {
        public static final String NAME              = "name";
        public static final String STR_VALUE         = "str_value";
        /**
         * The SQL column is the string name_value; renaming it would not match tables already
         * created with this name.
         */
        public static final String INT_VALUE         = "name_value";

        private Fields() {
        }
    }

    @Override
    public void create(SQLiteDatabase db) {
        DatabaseManager.execSQL(
                db,
                "CREATE TABLE " +
                        TNAME + " (" +
                        Fields._ID                  + " INTEGER PRIMARY KEY," +
                        Fields.NAME                 + " TEXT, " +
                        Fields.STR_VALUE            + " TEXT, " +
                        Fields.INT_VALUE            + " INTEGER " +
                        ");"
        );
        DatabaseManager.execSQL(
                db,
                "CREATE INDEX " + TNAME + "_list ON " + TNAME + " (" + Fields._ID + " ASC)"
        );
    }

    /**
     * Returns the new row id, or 0 when no writable database is available; the same name can be
     * added twice, giving two rows. SQLiteStatement.bindString throws IllegalArgumentException for
     * null, so name and s_value must be non-null.
     */
    public long add(String name, String s_value, int i_value) {
        UUID.randomUUID().toString();
        SQLiteDatabase db = databaseManager.getWritableDatabase();
        if (null == db) { return 0; }

        String query = "INSERT INTO " + TNAME + " (" + Fields.NAME + ", " + Fields.STR_VALUE + ", " + Fields.INT_VALUE + ") VALUES (? , ?, ? );";

        insertStatement = db.compileStatement(query);
        insertStatement.bindString(1, name);
        insertStatement.bindString(2, s_value);
        insertStatement.bindLong(3, i_value);

        long id = insertStatement.executeInsert();
        insertStatement.close();
        return id;
    }

    /**
     * Example: with no row for the name the caller's defValue comes back unchanged; with rows for
     * the name, INT_VALUE of the newest row is returned. The cursor is closed on both paths.
     */
    public int getByNameInt(String name, int defValue){
        Cursor cursor = getByName(name);
        if (isValueExists(cursor)) {
            cursor.moveToFirst();
            defValue = getIntValue(cursor);
        }
        cursor.close();
        return defValue;
    }

    public boolean getByNameBool(String name, boolean defValue){
        Cursor cursor = getByName(name);
        if (isValueExists(cursor)) {
            cursor.moveToFirst();
            // Any nonzero stored integer reads as true, so 0 gives false and 1 or 5 give true.
            defValue = getIntValue(cursor) != 0;
        }
        cursor.close();
        return defValue;
    }

    /**
     * Sorted by getListOrder, _id DESC, so the first row is the newest insert for that name; the
     * caller must close the returned cursor.
     */
    public Cursor getByName(String name) {
        SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
        Cursor cursor =
                db.query(
                        getTableName(),
                        getProjection(),
                        Fields.NAME + " = ?",
                        new String[]{String.valueOf(name)},
                        null,
                        null,
                        getListOrder());
        return cursor;
    }

    public boolean isValueExists(Cursor c) {
        return c.getCount() == 0 ? false : true;
    }

    /**
     * Only changes rows that already exist; if no row has this name, update touches nothing and no
     * row is inserted. A null s_value leaves STR_VALUE as it is, while INT_VALUE is always
     * overwritten.
     */
    public void updateInfo(String name, String s_value, int i_value) {
        SQLiteDatabase db = databaseManager.getWritableDatabase();

        ContentValues values = new ContentValues();
        if (null != s_value) { values.put(Fields.STR_VALUE, s_value); }
        values.put(Fields.INT_VALUE, i_value);

        db.update(TNAME, values, Fields.NAME + " = ?", new String[]{name});
    }

    /**
     * The cursor must already sit on a row, and the column must be in the projection; all four
     * columns are in PROJECTION.
     */
    public static long getId(Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndex(Fields._ID));
    }

    public static String getName(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.NAME));
    }

    public static String getStrValue(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.STR_VALUE));
    }

    public static int getIntValue(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(Fields.INT_VALUE));
    }

    @Override
    protected String getListOrder() {
        return Fields._ID + " DESC";
    }
}
