/*
 * Lists audio on external storage through MediaStore, newest _ID first, and acts on the entries.
 * loadSongs copies each row's id, title, artist, album and path into parallel arrays indexed by
 * list position and hands the cursor to ArtistSongAdapter. It runs in onCreate and again on every
 * resume, returning to scrollPosition. The menu plays the whole list in MusicPlayerActivity or
 * asks for a media rescan. Package-private helpers act on shared state: deleteSong and
 * toggleFavorite index the arrays by position, the ringtone, notification and alarm setters use
 * selectedFile, toggleFavorite also reads checkedItems, and recordPlay counts plays in
 * FavoritesDatabase.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.adapter.ArtistSongAdapter;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.helper.ActivityHelper;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.database.FavoritesDatabase;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.DebugLog;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.service.PlaybackService;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SongListActivity extends Activity 
{
	ListView songListView;
	private Cursor songCursor;
	
	/**
	 * Parallel arrays rebuilt by each loadSongs call. All are as long as the cursor, and index i
	 * describes row i of the query.
	 */
	int[] songIds;
	String[] titles;
	String[] songArtists;
	String[] songAlbums;
	String[] songPaths;
	
	ArtistSongAdapter songAdapter;
	
	/**
	 * Must be set before setAsRingtone, setAsNotification or setAsAlarm, each of which reads its
	 * absolute path and name.
	 */
	File selectedFile;
    /**
     * Sent as the starting position with the play-all request.
     */
    int position;    
	
	private final String tag = "songListActivity";
	private AdRefreshHandler adRefreshHandler;
	
	CheckBox checkBox;
	/**
	 * Read by toggleFavorite, which checks the entry at the chosen position.
	 */
	SparseBooleanArray checkedItems;
	ProgressDialog scanDialog;
	
	StringBuffer playedIds;
	
	/**
	 * The row that loadSongs scrolls to after rebuilding the adapter.
	 */
	int scrollPosition;
    final AbsListView.OnScrollListener scrollListener = new SongListScrollListener(this);
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.songs);
	    // The flag is looked up by reflection so this still runs where the field does not exist. A
	    // missing field is ignored, and an access failure is logged.
	    try{
	    	final Field field = WindowManager.LayoutParams.class.getField(
					"FLAG_NEEDS_MENU_KEY");
	    	final int key = field.getInt(null);
	    	getWindow().addFlags(key);
	    }
	    catch(NoSuchFieldException e) {
	    	
	    } catch (IllegalAccessException e) {
			DebugLog.warn("info","Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()", e);
		}
	    
	    songListView = (ListView) findViewById(R.id.lv_song);
	    songListView.setOnScrollListener(this.scrollListener);
		// loadSongs runs here and again in onResume, so a fresh start queries MediaStore twice.
		loadSongs();  
		final ActivityHelper helper = new ActivityHelper(this);
		this.adRefreshHandler = new AdRefreshHandler(helper.getAdView());
		songListView.setOnItemClickListener(new SongItemClickListener(this));
	
		DebugLog.error(tag, "iccc.chkFavorite()eeee" + checkBox);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if(this.adRefreshHandler != null) {
        	this.adRefreshHandler.stopAdRefresh();
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(this.adRefreshHandler != null) {
        	this.adRefreshHandler.startAdRefresh();
        }
	
		// Reloading on every resume picks up songs added or removed while the activity was away.
		loadSongs();  
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_menu, menu);
		// From KitKat on, the platform refuses ACTION_MEDIA_MOUNTED broadcasts from apps, which
		// scanMedia relies on, so the scan item is removed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			menu.removeItem(R.id.SCANSDCARD);
		}
		return super.onCreateOptionsMenu(menu);
	}


	/**
	 * Returns true for every item, even ones not handled here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.SCANSDCARD:
			this.scanMedia();
			
			break;
		case R.id.PLAYALL:
			// A null or empty list only shows a toast.
			if(songIds !=null && songIds.length > 0 ){
			
			// Any song already playing is stopped and notification 101 cancelled before the player
			// opens. Exceptions from the player are ignored.
			if(PlaybackService.player != null){
				try{
					if(PlaybackService.player.isPlaying()){
						NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						nm.cancel(101);
						PlaybackService.player.stop();
					}
           	} 
           	catch(Exception e){
           		
           	}
		   }
			
			// The arrays are sent as extras, without the paths, and the player starts at position.
			Intent intent = new Intent(this,MusicPlayerActivity.class);
			intent.putExtra("_ids",songIds);
			intent.putExtra("_titles", titles);
			intent.putExtra("_artists", songArtists);
			intent.putExtra("_albums", songAlbums);
			intent.putExtra("position", position);
			startActivity(intent);
			}
			else{
				Toast.makeText(SongListActivity.this, "Songlist is null", Toast.LENGTH_SHORT).show();
			}
			break;
		}

		return true;
	}
	
	 /**
	  * pos must index songPaths and songIds from the last loadSongs. Once the table is known to
	  * have at least one row, the file is deleted (or marked for deletion at exit if delete fails)
	  * and the MediaStore row with that id is removed. The arrays are not rebuilt here.
	  */
	 final void deleteSong(final int pos) {
		 	
			// This replaces songCursor with a new cursor, which the finally block closes; the
			// adapter keeps the cursor loadSongs gave it.
			this.songCursor = getContentResolver().query( MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,null, null, null);    
			if(songCursor != null) {
				try{
				      this.songCursor.moveToFirst();		    			       
				      
				        if (!this.songCursor.isAfterLast()) {
				        	final String path = this.songPaths[pos];
				        	final File file = new File(path);
			
				        	if(file.exists() && file.isFile() && !file.delete()) {
				        		file.deleteOnExit();
				        	}   
				        	// The row is removed by _ID even when the file was already gone.
				        	this.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + "=" + this.songIds[pos],null);
				        }
				      } finally {
				    	  this.songCursor.close();
				      }
				}
		}

	 /**
	  * Without mounted external storage, only a toast appears and the arrays and adapter stay as
	  * they were.
	  */
	 void loadSongs() {
			String SDCard_exist = Environment.getExternalStorageState();
			if(SDCard_exist.equals(Environment.MEDIA_MOUNTED)){
			
					String[] projection = new String[]{
			              
			              MediaStore.Audio.AudioColumns.TITLE,
			              MediaStore.Audio.AudioColumns.DURATION,
			              MediaStore.Audio.AudioColumns.ARTIST,
			              MediaStore.Audio.AudioColumns._ID,
			              MediaStore.Audio.AudioColumns.DISPLAY_NAME,
			              MediaStore.Audio.AudioColumns.ALBUM,
			              MediaStore.Audio.AudioColumns.DATA
			            };
					// Only rows with a DATA path are returned, newest _ID first. The getInt and
					// getString calls below read by projection index: 0 title, 2 artist, 3 id, 5
					// album, 6 path.
					this.songCursor = getContentResolver().query( MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
					    		MediaStore.Audio.Media.DATA + " is not null",
					            null,MediaStore.Audio.Media._ID + " DESC");
				    
				    // An empty result shows the alert and still builds empty arrays and a new
				    // adapter. A null cursor shows the alert and returns.
				    if(this.songCursor == null || this.songCursor.getCount() == 0){
				        AlertDialog.Builder alert = new AlertDialog.Builder(this);
				        alert.setMessage("No Songs...").setPositiveButton("Confirm", null);
				        alert.create().show();  				        
				    }
				    if(this.songCursor == null)
				    	return;
				    this.songCursor.moveToFirst();	 
				    
				    this.songIds = new int[this.songCursor.getCount()];
				    this.titles = new String[this.songCursor.getCount()];
				    this.songArtists = new String[this.songCursor.getCount()];
				    this.songAlbums = new String[this.songCursor.getCount()];
				    this.songPaths = new String[this.songCursor.getCount()];
				      
				    // The cursor advances one row per pass, starting at the first row moved to
				    // above.
				    for(int i = 0; i<this.songCursor.getCount(); i++){
				      this.songIds[i] = this.songCursor.getInt(3);
				      this.titles[i] = this.songCursor.getString(0);
				      this.songArtists[i] = this.songCursor.getString(2);
				      this.songAlbums[i] = this.songCursor.getString(5);
				      this.songPaths[i] = this.songCursor.getString(6);
				      // A null album or artist becomes "unknown"; titles and paths are kept as
				      // returned.
				      if(this.songAlbums[i] == null){
				        this.songAlbums[i] = "unknown"; 
				      }
				      if(this.songArtists[i] == null){
				    	  this.songArtists[i] = "unknown"; 
				      }
				      this.songCursor.moveToNext();
				    }
				    
				    		    
				    // The cursor is handed to the adapter and stays open, positioned after the
				    // last row. The adapter being replaced closes its cursor.
				    if (this.songAdapter != null) {
				    	this.songAdapter.changeCursor(null);
				    }
				    this.songAdapter = new ArtistSongAdapter(this, this.songCursor, this.songIds);
				    songListView.setAdapter(this.songAdapter);
				    
				    // Puts the list back at scrollPosition after each rebuild.
				    songListView.setSelection(this.scrollPosition);
				    this.songAdapter.notifyDataSetChanged();
			}
			else{
				Toast.makeText(SongListActivity.this,"sdcard is not exist,please insert.", Toast.LENGTH_SHORT).show();
			}

	}

	/**
	 * newUri is null when the file has no single matching MediaStore row; then the default is left
	 * as it is and no success is shown.
	 */
	void setAsRingtone() {

		final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, this.selectedFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, this.selectedFile.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        // Only IS_RINGTONE is true. setAsNotification and setAsAlarm build the same values with
        // IS_NOTIFICATION or IS_ALARM true instead.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);     
  
        // Update the existing media entry for the file
        final Uri newUri = updateAudioAndGetUri(this.getContentResolver(), this.selectedFile.getAbsolutePath(), values);
        if (newUri == null) {
        	return;
        }
          
        // The default is replaced only after the MediaStore row was updated.
        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
        
        Toast.makeText(getApplicationContext(), "Set as Ringtone Success", 
       		 Toast.LENGTH_SHORT).show();      	
        	    		
	}
	
	/**
	 * Same steps as setAsRingtone, but marks the file as a notification sound and installs it as
	 * the default notification. A null newUri leaves the default alone, with no toast.
	 */
	void setAsNotification() {
		   
	        final ContentValues values = new ContentValues();
	        values.put(MediaStore.MediaColumns.DATA, this.selectedFile.getAbsolutePath());
	        values.put(MediaStore.MediaColumns.TITLE, this.selectedFile.getName());
	        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
	        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
	        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
	        values.put(MediaStore.Audio.Media.IS_ALARM, false);
	        values.put(MediaStore.Audio.Media.IS_MUSIC, false);  
	  
	        // Update the existing media entry for the file
	        final Uri newUri = updateAudioAndGetUri(this.getContentResolver(), this.selectedFile.getAbsolutePath(), values);
	        if (newUri == null) {
	        	return;
	        }
	          
	        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, newUri);
	        
	        Toast.makeText(getApplicationContext(), "Set as Notification Success", 
	       		 Toast.LENGTH_SHORT).show();     	
	        	    		
	    }
	
	/**
	 * Same steps with IS_ALARM true, installing the file as the default alarm sound. A null newUri
	 * leaves the alarm unchanged.
	 */
	void setAsAlarm() {
		   
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, this.selectedFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, this.selectedFile.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);  
  
        // Update the existing media entry for the file
        final Uri newUri = updateAudioAndGetUri(this.getContentResolver(), this.selectedFile.getAbsolutePath(), values);
        if (newUri == null) {
        	return;
        }
          
        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, newUri);
        
        Toast.makeText(getApplicationContext(), "Set as Alarm Success", 
       		 Toast.LENGTH_SHORT).show();      	
        	    		
	}
	
	/**
	 * Finds the audio row whose DATA equals filePath and applies values to it. The result is the
	 * content URI plus "/" plus the row id, e.g. ".../42" for id 42, and only when exactly one row
	 * matches and exactly one is updated. No match, several matches, a failed update or any
	 * exception give null. The finally block closes the cursor on every path.
	 */
	private static Uri updateAudioAndGetUri(final ContentResolver resolver, final String filePath, 
			final ContentValues values) {
	    Cursor cur = null;
		try{
		   final Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(filePath);
		   cur = resolver.query(MediaStore.Audio.Media.getContentUriForPath(filePath), new String[] {
			      MediaStore.MediaColumns._ID
			   }, MediaStore.MediaColumns.DATA + "=?", new String[] { filePath }, null);
		
			   // A null cursor throws here, and the catch turns that into null as well.
			   if (cur.getCount() == 1) {
			    cur.moveToFirst();
			    final int id = cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID));
			  
			    final int hasUpdated = resolver.update(contentUri, values, MediaStore.MediaColumns._ID + "=" + id, null);
			 
			    if (1 == hasUpdated) {
			    	return Uri.parse(contentUri.toString() + "/" + id); 
			    }
			    return null;
			   }
		} catch (Exception e) {
			return null;
		} finally {
			if(cur != null) {
				cur.close();
			}
		}
		   return null;
	  }


	/**
	 * Shows a cancelable spinner, registers a new MediaScanReceiver for scanner start and finish,
	 * then broadcasts MEDIA_MOUNTED for the external storage root to prompt a rescan. Each call
	 * registers another receiver.
	 */
	private void scanMedia() {	
		this.scanDialog = new ProgressDialog(this);
		this.scanDialog.setCancelable(true);
		this.scanDialog.setMessage("Scanning......");
		this.scanDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.scanDialog.show();
		
		final IntentFilter iFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
		iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// Scanner broadcasts carry a file: data URI, and a filter with no scheme would not match
		// intents that carry data.
		iFilter.addDataScheme("file"); 
		registerReceiver(new MediaScanReceiver(SongListActivity.this),iFilter);
	
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"+ Environment.getExternalStorageDirectory().getAbsolutePath()))); 
   			
    }
	
	/**
	 * checkedItems must be non-null and reflect the checkbox. The favorite row is looked up by the
	 * song's id, songIds[selectedPosition]. Unchecked removes the favorite; checked inserts a row
	 * when the query finds none and updates otherwise.
	 */
	void toggleFavorite(final int selectedPosition) {
		
		final FavoritesDatabase favoritesDatabase = new FavoritesDatabase(this);	   
		final Cursor cursor = favoritesDatabase.queryFavorite(this.songIds[selectedPosition]);
	  			
		// With no stored row, an unchecked item still calls removeFavorite, and a checked one
		// inserts music_id with islove 1.
		if (cursor == null || cursor.getCount() == 0) {
			final ContentValues values = new ContentValues();
			
			if (!this.checkedItems.get(selectedPosition)) {
				favoritesDatabase.removeFavorite(this.songIds[selectedPosition]);
			}
			else {
			 values.put("music_id", this.songIds[selectedPosition]);
			 values.put("islove", 1);
			 favoritesDatabase.insert(values);
			}
			
		}
		else {
			// Moves from before the first row onto it; the row's columns are not read.
			cursor.moveToNext();
			final ContentValues values = new ContentValues();
			if (!this.checkedItems.get(selectedPosition)) {
				favoritesDatabase.removeFavorite(this.songIds[selectedPosition]);
			}
			else {
				 values.put("music_id", this.songIds[selectedPosition]);
				 values.put("islove", 1);
				 favoritesDatabase.updateFavorite(values, this.songIds[selectedPosition]);	
			}
			
		}
		
		if (cursor != null)
		  cursor.close();
		favoritesDatabase.close();
	}
	
	 /**
	  * Counts plays of trackID. The first play inserts clicks 1 with the current time. Later plays
	  * read the count from column 2 and write it back plus one, e.g. 4 becomes 5, and refresh
	  * latest.
	  */
	 void recordPlay(final int trackID) {
		  
		 final FavoritesDatabase favoritesDatabase = new FavoritesDatabase(this);
		  final Cursor cursor = favoritesDatabase.findByPlayId(trackID);
		  final Date current = new Date();
		// Local time as text in the form yyyy-MM-dd HH:mm:ss, formatted with the default locale.
		final String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(current);
		if(cursor==null||cursor.getCount()==0)
			{			
				final ContentValues values = new ContentValues();
				values.put("play_id", trackID);
				values.put("clicks", 1);
				values.put("latest",currentDate);
				favoritesDatabase.insert(values);
			}
		  else {
				cursor.moveToNext();
				final int clicks = cursor.getInt(2);
				
					final ContentValues values = new ContentValues();
					values.put("play_id", trackID);
					values.put("clicks", clicks + 1);
					values.put("latest",currentDate);
					favoritesDatabase.update(values, trackID);
				
		}
			if (cursor != null)
			  cursor.close();
		favoritesDatabase.close();
		
	 }


}
