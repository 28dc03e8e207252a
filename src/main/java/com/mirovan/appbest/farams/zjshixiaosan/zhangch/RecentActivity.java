/*
 * Shows the tracks the app recorded as played, and lets a track be deleted or set as the ringtone,
 * notification or alarm sound. onCreate reads the stored play ids from FavoritesDatabase once,
 * into a comma-separated string. refreshList turns that string into a MediaStore query whose rows
 * fill parallel arrays and a new ArtistSongAdapter. playIdList is built only in onCreate, so each
 * onResume re-queries the same ids. The three set-as methods share updateAudioAndGetUri and need
 * file set first, and deleteItem maps a list position through playIds from the last refresh.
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
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.adapter.ArtistSongAdapter;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.database.FavoritesDatabase;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.helper.ActivityHelper;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.DebugLog;

import java.io.File;

public class RecentActivity extends Activity {

	/**
	 * Cursor behind the list; refreshList hands it to the adapter while it is still open, but
	 * deleteItem reassigns it to a cursor that it closes itself.
	 */
	private Cursor c;// 游标
	/**
	 * Media ids in the row order of c, so list position i maps to playIds[i].
	 */
	int[] playIds;// 歌曲ids
	/**
	 * Ids joined with commas, e.g. ids 7, 3 and 9 give "7,3,9", which refreshList pastes into its
	 * SQL IN clause.
	 */
	private String playIdList = "";
	ArtistSongAdapter myAdapter;
	/**
	 * Target track of the set-as methods; it must be non-null before any of them runs.
	 */
	File file;// 文件
	/**
	 * Read by refreshList after each adapter swap to restore the list position.
	 */
	int selectedPosition;// listView的选中位置
	String[] artists;
	String[] albums;
	String[] paths;
	String[] titles;
	ListView listView;
    private AdRefreshHandler adRefreshHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recent_play);
		listView = (ListView) findViewById(R.id.lv_allplayed);
		listView.setOnScrollListener(scrollListener);
		listView.setCacheColorHint(0);
        ActivityHelper activityHelper = new ActivityHelper(this);
        adRefreshHandler = new AdRefreshHandler(activityHelper.getAdView());
		// 从数据库取出播放信息
		FavoritesDatabase db = new FavoritesDatabase(this);
		// Each row appends its play_id to playIdList, with a comma after every id except the last.
		Cursor cursor = db.getPlayIds();
		cursor.moveToFirst();
		int len = cursor.getCount();
		for (int i = 0; i < len; i++) {
			int[] ids = new int[len];
			ids[i] = cursor.getInt(cursor.getColumnIndex("play_id"));
			if (i < (len - 1))
				playIdList += ids[i] + ",";
			else {
				playIdList += ids[i];
			}
			cursor.moveToNext();
			DebugLog.error("play_id[i]", ids[i] + "");
		}
		cursor.close();
		db.close();
		// 刷新列表
		refreshList();
		// 单击item
		listView
				.setOnItemClickListener(new RecentItemClickListener(this));
	}

    @Override
    protected void onResume() {
        super.onResume();
        if (adRefreshHandler != null) {
            adRefreshHandler.startAdRefresh();
        }
        refreshList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adRefreshHandler != null) {
            adRefreshHandler.stopAdRefresh();
        }
    }
	/** 刷新列表 */
	void refreshList() {
		// Queries only when external storage is mounted; otherwise it shows a toast and leaves the
		// current adapter in place.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Selects only tracks whose _ID is in playIdList, highest id first; the indexes read
			// below follow this projection (0 title, 2 artist, 3 id, 5 album, 6 data).
			c = getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.Media.TITLE,
							MediaStore.Audio.Media.DURATION,
							MediaStore.Audio.Media.ARTIST,
							MediaStore.Audio.Media._ID,
							MediaStore.Audio.Media.DISPLAY_NAME,
							MediaStore.Audio.Media.ALBUM,
							MediaStore.Audio.Media.DATA },
					MediaStore.Audio.Media._ID + " in (" + playIdList + ")",
					null, MediaStore.Audio.Media._ID + " DESC");
			c.moveToFirst();
			// All five arrays get the cursor's row count and are filled in cursor order, so index
			// i refers to the same track in each.
			playIds = new int[c.getCount()];
			titles = new String[c.getCount()];
			artists = new String[c.getCount()];
			albums = new String[c.getCount()];
			paths = new String[c.getCount()];
			for (int i = 0; i < c.getCount(); i++) {
				playIds[i] = c.getInt(3);
				titles[i] = c.getString(0);
				artists[i] = c.getString(2);
				albums[i] = c.getString(5);
				paths[i] = c.getString(6);
				c.moveToNext();
			}
			// c is handed to the adapter still open, together with playIds, which runs parallel to
			// its rows. The adapter being replaced closes its cursor.
			if (myAdapter != null) {
				myAdapter.changeCursor(null);
			}
			myAdapter = new ArtistSongAdapter(RecentActivity.this, c, playIds);
			listView.setAdapter(myAdapter);
			// Restores the list position kept in selectedPosition.
			listView.setSelection(selectedPosition);
			myAdapter.notifyDataSetChanged();
			DebugLog.error("c.getCount()", c.getCount() + "");
			DebugLog.error("idString--.>", playIdList + "");
		} else {
			Toast.makeText(RecentActivity.this, "sdcard is not exist,please insert.", Toast.LENGTH_SHORT).show();
		}
	}

	// 删除文件
	final void deleteItem(int index) {
		// Deletes the MediaStore row for playIds[index], so index must be a position in the
		// current list. The full-table query only gates the delete: a null or empty result deletes
		// nothing, and otherwise exactly one delete runs before returning.
		c = getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
				null);
		if (c != null) {
			try {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					int audioId = playIds[index];
					getContentResolver().delete(
							MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							"_id=" + audioId, null);
					return;
				}
			} finally {
				c.close();
			}
		}
	}

	/**
	 * file must be set before this is called. Exactly one of the ringtone, notification, alarm and
	 * music flags is true, so the track is marked for ringtone use only. When no single row could
	 * be updated, the default stays and no success is shown.
	 */
	void setAsRingtone() {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, file.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		Uri uri = updateAudioAndGetUri(getContentResolver(), file
				.getAbsolutePath(), values);
		if (uri == null) {
			return;
		}
		RingtoneManager.setActualDefaultRingtoneUri(RecentActivity.this,
				RingtoneManager.TYPE_RINGTONE, uri);
		Toast
				.makeText(getApplicationContext(),
						"Set as Ringtone Success", Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Works like setAsRingtone, but flags only IS_NOTIFICATION and sets the default notification
	 * sound.
	 */
	void setAsNotification() {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, file.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		Uri uri = updateAudioAndGetUri(getContentResolver(), file
				.getAbsolutePath(), values);
		if (uri == null) {
			return;
		}
		RingtoneManager.setActualDefaultRingtoneUri(RecentActivity.this,
				RingtoneManager.TYPE_NOTIFICATION, uri);
		Toast
				.makeText(getApplicationContext(),
						"Set as Notification Success",
						Toast.LENGTH_SHORT).show();
	}

	/**
	 * Works like setAsRingtone, but flags only IS_ALARM and sets the default alarm sound.
	 */
	void setAsAlarm() {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, file.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, true);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		Uri uri = updateAudioAndGetUri(getContentResolver(), file
				.getAbsolutePath(), values);
		if (uri == null) {
			return;
		}
		RingtoneManager.setActualDefaultRingtoneUri(RecentActivity.this,
				RingtoneManager.TYPE_ALARM, uri);
		Toast.makeText(getApplicationContext(),
						"Set as Alarm Success", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Finds the track by its DATA path in the content URI for that path's volume. It returns that
	 * URI with the id appended, e.g. .../media/42, only when exactly one row matches and the
	 * update changes exactly one row. No match, several matches, a different update count or any
	 * exception give null. The cursor is closed in every case once it is open.
	 */
	private static Uri updateAudioAndGetUri(ContentResolver contentResolver,
			String path, ContentValues values) {
	   	Cursor	audioCursor = null;
		try {
			int id = -1;
	        Uri audioUri = MediaStore.Audio.Media.getContentUriForPath(path);
	        	audioCursor = contentResolver.query(MediaStore.Audio.Media.getContentUriForPath(path),
	                    new String[] {MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?",
	                    new String[] {path}, null);
	        
	        if (audioCursor.getCount() == 1) {
	            audioCursor.moveToFirst();
	            id = audioCursor.getInt(audioCursor.getColumnIndex(MediaStore.Audio.Media._ID));
	            if (1 == contentResolver.update(audioUri, values, MediaStore.Audio.Media._ID + "=" + id, null)) {
	                return Uri.parse(audioUri.toString() + "/" + id);
	            }
	        }
		} catch (Exception e) {
			DebugLog.error(RecentActivity.class.getSimpleName(), "Error is:", e);
		} finally {
			if (audioCursor != null)
				audioCursor.close();
		}
		return null;
	}
    /**
     * Created as the object is built, so it already exists when onCreate registers it on the list.
     */
    private final AbsListView.OnScrollListener scrollListener = new RecentScrollListener(this);
}
