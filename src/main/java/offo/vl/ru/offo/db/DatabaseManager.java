/*
 * Owns the app's single SQLite database through an eagerly built singleton helper. Table classes
 * register with it; when the file is new it asks each one to create itself, and when the file is
 * old it upgrades it one version at a time. Each upgrade step first applies this class's own
 * column and table changes for that version, then hands the same version to every registered
 * table. From version 5 on, most ALTERs check that the column is absent first, so running such a
 * step again is harmless. Foreign keys are switched on at every open, and a static helper builds
 * IN conditions for queries.
 */
package offo.vl.ru.offo.db;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.db.interfaces.DatabaseManagerInterface;
import offo.vl.ru.offo.db.interfaces.DatabaseTable;
import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.db.tables.RoomTable;

public class DatabaseManager extends SQLiteOpenHelper implements DatabaseManagerInterface {
    private static final String DATABASE_NAME = "offo.db";
    private static final int DATABASE_VERSION = 19;

    /**
     * onLoad compares caught exceptions with this one object by reference, not by message, so only
     * this very instance is swallowed there.
     */
    private static final SQLiteException DOWNGRAD_EXCEPTION = new SQLiteException("Database file was deleted");

    /**
     * Built when the class loads, so App.getInstance() must already return the application context
     * by then. The constructor only records the name and version; the file itself is opened later.
     */
    private final static DatabaseManager instance = new DatabaseManager();

    /**
     * Tables must be registered before the first getWritableDatabase call (onLoad), because
     * onCreate and onUpgrade walk this list at that moment. A table added later is neither created
     * nor migrated.
     */
    private final ArrayList<DatabaseTable> registeredTables = new ArrayList<>();

    public static DatabaseManager getInstance() {
        return instance;
    }

    private DatabaseManager() {
        // Passes a null cursor factory, so the default cursor class is used.
        super(App.getInstance(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void addTable(DatabaseTable table) {
        registeredTables.add(table);
    }

    //Creates database if it not exists.
    @Override
    public void onLoad() {
        try {
            // Opening for writing makes SQLiteOpenHelper call onCreate for a new file, or
            // onUpgrade or onDowngrade when the stored version differs from DATABASE_VERSION, and
            // then onOpen.
            this.getWritableDatabase();
        } catch (SQLiteException e) {
            // Any other SQLiteException, for example a failed create or migration, is rethrown to
            // the caller.
            if (e != DOWNGRAD_EXCEPTION) {
                throw e;
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh database is built only by each table's create, directly at DATABASE_VERSION.
        // None of the migrate steps below run in that case, so every create must already produce
        // the latest schema.
        for (DatabaseTable table : registeredTables) {
            table.create(db);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        db.execSQL("PRAGMA foreign_keys=ON");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The base helper rejects a downgrade by throwing an SQLiteException. onLoad rethrows it
        // unless it is the same object as DOWNGRAD_EXCEPTION.
        super.onDowngrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Returns without changes when the stored version is newer than the target.
        if (oldVersion > newVersion) {
            return;
        }
        Log.i("Z", "Upgrading database from version " + oldVersion + " to " + newVersion);
        // Goes one version at a time, so a file several versions behind replays every step in
        // order. For example, old 16 and new 19 runs steps 17, 18 and 19. In each step the shared
        // changes in migrate come before the tables' own migrate for that same version.
        for (int version = oldVersion; version < newVersion; version++) {
            int nextVersion = version + 1;
            Log.i("Z", "Migrate to version " + nextVersion);
            migrate(db, nextVersion);

            for (DatabaseTable table : registeredTables) {
                table.migrate(db, nextVersion);
            }
        }
    }

    private void migrate(SQLiteDatabase db, int version) {
        // A version with no case here, such as 7, changes nothing in this method, though
        // registered tables still get their migrate call for it. Cases 2 to 4 add columns without
        // checking; from case 5 on, each ALTER is guarded by isFieldExist, so the step also runs
        // on a table that already has the column.
        switch (version) {
            case 2:
                db.execSQL("ALTER TABLE items ADD COLUMN zeros_num INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE items ADD COLUMN zeros_num_night INTEGER DEFAULT 0");
                break;

            case 3:
                db.execSQL("ALTER TABLE items ADD COLUMN difference_day INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE items ADD COLUMN difference_night INTEGER DEFAULT 0");
                break;

            case 4:
                db.execSQL("ALTER TABLE addresses ADD COLUMN slug TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE addresses ADD COLUMN complete_address TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE addresses ADD COLUMN is_subscribed INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE addresses ADD COLUMN check_completed INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE addresses ADD COLUMN old_slug TEXT DEFAULT ''");
                break;

            case 5:
                if (!isFieldExist("addresses", "alert_states", db)) {
                    db.execSQL("ALTER TABLE addresses ADD COLUMN alert_states INTEGER DEFAULT 0");
                }
                break;

            case 6:

                if (!isFieldExist("addresses", "city", db)) {
                    // SQLite fills an added column's default into every existing address row, so
                    // all current addresses get this city text.
                    db.execSQL("ALTER TABLE addresses ADD COLUMN city TEXT DEFAULT 'Владивосток'");
                }

                if (!isFieldExist("addresses", "cold_sms", db)) {
                    db.execSQL("ALTER TABLE addresses ADD COLUMN cold_sms TEXT DEFAULT ''");
                }

                if (!isFieldExist("addresses", "hot_sms", db)) {
                    db.execSQL("ALTER TABLE addresses ADD COLUMN hot_sms TEXT DEFAULT ''");
                }

                if (!isFieldExist("addresses", "electro_sms", db)) {
                    db.execSQL("ALTER TABLE addresses ADD COLUMN electro_sms TEXT DEFAULT ''");
                }

                // IF NOT EXISTS lets the step run on a database that already has these tables. A
                // notifications row is deleted along with its address once foreign keys are on.
                db.execSQL("CREATE TABLE IF NOT EXISTS notifications (_id INTEGER PRIMARY KEY, address_id INTEGER, title TEXT, timestamp INTEGER, FOREIGN KEY (address_id) REFERENCES addresses(_id) ON DELETE CASCADE );");
                db.execSQL("CREATE TABLE IF NOT EXISTS log (_id INTEGER PRIMARY KEY, address TEXT, log_sms_center TEXT, sms_data TEXT, timestamp INTEGER, result TEXT );");

                // для каждого адреса создаем общую комнату
                Cursor cursor = AddressesTable.getInstance().listFor6(db);
                // Uses the db handed to onUpgrade rather than getWritableDatabase, because the
                // helper is still in the middle of upgrading and a nested open would be recursive.
                while (cursor.moveToNext()) {
                    long id = AddressesTable.getId(cursor);
                    // Every existing address gets a shared water room.
                    RoomTable.getInstance().add(db, id, "Общий", RoomTable.TYPE_WATER, -1);
                }
                cursor.close();
                break;

            case 8:
                if (!isFieldExist("notifications", "url", db)) {
                    db.execSQL("ALTER TABLE notifications ADD COLUMN url TEXT DEFAULT ''");
                }
                break;

            case 9:
                if (!isFieldExist("addresses", "gas_sms", db)) {
                    db.execSQL("ALTER TABLE addresses ADD COLUMN gas_sms TEXT DEFAULT ''");
                }

                if (!isFieldExist("addresses", "page_url", db)) {
                    db.execSQL("ALTER TABLE addresses ADD COLUMN page_url TEXT DEFAULT ''");
                }
                break;

            case 10:
                // Repeats the version 8 url check; the guard makes it a no-op when that column
                // already exists. sended_timestamp defaults to -1 rather than 0.
                if (!isFieldExist("notifications", "url", db)) {
                    db.execSQL("ALTER TABLE notifications ADD COLUMN url TEXT DEFAULT ''");
                }
                if (!isFieldExist("notifications", "sended_timestamp", db)) {
                    db.execSQL("ALTER TABLE notifications ADD COLUMN sended_timestamp INTEGER DEFAULT -1");
                }
                break;

            case 11:
                if (!isFieldExist("counter", "dip_check_complete", db)) {
                    db.execSQL("ALTER TABLE counter ADD COLUMN dip_check_complete INTEGER DEFAULT 0");
                }
                if (!isFieldExist("counter", "dip_result", db)) {
                    db.execSQL("ALTER TABLE counter ADD COLUMN dip_result INTEGER DEFAULT 0");
                }
                if (!isFieldExist("counter", "dip_message", db)) {
                    db.execSQL("ALTER TABLE counter ADD COLUMN dip_message TEXT DEFAULT ''");
                }
                break;

            case 12:
                // состояние передачи значения онлайн
                if (!isFieldExist("items", "status_online_send", db)) {
                    db.execSQL("ALTER TABLE items ADD COLUMN status_online_send INTEGER DEFAULT 0");
                }
                if (!isFieldExist("log", "result_online", db)) {
                    db.execSQL("ALTER TABLE log ADD COLUMN result_online TEXT DEFAULT ''");
                }
                break;

            case 13:
                if (!isFieldExist("items", "online_message", db)) {
                    db.execSQL("ALTER TABLE items ADD COLUMN online_message TEXT DEFAULT ''");
                }

                if (!isFieldExist("addresses", "heater_sms", db)) {
                    db.execSQL("ALTER TABLE addresses ADD COLUMN heater_sms TEXT DEFAULT ''");
                }
                break;

            case 14:
                String prefs_sql = "CREATE TABLE IF NOT EXISTS prefs (_id INTEGER PRIMARY KEY,name TEXT, str_value TEXT, name_value INTEGER );";

                // Goes through the static execSQL helper, which only forwards to db.execSQL.
                execSQL(db, prefs_sql);

                String prefs_index_sql = "CREATE INDEX prefs_list ON prefs (_id ASC)";

                execSQL(db, prefs_index_sql);
                break;

            case 15:
                // флаг того, что значение подтверждено
                if (!isFieldExist("items", "value_confirmed", db)) {
                    db.execSQL("ALTER TABLE items ADD COLUMN value_confirmed INTEGER DEFAULT 0");
                }
                break;

            case 16:
                if (!isFieldExist("addresses", "push_for_account_enabled", db)) {
                    // Defaults to 1, so existing addresses start with this flag on, unlike the 0
                    // defaults used elsewhere.
                    db.execSQL("ALTER TABLE addresses ADD COLUMN push_for_account_enabled INTEGER DEFAULT 1");
                }
                break;

            case 17:
                if (!isFieldExist("counter", "vldc_send", db)) {
                    db.execSQL("ALTER TABLE counter ADD COLUMN vldc_send INTEGER DEFAULT 0");
                }

                if (!isFieldExist("counter", "counter_number_vldc", db)) {
                    db.execSQL("ALTER TABLE counter ADD COLUMN counter_number_vldc TEXT DEFAULT ''");
                }

                if (!isFieldExist("counter", "counter_account_vldc", db)) {
                    db.execSQL("ALTER TABLE counter ADD COLUMN counter_account_vldc TEXT DEFAULT ''");
                }

                if (!isFieldExist("counter", "dip_message_raw", db)) {
                    db.execSQL("ALTER TABLE counter ADD COLUMN dip_message_raw TEXT DEFAULT ''");
                }

                if (!isFieldExist("items", "dip_message_raw", db)) {
                    db.execSQL("ALTER TABLE items ADD COLUMN dip_message_raw TEXT DEFAULT ''");
                }

                if (!isFieldExist("items", "dip_message_raw_resource", db)) {
                    db.execSQL("ALTER TABLE items ADD COLUMN dip_message_raw_resource INTEGER DEFAULT 0");
                }

                break;

            case 18:
                if (!isFieldExist("counter", "last_value_accepted_dec", db)) {
                    db.execSQL("ALTER TABLE counter ADD COLUMN last_value_accepted_dec TEXT DEFAULT ''");
                }
                if (!isFieldExist("counter", "last_value_accepted_date_dec", db)) {
                    db.execSQL("ALTER TABLE counter ADD COLUMN last_value_accepted_date_dec TEXT DEFAULT ''");
                }
                if (!isFieldExist("counter", "last_value_accepted_vldc", db)) {
                    db.execSQL("ALTER TABLE counter ADD COLUMN last_value_accepted_vldc TEXT DEFAULT ''");
                }
                if (!isFieldExist("counter", "last_value_accepted_date_vldc", db)) {
                    db.execSQL("ALTER TABLE counter ADD COLUMN last_value_accepted_date_vldc TEXT DEFAULT ''");
                }
                if (!isFieldExist("counter", "last_value_accepted_way_vldc", db)) {
                    db.execSQL("ALTER TABLE counter ADD COLUMN last_value_accepted_way_vldc TEXT DEFAULT ''");
                }
                if (!isFieldExist("counter", "last_value_check_date", db)) {
                    db.execSQL("ALTER TABLE counter ADD COLUMN last_value_check_date INTEGER DEFAULT 0");
                }
                if (!isFieldExist("counter", "value_period", db)) {
                    db.execSQL("ALTER TABLE counter ADD COLUMN value_period TEXT DEFAULT ''");
                }
                if (!isFieldExist("counter", "value_check_status", db)) {
                    db.execSQL("ALTER TABLE counter ADD COLUMN value_check_status TEXT DEFAULT ''");
                }
                if (!isFieldExist("counter", "last_vldc_shipped_value", db)) {
                    db.execSQL("ALTER TABLE counter ADD COLUMN last_vldc_shipped_value TEXT DEFAULT ''");
                }
                break;

            case 19:
                if (!isFieldExist("items", "dip_value_error_code", db)) {
                    db.execSQL("ALTER TABLE items ADD COLUMN dip_value_error_code INTEGER DEFAULT 0");
                }

                if (!isFieldExist("counter", "error_code", db)) {
                    db.execSQL("ALTER TABLE counter ADD COLUMN error_code INTEGER DEFAULT 0");
                }
                break;

        }
    }

    public boolean isFieldExist(String tableName, String fieldName, SQLiteDatabase db) {
        boolean isExist = false;
        Cursor res = null;
        // A missing table makes rawQuery throw. The exception is dropped and the method returns
        // false, as it does for a missing column.
        try {
            // LIMIT 0 returns no rows, but the cursor still carries the column names, so the
            // schema is read without scanning any data.
            res = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            // getColumnIndex returns -1 for a name not among the cursor's columns.
            isExist = res.getColumnIndex(fieldName) != -1;
        } catch (Exception Exp) {
            //Something went wrong. Missing the database? The table?

        } finally {
            // Closed in finally, so the cursor is released whether or not the lookup threw; res is
            // still null if rawQuery itself failed.
            if (res != null) res.close();
        }

        return isExist;
    }

    @Override
    public void onClear() {
        // Delegates to each registered table in registration order; this class holds no rows
        // itself.
        for (DatabaseTable table : registeredTables) {
            table.clear();
        }
    }

    /**
     * Builds a membership condition as SQL text, escaping String values and using toString for any
     * other value. For example, in("_id", [3, 5]) gives _id IN (3,5), and in("slug", ["a'b"])
     * gives slug IN ('a''b'). Neither values nor its elements may be null.
     */
    public static <T> String in(String column, Collection<T> values) {
        if (values.isEmpty()) {
            // IN () is not valid SQL, so an empty collection yields a condition that no row
            // satisfies, since a value cannot be both NULL and not NULL.
            return "(" + column + " IS NULL AND " + column + " IS NOT NULL)";
        }
        StringBuilder str = new StringBuilder(column);
        str.append(" IN (");
        Iterator<T> iterator = values.iterator();
        while (iterator.hasNext()) {
            T v = iterator.next();
            if (v instanceof String) {
                str.append(DatabaseUtils.sqlEscapeString((String) v));
            } else {
                str.append(v.toString());
            }
            // Adds a comma only between values, never after the last one.
            if (iterator.hasNext())
                str.append(",");
        }
        str.append(")");

        return str.toString();
    }

    /**
     * Plain pass-through to db.execSQL, used by the version 14 step.
     */
    public static void execSQL(SQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }

}
