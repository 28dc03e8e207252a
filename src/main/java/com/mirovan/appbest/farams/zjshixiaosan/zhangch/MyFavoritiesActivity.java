/*
 * Lists the songs marked as favorites and lets the user delete them or make one the default
 * ringtone, notification or alarm sound. onCreate reads the favorite media ids once into idList.
 * loadSongs runs on create and again on each resume: it queries the external audio store for those
 * ids, fills the parallel arrays and hands its cursor to a new ArtistSongAdapter. deleteSong
 * indexes those arrays by list position. The three setAs methods read selectedFile and pass shared
 * values to registerAudioUri, which updates one media row and returns its uri. Ad refreshing runs
 * only between resume and pause.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.adapter.ArtistSongAdapter;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.helper.ActivityHelper;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.database.FavoritesDatabase;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.DebugLog;

import java.io.File;

public class MyFavoritiesActivity extends Activity {
	ListView listView;
	/**
	 * Starts at 0; loadSongs scrolls the list back to this row after each reload.
	 */
	int selectedPosition;
	/**
	 * Stays empty until onCreate fills it; loadSongs places it inside the in (...) selection
	 * exactly as built.
	 */
	private String idList = "";
	/**
	 * songIds, titles, artists, albums and paths are parallel: index i in each holds row i of the
	 * cursor from the last loadSongs call.
	 */
	int[] songIds;
	String[] titles;
	String[] artists;
	String[] albums;
	String[] paths;
	/**
	 * Started in onResume and stopped in onPause, so ads refresh only while the activity is in
	 * front.
	 */
	private AdRefreshHandler adRefreshHandler;
	private final AbsListView.OnScrollListener scrollListener = new FavoritesScrollListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfavorities);
		listView = (ListView) findViewById(R.id.lv_favorite);
		listView.setOnScrollListener(scrollListener);
		// A zero colour hint is transparent, so the list draws its own background while scrolling
		// instead of a solid cache colour.
		listView.setCacheColorHint(0);
		ActivityHelper activityHelper = new ActivityHelper(this);
		adRefreshHandler = new AdRefreshHandler(activityHelper.getAdView());
		FavoritesDatabase fdbh = new FavoritesDatabase(this);
		// The music_id column of each favorites row is used below as a media store _ID.
		Cursor cursor = fdbh.queryFavorites();
		// Moving to row 0 first lets the loop read and then advance; with no rows the loop body
		// never runs.
		cursor.moveToFirst();
		int count = cursor.getCount();
		int[] music_id = new int[count];
		// Build a comma separated id list for the "_id in (...)" selection
		for (int i = 0; i < count; i++) {
			music_id[i] = cursor.getInt(cursor
					.getColumnIndex("music_id"));
			// For ids 12, 7 and 30 this builds "12,7,30", because only the last id is appended
			// without a trailing comma.
			if (i < count - 1) {
				idList += music_id[i] + ",";
			} else {
				idList += music_id[i];
			}
			cursor.moveToNext();
			DebugLog.error("music_id[i]", music_id[i] + "");
		}
		// Only the id string is kept, so the cursor and database are closed at once; loadSongs
		// never reopens them.
		cursor.close();
		fdbh.close();
		// onResume always follows onCreate and calls loadSongs again, so the first display queries
		// the media store twice.
		loadSongs();
		listView.setOnItemClickListener(new FavoritesItemClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adRefreshHandler != null) {
			adRefreshHandler.startAdRefresh();
		}
		// Reloading on each resume lets the list pick up media store changes made while the
		// activity was hidden.
		loadSongs();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adRefreshHandler != null)
			adRefreshHandler.stopAdRefresh();
	}

	void loadSongs() {
		// Without mounted external storage only a toast is shown, and the arrays and adapter keep
		// their previous contents.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			ContentResolver resolver = getContentResolver();
			Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			String[] cursor_cols = { MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.DURATION,
					MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.DISPLAY_NAME,
					MediaStore.Audio.Media.ALBUM,
					MediaStore.Audio.Media.DATA };
			// With idList "12,7,30" this reads _id in (12,7,30), so only favorites that still
			// exist in the media store come back.
			String where = MediaStore.Audio.Media._ID +" in ("+idList+")";
			// Highest _ID first, so the list order need not match the order of the favorites
			// table.
			String sortOrder = MediaStore.Audio.Media._ID + " DESC";

			Cursor cursor = resolver.query(audioUri, cursor_cols,  where, null, sortOrder);
			cursor.moveToFirst();
			int count = cursor.getCount();
			// Each call reallocates all five arrays at the new row count and replaces those from
			// the previous load.
			songIds = new int[count];
			titles = new String[count];
			artists = new String[count];
			albums = new String[count];
			paths = new String[count];
			for (int i = 0; i < count; i++) {
				// Column indexes follow cursor_cols: 0 title, 2 artist, 3 _ID, 5 album, 6 data
				// path. Duration and display name are fetched but not copied.
				songIds[i] = cursor.getInt(3);
				titles[i] = cursor.getString(0);
				artists[i] = cursor.getString(2);
				albums[i] = cursor.getString(5);
				paths[i] = cursor.getString(6);
				cursor.moveToNext();
			}
			// The cursor stays open, positioned past its last row, and the adapter takes it
			// together with songIds. The adapter being replaced closes its cursor.
			if (listView.getAdapter() != null) {
				((ArtistSongAdapter) listView.getAdapter()).changeCursor(null);
			}
			ArtistSongAdapter myadapter = new ArtistSongAdapter(this, cursor, songIds);
			listView.setAdapter(myadapter);
			listView.setSelection(selectedPosition);
			myadapter.notifyDataSetChanged();

		} else {
			Toast.makeText(this, "sdcard is not exist,please insert.", Toast.LENGTH_SHORT)
					.show();
		}

	}

	// Deletes the file at the given position and its media store row,
	// only when the media store holds at least one audio entry
	final void deleteSong(final int pos) {
		// The rows of this query are never read; it only decides whether the body runs, and the
		// break limits that to once.
		Cursor c = getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
				null);
		if (null == c) {
			return;
		}
		try {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				// pos must be a valid index from the last loadSongs call. The file is removed
				// first, then the media row with the same songIds entry.
				String name = paths[pos];
				File f = new File(name);
				if (f.exists() && f.isFile()) {
					if (!f.delete()) {
						// When immediate deletion fails, the file is only scheduled for removal
						// when the virtual machine exits; the media row below is still deleted.
						f.deleteOnExit();
					}
				}
				// The arrays and list are not refreshed here and still show the deleted song until
				// the next loadSongs.
				getContentResolver().delete(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Audio.Media._ID + "=" + songIds[pos], null);
				break;
			}
		} finally {

			c.close();
		}
	}

	/**
	 * Shared input of setAsRingtone, setAsNotification and setAsAlarm; each one reads its absolute
	 * path and name.
	 */
	File selectedFile;

	/**
	 * selectedFile must be set first. Flags the row as ringtone only and makes it the default
	 * ringtone. When no single row could be updated, the default stays and no success is shown.
	 */
	void setAsRingtone() {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, selectedFile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, selectedFile.getName());
		// The update writes the path, title and this generic audio MIME type over the values the
		// row had.
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		Uri uri = registerAudioUri(getContentResolver(),
				selectedFile.getAbsolutePath(), values);
		if (uri == null) {
			return;
		}
		RingtoneManager.setActualDefaultRingtoneUri(this,
				RingtoneManager.TYPE_RINGTONE, uri);
		Toast.makeText(getApplicationContext(), "Set as Ringtone Success", Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Same steps as setAsRingtone, but the row is flagged as notification only and becomes the
	 * default notification sound.
	 */
	void setAsNotification() {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, selectedFile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, selectedFile.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		Uri uri = registerAudioUri(getContentResolver(),
				selectedFile.getAbsolutePath(), values);
		if (uri == null) {
			return;
		}
		RingtoneManager.setActualDefaultRingtoneUri(this,
				RingtoneManager.TYPE_NOTIFICATION, uri);
		Toast.makeText(getApplicationContext(),
				"Set as Notification Success", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Same steps as setAsRingtone, but the row is flagged as alarm only and becomes the default
	 * alarm sound.
	 */
	void setAsAlarm() {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, selectedFile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, selectedFile.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, true);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		Uri uri = registerAudioUri(getContentResolver(),
				selectedFile.getAbsolutePath(), values);
		if (uri == null) {
			return;
		}
		RingtoneManager.setActualDefaultRingtoneUri(this,
				RingtoneManager.TYPE_ALARM, uri);
		Toast.makeText(getApplicationContext(), "Set as Alarm Success", Toast.LENGTH_SHORT)
				.show();
	}

	// Updates the media store row of the given path and returns its content uri,
	// or null when no single row matches or the update fails
	private static Uri registerAudioUri(ContentResolver res,
			String externalUri, ContentValues values) {
		Uri uri = null;
		Cursor cursor = null;
		try {
			// getContentUriForPath chooses the internal or external audio table from the path. The
			// same uri is then used for the lookup, the update and the result.
			Uri contentUri = MediaStore.Audio.Media
					.getContentUriForPath(externalUri);
			cursor = res.query(contentUri, new String[] { BaseColumns._ID },
					MediaStore.MediaColumns.DATA + "=?",
					new String[] { externalUri }, null);
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
				int rowUpdated = res.update(contentUri, values,
						MediaStore.MediaColumns._ID + "=" + id, null);
				if (1 == rowUpdated) {
					uri = Uri.parse(contentUri.toString() + '/' + id);
				} else {
					uri = null;
				}
			} else {
				uri = null;
			}
		} catch (Exception e) {
			DebugLog.error("MyFavoritiesActivity", "Error is:", e);
			uri = null;
		} finally {
			// Closing in finally covers the match, no-match and exception paths alike.
			if (null != cursor) {
				cursor.close();
				cursor = null;
			}
		}
		return uri;
	}
}
