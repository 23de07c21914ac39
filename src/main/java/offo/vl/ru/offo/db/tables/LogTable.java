/*
 * Keeps a log of sent readings. Each entry holds the destination address, the SMS center number,
 * the SMS text, a timestamp and the SMS result, and an online result is filled in later. add
 * creates an entry and returns its id, which the two updateResult methods then use to record
 * outcomes. delete6MonthLate trims old entries, and a single instance registers itself with
 * DatabaseManager when the class loads.
 */
package offo.vl.ru.offo.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.db.DatabaseManager;

public class LogTable extends AbstractTable {
    public static final String TNAME = "log";
    private static final String[] PROJECTION = new String[]{
            Fields._ID,
            Fields.ADRESS,
            Fields.SMS_CENTER,
            Fields.SMS_DATA,
            Fields.TIMESTAMP,
            Fields.RESULT,
            Fields.RESULT_ONLINE,
    };

    /**
     * Created before the static block so that the registration below receives a non-null instance.
     */
    private static final LogTable instance = new LogTable(DatabaseManager.getInstance());

    static {
        DatabaseManager.getInstance().addTable(instance);
    }

    public static LogTable getInstance() {
        return instance;
    }

    private final DatabaseManager databaseManager;

    private LogTable(DatabaseManager databaseManager) {
        this.databaseManager = databaseManager;
        insertStatement = null;
    }

    @Override
    public void create(SQLiteDatabase db) {
        DatabaseManager.execSQL(db, "CREATE TABLE " + getTableName() +
                " (" + Fields._ID + " INTEGER PRIMARY KEY, " +
                Fields.ADRESS + " TEXT, " +
                Fields.SMS_CENTER + " TEXT, " +
                Fields.SMS_DATA + " TEXT, " +
                Fields.TIMESTAMP + " INTEGER, " +
                Fields.RESULT + " TEXT, " +
                Fields.RESULT_ONLINE + " TEXT );");


        DatabaseManager.execSQL(db, "CREATE INDEX " + getTableName() + "_list ON " + getTableName() + " (_id ASC)");
    }


    private SQLiteStatement insertStatement;

    /**
     * Inserts a new entry with an empty online result and returns its row id, -1 if the insert
     * fails, or 0 without a writable database. bindString rejects null, so address, sms_number,
     * sms_sended and result must all be non-null.
     */
    public long add(String address, String sms_number, String sms_sended, long timestamp, String result) {
        final SQLiteDatabase db = databaseManager.getWritableDatabase();
        if (db == null)
            return 0;

        insertStatement= db.compileStatement("INSERT INTO " + getTableName()+
                " (" + Fields.ADRESS + ", " +
                Fields.SMS_CENTER + ", " +
                Fields.SMS_DATA + ", " +
                Fields.TIMESTAMP + ", " +
                Fields.RESULT + ", " +
                Fields.RESULT_ONLINE + ") VALUES (?, ?, ?, ?, ?, ?);");
        insertStatement.bindString(1,address);
        insertStatement.bindString(2,sms_number);
        insertStatement.bindString(3, sms_sended);
        insertStatement.bindLong(4,timestamp);
        insertStatement.bindString(5,result);
        insertStatement.bindString(6,"");//online

        long id = insertStatement.executeInsert();
        insertStatement.close();
        return id;
    }

    /**
     * Replaces the SMS result of one entry; it is synchronized on the table instance, as is
     * updateResultOnline, so the two updates never run at the same time on this instance.
     */
    public synchronized void updateResultSms(long id, String result) {
        SQLiteDatabase db = databaseManager.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(Fields.RESULT, result);
        db.update(getTableName(), cv, Fields._ID + " = " + id, null);

     }
    /**
     * Replaces any earlier online result of the entry with the given text plus a fixed app-version
     * suffix, so every stored online result ends with that suffix.
     */
    public synchronized void updateResultOnline(long id, String result) {
        String version  = " appver:2.12";
        result += version;

        SQLiteDatabase db = databaseManager.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(Fields.RESULT_ONLINE, result);
        db.update(getTableName(), cv, Fields._ID + " = " + id, null);

    }


    /**
     * Column names of the log; SMS_CENTER is stored as log_sms_center and is read back by
     * getSmsNumber.
     */
    public static final class Fields implements BaseColumns {
        private Fields() {
        }

        public static final String ADRESS = "address";
        public static final String SMS_CENTER = "log_sms_center";
        public static final String SMS_DATA = "sms_data";
        public static final String TIMESTAMP = "timestamp";
        public static final String RESULT = "result";
        public static final String RESULT_ONLINE = "result_online";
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


    public static String getAddress(Cursor c) {
        return c.getString(c.getColumnIndex(Fields.ADRESS));
    }

    public static String getSmsNumber(Cursor c) {
        return c.getString(c.getColumnIndex(Fields.SMS_CENTER));
    }

    public static String getSmsData(Cursor c) {
        return c.getString(c.getColumnIndex(Fields.SMS_DATA));
    }

    public static long getTimestamp(Cursor c) {
        return c.getLong(c.getColumnIndex(Fields.TIMESTAMP));
    }

    public static String getResult(Cursor c) {
        return c.getString(c.getColumnIndex(Fields.RESULT));
    }
    public static String getResultOnline(Cursor c) {
        return c.getString(c.getColumnIndex(Fields.RESULT_ONLINE));
    }

    /**
     * Removes entries older than 180 days before the app's current date. 180*24*3600*1000 =
     * 15552000000 ms, and the long literals keep the product from overflowing int.
     */
    public void delete6MonthLate() {
        // The cutoff is measured from App.getCurrenDate in milliseconds, so stored timestamps must
        // also be in milliseconds for the comparison to hold.
        long date = App.getInstance().getCurrenDate().getTime();
        date = date - 180 * 24l * 3600l * 1000l;

        DatabaseManager.
                getInstance().
                getReadableDatabase().
                delete(getTableName(),
                        Fields.TIMESTAMP + " < ?",
                        new String[]{
                                String.valueOf(date)});
    }

    @Override
    protected String getTableName() {
        return TNAME;

    }
}
