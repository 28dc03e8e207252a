/*
 * Home screen that sends each of its four buttons to a different screen or action and keeps an ad
 * banner and ad refresh in step with the activity lifecycle. onCreate lays out the view, makes
 * this activity the click listener for every button, builds the refresh handler from the ad view
 * that ActivityHelper provides, asks AppHelper to show its rating prompt, and then builds and
 * shows the banner. onResume and onPause start and stop the refresh, and onDestroy destroys the
 * banner. onCreateDialog builds the rate dialog for id 10001, and its two buttons get listener
 * objects that hold this activity.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.ads.AdBanner;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.ads.AdBannerBuilder;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.helper.ActivityHelper;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.editor.RingdroidSelectActivity;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.AppHelper;

public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Built once in onCreate; refresh runs between onResume and onPause, so it only runs while the
     * screen is in the foreground.
     */
    private AdRefreshHandler adRefreshHandler;

    private AdBanner adBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        TextView btnSearch = (TextView) findViewById(R.id.btn_home_search);
        TextView btnShare = (TextView) findViewById(R.id.btn_home_share);
        TextView btnBrowse = (TextView) findViewById(R.id.btn_home_local);
        TextView btnRating = (TextView) findViewById(R.id.btn_home_rating);

        btnSearch.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnBrowse.setOnClickListener(this);
        btnRating.setOnClickListener(this);

        // The helper is used here only to reach the ad view for the refresh handler; the banner
        // below is built on its own.
        ActivityHelper activityHelper = new ActivityHelper(this);
        adRefreshHandler = new AdRefreshHandler(activityHelper.getAdView());

        AppHelper.showRatingPrompt(this);

        // Each builder step returns the builder, so the banner is configured fully before build()
        // creates it and show() displays it.
        adBanner = new AdBannerBuilder(this)
                .withDefaults()
                .withBannerSize()
                .withPosition()
                .build();

        adBanner.show();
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

    @Override
    protected void onDestroy() {
        // The banner is released before the framework tears the activity down.
        adBanner.destroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
      // All four buttons share this one listener, so the view id picks the action; an unknown id
      // does nothing.
      switch (v.getId()) {
    	case R.id.btn_home_search:
			Intent searchMusicIntent = new Intent();
			searchMusicIntent.setClass(MainActivity.this, SearchActivity.class);
			startActivity(searchMusicIntent);
    		break;
    	// The share button opens the select screen of the editor package, not a share sheet.
    	case R.id.btn_home_share:
			Intent select = new Intent();
			select.setClass(MainActivity.this,
					RingdroidSelectActivity.class);
			startActivity(select);
    		break;
    	case R.id.btn_home_local:
			Intent browseMusicIntent = new Intent();
			browseMusicIntent.setClass(MainActivity.this, LibraryActivity.class);
			startActivity(browseMusicIntent);
  	  		break;
    	// The rating button opens the text share chooser through shareApp rather than a market
    	// page.
    	case R.id.btn_home_rating:
    		shareApp();
    		break;
    	default:
    		break;
      }
    }
    
    /**
     * Sends a plain-text ACTION_SEND with a subject and a promotional body, wrapped in a chooser
     * whose title is the activity title, so the user picks the target app.
     */
    private void shareApp() {
    	Intent intent = new Intent(Intent.ACTION_SEND);
    	intent.setType("text/plain");
    	intent.putExtra(Intent.EXTRA_SUBJECT, "A great Music download tool");
    	intent.putExtra(Intent.EXTRA_TEXT, "Featuring a powerful searching function, MP3 Music Downoad Best provides you millions of high-quality songs. " +
    			"You can either enjoy them online or get free downloads. Experience an auditory feast right now!\n MP3 Music Download Link: https://market.android.com/details?id=com.mirovan.appbest.farams.zjshixiaosan.zhangch");
    	startActivity(Intent.createChooser(intent, getTitle()));	
    }  

    /**
     * Managed-dialog callback: id 10001 builds a cancelable rate dialog whose positive and
     * negative listeners both receive this activity, and any other id falls back to the
     * framework's default.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 10001:
                dialog = new AlertDialog.Builder(this)
                        .setTitle("Rate me in market")
                        .setMessage("If you like Music DownLoad, please rate it in Android Market. Thanks a lot.")
                        .setPositiveButton("Rate me", new RateDialogPositiveListener(this))
                        .setNegativeButton("Never", new RateDialogNegativeListener(this))
                        .setCancelable(true)
                        .create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

}
