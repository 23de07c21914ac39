/*
 * Base for tables that share listing and clearing. Subclasses supply the table name, the columns
 * to return and an optional sort order, and list and clear build their queries from these.
 */
package offo.vl.ru.offo.db.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import offo.vl.ru.offo.db.DatabaseManager;
import offo.vl.ru.offo.db.interfaces.DatabaseTable;

public abstract class AbstractTable implements DatabaseTable {

    public void migrate(SQLiteDatabase db, int newVersion) {
    }

    protected abstract String getTableName();

    protected abstract String[] getProjection();

    /**
     * Null means no ORDER BY, so rows come back in SQLite's own order.
     */
    protected String getListOrder() {
        return null;
    }

    public Cursor list() {

        SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();

        return db.query(getTableName(), getProjection(), null, null, null, null, getListOrder());
    }

    /**
     * Runs the same query as list() but on a database the caller already holds. The caller must
     * close the returned cursor.
     */
    public Cursor list(SQLiteDatabase db) {

        return db.query(getTableName(), getProjection(), null, null, null, null, getListOrder());
    }

    public void clear() {
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();

        db.delete(getTableName(), null, null);
    }

    public static long getId(Cursor cursor) {
        return (cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
    }
}
