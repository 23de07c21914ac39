/*
 * Stores notifications linked to addresses, each with a title, a timestamp, a URL and, optionally,
 * the time it was sent. Rows are inserted through one of two add overloads and read per address or
 * by id, newest sent first. They are pruned by age, by the nourl marker or all at once. The string
 * nourl marks rows that getByAddressId hides and deleteByNoUrld removes.
 */
package offo.vl.ru.offo.db.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.db.DatabaseManager;

public class NotificationsTable extends AbstractTable {
    public static final String TNAME = "notifications";
    public static int TYPE_ENERGY = 1;
    public static int TYPE_WATER = 0;


    private static final String[] PROJECTION = new String[]{
            Fields._ID,
            Fields.ADDRESS_ID,
            Fields.TITLE,
            Fields.TIMESTAMP,
            Fields.URL,
            Fields.SENDED_TIMESTAMP,
    };

    /**
     * Created before the static block so the manager registers a non-null instance when the class
     * loads.
     */
    private static final NotificationsTable instance = new NotificationsTable(DatabaseManager.getInstance());

    static {
        DatabaseManager.getInstance().addTable(instance);
    }

    public static NotificationsTable getInstance() {
        return instance;
    }

    private final DatabaseManager databaseManager;

    private NotificationsTable(DatabaseManager databaseManager) {
        this.databaseManager = databaseManager;
        insertStatement = null;
    }

    @Override
    public void create(SQLiteDatabase db) {
        // The foreign key links each notification to an addresses row, and ON DELETE CASCADE
        // removes the notifications together with their address.
        DatabaseManager.execSQL(db, "CREATE TABLE " + getTableName() +
                " (" + Fields._ID + " INTEGER PRIMARY KEY, " +
                Fields.ADDRESS_ID + " INTEGER, " +
                Fields.TITLE + " TEXT, " +
                Fields.TIMESTAMP + " INTEGER, " +
                Fields.URL + " TEXT, " +
                Fields.SENDED_TIMESTAMP + " INTEGER, " +
                "FOREIGN KEY (" + Fields.ADDRESS_ID + ") REFERENCES addresses(_id) ON DELETE CASCADE );");


        DatabaseManager.execSQL(db, "CREATE INDEX " + getTableName() + "_list ON " + getTableName() + " (_id ASC)");
    }


    private SQLiteStatement insertStatement;

    /**
     * Inserts a notification with its sent time through the manager's writable database, returning
     * the row id, -1 on failure or 0 with no database. title and url must be non-null, since
     * bindString rejects null.
     */
    public long add(long address_id, String title, long timestamp, String url, long timestampSended) {
        final SQLiteDatabase db = databaseManager.getWritableDatabase();
        if (db == null)
            return 0;

        insertStatement= db.compileStatement("INSERT INTO " + getTableName()+
                " (" + Fields.ADDRESS_ID + ", " +
                Fields.TITLE + ", " +
                Fields.TIMESTAMP + ", " +
                Fields.URL + ", " +
                Fields.SENDED_TIMESTAMP + ") VALUES (?, ?, ?, ?, ?);");
        insertStatement.bindLong(1, address_id);
        insertStatement.bindString(2,title);
        insertStatement.bindLong(3, timestamp);
        insertStatement.bindString(4, url);
        insertStatement.bindLong(5, timestampSended);
        long id = insertStatement.executeInsert();
        insertStatement.close();
        return id;
    }
    /**
     * Writes through the database the caller passes instead of asking the manager for one, and
     * leaves sended_timestamp NULL; the int timestamp is widened to long when bound.
     */
    public long add(SQLiteDatabase db, long address_id, String title, int timestamp, String url) {
        if (db == null)
            return 0;

        insertStatement= db.compileStatement("INSERT INTO " + getTableName()+
                " (" + Fields.ADDRESS_ID + ", " +
                Fields.TITLE + ", " +
                Fields.TIMESTAMP + ", " +
                Fields.URL + ") VALUES (?, ?, ?, ?);");
        insertStatement.bindLong(1, address_id);
        insertStatement.bindString(2,title);
        insertStatement.bindLong(3, timestamp);
        insertStatement.bindString(4, url);
        long id = insertStatement.executeInsert();
        insertStatement.close();
        return id;
    }
    public void deleteById(long id) {
        DatabaseManager.getInstance().getReadableDatabase().delete(getTableName(), Fields._ID + " = ?", new String[]{
                String.valueOf(id)
        });
    }

    /**
     * Removes every notification whose URL is the nourl marker, across all addresses.
     */
    public void deleteByNoUrld() {
        DatabaseManager.
                getInstance().
                getReadableDatabase().
                delete(getTableName(),
                        Fields.URL + " = ?",
                        new String[]{
                                "nourl"});
    }
    /**
     * Drops notifications timestamped more than 90 days before App's current date: 90*24*3600*1000
     * = 7776000000 ms. The long literals keep this product in long arithmetic, so it does not
     * overflow int.
     */
    public void delete3MonthLate() {
        long date = App.getInstance().getCurrenDate().getTime();
        date = date - 90l * 24l * 3600l * 1000l;

        DatabaseManager.
                getInstance().
                getReadableDatabase().
                delete(getTableName(),
                        Fields.TIMESTAMP + " < ?",
                        new String[]{
                                String.valueOf(date)});
    }
    /**
     * A null where clause makes SQLite delete every row of the table.
     */
    public void deleteAll() {
        DatabaseManager.
                getInstance().
                getReadableDatabase().
                delete(getTableName(),
                        null,
                        null);
    }

    /**
     * Returns the notifications of one address with nourl rows excluded; getByAddressIdAll below
     * keeps them.
     */
    public Cursor getByAddressId(long id) {
        return DatabaseManager.getInstance().getReadableDatabase().query(getTableName(), getProjection(), Fields.ADDRESS_ID + " = ? AND " + Fields.URL + " != ?", new String[]{
                String.valueOf(id) ,"nourl"
        }, null, null, getListOrder());
    }
    public Cursor getByAddressIdAll(long id) {
        return DatabaseManager.getInstance().getReadableDatabase().query(getTableName(), getProjection(), Fields.ADDRESS_ID + " = ? ", new String[]{
                String.valueOf(id)
        }, null, null, getListOrder());
    }

    public Cursor getById(long id) {
        return DatabaseManager.getInstance().getReadableDatabase().query(getTableName(), getProjection(), Fields._ID + " = ?", new String[]{
                String.valueOf(id)
        }, null, null, getListOrder());
    }



    public static final class Fields implements BaseColumns {
        private Fields() {
        }

        public static final String ADDRESS_ID = "address_id";
        public static final String TITLE = "title";
        public static final String TIMESTAMP = "timestamp";
        public static final String URL = "url";
        public static final String SENDED_TIMESTAMP = "sended_timestamp";
    }


    @Override
    protected String[] getProjection() {
        return PROJECTION;
    }

    /**
     * Getters read the cursor's current row by column name, so the cursor must be positioned on a
     * row and include the column.
     */
    public static long getId(Cursor c) {
        return c.getLong(c.getColumnIndex(Fields._ID));

    }
    public static int getAddressId(Cursor c) {
        return c.getInt(c.getColumnIndex(Fields.ADDRESS_ID));
    }
    public static String getTitle(Cursor c) {
        return c.getString(c.getColumnIndex(Fields.TITLE));
    }
    public static long getTimestamp(Cursor c) {
        return c.getLong(c.getColumnIndex(Fields.TIMESTAMP));
    }
    public static long getTimestampSended(Cursor c) {
        return c.getLong(c.getColumnIndex(Fields.SENDED_TIMESTAMP));
    }
    public static String getUrl(Cursor c) {
        return c.getString(c.getColumnIndex(Fields.URL));
    }

    /**
     * Orders by sent time, newest first; rows from the second add have a NULL sent time, and
     * SQLite places NULLs after all values in descending order.
     */
    @Override
    protected String getListOrder() {
        return Fields.SENDED_TIMESTAMP + " DESC";
    }

    @Override
    protected String getTableName() {
        return TNAME;

    }
}
