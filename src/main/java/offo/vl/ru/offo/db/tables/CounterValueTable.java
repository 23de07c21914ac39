/*
 * Stores meter readings in the items table and tracks, for each reading, whether it has been sent
 * by SMS and whether it has been sent online. New readings enter through addValue, addDay or
 * addTwo with both send states set to ready. The update methods then move those states, attach
 * server messages and mark readings confirmed. The query methods return cursors ordered newest
 * first, and the static getters read those cursors column by column. Both states are stored as
 * enum ordinals, so SmsState and OnlineState must keep their constant order for stored rows to
 * keep their meaning.
 */
package offo.vl.ru.offo.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import offo.vl.ru.offo.db.DatabaseManager;
import offo.vl.ru.offo.model.ValueItem;

public class CounterValueTable extends AbstractTable {
    public static final String TNAME = "items";

    /**
     * SMS send state of a reading, persisted by ordinal: READY_TOSEND is 0 and SENDED is 1, so
     * adding or reordering constants changes the meaning of rows already stored.
     */
    public enum SmsState {
        SMS_VALUE_READY_TOSEND,
        SMS_VALUE_SENDED,
        SMS_VALUE_UNFILLED,
        SMS_VALUE_NOSETTINGS,
        SMS_VALUE_POSPONED;

        /**
         * Maps a stored ordinal back to a state by linear scan; any id outside 0..4, such as 7 or
         * -1, falls back to SMS_VALUE_UNFILLED instead of throwing.
         */
        public static SmsState fromId(int id) {
            for (SmsState st : values()) {
                if (st.ordinal() == id) return st;
            }
            return SMS_VALUE_UNFILLED;
        }
    }
    /**
     * Online send state of a reading, persisted by ordinal like SmsState: READY_TO_SEND is 0,
     * OK_SENDED is 1 and ERROR_COUNTERS is 3.
     */
    public enum OnlineState {
        ONLINE_STATUS_READY_TO_SEND,
        ONLINE_STATUS_OK_SENDED,
        ONLINE_STATUS_INPROGRESS,
        ONLINE_STATUS_ERROR_COUNTERS,
        ONLINE_STATUS_ERROR_VALUE,
        ONLINE_STATUS_ERROR_VALUE_OTHER,
        ONLINE_STATUS_UNDEFINED,
        ONLINE_STATUS_TIMEOUT_UNSENDED;

        /**
         * Ids outside 0..7 map to ONLINE_STATUS_UNDEFINED, so an unexpected stored number reads as
         * undefined instead of failing.
         */
        public static OnlineState fromId(int id) {
            for (OnlineState st : values()) {
                if (st.ordinal() == id) return st;
            }
            return ONLINE_STATUS_UNDEFINED;
        }
    }
    /**
     * Column list passed to every query here, so the static getters below can find their columns;
     * a new column has to be added both here and in create.
     */
    private static final String[] PROJECTION = new String[]{
            Fields._ID,
            Fields.TIMESTAMP,
            Fields.COUNTER_ID,
            Fields.VALUE,
            Fields.VALUENIGHT,
            Fields.SMSSTATUS,
            Fields.ZEROS_NUM,
            Fields.ZEROS_NUM_NIGHT,
            Fields.DIFFERENCE_DAY,
            Fields.DIFFERENCE_NIGHT,
            Fields.STATUS_ONLINE_SEND,
            Fields.ONLINE_MESSAGE,
            Fields.VALUE_CONFIRMED,
            Fields.DIP_MESSAGE_RAW,
            Fields.DIP_MESSAGE_RAW_RESOURCE,
            Fields.DIP_VALUE_ERROR_CODE
    };

    /**
     * Declared before the static block because static initializers run in textual order, and the
     * block must register a non-null instance.
     */
    private static final CounterValueTable instance = new CounterValueTable(DatabaseManager.getInstance());

    static {
        DatabaseManager.getInstance().addTable(instance);
    }

    public static CounterValueTable getInstance() {
        return instance;
    }


    private final DatabaseManager databaseManager;

    private CounterValueTable(DatabaseManager databaseManager) {
        this.databaseManager = databaseManager;
        insertStatement = null;
    }

    @Override
    public void create(SQLiteDatabase db) {
        // Every numeric field, including both send states and the confirmed flag, is an INTEGER;
        // the foreign key ties each reading to a counter row, and ON DELETE CASCADE removes the
        // readings together with their counter.
        DatabaseManager.execSQL(db, "CREATE TABLE " + getTableName() +
                " (" + Fields._ID + " INTEGER PRIMARY KEY," +
                Fields.TIMESTAMP + " INTEGER, " +
                Fields.COUNTER_ID + " INTEGER, " +
                Fields.VALUE + " INTEGER, " +
                Fields.VALUENIGHT + " INTEGER, " +
                Fields.SMSSTATUS + " INTEGER, " +
                Fields.ZEROS_NUM + " INTEGER, " +
                Fields.ZEROS_NUM_NIGHT + " INTEGER, " +
                Fields.DIFFERENCE_DAY + " INTEGER, " +
                Fields.DIFFERENCE_NIGHT + " INTEGER, " +
                Fields.STATUS_ONLINE_SEND + " INTEGER, " +
                Fields.ONLINE_MESSAGE + " TEXT, " +
                Fields.VALUE_CONFIRMED + " INTEGER, " +
                Fields.DIP_MESSAGE_RAW + " TEXT, " +
                Fields.DIP_MESSAGE_RAW_RESOURCE + " INTEGER, " +
                Fields.DIP_VALUE_ERROR_CODE + " INTEGER, " +
                "FOREIGN KEY (" + Fields.COUNTER_ID + ") REFERENCES counter(_id) ON DELETE CASCADE );");
        DatabaseManager.execSQL(db, "CREATE INDEX " + getTableName() + "_list ON " + getTableName() + " (_id ASC)");
    }




    /**
     * Recompiled by each insert and closed right after it executes, so no open statement is held
     * between calls.
     */
    private SQLiteStatement insertStatement;

    /**
     * A type 3 (day and night) counter stores both values through addTwo; other types store the
     * day value only, with the night value set to 0 by addDay.
     */
    public long addValue(ValueItem vi)
    {
        return vi.counterType == CounterTable.TYPE_ENERGO_NIGHT ?
                addTwo(vi.timestamp, vi.counterId, vi.valueDay, vi.valueNight, vi.zeros, vi.zerosNight):
                addDay(vi.timestamp, vi.counterId, vi.valueDay, vi.zeros);
    }
    /**
     * Inserts a single-value reading: the night value and the day difference are written as 0,
     * both send states as ready, the message texts as empty strings, and the resource and error
     * code as 0. Columns left out of the list, namely night zeros, night difference and the
     * confirmed flag, get NULL. Returns the new row id, -1 if SQLite rejects the insert, or 0 when
     * no writable database is available.
     */
    public long addDay(long timestamp, long counterId, long value, int zeros) {
        final SQLiteDatabase db = databaseManager.getWritableDatabase();
        if (db == null)
            return 0;

        // The twelve placeholders follow the order of the listed columns, so bind indexes 1..12
        // below must keep that same order.
        insertStatement= db.compileStatement("INSERT INTO " + getTableName()+
                " (" +
                Fields.TIMESTAMP + ", " +
                Fields.COUNTER_ID + ", " +
                Fields.VALUE + ", " +
                Fields.VALUENIGHT + ", " +
                Fields.SMSSTATUS + ", " +
                Fields.ZEROS_NUM + ", " +
                Fields.DIFFERENCE_DAY + ", " +
                Fields.STATUS_ONLINE_SEND + ", " +
                Fields.ONLINE_MESSAGE + ", " +
                Fields.DIP_MESSAGE_RAW + ", " +
                Fields.DIP_MESSAGE_RAW_RESOURCE + ", " +
                Fields.DIP_VALUE_ERROR_CODE +
                ") VALUES (?, ?, ?,   ?, ?, ?,   ?,?, ?,   ?, ?, ?);");
        insertStatement.bindLong(1,timestamp);
        insertStatement.bindLong(2,counterId);
        insertStatement.bindLong(3,value);
        insertStatement.bindLong(4,0);
        insertStatement.bindLong(5,SmsState.SMS_VALUE_READY_TOSEND.ordinal());
        insertStatement.bindLong(6,zeros);
        insertStatement.bindLong(7,0);//Fields.DIFFERENCE_DAY
        insertStatement.bindLong(8, OnlineState.ONLINE_STATUS_READY_TO_SEND.ordinal());
        insertStatement.bindString(9,"");
        insertStatement.bindString(10, "");

        insertStatement.bindLong(11, 0);
        insertStatement.bindLong(12, 0);

        long id = insertStatement.executeInsert();
        insertStatement.close();
        return id;
    }
    /**
     * Works like addDay but stores the night value and the night zeros. Here the day difference is
     * left out instead of being set to 0, so it stays NULL, as do the night difference and the
     * confirmed flag.
     */
    public long addTwo(long timestamp, long counterId, long valueday, long valuenight, int zeros, int zerosnight) {
        final SQLiteDatabase db = databaseManager.getWritableDatabase();
        if (db == null)
            return 0;

        // In this statement placeholder 7 is the night zeros column, whereas addDay uses that slot
        // for the day difference.
        insertStatement= db.compileStatement("INSERT INTO " + getTableName()+
                " (" +
                Fields.TIMESTAMP + ", " +
                Fields.COUNTER_ID + ", " +
                Fields.VALUE + ", " +
                Fields.VALUENIGHT + ", " +
                Fields.SMSSTATUS + ", " +
                Fields.ZEROS_NUM + ", " +
                Fields.ZEROS_NUM_NIGHT + ", " +
                Fields.STATUS_ONLINE_SEND + ", " +
                Fields.ONLINE_MESSAGE + ", " +
                Fields.DIP_MESSAGE_RAW + ", " +
                Fields.DIP_MESSAGE_RAW_RESOURCE + ", " +
                Fields.DIP_VALUE_ERROR_CODE +
                ") VALUES (?, ?, ?,    ?, ?, ? ,   ?, ?, ?,   ?, ?, ?);");

        insertStatement.bindLong(1,timestamp);
        insertStatement.bindLong(2,counterId);
        insertStatement.bindLong(3,valueday);
        insertStatement.bindLong(4,valuenight);
        insertStatement.bindLong(5,SmsState.SMS_VALUE_READY_TOSEND.ordinal());
        insertStatement.bindLong(6,zeros);
        insertStatement.bindLong(7,zerosnight);
        insertStatement.bindLong(8, OnlineState.ONLINE_STATUS_READY_TO_SEND.ordinal());
        insertStatement.bindString(9,"");
        insertStatement.bindString(10, "");

        insertStatement.bindLong(11, 0);
        insertStatement.bindLong(12, 0);

        long id = insertStatement.executeInsert();
        insertStatement.close();
        return id;

    }
    public void setSendedSMSState(long id)
    {
        updateSMSStatus(id, SmsState.SMS_VALUE_SENDED);
    }
    /**
     * Changes only the online state of the reading; its SMS state is left as it was.
     */
    public void setSendedOnlineState(long id)
    {
        updateOnlineStatus(id, OnlineState.ONLINE_STATUS_OK_SENDED);
    }

    public void setReadyToSend(long id)
    {
        updateSMSStatus(id, SmsState.SMS_VALUE_READY_TOSEND);
    }
    /**
     * Writes only the SMS status column of the row whose _id equals id; an id that matches no row
     * updates nothing, and a missing database is ignored without error.
     */
    public void updateSMSStatus(long id, SmsState state)
    {
        final SQLiteDatabase db = databaseManager.getWritableDatabase();
        if (db == null)
            return;

        ContentValues cv = new ContentValues();
        cv.put(Fields.SMSSTATUS, state.ordinal());
        db.update(getTableName(), cv, Fields._ID + " = " + id, null);
    }

    /**
     * Puts every reading of counterId that failed with ONLINE_STATUS_ERROR_COUNTERS back to ready
     * for both SMS and online sending. For counterId 42 the filter is counter_id = '42' AND
     * status_online_send = '3'. Readings in any other state, including the other error states, are
     * not touched.
     */
    public void updateErroredValue(long counterId)
    {
        final SQLiteDatabase db = databaseManager.getWritableDatabase();
        if (db == null)
            return;

        ContentValues cv = new ContentValues();
        cv.put(Fields.SMSSTATUS, SmsState.SMS_VALUE_READY_TOSEND.ordinal());
        cv.put(Fields.STATUS_ONLINE_SEND, OnlineState.ONLINE_STATUS_READY_TO_SEND.ordinal());
        db.update(getTableName(), cv, Fields.COUNTER_ID + " = ? AND " + Fields.STATUS_ONLINE_SEND + " = ?", new String[]{
            String.valueOf(counterId), String.valueOf(OnlineState.ONLINE_STATUS_ERROR_COUNTERS.ordinal())
        });
    }

    public void updateOnlineStatus(long id, OnlineState state)
    {
        final SQLiteDatabase db = databaseManager.getWritableDatabase();
        if (db == null)
            return;

        ContentValues cv = new ContentValues();
        cv.put(Fields.STATUS_ONLINE_SEND, state.ordinal());
        db.update(getTableName(), cv, Fields._ID + " = " + id, null);
    }
    /**
     * Stores the server reply for one reading: the full message, the short raw text, a resource id
     * (null is stored as 0) and an error code. The send state is not changed here;
     * updateOnlineStatus sets it separately.
     */
    public void updateOnlineMessage(long id, String message, String shortMessage, Integer resource, int errorsCode)
    {
        final SQLiteDatabase db = databaseManager.getWritableDatabase();
        if (db == null)
            return;

        ContentValues cv = new ContentValues();
        cv.put(Fields.ONLINE_MESSAGE, message);
        cv.put(Fields.DIP_MESSAGE_RAW, shortMessage);
        cv.put(Fields.DIP_MESSAGE_RAW_RESOURCE, resource == null ? 0 : resource);
        cv.put(Fields.DIP_VALUE_ERROR_CODE, errorsCode);
        db.update(getTableName(), cv, Fields._ID + " = " + id, null);
    }
    /**
     * Sets the confirmed flag to 1 on the matching readings of counterId, adding a value test only
     * for a nonzero day or night value. For counter 5 with day 1234 and night 0 the condition is
     * counter_id = 5 AND valueDay = 1234, so every reading with that day value is confirmed
     * whatever its night value.
     */
    public void updateConfirmedValue(long counterId, String where, long day, long night)
    {
        final SQLiteDatabase db = databaseManager.getWritableDatabase();
        if (db == null)
            return;

        ContentValues cv = new ContentValues();
        cv.put(Fields.VALUE_CONFIRMED, 1);

        String condition = Fields.COUNTER_ID + " = " + counterId;
        if (day != 0)
        {
            condition += " AND " + Fields.VALUE + " = " + day ;
        }
        // With both values 0 every reading of the counter is confirmed.
        if (night != 0)
        {
            condition += " AND " + Fields.VALUENIGHT + " = " + night;
        }
        db.update(getTableName(), cv, condition, null);
    }

    /**
     * Deletes one reading by row id; deleteByCounterId below removes all readings of a counter
     * instead.
     */
    public void deleteById(long id) {
        DatabaseManager.getInstance().getReadableDatabase().delete(getTableName(), Fields._ID + " = ?", new String[]{
                String.valueOf(id)
        });
    }
    public void deleteByCounterId(long id) {
        DatabaseManager.getInstance().getReadableDatabase().delete(getTableName(), Fields.COUNTER_ID + " = ?", new String[]{
                String.valueOf(id)
        });
    }

    /**
     * The cursor holds at most one row because _id is the primary key; the caller owns the cursor
     * and closes it.
     */
    public Cursor getById(long id) {
        return DatabaseManager.getInstance().getReadableDatabase().query(getTableName(), getProjection(), Fields._ID + " = ?", new String[]{
                String.valueOf(id)
        }, null, null, getListOrder());
    }
    /**
     * Returns all readings of one counter, newest first, as set by getListOrder.
     */
    public Cursor getByCounterId(long id) {
        return DatabaseManager.getInstance().getReadableDatabase().query(getTableName(), getProjection(), Fields.COUNTER_ID + " = ?", new String[]{
                String.valueOf(id)
        }, null, null, getListOrder());
    }
    /**
     * onlineState is an OnlineState ordinal, compared with the online send status. It selects
     * the rows at or before timestamp in that state, newest first.
     */
    public Cursor getByStateAndTime(int onlineState, long timestamp) {
        // Both arguments are passed as strings, and SQLite compares them to the INTEGER columns by
        // affinity, so a timestamp of 1000 matches stored values up to 1000.
        return DatabaseManager.getInstance().getReadableDatabase().query(getTableName(), getProjection(),
                Fields.TIMESTAMP + " <= ? AND " + Fields.STATUS_ONLINE_SEND + " = ?", new String[]{
                        String.valueOf(timestamp), String.valueOf(onlineState)
        }, null, null, getListOrder());
    }

    /**
     * Runs the given SQL as is, with an empty argument array, so the query must carry all of its
     * values inline.
     */
    public Cursor getRawQuery(String query) {
        return DatabaseManager.getInstance().getReadableDatabase().rawQuery(query, new String[]{
        });
    }

    /**
     * Column names of the table, with _ID inherited from BaseColumns; in the database VALUE is
     * named valueDay and SMSSTATUS is named status.
     */
    public static final class Fields implements BaseColumns {
        private Fields() {
        }

        public static final String TIMESTAMP = "timestamp";
        public static final String COUNTER_ID = "counter_id";
        public static final String VALUE = "valueDay";
        public static final String VALUENIGHT = "valueNight";
        public static final String SMSSTATUS = "status";
        public static final String ZEROS_NUM = "zeros_num";
        public static final String ZEROS_NUM_NIGHT = "zeros_num_night";
        public static final String DIFFERENCE_DAY = "difference_day";
        public static final String DIFFERENCE_NIGHT = "difference_night";
        public static final String STATUS_ONLINE_SEND  = "status_online_send";
        public static final String ONLINE_MESSAGE = "online_message";
        public static final String VALUE_CONFIRMED = "value_confirmed";

        public static final String DIP_MESSAGE_RAW = "dip_message_raw";
        public static final String DIP_MESSAGE_RAW_RESOURCE = "dip_message_raw_resource";
        public static final String DIP_VALUE_ERROR_CODE = "dip_value_error_code";
    }


    @Override
    protected String[] getProjection() {
        return PROJECTION;
    }

    /**
     * Each getter looks up its column by name in the cursor's current row, so the cursor must be
     * positioned on a row and its projection must include that column; getColumnIndex returns -1
     * for a missing column.
     */
    public static long getId(Cursor c) {
        return c.getLong(c.getColumnIndex(Fields._ID));

    }
    public static long getTimestamp(Cursor c) {
        return c.getLong(c.getColumnIndex(Fields.TIMESTAMP));
    }
    /**
     * The counter id is read back as an int, though it is bound as a long on insert.
     */
    public static int getCounterId(Cursor c) {
        return c.getInt(c.getColumnIndex(Fields.COUNTER_ID));

    }
    public static long getValueDay(Cursor c) {
        return c.getLong(c.getColumnIndex(Fields.VALUE));

    }
    public static long getValueNight(Cursor c) {
        return c.getLong(c.getColumnIndex(Fields.VALUENIGHT));
    }
    public static int getDayZeros(Cursor c) {
        return c.getInt(c.getColumnIndex(Fields.ZEROS_NUM));
    }
    public static int getNightZeros(Cursor c) {
        return c.getInt(c.getColumnIndex(Fields.ZEROS_NUM_NIGHT));
    }
    /**
     * Returns the raw OnlineState ordinal; OnlineState.fromId turns it into a state and maps
     * unknown values to undefined.
     */
    public static int getOnlineStatus(Cursor c) {
        return c.getInt(c.getColumnIndex(Fields.STATUS_ONLINE_SEND));
    }
    public static String getOnlineMessage(Cursor c) {
        return c.getString(c.getColumnIndex(Fields.ONLINE_MESSAGE));
    }
    public static String getRawMessage(Cursor c) {
        return c.getString(c.getColumnIndex(Fields.DIP_MESSAGE_RAW));
    }
    public static int getRawMessageResource(Cursor c) {
        return c.getInt(c.getColumnIndex(Fields.DIP_MESSAGE_RAW_RESOURCE));
    }
    public static int getErrorCode(Cursor c) {
        return c.getInt(c.getColumnIndex(Fields.DIP_VALUE_ERROR_CODE));
    }
    /**
     * Returns the raw ordinal; SmsState.fromId converts it, with unknown values becoming
     * SMS_VALUE_UNFILLED.
     */
    public static int getSMSStatus(Cursor c) {
        return c.getInt(c.getColumnIndex(Fields.SMSSTATUS));
    }
    public static long getDayDiff(Cursor c) {
        return c.getLong(c.getColumnIndex(Fields.DIFFERENCE_DAY));
    }
    public static long getNightDiff(Cursor c) {
        return c.getLong(c.getColumnIndex(Fields.DIFFERENCE_NIGHT));
    }
    /**
     * True only for a stored 1; 0 or any other number reads as not confirmed.
     */
    public static boolean getValueConfirmed(Cursor c) {
        return c.getInt(c.getColumnIndex(Fields.VALUE_CONFIRMED)) == 1;
    }

    /**
     * Newest readings first; every query in this class uses this order.
     */
    @Override
    protected String getListOrder() {
        return Fields.TIMESTAMP + " DESC";
    }

    @Override
    protected String getTableName() {
        return TNAME;

    }
}
