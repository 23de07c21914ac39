/*
 * Keeps one row per address in the SQLite addresses table: address text, apartment, slug, one SMS
 * string per meter kind, and flags for subscription, check completion, push and SMS alerts. One
 * instance is built and handed to DatabaseManager.addTable when the class loads, and callers reach
 * it through getInstance. Writes use a compiled insert or ContentValues updates keyed by _id.
 * Reads return cursors, which the static getters decode by column name, or AddressItem objects
 * built from one row. Static byte helpers set, clear and test single bits of masks such as the one
 * getSmsMask returns.
 */
package offo.vl.ru.offo.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import offo.vl.ru.offo.db.DatabaseManager;
import offo.vl.ru.offo.model.AddressItem;

public class AddressesTable extends AbstractTable {

    public static final String TNAME = "addresses";

    /**
     * Field initializers run before the static block below, so the instance already exists when it
     * is registered. The manager passed here is kept for every write made through this instance.
     */
    private final static AddressesTable instance = new AddressesTable(DatabaseManager.getInstance());

    // Register the singleton table with the database manager
    static {
        DatabaseManager.getInstance().addTable(instance);
    }

    public static AddressesTable getInstance() {
        return instance;
    }

    /**
     * _ID comes from BaseColumns. A constant's name does not always match its stored text: ADDRESS
     * is the column "title". Queries must therefore use these constants.
     */
    public static final class Fields implements BaseColumns {
        public static final String ADDRESS = "title";
        public static final String APPARTMENT = "apparment";
        public static final String ISPERSONALAPPARMENT = "ispersonalapparment";
        public static final String SLUG = "slug";
        public static final String COMPLETE_ADDRESS = "complete_address";
        public static final String IS_SUBSCRIBED = "is_subscribed";
        public static final String CHECK_COMPLETED = "check_completed";
        public static final String OLD_SLUG = "old_slug";
        public static final String CITY = "city";
        public static final String COLD_SMS = "cold_sms";
        public static final String HOT_SMS = "hot_sms";
        public static final String ELECTRO_SMS = "electro_sms";
        public static final String GAS_SMS = "gas_sms";
        public static final String SMS_ALERT_STATES = "alert_states";
        public static final String PAGE_URL = "page_url";
        public static final String HEATER_SMS = "heater_sms";
        public static final String PUSH_ENABLED = "push_for_account_enabled";
        private Fields() {
        }
    }

    /**
     * Columns returned by list and getAddressById. The static getters look up each column by name,
     * so this order need not match the CREATE statement.
     */
    private static final String[] PROJECTION = new String[]{
            Fields._ID,
            Fields.ADDRESS,
            Fields.APPARTMENT,
            Fields.ISPERSONALAPPARMENT,
            Fields.SLUG,
            Fields.COMPLETE_ADDRESS,
            Fields.IS_SUBSCRIBED,
            Fields.CHECK_COMPLETED,
            Fields.OLD_SLUG,
            Fields.SMS_ALERT_STATES,
            Fields.CITY,
            Fields.COLD_SMS,
            Fields.HOT_SMS,
            Fields.ELECTRO_SMS,
            Fields.GAS_SMS,
            Fields.PAGE_URL,
            Fields.HEATER_SMS,
            Fields.PUSH_ENABLED

    };

    /**
     * Holds only _ID and is used by listFor6 when just the row ids are needed.
     */
    private static final String[] PROJECTION6 = new String[]{
            Fields._ID,
    };

    public static String INTENT_ADDRESS_ID = "address_id";
    private SQLiteStatement insertStatement;
    private final DatabaseManager databaseManager;

    private AddressesTable(DatabaseManager db) {
        databaseManager = db;
        insertStatement = null;
    }

    /**
     * _ID is INTEGER PRIMARY KEY, which SQLite treats as the rowid, so an insert that leaves it
     * out gets an id assigned automatically. Flag columns are INTEGER and hold 0 or 1 as written
     * by this class.
     */
    public void create(SQLiteDatabase db) {

        DatabaseManager.execSQL(db, "CREATE TABLE " + getTableName() + " ("
                + Fields._ID + " INTEGER PRIMARY KEY,"
                + Fields.ADDRESS + " TEXT, "
                + Fields.APPARTMENT + " TEXT, "
                + Fields.ISPERSONALAPPARMENT + " INTEGER, "
                + Fields.SLUG + " TEXT, "
                + Fields.COMPLETE_ADDRESS + " TEXT, "
                + Fields.IS_SUBSCRIBED + " INTEGER, "
                + Fields.CHECK_COMPLETED + " INTEGER, "
                + Fields.OLD_SLUG + " TEXT, "
                + Fields.SMS_ALERT_STATES + " INTEGER, "
                + Fields.CITY + " TEXT, "
                + Fields.COLD_SMS + " TEXT, "
                + Fields.HOT_SMS + " TEXT, "
                + Fields.ELECTRO_SMS + " TEXT, "
                + Fields.GAS_SMS + " TEXT, "
                + Fields.PAGE_URL + " TEXT, "
                + Fields.HEATER_SMS + " TEXT, "
                + Fields.PUSH_ENABLED+ " INTEGER "
                + ");");

        DatabaseManager.execSQL(db, "CREATE INDEX " + TNAME + "_list ON " + TNAME + " (" + Fields._ID + " ASC)");

    }

    @Override
    protected String getTableName() {
        return TNAME;
    }

    @Override
    public void migrate(SQLiteDatabase db, int newVersion) {
        super.migrate(db, newVersion);
    }

    @Override
    protected String[] getProjection() {
        return PROJECTION;
    }

    /**
     * Highest _id first. list, getAddressById, getNotProcessedItems and listFor6 all pass this
     * order.
     */
    @Override
    protected String getListOrder() {
        return Fields._ID + " DESC";

    }

    /**
     * Inserts a new row and returns its id, or 0 when no writable database is available. Every
     * String argument except pageUrl must be non-null, because SQLiteStatement.bindString throws
     * on null.
     */
    public long add(String address, String apparment,
                    boolean isPersonalAppartment,
                    String slug, String completeAddress,
                    String city,
                    String coldSms, String hotSms,
                    String electroSms, String gasSms, String pageUrl, String heaterSms

    ) {
        String pushToken = UUID.randomUUID().toString();

        SQLiteDatabase db = databaseManager.getWritableDatabase();

        // Returning 0 here differs from the -1 that executeInsert gives when SQLite rejects a row.
        if (db == null)
            return 0;

        // The statement is compiled again on every call and closed after the insert. Placeholder n
        // binds to the nth column in this list.
        insertStatement = db.compileStatement("INSERT INTO " + getTableName() + " (" +
                        Fields.ADDRESS + ", " +
                        Fields.APPARTMENT + "," +
                        Fields.ISPERSONALAPPARMENT + "," +
                        Fields.SLUG + "," +
                        Fields.COMPLETE_ADDRESS + "," +
                        Fields.IS_SUBSCRIBED + "," +
                        Fields.CHECK_COMPLETED + "," +
                        Fields.OLD_SLUG + "," +
                        Fields.SMS_ALERT_STATES + "," +
                        Fields.CITY + "," +
                        Fields.COLD_SMS + "," +
                        Fields.HOT_SMS + "," +
                        Fields.ELECTRO_SMS + "," +
                        Fields.GAS_SMS + "," +
                        Fields.PAGE_URL + "," +
                        Fields.HEATER_SMS + "," +
                        Fields.PUSH_ENABLED +
                        ") VALUES (? , ?, ? , ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);"
        );
        insertStatement.bindString(1, address);
        insertStatement.bindString(2, apparment);
        insertStatement.bindLong(3, isPersonalAppartment ? 1 : 0);
        insertStatement.bindString(4, slug);
        insertStatement.bindString(5, completeAddress);
        // A new row starts unsubscribed and unchecked, with an empty old slug and an alert mask of
        // 0. Because of these zeros, getNotProcessedItems returns the row.
        insertStatement.bindLong(6, 0);
        insertStatement.bindLong(7, 0);
        insertStatement.bindString(8, "");
        insertStatement.bindLong(9, 0);
        insertStatement.bindString(10, city);
        insertStatement.bindString(11, coldSms);
        insertStatement.bindString(12, hotSms);
        insertStatement.bindString(13, electroSms);
        insertStatement.bindString(14, gasSms);
        // Only pageUrl tolerates null; a null is stored as an empty string.
        pageUrl = pageUrl == null ? "" : pageUrl;
        insertStatement.bindString(15, pageUrl);
        insertStatement.bindString(16, heaterSms);
        // Push is on only when a slug is present. The slug "ab12" gives 1, and an empty slug gives
        // 0.
        insertStatement.bindLong(17, !TextUtils.isEmpty(slug) ? 1:0);
        // Returns the new rowid, which is the _ID value because of the INTEGER PRIMARY KEY column,
        // or -1 on failure.
        long id = insertStatement.executeInsert();
        insertStatement.close();

        return id;
    }

    /**
     * Updates one row by id. A column guarded by a null check keeps its old value when its
     * argument is null, while isPersonal is always written. The row count from db.update is
     * dropped, so an unknown id passes without notice.
     */
    public void updateAddressInfo(long id, String address, String apartment, boolean isPersonal, String slug,
                                  String complete, String city, String coldSms, String hotSms, String electroSms, String gasSms, String pageUrl, String heaterSms) {

        SQLiteDatabase db = databaseManager.getWritableDatabase();
        ContentValues values = new ContentValues();

        if (address != null)
            values.put(Fields.ADDRESS, address);

        if (apartment != null)
            values.put(Fields.APPARTMENT, apartment);
        values.put(Fields.ISPERSONALAPPARMENT, isPersonal ? 1 : 0);

        if (slug != null)
            values.put(Fields.SLUG, slug);

        if (complete != null)
            values.put(Fields.COMPLETE_ADDRESS, complete);

        if (coldSms != null)
            values.put(Fields.COLD_SMS, coldSms);

        if (hotSms != null)
            values.put(Fields.HOT_SMS, hotSms);

        if (electroSms != null)
            values.put(Fields.ELECTRO_SMS, electroSms);

        if (gasSms != null)
            values.put(Fields.GAS_SMS, gasSms);

        if (pageUrl != null)
            values.put(Fields.PAGE_URL, pageUrl);

        if (heaterSms != null)
            values.put(Fields.HEATER_SMS, heaterSms);

        // The long id is joined into the WHERE clause. Since _ID is the primary key, at most one
        // row matches.
        db.update(TNAME, values, Fields._ID + " = " + id, null);
    }

    /**
     * Counter types map to columns: 0 cold, 1 hot, 2 and 3 electro, 4 gas, 5 heater.
     */
    public void updateSMS(long id, String sms, int counterType) {
        SQLiteDatabase db = databaseManager.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Unknown sources fall back to the cold water column
        String column = Fields.COLD_SMS;

        // The day and night energy types share the single electro column, so whichever is written
        // later replaces the other.
        switch (counterType) {
            case CounterTable.TYPE_COLD_WATER:
                column = Fields.COLD_SMS;
                break;
            case CounterTable.TYPE_GAS:
                column = Fields.GAS_SMS;
                break;
            case CounterTable.TYPE_HOT_WATER:
                column = Fields.HOT_SMS;
                break;
            case CounterTable.TYPE_HEATER:
                column = Fields.HEATER_SMS;
                break;
            case CounterTable.TYPE_ENERGO_DAY:
            case CounterTable.TYPE_ENERGO_NIGHT:
                column = Fields.ELECTRO_SMS;
                break;
        }

        values.put(column, sms);

        db.update(TNAME, values, Fields._ID + " = " + id, null);
    }

    /**
     * A missing id deletes nothing.
     */
    public void deleteByAddressId(long id) {
        SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
        db.delete(getTableName(), Fields._ID + " = ?", new String[]{String.valueOf(id)});
    }

    public void deleteAll() {
        SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
        db.delete(getTableName(), null, null);
    }

    /**
     * The cursor holds at most one row, and the caller must close it, as getAddressItemById and
     * getSmsMask do.
     */
    public Cursor getAddressById(long id) {
        SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();

        return db.query(getTableName(), getProjection(), Fields._ID + " = ?", new String[]{String.valueOf(id)}, null, null, getListOrder());
    }

    /**
     * Walks list() for ids and loads each row again through getAddressItemById, one query per
     * address. Items come out highest id first.
     */
    public List<AddressItem> getAddresses() {
        List<AddressItem> item = new ArrayList<>();
        Cursor cur = list();
        while (cur.moveToNext()) {
            item.add(getAddressItemById(AddressesTable.getId(cur)));
        }

        cur.close();
        return item;
    }

    /**
     * Returns null when no row has this id. The second AddressItem argument is always null, and
     * the cursor is closed before returning.
     */
    public AddressItem getAddressItemById(long id) {
        Cursor c = getAddressById(id);
        AddressItem item = null;
        if (c.moveToFirst()) {
            item = new AddressItem(AddressesTable.getAddress(c),
                    null,
                    AddressesTable.getId(c),
                    AddressesTable.getApparment(c),
                    AddressesTable.getIsPersonalAppartment(c),
                    AddressesTable.getSlug(c),
                    AddressesTable.getCity(c),
                    AddressesTable.getColdSms(c),
                    AddressesTable.getHotSms(c),
                    AddressesTable.getElectroSms(c),
                    AddressesTable.getGasSms(c),
                    AddressesTable.getPageUrl(c),
                    AddressesTable.getHeaterSms(c),
                    AddressesTable.getIsPushEnabled(c)
            );
        }

        c.close();
        return item;
    }



    /**
     * Returns a row when its check is not completed or it is not subscribed. For example, a row
     * with CHECK_COMPLETED 1 and IS_SUBSCRIBED 0 is included; only rows with both set to nonzero
     * are left out.
     */
    public Cursor getNotProcessedItems() {
        SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();

        return db.query(getTableName(), getProjection(), Fields.CHECK_COMPLETED+ " = 0 OR " + Fields.IS_SUBSCRIBED + " = 0", null, null, null, getListOrder());
    }

    /**
     * Marks every row unsubscribed and returns how many rows were updated, which is 0 on an empty
     * table.
     */
    public int clearAllSubscribe() {
        SQLiteDatabase db = databaseManager.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(Fields.IS_SUBSCRIBED, 0);

        return db.update(TNAME, values, null, null);
    }

    /**
     * Each getter reads the row at the cursor's current position and finds its column by name. The
     * cursor must come from a projection that has that column, such as PROJECTION.
     */
    public static long getId(Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndex(Fields._ID));
    }

    public static String getSlug(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.SLUG));
    }

    public static String getOldSlug(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.OLD_SLUG));
    }

    public static String getCompleteAddress(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.COMPLETE_ADDRESS));
    }

    /**
     * Flags are stored as integers, and any nonzero value reads as true.
     */
    public static boolean getIsSUbscribed(Cursor cursor) {
        return 0 != (cursor.getInt(cursor.getColumnIndex(Fields.IS_SUBSCRIBED)));
    }

    public static String getAddress(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.ADDRESS));
    }

    public static String getApparment(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.APPARTMENT));
    }

    public static boolean getIsPersonalAppartment(Cursor cursor) {
        return 0 != (cursor.getInt(cursor.getColumnIndex(Fields.ISPERSONALAPPARMENT)));
    }

    public static boolean getCheckComplete(Cursor cursor) {
        return 0 != (cursor.getInt(cursor.getColumnIndex(Fields.CHECK_COMPLETED)));
    }

    /**
     * Returns the raw alert bitmask without decoding it; the bit helpers below work on single bits
     * of such a mask.
     */
    public static int getSMSAlertStatus(Cursor cursor) {
        return (cursor.getInt(cursor.getColumnIndex(Fields.SMS_ALERT_STATES)));
    }

    public static String getCity(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.CITY));
    }

    public static String getColdSms(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.COLD_SMS));
    }

    public static String getHotSms(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.HOT_SMS));
    }

    public static String getElectroSms(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.ELECTRO_SMS));
    }

    public static String getGasSms(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.GAS_SMS));
    }

    public static String getHeaterSms(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.HEATER_SMS));
    }

    public static String getPageUrl(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.PAGE_URL));
    }

    public static boolean getIsPushEnabled(Cursor cursor) {
        return 0 != (cursor.getInt(cursor.getColumnIndex(Fields.PUSH_ENABLED)));
    }
    /**
     * Writes slug and complete address when they are non-null, and always rewrites the push flag
     * from the slug.
     */
    public void updateAddressCOmpleteAndSlug(long id, String slug, String complete) {
        SQLiteDatabase db = databaseManager.getWritableDatabase();
        ContentValues values = new ContentValues();

        if (slug != null) {
            values.put(Fields.SLUG, slug);
        }
        // TextUtils.isEmpty treats null as empty. A null slug therefore leaves SLUG unchanged but
        // sets PUSH_ENABLED to 0, while the slug "ab12" sets it to 1.
        values.put(Fields.PUSH_ENABLED, (!TextUtils.isEmpty(slug)) ? 1 : 0);

        if (complete != null) {
            values.put(Fields.COMPLETE_ADDRESS, complete);
        }

        db.update(TNAME, values, Fields._ID + " = " + id, null);
    }

    public void updateOldSlug(long id, String old_slug) {
        SQLiteDatabase db = databaseManager.getWritableDatabase();
        ContentValues values = new ContentValues();

        if (old_slug != null) {
            values.put(Fields.OLD_SLUG, old_slug);
        }

        // With a null old_slug the ContentValues stay empty and the update is skipped.
        if (values.size() > 0)
            db.update(TNAME, values, Fields._ID + " = " + id, null);
    }

    public void updateAddressisSubscribed(long id, boolean subscribed) {
        SQLiteDatabase db = databaseManager.getWritableDatabase();
        ContentValues values = new ContentValues();

        // The Boolean is bound as 1 or 0 when the update runs, which getIsSUbscribed reads back as
        // nonzero for true.
        values.put(Fields.IS_SUBSCRIBED, subscribed);

        db.update(TNAME, values, Fields._ID + " = " + id, null);
    }

    /**
     * Sets the flag the same way as above. Once a row is both check-completed and subscribed,
     * getNotProcessedItems stops returning it.
     */
    public void updateCheckComplete(long id, boolean complete) {
        SQLiteDatabase db = databaseManager.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(Fields.CHECK_COMPLETED, complete);

        db.update(TNAME, values, Fields._ID + " = " + id, null);
    }
    /**
     * Sets the push flag directly, apart from the slug rule used by add and
     * updateAddressCOmpleteAndSlug.
     */
    public void updateAccountPushEnabled(long id, boolean enabled) {
        SQLiteDatabase db = databaseManager.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(Fields.PUSH_ENABLED, enabled ? 1 : 0);

        db.update(TNAME, values, Fields._ID + " = " + id, null);
    }
    /**
     * Returns the stored alert mask for this id, or 0 when no row matches. A missing address thus
     * looks the same as one with no bits set.
     */
    public int getSmsMask(long id){
        Cursor cursor = getAddressById(id);
        int state = 0;
        if (cursor.moveToFirst()) {
            state = getSMSAlertStatus(cursor);
        }
        cursor.close();

        return state;
    }

    /**
     * The bit helpers take and return a byte, so only positions 0 to 7 can change anything. For
     * example, b = 7 (00000111) at position 1 uses the mask ~(1 << 1), ending in 01, and gives 5
     * (00000101).
     */
    public static byte clearBit(byte b, int bitPosition) {
        b = (byte) (b & ~(1 << bitPosition) & 0xff);
        return b;

    }
    /**
     * Masking with 0xff first turns a negative byte into 0 to 255 before the shift, so positions 8
     * to 31 read false. For example, (byte) 0x80 is -128, and & 0xff gives 128. Position 7 then
     * reads true and position 8 reads false, while -128 >> 8 without the mask is -1 and would read
     * true.
     */
    public static boolean isSet(byte b, int bitPosition) {
        return (((b & 0xff) >> bitPosition) & 1) != 0;

    }
    /**
     * For example, b = 5 at position 1 gives 7, and setting position 7 on 0 gives 0x80, which as a
     * byte is -128. A position from 8 to 31 is lost in the cast, which leaves b unchanged.
     */
    public static byte setBit(byte b, int bitPosition) {
        b = (byte) ((b | (1 << bitPosition)) & 0xff);
        return b;
    }


    /**
     * Lists only row ids, highest first, on a database the caller passes in, so getId is the only
     * getter that can decode this cursor.
     */
    public Cursor listFor6(SQLiteDatabase db) {

        return db.query(getTableName(), PROJECTION6, null, null, null, null, getListOrder());
    }


}
