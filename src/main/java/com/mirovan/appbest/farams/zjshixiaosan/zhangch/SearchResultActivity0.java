/*
 * Shows search results for the "kw" string in the launch Intent and acts on a tapped song.
 * onCreate builds the progress dialog and the next-page footer, then startSearch hands the keyword
 * to SearchLoaderManager if a network is connected. As a SearchCallback it shows the dialog when a
 * search starts, adds found tracks to SearchResultAdapter, keeps each source's next-page URL in
 * the adapter's cache and dismisses the dialog as sources finish. A tap fills the static song
 * fields and opens a play, download and share dialog. onResult then queues a download or starts a
 * stream, as downloadMode decides.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.ads.AdBanner;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.ads.AdBannerBuilder;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.helper.ActivityHelper;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.model.SearchPage;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.model.SongInfo;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.download.DownloadProvider;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.SearchCallback;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.SongResolveListener;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.SongResolveTask;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Random;

public class SearchResultActivity0 extends Activity implements AdapterView.OnItemClickListener, SearchCallback, SongResolveListener 
{
    private ListView resultList;

    /**
     * These hold the last tapped song, set in onItemClick with "Unknown ..." fallbacks for missing
     * text, and shareSong builds its message from title and url. Because they are static, they
     * outlive this activity and are shared by all its instances.
     */
    static String url;
    static String title;
    static String artist;
    static String album;
    SearchResultAdapter resultAdapter;
    private ProgressDialog progressDialog;
    SearchLoaderManager searchLoader;
    private AdRefreshHandler adRefreshHandler;
    
    /**
     * Decides which branch onResult takes: true inserts a download row and false starts streaming.
     * It starts out false.
     */
    boolean downloadMode = false;
    SongResolveTask resolveTask = null;
    /**
     * Hidden at creation and whenever a search starts, and shown by onPageLoaded once every source
     * has reported a page.
     */
    NextButtonHolder footerBar = null;
    
    /**
     * Registered in onStart and unregistered in onStop, so it only hears connectivity changes
     * between those two calls.
     */
    private final BroadcastReceiver connectivityReceiver = new NetworkChangeReceiver(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_result);
        final ActivityHelper helper = new ActivityHelper(this);
        searchLoader = new SearchLoaderManager(this);
        this.adRefreshHandler = new AdRefreshHandler(helper.getAdView());

        resultList = (ListView)findViewById(R.id.listResult);
        // The launching Intent must carry extras; without a bundle, data is null and getString
        // throws.
        Bundle data = getIntent().getExtras();
        String kw = data.getString("kw");
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Loading......");
        progressDialog.setMax(100);//default value                
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        
        footerBar = new NextButtonHolder(findViewById(R.id.FooterBar));
        // Stays hidden until onPageLoaded decides that another page can be fetched.
        footerBar.hide();
        footerBar.setNextClickListener(new NextPageClickListener(this));
        
        startSearch(kw);
    
        resultList.setOnItemClickListener(this);
    	
    	// nextInt(3) yields 0, 1 or 2, so about one first launch in three tries an interstitial. A
    	// recreated activity (non-null savedInstanceState) or the disabled switch skips it.
    	final boolean showAd = new Random().nextInt(3) == 1;
    	if(showAd && savedInstanceState == null && !AdBanner.disabled) {  
    		showInterstitialAd();
    	}
    }
    
    /**
     * Reuses the existing AdBanner when getInstance returns one. When it throws, a new banner is
     * built, prepared and shown.
     */
    private void showInterstitialAd() {
        AdBanner ad;
        try {
			ad = AdBanner.getInstance(null);
		} catch (IllegalArgumentException e) {
			// no ad available yet, so build one
			ad = new AdBannerBuilder(this).init().configure().prepare().build();
			ad.show();
		}
		// A banner built in the catch has already had show() called, so it passes this check only
		// if it is not yet showing and is ready.
		if(ad != null) {
			if(!ad.isShowing() && ad.getState() == AdBanner.STATE_READY)
				ad.show();
		}
        
    }

    @Override
	protected void onResume() {
		
		super.onResume();
		// Restarts the ad refresh that onPause stopped.
		if(this.adRefreshHandler != null) {
        	this.adRefreshHandler.startAdRefresh();
        }
		resultList.setEnabled(true);
		resultList.setClickable(true);
		footerBar.getNextButton().setClickable(true);
		footerBar.getNextButton().setEnabled(true);
	}

    /**
     * With no connection, only a toast appears and nothing loads. The first call creates the
     * adapter, resets its cache and starts loading. A later call only reattaches the existing
     * adapter, points it back at this activity, and starts no new search.
     */
    private void startSearch(String kw) {
    	if(!SearchResultActivity0.isNetworkConnected(this)) {
			Toast.makeText(this, "Network error, please check your network settings", Toast.LENGTH_SHORT).show();
		}
		else {
			if(resultAdapter == null) {
				resultAdapter = new SearchResultAdapter(this);
				this.resultList.setAdapter(resultAdapter);
				// Resetting before startLoading lets the page URLs and counters start over for
				// this search.
				resultAdapter.cache.reset();
				this.searchLoader.startLoading(kw);
			}
			else {
				resultAdapter.activity = this;
				this.resultList.setAdapter(resultAdapter);
			}
		}
    }
    
    @Override
	protected void onStart() {
		super.onStart();
		final IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(this.connectivityReceiver, filter);
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		unregisterReceiver(this.connectivityReceiver);
	}

	@Override
	protected void onPause() {
		
		super.onPause();
		if(this.adRefreshHandler != null) {
        	this.adRefreshHandler.stopAdRefresh();
        }
		// While the activity is paused, row taps and next-page clicks are refused; onResume
		// enables them again.
		resultList.setEnabled(false);
		resultList.setClickable(false);
		footerBar.getNextButton().setClickable(false);
		footerBar.getNextButton().setEnabled(false);
	}

	@Override
    protected void onDestroy() {    	
        super.onDestroy();
        // onPageLoaded and onSearchFinished use resultAdapter without a null check, so loads are
        // cancelled before the adapter is dropped. A cancelled load never reaches onSearchFinished,
        // so the progress dialog is dismissed here.
        this.searchLoader.cancelAll();
        this.progressDialog.dismiss();
        // Once the adapter is null, onTrackFound and onItemClick ignore anything that arrives
        // later.
        this.resultList.setAdapter(null);
        this.resultAdapter = null;
    }

    /**
     * Acts only when the adapter has a song at the tapped position. The play and download
     * listeners receive the track, while the share listener receives only the activity and the
     * dialog.
     */
    @Override
	public void onItemClick(final AdapterView parent, View arg1, int position, long id) {
        final SongInfo track;
    	if(this.resultAdapter != null && (track = this.resultAdapter.getSongAt(position)) != null) {
    		// attachToRoot is false, so the decor view only supplies layout parameters and the
    		// view is handed to the dialog below.
    		final View currentView = getLayoutInflater().inflate(R.layout.search_dialog, (ViewGroup) getWindow().getDecorView(), false);
    		final Dialog dialog = new Dialog(this,R.style.dialog);
    		dialog.setCanceledOnTouchOutside(false);
    		
    		dialog.setContentView(currentView);
    		dialog.show();
    		final TextView titleView =(TextView) currentView.findViewById(R.id.title_search);

    		// Missing text becomes "Unknown Title", "Unknown Artist" or "Unknown Album"; url is
    		// copied unchanged, even when it is null.
    		title = track.title;
    		if(title == null) {
    			title = "Unknown Title";
    		}
    		artist = track.artist;
    		if(artist == null) {
    			artist = "Unknown Artist";
    		}
    		album = track.album;
    		if(album == null) {
    			album = "Unknown Album";
    		}
    		url = track.url;
    		titleView.setText(title);
    		
    		final Button playNow = (Button) currentView.findViewById(R.id.button1);
    		final Button download = (Button) currentView.findViewById(R.id.button2);
    		final Button share = (Button) currentView.findViewById(R.id.button3);
    		playNow.setText("Play now");
    		download.setText("Download");
    		share.setText("Share");
    		
    		playNow.setOnClickListener(new PlayResultClickListener(this,track,dialog));
    		download.setOnClickListener(new DownloadClickListener(this,track,dialog));
    		share.setOnClickListener(new ShareClickListener(this,dialog));
    	}
    }

    /**
     * Hiding the footer keeps the next button out of reach while a search runs.
     */
    @Override
    public void onSearchStarted() {
        this.progressDialog.show();
		footerBar.hide();
    }

    @Override
    public void onTrackFound(SongInfo track) {
        // Guards against tracks reported after onDestroy has cleared the adapter.
        if(this.resultAdapter != null) {
        	this.resultAdapter.addSong(track);
        }
    }

    @Override
    public void onPageLoaded(SearchPage page) {
        // searchtype picks where the next-page URL is stored: 1 goes to htmlPage, 2 to songPage
        // and 3 to queryPage. Any other value stores nothing but still reaches the check below.
        switch(page.searchtype) {
        case 1:
			this.resultAdapter.cache.htmlPage = page.nextPageUrl;
			break;
		case 2:
			this.resultAdapter.cache.songPage = page.nextPageUrl;
			break;
        case 3:
			this.resultAdapter.cache.queryPage = page.nextPageUrl;
			break;
		default:
			break;
		}
        // Example with sourceCount 3: at loadedCount 2 the footer stays hidden; at 3 it shows with
        // the next button, unless isExhausted returns true.
        if(this.resultAdapter.cache.loadedCount() >= this.resultAdapter.cache.sourceCount && !this.resultAdapter.cache.isExhausted()) {
        	footerBar.showNextButton();
			footerBar.show();
        }
    }

    @Override
    public void onSearchFinished(boolean stopped) {
        // A source that found results dismisses the dialog at once. Otherwise it stays until
        // finishedCount reaches sourceCount; with 3 sources, two empty ones still leave it up.
        this.resultAdapter.cache.finishedCount++;
        if(!stopped || this.resultAdapter.cache.finishedCount >= this.resultAdapter.cache.sourceCount) {
        	this.progressDialog.dismiss();
        }                                                  
    }
    
    /**
     * Returns true as soon as any listed network is CONNECTED. A missing service or a null info
     * array gives false.
     */
    private static boolean isNetworkConnected(Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			final NetworkInfo[] ni = cm.getAllNetworkInfo();

			if (ni != null) {
				final int n = ni.length;

				for (int i = 0; i < n; i++) {
					if (ni[i].getState() == NetworkInfo.State.CONNECTED)
						return true;
				}
			}
		}
		return false;

	}
    
 	/**
 	 * Sends the static title and url as plain text through a chooser titled with the activity
 	 * title. The values come from the last tap, and a null title or url prints as "null".
 	 */
 	final void shareSong() {
		final Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "A Wonderful song from your friend");
		sendIntent.putExtra(Intent.EXTRA_TEXT, "Hi,dear ," + "I am enjoying a wonderful song:" 
    + title + " from MP3 Music Download Free, she provides you millions of high-quality songs. " 
    + "You can either enjoy them online or get free downloads!\n" + title + " \n Download Link:\n"
    + url+" \nMP3 Music Download v2"+ " Link: " + "https://market.android.com/details?id=com.example.musicdownload");
		
		this.startActivity(Intent.createChooser(sendIntent, this.getTitle()));
	}

	@Override
	public void onResult(String... args) {
		
		// args needs at least four entries, in the order url, title, artist, album. These locals
		// shadow the static fields of the same names.
		String url = args[0];
		String title = args[1];
		String artist = args[2];
		String album = args[3];
		
		if(this.downloadMode) {
			try{
				// Only a string with '%' has escapes to decode; one without is kept as it is.
				// If the charset is unsupported or an escape is malformed, the exception is
				// swallowed and the values decoded so far are kept.
				if(title.contains("%")) {
					title = URLDecoder.decode(title, "gb2312");
				}
				if(artist.contains("%")) {
					artist = URLDecoder.decode(artist,"gb2312");
				}
				if(album.contains("%")) {
					album = URLDecoder.decode(album, "gb2312");
				}
			   } catch (UnsupportedEncodingException | IllegalArgumentException e) {
				   
			   }
			// The new download row gets control 0, mime type audio/mp3, and a hint of
			// title-artist, e.g. "Song-Band", or just "Song" when artist is null or empty.
			final ContentValues values = new ContentValues();
			values.put("title", title );
			values.put("artist", artist );
			values.put("album", album );
			values.put("control", 0);
			values.put("uri", url );
			values.put("mimetype", "audio/mp3");
			values.put("hint", title + "-" + artist);
			if(artist == null || "".equals(artist)) {
				values.put("hint", title);
			}
			else {
				values.put("hint", title + "-" + artist);
			}
			// A null insert result is reported as a database failure.
			if(getContentResolver().insert(DownloadProvider.CONTENT_URI, values) == null)
				Toast.makeText(this, R.string.ERR_DATABASE_FAILURE, Toast.LENGTH_LONG).show();
			else
				Toast.makeText(this, R.string.INFO_DOWNLOAD_STARTED, Toast.LENGTH_LONG).show();
		}
		else {
			// Streaming goes through StreamStarterActivitys with an empty lyric URL, and the url
			// is then stored in the application's AppValues.
			StreamStarterActivitys.startStream(this, url, title, artist, album, "");
			((AppValues) getApplication()).setValue(url);
		}
	}
}
