/*
 * Wraps the favorite.db SQLite file through DatabaseHelper at version 1. Play records are found
 * and updated by play_id, favorites by music_id, and callers close the cursors they get back. Each
 * call reopens the writable database and stores it in db, which close then releases.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.DatabaseHelper;

/**
 * One table, "favorite", holds two kinds of rows: play records (play_id, clicks, latest) and
 * favorites (music_id, islove). Both ids are MediaStore audio ids. A play record read with
 * findByPlayId has clicks at column 2.
 */
public class FavoritesDatabase extends DatabaseHelper {
    private static final String TABLE = "favorite";

    private SQLiteDatabase db;

    public FavoritesDatabase(Context context) {
        // getDatabasePath gives the full path in the app's private database folder.
        super(context.getDatabasePath("favorite.db").getPath(), 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, play_id INTEGER,"
                + " clicks INTEGER, latest TEXT, music_id INTEGER, islove INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, losing every play record and favorite, and then
        // recreates it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    private SQLiteDatabase db() {
        // db keeps the last handle for close and stays null until the first call.
        db = getWritableDatabase();
        return db;
    }

    /** Adds a play record or a favorite, whichever columns the values carry. */
    public long insert(ContentValues values) {
        return db().insert(TABLE, null, values);
    }

    /**
     * Columns come back in projection order, so changing this array moves clicks away from column
     * 2.
     */
    public Cursor findByPlayId(int playId) {
        return db().query(TABLE, new String[] { "_id", "play_id", "clicks", "latest" }, "play_id=?",
                new String[] { String.valueOf(playId) }, null, null, null);
    }

    /**
     * Changes every row whose play_id matches and returns how many, which is 0 when there is no
     * record yet.
     */
    public int update(ContentValues values, int playId) {
        return db().update(TABLE, values, "play_id=?", new String[] { String.valueOf(playId) });
    }

    /** Play ids, most recently played first. */
    public Cursor getPlayIds() {
        // latest is a TEXT column, so DESC sorts it as a string, not as a number.
        return db().query(TABLE, new String[] { "play_id" }, "play_id IS NOT NULL", null, null, null,
                "latest DESC");
    }

    public Cursor queryFavorite(int musicId) {
        return db().query(TABLE, new String[] { "_id", "music_id", "islove" }, "music_id=?",
                new String[] { String.valueOf(musicId) }, null, null, null);
    }

    public int updateFavorite(ContentValues values, int musicId) {
        return db().update(TABLE, values, "music_id=?", new String[] { String.valueOf(musicId) });
    }

    /**
     * Removes the whole row for this id rather than clearing islove.
     */
    public int removeFavorite(int musicId) {
        return db().delete(TABLE, "music_id=?", new String[] { String.valueOf(musicId) });
    }

    public Cursor queryFavorites() {
        // Only rows with islove exactly 1 count. The single column is music_id, which
        // ArtistSongAdapter reads as column 0.
        return db().query(TABLE, new String[] { "music_id" }, "islove=1", null, null, null, null);
    }

    public void close() {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
}
