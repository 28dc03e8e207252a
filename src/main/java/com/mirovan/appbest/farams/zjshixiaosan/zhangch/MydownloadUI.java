/*
 * Lists the audio files in the store whose path starts with the Music_Audio folder on external
 * storage, and lets the user delete one or make it the default ringtone, notification or alarm
 * sound. loadSongs runs on create and on each resume. It queries the store, fills the parallel
 * arrays and passes its cursor, kept in the cursor field, to a new songAdapter. deleteSong uses
 * those arrays by list position. The setAs methods read selectedFile and rely on registerAudioUri
 * to update exactly one media row. Ad refreshing runs only between resume and pause.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.DebugLog;

import java.io.File;

public class MydownloadUI extends Activity {

	/**
	 * Starts at 0; after each reload the list scrolls back to this row.
	 */
	int selectedPosition;
	int startIndex = 0;
	int[] songIds; // 在表中的ID
	String[] titles; // 歌名
	String[] artists; // 歌手名
	String[] albums; // 专辑名
	String[] paths; // 路径
	ListView listView;
	File selectedFile;
	/**
	 * Kept so the next loadSongs can release the cursor of the adapter it replaces.
	 */
	ArtistSongAdapter songAdapter;
	/**
	 * Holds the cursor from the last loadSongs call until deleteSong stores its own query here and
	 * closes it.
	 */
	private Cursor cursor;
	private AdRefreshHandler adRefreshHandler;
	private final AbsListView.OnScrollListener scrollListener = new DownloadScrollListener(
			this);

	/**
	 * Builds an explicit intent with no extras; nothing here reads any.
	 */
	public static Intent newIntent(Context context) {
		return new Intent(context, MydownloadUI.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_play);
		listView = (ListView) findViewById(R.id.lv_allplayed);
		listView.setOnScrollListener(scrollListener);
		// A zero colour hint is transparent, so the list keeps its background while scrolling.
		listView.setCacheColorHint(0);
		ActivityHelper activityHelper = new ActivityHelper(this);
		adRefreshHandler = new AdRefreshHandler(activityHelper.getAdView());
		// onResume follows onCreate and loads again, so the first display queries the store twice.
		loadSongs();
		listView.setOnItemClickListener(new DownloadItemClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adRefreshHandler != null) {
			adRefreshHandler.startAdRefresh();
		}
		// Reloading on each resume picks up files added or removed while the activity was hidden.
		loadSongs();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adRefreshHandler != null) {
			adRefreshHandler.stopAdRefresh();
		}
	}

	void loadSongs() {
		String state = Environment.getExternalStorageState();
		// When storage is not mounted, only a toast appears and the previous arrays and adapter
		// stay in place.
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
			// If external storage is at /sdcard, this is /sdcard/Music_Audio.
			String Music_Audio = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Music_Audio";
			String where = MediaStore.Audio.Media.DATA + " like ?";
			// The trailing % makes LIKE match any path that begins with this text, so files in
			// subfolders are listed too.
			String[] formatArray = { Music_Audio + "%" };
			// Newest media id first.
			String sortOrder = MediaStore.Audio.Media._ID + " DESC";

			cursor = resolver.query(audioUri, cursor_cols, where, formatArray,
					sortOrder);
			// Reading starts at row 0; with no rows the loop below never runs and all arrays have
			// length 0.
			cursor.moveToFirst();
			int count = cursor.getCount();
			songIds = new int[count];
			titles = new String[count];
			artists = new String[count];
			albums = new String[count];
			paths = new String[count];
			for (int i = 0; i < count; i++) {
				// Indexes follow cursor_cols: 0 title, 2 artist, 3 _ID, 5 album, 6 data path.
				songIds[i] = cursor.getInt(3);
				titles[i] = cursor.getString(0);
				artists[i] = cursor.getString(2);
				albums[i] = cursor.getString(5);
				paths[i] = cursor.getString(6);
				cursor.moveToNext();
			}
			// The adapter being replaced closes its cursor.
			if (songAdapter != null) {
				songAdapter.changeCursor(null);
			}
			// songIds goes to the adapter with the cursor, and index i of the array matches row i
			// of the cursor.
			songAdapter = new ArtistSongAdapter(this, cursor, songIds);
			listView.setAdapter(songAdapter);
			// setSelection on a fresh adapter restores the saved row instead of leaving the list
			// at the top.
			listView.setSelection(selectedPosition);

			songAdapter.notifyDataSetChanged();
			DebugLog.error("c.getCount()", cursor.getCount() + "");
			DebugLog.error("idString", "" + "");

		} else {
			Toast.makeText(this, "sdcard is not exist,please insert.", Toast.LENGTH_SHORT)
					.show();
		}

	}

	// Deletes the file at the given position and its media store row,
	// only when the media store holds at least one audio entry
	final void deleteSong(final int pos) {
		// The rows of this query are never read. It only controls whether the body below runs, and
		// the break means it runs at most once.
		cursor = getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
				null);
		if (null == cursor) {
			return;
		}
		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// pos must index the arrays from the last loadSongs call; the file path and the
				// media id come from the same position.
				String name = paths[pos];
				File f = new File(name);
				if (f.exists() && f.isFile()) {
					if (!f.delete()) {
						// If the file cannot be deleted now, it is only scheduled for deletion at
						// virtual machine exit, and the media row is removed regardless.
						f.deleteOnExit();
					}
				}
				// Nothing reloads the list afterwards; the deleted song stays visible until the
				// next loadSongs.
				getContentResolver().delete(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Audio.Media._ID + "=" + songIds[pos], null);
				break;
			}
		} finally {

			cursor.close();
		}
	}

	/**
	 * Needs selectedFile set. Marks the row as ringtone only and makes it the default ringtone.
	 * When no single row could be updated, the default stays and no success is shown.
	 */
	void setAsRingtone() {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, selectedFile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, selectedFile.getName());
		// The generic audio MIME type, path and title overwrite the row's stored values during the
		// update.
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
	 * Like setAsRingtone, except the row is flagged for notifications only and becomes the default
	 * notification sound.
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
	 * Like setAsRingtone, except the row is flagged for alarms only and becomes the default alarm
	 * sound.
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
			// The table, internal or external, is chosen from the path, and the lookup, update and
			// returned uri all use it.
			Uri contentUri = MediaStore.Audio.Media
					.getContentUriForPath(externalUri);
			cursor = res.query(contentUri, new String[] { BaseColumns._ID },
					MediaStore.MediaColumns.DATA + "=?",
					new String[] { externalUri }, null);
			// A path found in zero rows or in several rows gives no match.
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
			DebugLog.error("MydownloadUI", "Error is:", e);
			uri = null;
		} finally {
			if (null != cursor) {
				cursor.close();
				cursor = null;
			}
		}
		return uri;
	}
}
