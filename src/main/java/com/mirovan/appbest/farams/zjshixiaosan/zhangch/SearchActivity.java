/*
 * Search screen: onCreate wires the search button to a SearchClickListener holding this activity,
 * and the ad refresh runs between onResume and onPause. isBlockedArtist tests a keyword against a
 * fixed set of artist names.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.helper.ActivityHelper;

/**
  This class provides search feature
 */
public class SearchActivity extends Activity  {
	String keyword;//关键字
	EditText searchEditText;
    private AdRefreshHandler adRefreshHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		searchEditText = (EditText) findViewById(R.id.edit_search);
        ActivityHelper activityHelper = new ActivityHelper(this);
        adRefreshHandler = new AdRefreshHandler(activityHelper.getAdView());
		((Button)findViewById(R.id.btn_search)).setOnClickListener(new SearchClickListener(this));
	}

    @Override
    protected void onResume() {
        super.onResume();
        if (adRefreshHandler != null) {
            adRefreshHandler.startAdRefresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adRefreshHandler != null) {
            adRefreshHandler.stopAdRefresh();
        }
    }
/**
   检测关键字是否匹配列表中的歌手
 */
	boolean isBlockedArtist(String keyword) {
		return keyword.contains("kalafina")
				|| keyword.equalsIgnoreCase("Kalafin")
				|| keyword.equalsIgnoreCase("Kalafi")
				|| keyword.equalsIgnoreCase("Kalaf")
				|| keyword.equalsIgnoreCase("Kala")
				|| keyword.equalsIgnoreCase("UVERworld")
				|| keyword.equalsIgnoreCase("UVERworl")
				|| keyword.equalsIgnoreCase("UVERwor")
				|| keyword.equalsIgnoreCase("UVERwo")
				|| keyword.equalsIgnoreCase("UVERw")
				|| keyword.equalsIgnoreCase("UVER")
				|| keyword.contains("yui") 
				|| keyword.contains("miwa")
				|| keyword.equalsIgnoreCase("scandal")
				|| keyword.equalsIgnoreCase("scanda")
				|| keyword.equalsIgnoreCase("scand")
				|| keyword.equalsIgnoreCase("scan")
				|| keyword.equalsIgnoreCase("claris")
				|| keyword.equalsIgnoreCase("clari")
				|| keyword.equalsIgnoreCase("clar")
				|| keyword.contains("ciel")
				|| keyword.contains("arc")
				|| keyword.contains("l'ar")
				|| keyword.contains("l'a")
				|| keyword.contains("l\ufffd\ufffdar")
				|| keyword.contains("l\ufffd\ufffda")
				|| keyword.contains("9ni")
				|| keyword.contains("yuk");
	}

}
