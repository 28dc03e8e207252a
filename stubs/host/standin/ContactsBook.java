/*
 * Stands in for the phone's contacts book, the ContactsContract provider (authority
 * "com.android.contacts"). Contacts live in one in-memory SQLite table, as
 * content://com.android.contacts/contacts[/ID], with a name and a custom ringtone. Selections are
 * plain SQL over its columns.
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
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;

import org.robolectric.Robolectric;

import java.util.List;

public class ContactsBook extends ContentProvider {
    private static final String TABLE = "contacts";

    private SQLiteDatabase db;

    /** Puts this book in place for authority "com.android.contacts". */
    public static void install() {
        Robolectric.setupContentProvider(ContactsBook.class, ContactsContract.AUTHORITY);
    }

    /** Adds a contact with this name and returns its Uri, as the contact picker hands it back. */
    public static Uri addContact(Context context, String name) {
        ContentValues values = new ContentValues();
        values.put(Contacts.DISPLAY_NAME, name);
        return context.getContentResolver().insert(Contacts.CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " display_name TEXT, custom_ringtone TEXT)");
        return true;
    }

    /** Row id of content://com.android.contacts/contacts/ID, -1 for the whole table. */
    private static long rowId(Uri uri) {
        List<String> s = uri.getPathSegments();
        if (s.isEmpty() || !TABLE.equals(s.get(0)) || s.size() > 2) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return s.size() == 2 ? Long.parseLong(s.get(1)) : -1;
    }

    private static String where(Uri uri, String selection) {
        long id = rowId(uri);
        return id < 0 ? selection : DatabaseUtils.concatenateWhere(selection, "_id=" + id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(TABLE, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rowId(uri);
        return ContentUris.withAppendedId(Contacts.CONTENT_URI, db.insertOrThrow(TABLE, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(TABLE, values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(TABLE, where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return rowId(uri) < 0 ? Contacts.CONTENT_TYPE : Contacts.CONTENT_ITEM_TYPE;
    }
}
