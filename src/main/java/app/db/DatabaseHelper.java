/*
 * Gives the app a handle to one SQLite file. The constructor resolves the file's path,
 * databaseExists checks whether the file is present, and openDatabase opens it into the public
 * database field. close releases that handle and then the helper's own. The file is opened
 * directly by path rather than through getWritableDatabase, so the version number passed to the
 * superclass is never applied to it.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

/**
 * Opens the database file at the context's database path. The helper's create and upgrade
 * hooks do nothing.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "amps.db";
    public SQLiteDatabase database;
    private final String dbPath;
    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, 1);
        dbPath = context.getDatabasePath(DB_NAME).getPath();
        Log.d("inside DBH", "constructor");
    }

    public boolean databaseExists() {
        File dbFile = null;
        Log.e("inside DBH", "check_database");
        boolean fileExists = false;
        try {
            dbFile = new File(dbPath);
            fileExists = dbFile.exists();
        } catch (SQLiteException e) {
            Log.e("inside DBH", "check_database" + e.getMessage() + e.getStackTrace());
            e.printStackTrace();
        }
        return fileExists;
    }

    public void onCreate(SQLiteDatabase db) {
    }
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void openDatabase() {
        Log.d("inside DBH", "open_database");
        // CREATE_IF_NECESSARY creates an empty file when none exists, so call databaseExists first
        // where the difference matters.
        database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE |
                SQLiteDatabase.CREATE_IF_NECESSARY |
                SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    public synchronized void close() {
        Log.d("inside  DBH", "close_database");
        // The null check covers a call to close() made before openDatabase() has run.
        if (database != null)
            database.close();
        super.close();
    }
}
