/*
 * The contract every table meets: create its schema, migrate it to a version and delete its
 * contents.
 */
package offo.vl.ru.offo.db.interfaces;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseTable {

    void create(SQLiteDatabase db);

    void migrate(SQLiteDatabase db, int newVersion);

    void clear();
}
