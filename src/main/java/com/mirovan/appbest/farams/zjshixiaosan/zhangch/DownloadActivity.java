/*
 * Lists entries from DownloadProvider and offers pause, resume, retry or cancel for the one
 * clicked. On first creation it starts DownloadService and queries asynchronously through the
 * adapter's query handler. After a configuration change it reuses the adapter and cursor that the
 * previous instance retained. A click records the row's _id and opens one of three item dialogs
 * chosen by status and control; each dialog's listener receives this activity. A receiver for
 * media unmount is registered in onCreate and unregistered in onDestroy. Messages on the handler
 * are cleared in onPause.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.helper.ActivityHelper;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.download.DownloadService;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.download.DownloadProvider;

public class DownloadActivity extends ListActivity{
	
	Bitmap onlineIcon = null;
	Bitmap awayIcon = null;
	Bitmap busyIcon = null;
	/**
	 * Set only in onRetainNonConfigurationInstance, which runs before onDestroy on a configuration
	 * change. onDestroy then leaves the cursor open for the next instance.
	 */
	private boolean retainingInstance = false;
	DownloadCursorAdapter adapter = null;
	Cursor cursor = null;
	/**
	 * Stays -1 until a row is clicked, then holds that row's _id.
	 */
	long currentDownloadId = -1;
	private AdRefreshHandler adRefreshHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download);
		adRefreshHandler = new AdRefreshHandler(new ActivityHelper(DownloadActivity.this).getAdView());
		
		// load icons
		busyIcon = BitmapFactory.decodeResource(getResources(),
				android.R.drawable.presence_busy);
		onlineIcon = BitmapFactory.decodeResource(getResources(),
				android.R.drawable.presence_online);
		awayIcon = BitmapFactory.decodeResource(getResources(),
				android.R.drawable.presence_away);
		
		// listen for media eject
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		iFilter.addDataScheme("file");
		registerReceiver(mediaReceiver, iFilter);
		
		// adapter is the one a previous instance retained across a configuration change, or null.
		// With a handler, queryDownloads starts an asynchronous query and returns null immediately.
		adapter = (DownloadCursorAdapter) getLastNonConfigurationInstance();
		if (adapter == null) {
			startService(new Intent(this, DownloadService.class));
			// The cursor field is still null at this point, so the adapter shows nothing until the
			// query result arrives.
			adapter = new DownloadCursorAdapter(getApplication(), this, cursor,
					new String[] {}, new int[] {});
			setListAdapter(adapter);
			queryDownloads(adapter.getQueryHandler());
		} else {
			adapter.setActivity(this);
			setListAdapter(adapter);
			cursor = adapter.getCursor();
			if (cursor != null) {
				swapCursor(cursor);
			} else {
				queryDownloads(adapter.getQueryHandler());
			}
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
		// Passing null removes every pending callback and message on this handler, including the
		// delayed message 0 posted by swapCursor.
		handler.removeCallbacksAndMessages(null);
		if(adRefreshHandler != null){
		adRefreshHandler.stopAdRefresh();
		}
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return adapter;
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(mediaReceiver);
		if (!retainingInstance) {
			// When the adapter is being retained, its cursor is left open because the next
			// instance takes it over.
			Cursor oldCursor = adapter.getCursor();
			if (oldCursor != null)
				oldCursor.close();
		}
		setListAdapter(null);
		adapter = null;
		super.onDestroy();
	}
	
	/**
	 * The delayed message 0 is posted only while the cursor field is null. A fresh instance
	 * receiving its first query result posts it one second later. The retained branch of onCreate
	 * sets the field before calling this, so it posts nothing.
	 */
	void swapCursor(Cursor newCursor) {
		if (adapter != null) {
			adapter.changeCursor(newCursor);
			if (cursor == null)
				handler.sendEmptyMessageDelayed(0, 1000);
		}
	}
	
	/**
	 * Created when the activity object is built, so onCreate can register it immediately.
	 */
	private final BroadcastReceiver mediaReceiver = new MediaReceiver(this);
	
	// query the download provider
	Cursor queryDownloads(AsyncQueryHandler handler) {
		Cursor ret = null;
		String projection[] = new String[] { "_id", "title",
				"album", "artist", "status", "current_bytes",
				"total_bytes", "control", };
		// sort by status, then by time, descending
		String sortOrder = "status ASC,lastmod DESC";
		String selection = "(status<200) OR (status>=300)";
		if (handler != null) {
			handler.startQuery(0, null, DownloadProvider.CONTENT_URI, projection, selection,
					null, sortOrder);
		} else {
			try {
				ContentResolver r = getContentResolver();
				if (r != null) {
					ret = r.query(DownloadProvider.CONTENT_URI, projection, selection, null,
							sortOrder);
				}
			} catch (UnsupportedOperationException ex) {
				// ret will be null
			}
		}
		return ret;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Cursor c = (Cursor) adapter.getItem(position);
		if (c != null) {
			currentDownloadId = c
					.getLong(c.getColumnIndex("_id"));
			// statusIndex and controlIndex are column positions held by the adapter for this
			// cursor.
			int state = c.getInt(adapter.statusIndex);
			if (DownloadProvider.isStatusPending(state)
					|| DownloadProvider.isStatusRunning(state)) {
				// control 1 means the download is paused, whether it was running or still waiting
				if (1 == c.getInt(adapter.controlIndex))
					showDialog(2);
				else
					showDialog(1);
			} else if (DownloadProvider.isStatusError(state))
				showDialog(3);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int dialog) {
		Dialog ret = null;
		AlertDialog.Builder builder = null;
		android.content.DialogInterface.OnClickListener onClick = null;
		switch (dialog) {
		case 1: // pause download / cancel download
			onClick = new DownloadPauseClickListener(this);
			builder = new AlertDialog.Builder(this).setTitle(R.string.ACTION)
					.setItems(R.array.DOWNLOAD_PAUSE, onClick);
			ret = builder.create();
			break;
		case 2: // resume or cancel download
			onClick = new DownloadResumeClickListener(this);
			builder = new AlertDialog.Builder(this).setTitle(R.string.ACTION)
					.setItems(R.array.DOWNLOAD_RESUME, onClick);
			ret = builder.create();
			break;
		case 3: // retry / cancel download
			onClick = new DownloadRestartClickListener(this);
			builder = new AlertDialog.Builder(this).setTitle(R.string.ACTION)
					.setItems(R.array.DOWNLOAD_RESTART, onClick);
			ret = builder.create();
			break;
		default:
			break;
		}
		return ret;
	}
	
	/**
	 * Field initializers run in textual order, so this callback must come before the handler that
	 * is built with it, or the handler would receive null.
	 */
	private final Handler.Callback callback = new DownloadMessageCallback(this);
	final Handler handler = new Handler(callback);
}
