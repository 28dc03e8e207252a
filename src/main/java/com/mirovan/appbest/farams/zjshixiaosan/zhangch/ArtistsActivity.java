/*
 * Shows every distinct artist on external storage with its song count. Work happens only when the
 * storage is mounted; otherwise a toast is shown. queryArtists fills the shared cursor with all
 * songs sorted by artist. onCreate then dedupes the names, counts rows per name and passes plain
 * arrays to ArtistAdapter, so the cursor can be closed at the end of onCreate. Item clicks go to a
 * listener that receives this activity. Ad refreshing follows onResume and onPause.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.Toast;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.adapter.ArtistAdapter;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.helper.ActivityHelper;

import java.util.Iterator;
import java.util.TreeSet;

public class ArtistsActivity extends Activity {
	
	private Cursor cursor;
	String[] artistNames;
	private AdRefreshHandler adRefreshHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.artist);
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			queryArtists();
			// A null result has shown queryArtists' dialog, and there is nothing to list.
			if (cursor == null) {
				return;
			}
			cursor.moveToFirst();
			
			int cs = cursor.getCount();
			// TreeSet both removes duplicates and orders names by String's case-sensitive order.
			// For example, rows "B", "a", null, "B" give B, a, unknown, because capitals sort
			// before lowercase letters.
			TreeSet<String> artistSets = new TreeSet<String>();
			for(int i = 0;i<cs;i++){
				String s = cursor.getString(cursor.getColumnIndex("artist"));
				if(s==null){
					s = "unknown";
				}
				artistSets.add(s);
				cursor.moveToNext();
			}
			int artistCount = artistSets.size();
			Iterator<String> itor = artistSets.iterator();

			// This replaces the per-row names that queryArtists stored with one entry per distinct
			// artist.
			artistNames = new String[artistCount];
			int t = 0;
			while (itor.hasNext()) {
				artistNames[t] = itor.next();
				t++;
			}
			// count[i] is the number of rows whose artist equals artistNames[i]. Each artist
			// rescans the whole cursor, so the work is artists times songs. Null artists count
			// under "unknown", as they were grouped above.
			int[] count = new int[artistCount];
			
			for(int i = 0; i < count.length; i++) {
				cursor.moveToFirst();
				for (int j = 0; j < cursor.getCount(); j++) {
                     String s = cursor.getString(cursor.getColumnIndex("artist"));
                     if (artistNames[i].equals(s == null ? "unknown" : s)) {
                         count[i]++;
                     }
                     cursor.moveToNext();
				}
			}
			
			ListView lv = (ListView) findViewById(R.id.lv_artist);
			lv.setCacheColorHint(0);
			lv.setAdapter(new ArtistAdapter(this,artistNames,count));
			lv.setOnItemClickListener(new ArtistsItemClickListener(this));
			// This handler is created only on the mounted path when a cursor was returned. In
			// every other case it stays null, which is why onResume and onPause check it.
			adRefreshHandler = new AdRefreshHandler(new ActivityHelper(ArtistsActivity.this).getAdView());
			// Closing is possible here because the adapter received arrays, not the cursor.
			cursor.close();
		}else{
			Toast.makeText(this, "sdcard is not exist,please insert.", Toast.LENGTH_SHORT).show();
		}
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
	 * 查询外部存储上的所有歌曲，按艺术家排序
	 */
	private void queryArtists() {
		String[] proj = new String[] { "title", "duration", "artist", MediaStore.Audio.Media._ID, MediaStore.MediaColumns.DISPLAY_NAME, "_data",
				"album_id" };
		String selection = null;
		String sortOrder =  "artist" + " ASC";
		cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, selection,
				null, sortOrder);
		// A non-null but empty cursor also shows the dialog, but it is kept. onCreate then goes on
		// and builds an empty list.
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			int[] songIds = new int[cursor.getCount()];
			String[] titles = new String[cursor.getCount()];
			artistNames = new String[cursor.getCount()];
			String[] filePaths = new String[cursor.getCount()];
			if (cursor != null) {
				for (int i = 0; i < cursor.getCount(); i++) {
					songIds[i] = cursor.getInt(3);
					titles[i] = cursor.getString(0);
					artistNames[i] = cursor.getString(2);
					filePaths[i] = cursor.getString(5).substring(4);
					cursor.moveToNext();
				}
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("No Songs...").setPositiveButton("Ok", null);
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
}
