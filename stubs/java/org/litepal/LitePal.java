package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for LitePal 1.x (not served): one SQLite database, "litepal.db", in the app's
 * database dir. Tables are made on first use from the model classes (see DataSupport).
 */
public class LitePal {
    private static Context context;
    private static SQLiteDatabase database;
    private static final Set<String> tables = new HashSet<>();

    public static synchronized void initialize(Context context) {
        if (LitePal.context == context) {
            return;
        }
        if (database != null) {
            database.close();
        }
        database = null;
        tables.clear();
        LitePal.context = context;
    }

    /** Opens the database on first use and creates the table once with the given SQL. */
    public static synchronized SQLiteDatabase getDatabase(String table, String createSql) {
        if (database == null) {
            // Name fixed here; LitePal reads it from litepal.xml.
            database = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
        }
        if (tables.add(table)) {
            database.execSQL(createSql);
        }
        return database;
    }
}
