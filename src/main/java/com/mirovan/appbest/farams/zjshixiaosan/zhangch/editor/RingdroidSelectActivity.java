/*
 * Shows the external media library's audio rows that have a file path, sorted by title, as a
 * two-line list of title and artist. A tap moves the shared cursor to the tapped row and starts
 * RingdroidEditActivity with that row's path as the intent data. The cursor stays open from
 * onCreate to onDestroy.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.editor;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.R;

/**
 * Lists the media library's songs (title, artist); a tap opens the editor on the song's file.
 */
public class RingdroidSelectActivity extends ListActivity {
    /**
     * Backs the list adapter and is read again on each tap, so it must stay open until onDestroy.
     */
    private Cursor songCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.editor_select_title);
        // Column order matters: onListItemClick reads the path by index 3, the fourth projected
        // column. The "is not null" filter keeps rows without a path out of the list.
        songCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA },
                MediaStore.Audio.Media.DATA + " is not null", null, MediaStore.Audio.Media.TITLE);
        // SimpleCursorAdapter needs an _id column, which the projection supplies; flags 0 turn off
        // automatic requery and content observing.
        setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, songCursor,
                new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST },
                new int[] { android.R.id.text1, android.R.id.text2 }, 0));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The list position is the cursor row, since the adapter shows the rows in cursor order.
        songCursor.moveToPosition(position);
        Intent intent = new Intent(this, RingdroidEditActivity.class);
        // The raw file path becomes the intent data, as in the library's "Make a Ring" buttons.
        intent.setData(Uri.parse(songCursor.getString(3)));
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // The query may return null, and then there is nothing to close.
        if (songCursor != null) {
            songCursor.close();
        }
        super.onDestroy();
    }
}
