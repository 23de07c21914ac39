/*
 * Stores rooms in the SQLite table rooms, each linked by address_id to a row of addresses, with a
 * title, a type and an order number. As in the other tables, a single instance is built and
 * registered with DatabaseManager when the class loads, and create builds the table with a
 * cascading foreign key plus an index on _id. Rows are added through one of two add overloads,
 * renamed with updateRoomInfo, and removed singly or all at once. Queries by address, by address
 * and order, or by id return cursors sorted on the order column. The static getters read the
 * columns back.
 */
package offo.vl.ru.offo.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import offo.vl.ru.offo.db.DatabaseManager;

public class RoomTable extends AbstractTable {
    private static final String[]   PROJECTION  = new String[]{
            Fields._ID,
            Fields.ADDRESS_ID,
            Fields.TITLE,
            Fields.TYPE,
            Fields.ORDER,
    };

    public final static String      TNAME = "rooms";
    /**
     * Created before the static block runs, so addTable is given the built instance.
     */
    private static final RoomTable instance = new RoomTable(DatabaseManager.getInstance());
    static {
        DatabaseManager.getInstance().addTable(instance);
    }
    public static RoomTable getInstance() {
        return instance;
    }

    /**
     * Values for the type column: 0 for water, 1 for energy.
     */
    public static int               TYPE_WATER   = 0;
    public static int               TYPE_ENERGY  = 1;

    private final DatabaseManager databaseManager;
    private SQLiteStatement insertStatement;

    private RoomTable(DatabaseManager databaseManager) {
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
        public static final String ADDRESS_ID        = "address_id";
        public static final String TITLE             = "title";
        public static final String TYPE              = "type";
        /**
         * ORDER is an SQL keyword, so an unquoted column with that exact name would break both the
         * CREATE statement and the sort that getListOrder supplies.
         */
        public static final String ORDER             = "oorder";

        private Fields() {
        }
    }

    @Override
    public void create(SQLiteDatabase db) {
        // SQLite enforces this foreign key and its ON DELETE CASCADE only when foreign keys are
        // enabled on the connection.
        DatabaseManager.execSQL(
                db,
                "CREATE TABLE " +
                        TNAME + " (" +
                        Fields._ID                  + " INTEGER PRIMARY KEY, " +
                        Fields.ADDRESS_ID           + " INTEGER, " +
                        Fields.TITLE                + " TEXT, " +
                        Fields.TYPE                 + " INTEGER, " +
                        Fields.ORDER                + " INTEGER, " +
                        "FOREIGN KEY (" + Fields.ADDRESS_ID + ") REFERENCES addresses(" + Fields._ID + ") ON DELETE CASCADE " +
                        ");"
        );
        DatabaseManager.execSQL(
                db,
                "CREATE INDEX " + TNAME + "_list ON " + TNAME + " (" + Fields._ID + " ASC)"
        );
    }

    /**
     * Inserts through databaseManager's writable database and returns the new row id, or 0 when
     * none is available. bindString throws IllegalArgumentException on a null title.
     */
    public long add(long address_id, String title, int type, int order) {
        SQLiteDatabase db = databaseManager.getWritableDatabase();
        if (null == db) { return 0; }

        String query = "INSERT INTO " + TNAME + " (" + Fields.ADDRESS_ID + ", " + Fields.TITLE + ", " + Fields.TYPE + ", " + Fields.ORDER + ") VALUES (?, ?, ?, ?);";

        insertStatement = db.compileStatement(query);
        insertStatement.bindLong(1, address_id);
        insertStatement.bindString(2, title);
        insertStatement.bindLong(3, type);
        insertStatement.bindLong(4, order);

        long id = insertStatement.executeInsert();
        insertStatement.close();
        return id;
    }

    /**
     * Same insert, but on a database the caller passes in, so it runs on a connection the caller
     * already holds without going through databaseManager.
     */
    public long add(SQLiteDatabase db, long address_id, String title, int type, int order) {
        if (null == db) { return 0; }

        String query = "INSERT INTO " + TNAME + " (" + Fields.ADDRESS_ID + ", " + Fields.TITLE + ", " + Fields.TYPE + ", " + Fields.ORDER + ") VALUES (?, ?, ?, ?);";

        insertStatement = db.compileStatement(query);
        insertStatement.bindLong(1, address_id);
        insertStatement.bindString(2, title);
        insertStatement.bindLong(3, type);
        insertStatement.bindLong(4, order);

        long id = insertStatement.executeInsert();
        insertStatement.close();
        return id;
    }

    /**
     * A null title leaves values empty, and SQLiteDatabase.update rejects empty values with
     * IllegalArgumentException. The id is a long, so concatenating it into the where clause only
     * ever adds digits and a sign.
     */
    public void updateRoomInfo(long id, String title) {
        SQLiteDatabase db = databaseManager.getWritableDatabase();

        ContentValues values = new ContentValues();
        if (null != title) { values.put(Fields.TITLE, title); }

        db.update(TNAME, values, Fields._ID + " = " + id, null);
    }

    /**
     * _id is the primary key, so at most one row goes; an unknown id deletes nothing.
     */
    public void deleteById(long id) {
        SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
        db.delete(getTableName(), BaseColumns._ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Clears rooms for every address, not just one.
     */
    public void deleteAll() {
        SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
        db.delete(getTableName(), null, null);
    }

    /**
     * Rows come back in ascending order value; the caller must close the cursor.
     */
    public Cursor getByAddressId(long address_id) {
        SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
        Cursor cursor =
                db.query(
                        getTableName(),
                        getProjection(),
                        Fields.ADDRESS_ID + " = ?",
                        new String[]{String.valueOf(address_id)},
                        null,
                        null,
                        getListOrder());
        return cursor;
    }

    /**
     * Example: address_id 5 and order 2 match rows with address_id = 5 and oorder = 2; nothing
     * makes that pair unique, so more than one row can match.
     */
    public Cursor getByAddressIdAndOrder(long address_id, int order) {
        SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
        Cursor cursor =
                db.query(
                        getTableName(),
                        getProjection(),
                        Fields.ADDRESS_ID + " = ? AND " + Fields.ORDER + " = ?",
                        new String[]{String.valueOf(address_id), String.valueOf(order)},
                        null,
                        null,
                        getListOrder());
        return cursor;
    }

    /**
     * Matches at most one row, since _id is the primary key.
     */
    public Cursor getById(long room_id) {
        SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
        Cursor cursor =
                db.query(
                        getTableName(),
                        getProjection(),
                        BaseColumns._ID + " = ?",
                        new String[]{String.valueOf(room_id)},
                        null,
                        null,
                        getListOrder());
        return cursor;
    }

    /**
     * Each getter needs a cursor positioned on a row; all five columns are in PROJECTION.
     */
    public static long getId(Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndex(Fields._ID));
    }

    public static int getAddressId(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(Fields.ADDRESS_ID));
    }

    public static String getTitle(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.TITLE));
    }

    public static int getType(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(Fields.TYPE));
    }

    public static int getOrder(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(Fields.ORDER));
    }

    /**
     * A bare column sorts ascending in SQL; rows with equal order values have no fixed relative
     * order.
     */
    @Override
    protected String getListOrder() {
        return Fields.ORDER;
    }
}
