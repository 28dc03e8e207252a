/*
 * Lists the songs of one artist from the external audio media store and acts on a chosen song. The
 * artist name comes from the "_artists" intent extra. loadSongs copies each row into parallel
 * arrays whose indices match list positions; deleteSong reads those arrays by position. The three
 * setAs methods work on selectedFile. Each marks its media row with one role flag through
 * resolveMediaUri, then stores the returned URI as the system default for that role. Scrolling and
 * item clicks go to separate listener objects that receive this activity. Ad refreshing starts in
 * onResume and stops in onPause.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.adapter.ArtistSongAdapter;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.helper.ActivityHelper;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.DebugLog;

import java.io.File;

public class ArtistListActivity extends Activity {

	ListView artistList;
	File selectedFile;
	ArtistSongAdapter adapter;
	int selection;
	String[] titles;
	String[] artists;
	String[] albums;
	String[] filePaths;
	int[] songIds;
	private String artistName;
	private AdRefreshHandler adRefreshHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.artist_list);

		// The name is pasted into a quoted SQL selection in loadSongs, so each single quote is
		// doubled to keep the literal closed; for example O'Neil becomes O''Neil.
		artistName = this.getIntent().getExtras().getString("_artists");
		if(artistName.contains("'")){
			artistName = artistName.replace("'", "''");
		}
		artistList = (ListView) findViewById(R.id.lv_artist_list);
		artistList.setOnScrollListener(scrollListener);
		artistList.setCacheColorHint(0);
		loadSongs();
		artistList.setOnItemClickListener(new ArtistItemClickListener(this));
		adRefreshHandler = new AdRefreshHandler(new ActivityHelper(this).getAdView());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(adRefreshHandler != null){
		adRefreshHandler.startAdRefresh();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(adRefreshHandler != null){
		adRefreshHandler.stopAdRefresh();
		}
	}

	/**
	 * Initialized when the activity object is built, so it is already non-null when onCreate
	 * attaches it to the list.
	 */
	private final AbsListView.OnScrollListener scrollListener = new ArtistListScrollListener(this);

	/**
	 * Row i of the cursor fills index i of every array, so a list position reads the same song
	 * from each array. The values come from projection columns 0 title, 2 artist, 3 _id, 5 _data
	 * and 7 album.
	 */
	void loadSongs() {
		String[] STAR = { "title", "duration", "artist", MediaStore.Audio.Media._ID,
				MediaStore.MediaColumns.DISPLAY_NAME, "_data", "album_id","album"};

		Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, STAR,
				"artist = '"+artistName+"'", null, null);
		c.moveToFirst();
		songIds = new int[c.getCount()];
		titles = new String[c.getCount()];
		artists = new String[c.getCount()];
		albums = new String[c.getCount()];
		filePaths = new String[c.getCount()];

		for (int i = 0; i < c.getCount(); i++) {
			songIds[i] = c.getInt(3);
			artists[i] = c.getString(2);
			titles[i] = c.getString(0);
			albums[i] = c.getString(7);
			filePaths[i] = c.getString(5);
			c.moveToNext();
		}

		// The cursor is handed to the adapter and is not closed here.
		adapter = new ArtistSongAdapter(this, c, songIds);

		artistList.setAdapter(adapter);
		artistList.setSelection(selection);
		DebugLog.error("select--->", "artist = '"+artistName+"'");
	}

	/**
	 * The full-table query only checks that the store returns a cursor with at least one row. The
	 * loop body returns after its first pass, so it runs at most once. The file and the media row
	 * chosen come from filePaths and songIds at the given position, not from this cursor.
	 */
	final void deleteSong(int position) {
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				null, null, null);
		if (cursor != null) {
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String file = filePaths[position];
					File f = new File(file);
					if (f.exists() && f.isFile()) {
						// If the immediate delete fails, the file is marked to be removed when the
						// VM exits.
						if (!f.delete())
							f.deleteOnExit();
					}
					// The media row is removed by id even when the file was already missing.
					getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							MediaStore.Audio.Media._ID + "=" + songIds[position], null);
					return;
				}
			} finally {
				cursor.close();
			}
		}
	}

	/**
	 * selectedFile must be set before this is called. Of the four flags, only IS_RINGTONE is true,
	 * and the same pattern is used for notification and alarm.
	 */
	void setAsRingtone() {
		String filePath = selectedFile.getAbsolutePath();
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, filePath);
		values.put(MediaStore.MediaColumns.TITLE, selectedFile.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		// Besides returning the row's URI, this call writes the flags above into the matching
		// media row.
		Uri uri = resolveMediaUri(getContentResolver(), filePath, values);

		// uri is null when resolveMediaUri did not update exactly one row; then the default stays
		// and no success is shown.
		if (uri == null) {
			return;
		}
		// This writes the system setting for the default ringtone. The notification and alarm
		// variants pass TYPE_NOTIFICATION and TYPE_ALARM instead.
		RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, uri);
		Toast.makeText(getApplicationContext(), "Set as Ringtone Success", Toast.LENGTH_SHORT).show();
	}

	void setAsNotification() {
		String filePath = selectedFile.getAbsolutePath();
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, filePath);
		values.put(MediaStore.MediaColumns.TITLE, selectedFile.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		Uri uri = resolveMediaUri(getContentResolver(), filePath, values);
		if (uri == null) {
			return;
		}

		RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, uri);
		Toast.makeText(getApplicationContext(), "Set as Notification Success", Toast.LENGTH_SHORT).show();
	}

	void setAsAlarm() {
		String filePath = selectedFile.getAbsolutePath();
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, filePath);
		values.put(MediaStore.MediaColumns.TITLE, selectedFile.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, true);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		Uri uri = resolveMediaUri(getContentResolver(), filePath, values);
		if (uri == null) {
			return;
		}

		RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, uri);
		Toast.makeText(getApplicationContext(), "Set as Alarm Success", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Looks up the media row whose DATA column equals filePath, with the path passed as a bound
	 * argument. Only when exactly one row matches and the update changes exactly one row does it
	 * return the content URI with the id appended; for example, id 42 gives contentUri + "/42".
	 * Zero or several matches, an update count other than one, or any exception yields null, and
	 * exceptions are logged.
	 */
	private static Uri resolveMediaUri(ContentResolver resolver, String filePath, ContentValues values) {
		Cursor cursor = null;
		try {
			// getContentUriForPath picks the internal or external audio table from the path. The
			// query and the update both use that table.
			Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(filePath);
			cursor = resolver.query(MediaStore.Audio.Media.getContentUriForPath(filePath),
					new String[] { MediaStore.Audio.Media._ID }, MediaStore.Audio.Media.DATA + "=?",
					new String[] { filePath }, null);
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
				if (1 == resolver.update(contentUri, values, MediaStore.Audio.Media._ID + "=" + id, null)) {
					return Uri.parse(contentUri.toString() + "/" + id);
				}
			}
		} catch (Exception e) {
			DebugLog.error("ArtistListAcivity", "Error is", e);
		} finally {
			// The cursor is closed on every path, including the early return and the exception
			// path.
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
