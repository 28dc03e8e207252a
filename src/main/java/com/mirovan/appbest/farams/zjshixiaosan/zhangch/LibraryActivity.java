/*
 * Shows the top library menu as five fixed rows, each with a title and a platform icon. A
 * SimpleAdapter binds the "key_row_title" and "key_row_img" map keys to row_title and row_img.
 * Clicks go to a listener that receives this activity. Ad refreshing starts in onResume and stops
 * in onPause.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.helper.ActivityHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class LibraryActivity extends Activity {
	private SimpleAdapter listAdapter;
	/**
	 * This is the adapter's backing list. Rows appended to it show only after
	 * notifyDataSetChanged.
	 */
	final ArrayList items = new ArrayList();
	Context context;
	private AdRefreshHandler adRefreshHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.library);
		adRefreshHandler = new AdRefreshHandler(new ActivityHelper(LibraryActivity.this).getAdView());

		setTitle(getString(R.string.title_library));
		ListView lv = (ListView) findViewById(R.id.lv_library);
		listAdapter = new SimpleAdapter(this, items, R.layout.library_row,
				new String[] { "key_row_title", "key_row_img" }, new int[] { R.id.row_title,
						R.id.row_img });
		lv.setAdapter(listAdapter);
		lv.setOnItemClickListener(itemClickListener);
		populateItems();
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
	 * Initialized when the activity object is built, so it exists when onCreate attaches it to the
	 * list.
	 */
	private final AdapterView.OnItemClickListener itemClickListener = new LibraryItemClickListener(this);

	/**
	 * List positions 0 to 4 follow this insertion order, from All Songs to My Downloads. items is
	 * never cleared, so a second call would append another five rows.
	 */
	void populateItems() {
		HashMap row = new HashMap();
		row.put("key_row_title", "All Songs");
		row.put("key_row_img", android.R.drawable.ic_menu_agenda);
		items.add(row);
		row = new HashMap();
		row.put("key_row_title", "Artists");
		row.put("key_row_img", android.R.drawable.ic_menu_my_calendar);
		items.add(row);
		row = new HashMap();
		row.put("key_row_title", "All Played");
		row.put("key_row_img", android.R.drawable.ic_menu_slideshow);
		items.add(row);
		row = new HashMap();
		row.put("key_row_title", "My Favorites");
		row.put("key_row_img", android.R.drawable.star_big_off);
		items.add(row);
		row = new HashMap();
		row.put("key_row_title", "My Downloads");
		row.put("key_row_img", android.R.drawable.ic_menu_upload);
		items.add(row);
		listAdapter.notifyDataSetChanged();
	}
}
