/*
 * Opens and caches one SQLite handle for a file path, building or migrating the schema through the
 * subclass's onCreate and onUpgrade hooks. getWritableDatabase opens or creates the file. When the
 * file's stored user version differs from the helper's, it runs the matching hook inside a
 * transaction. getReadableDatabase reuses any open handle, tries the writable path first, and
 * falls back to a read-only open only when the versions already match. Both getters are
 * synchronized and share the cached database field and the initializing flag, which turns re-entry
 * from inside a hook into an IllegalStateException.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.search;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;

public abstract class DatabaseHelper {
    private static final String logTag = DatabaseHelper.class.getSimpleName();

    private final String path;
    private final SQLiteDatabase.CursorFactory cursorFactory;
    private final int version;
    private SQLiteDatabase database = null;
    /**
     * Set while a handle is being opened, so a hook that calls back into either getter fails fast
     * instead of recursing.
     */
    private boolean initializing = false;

    public DatabaseHelper(final String path, final int version) {
        // SQLite reports version 0 for a new file, so 0 is kept to mean "no schema yet".
        if (version < 1) {
            throw new IllegalArgumentException("Version must be >= 1, was " + version);
        }
        this.path = path;
        cursorFactory = null;
        this.version = version;

        // openOrCreateDatabase needs the parent directory to exist; if a plain file sits at that
        // path, it is deleted and a directory is made in its place.
        final File parentDir = new File(this.path).getParentFile();
        if (!parentDir.exists()) {
            DebugLog.info("AAA", "" + parentDir.mkdirs());
        }
        else if (!parentDir.isDirectory()) {
            if (parentDir.delete()) {
                DebugLog.info("AAA", "" + parentDir.mkdirs());
            }
        }

    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        // A cached handle that is closed or read-only is not reused here; a fresh writable handle
        // replaces it.
        if ((database != null) && (database.isOpen()) && (!database.isReadOnly())) {
            return database;
        }

        if (initializing) {
            throw new IllegalStateException("getWritableDatabase called recursively");
        }

        boolean success = false;
        SQLiteDatabase db = null;
        try {
            initializing = true;
            db = SQLiteDatabase.openOrCreateDatabase(path, cursorFactory);
            int version = db.getVersion();
            if (version != this.version) {
                db.beginTransaction();
                try {
                    // Stored 0 with helper version 3 runs onCreate, and stored 2 runs
                    // onUpgrade(db, 2, 3); a stored value above the helper's also goes to
                    // onUpgrade. If the hook throws, endTransaction rolls back and the stored
                    // version stays unchanged.
                    if (version == 0) {
                        onCreate(db);
                    } else {
                        onUpgrade(db, version, this.version);
                    }
                    db.setVersion(this.version);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            success = true;
            return db;
        } finally {
            initializing = false;
            // The previous handle is closed only after the new one is ready, and a handle that
            // failed part-way is closed rather than cached.
            if (success) {
                if (database != null) {
                    try {
                        database.close();
                    } catch (Exception e) {
                        // closing the previous handle is best effort
                    }
                }
                database = db;
            } else {
                if (db != null)
                    db.close();
            }
        }
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        // Unlike the writable check, a read-only cached handle is accepted here.
        if ((database != null) && (database.isOpen())) {
            return database;
        }

        if (initializing) {
            throw new IllegalStateException("getReadableDatabase called recursively");
        }

        try {
            return getWritableDatabase();
        } catch (SQLiteException e) {
            DebugLog.error(logTag, "Couldn't open " + path + " for writing (will try read-only):",
                    e);
        }

        SQLiteDatabase db = null;
        try {
            initializing = true;
            db = SQLiteDatabase.openDatabase(path, cursorFactory, SQLiteDatabase.OPEN_READONLY);
            // A read-only handle cannot run onCreate or onUpgrade, so any version mismatch is an
            // error.
            if (db.getVersion() != version) {
                throw new SQLiteException("Can't upgrade read-only database from version " + db.getVersion() + " to "
                        + version + ": " + path);
            }
            DebugLog.warn(logTag, "Opened " + path + " in read-only mode");
            database = db;
            return database;
        } finally {
            initializing = false;
            // db differs from database only when the check above threw, so the unusable handle is
            // closed.
            if (db != null && db != database)
                db.close();
        }
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

}
