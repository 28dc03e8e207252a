/*
 * Serves the app's audio queries, inserts, updates, deletes and file opens from one table. On the
 * way in it fills the display name, the title, the sort keys, the group ids and the dates itself.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Stands in for the phone's media library, the MediaStore provider (authority "media"). Audio rows
 * live in one in-memory SQLite table shared by every volume (internal, external, external_primary),
 * as content://media/VOLUME/audio/media[/ID]. Selections are plain SQL over the audio columns.
 */
public class MediaLibrary extends ContentProvider {
    private static final String TABLE = "audio";
    private static final int[] MPEG1_LAYER3_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};

    private SQLiteDatabase db;

    /** Puts this library in place of Robolectric's own provider for authority "media". */
    public static void install() {
        Robolectric.setupContentProvider(MediaLibrary.class, "media");
    }

    /** Adds an MP3 file to the library as the scanner would and returns its row's Uri. */
    public static Uri addSong(Context context, File mp3, String title, String artist, String album) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, mp3.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.MediaColumns.SIZE, mp3.length());
        values.put(MediaStore.Audio.Media.DURATION, mp3.length() * 8 / kbps(mp3));
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        return context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Bitrate from the first frame header (MPEG-1 Layer III), 128 if the file does not start with one. */
    private static int kbps(File mp3) {
        byte[] head = new byte[3];
        try (InputStream in = new FileInputStream(mp3)) {
            if (in.read(head) == 3 && (head[0] & 0xff) == 0xff && (head[1] & 0xfe) == 0xfa) {
                int index = (head[2] >> 4) & 0x0f;
                if (index > 0 && index < MPEG1_LAYER3_KBPS.length) {
                    return MPEG1_LAYER3_KBPS[index];
                }
            }
        } catch (IOException e) {
            // an unreadable file keeps the default
        }
        return 128;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " _display_name TEXT, _size INTEGER, mime_type TEXT, title TEXT, title_key TEXT,"
                + " artist TEXT, artist_id INTEGER, artist_key TEXT, album TEXT, album_id INTEGER,"
                + " album_key TEXT, album_artist TEXT, composer TEXT, genre TEXT, track INTEGER,"
                + " year INTEGER, duration INTEGER, date_added INTEGER, date_modified INTEGER,"
                + " is_ringtone INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0,"
                + " is_alarm INTEGER DEFAULT 0, is_music INTEGER DEFAULT 0, is_podcast INTEGER DEFAULT 0)");
        return true;
    }

    /** Row id of content://media/VOLUME/audio/media/ID, -1 for the whole table. */
    private static long rowId(Uri uri) {
        List<String> s = uri.getPathSegments();
        // Only audio/media paths are served. Other audio paths a phone's MediaStore answers, such
        // as audio/albums or audio/artists, throw here.
        if (s.size() < 3 || !"audio".equals(s.get(1)) || !"media".equals(s.get(2)) || s.size() > 4) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return s.size() == 4 ? Long.parseLong(s.get(3)) : -1;
    }

    private static String where(long id, String selection) {
        return id < 0 ? selection : DatabaseUtils.concatenateWhere(selection, "_id=" + id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = db.query(TABLE, projection, where(rowId(uri), selection), selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initial) {
        rowId(uri);
        ContentValues values = new ContentValues(initial);
        String data = values.getAsString(MediaStore.MediaColumns.DATA);
        if (data != null && !values.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)) {
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(data).getName());
        }
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        if (!values.containsKey(MediaStore.MediaColumns.TITLE) && name != null) {
            values.put(MediaStore.MediaColumns.TITLE, name.replaceFirst("\\.[^.]*$", ""));
        }
        keys(values);
        long now = System.currentTimeMillis() / 1000;
        values.put(MediaStore.MediaColumns.DATE_ADDED, now);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, now);
        long id = db.insertOrThrow(TABLE, null, values);
        Uri row = ContentUris.withAppendedId(Uri.parse("content://media/" + uri.getPathSegments().get(0) + "/audio/media"), id);
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    /** Sort keys and the album/artist ids that group rows with the same name. */
    private void keys(ContentValues values) {
        if (values.containsKey("title")) {
            values.put("title_key", lower(values.getAsString("title")));
        }
        for (String group : new String[] {"artist", "album"}) {
            if (values.containsKey(group)) {
                String name = values.getAsString(group);
                values.put(group + "_key", lower(name));
                values.put(group + "_id", groupId(group, name));
            }
        }
    }

    /**
     * These keys are plain lowercase, unlike MediaStore.Audio.keyFor on a phone, which drops
     * leading articles and builds collation keys. Sorting by a _key column can therefore order
     * rows differently from a device.
     */
    private static String lower(String s) {
        return s == null ? null : s.toLowerCase();
    }

    private long groupId(String group, String name) {
        if (name == null) {
            return 0;
        }
        Cursor c = db.query(TABLE, new String[] {group + "_id"}, group + "=?", new String[] {name}, null, null, null, "1");
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        return DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(" + group + "_id), 0) + 1 FROM " + TABLE, null);
    }

    @Override
    public int update(Uri uri, ContentValues initial, String selection, String[] selectionArgs) {
        ContentValues values = new ContentValues(initial);
        keys(values);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        int n = db.update(TABLE, values, where(rowId(uri), selection), selectionArgs);
        if (n > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // as on a phone, deleting an audio row deletes its file too
        try (Cursor c = db.query(TABLE, new String[] {"_data"}, where(rowId(uri), selection), selectionArgs,
                null, null, null)) {
            while (c.moveToNext()) {
                if (c.getString(0) != null) {
                    new File(c.getString(0)).delete();
                }
            }
        }
        int n = db.delete(TABLE, where(rowId(uri), selection), selectionArgs);
        if (n > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return rowId(uri) < 0 ? "vnd.android.cursor.dir/audio" : "vnd.android.cursor.item/audio";
    }

    /** Opens the file of one row, as the real library does for content://media/.../audio/media/ID. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        long id = rowId(uri);
        Cursor c = db.query(TABLE, new String[] {"_data"}, "_id=" + id, null, null, null, null);
        try {
            if (id < 0 || !c.moveToFirst() || c.getString(0) == null) {
                throw new FileNotFoundException("No file for " + uri);
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        } finally {
            c.close();
        }
    }
}
