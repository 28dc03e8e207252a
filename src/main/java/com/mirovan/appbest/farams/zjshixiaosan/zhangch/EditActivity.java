/*
 * Shows a song's current title, artist, album and genre next to editable copies. The first three
 * are taken from parallel intent-extra arrays at the "position" index, and the genre is read from
 * the file's ID3 tag. Text shown passes through AppHelper.recodeLatin1ToGbk. The save button's
 * listener receives this activity. updateMediaRecord writes edited values to the media row named
 * by the "uri" extra.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.AppHelper;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.DebugLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.id3.ID3v1Tag;
import org.jaudiotagger.tag.id3.ID3v24Tag;

public class EditActivity extends Activity {

	String filePath;
	TextView oldTitleView;
	TextView oldArtistView;
	TextView oldAlbumView;
	TextView oldGenreView;
	EditText titleEdit, artistEdit, albumEdit, genreEdit;
	private String uriString;
	/**
	 * Keeps "unknown" when the file has no ID3 tag or reading fails, because readGenre swallows
	 * every exception.
	 */
	private String genre = "unknown";
	WeakReference writeTaskRef;
	/**
	 * The update has no selection, so it affects whatever rows the parsed URI names. The MIME type
	 * is fixed to audio/mpeg and IS_MUSIC is set, and the returned count is ignored.
	 */
	void updateMediaRecord(String filePath, String title, String artist, String album) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, filePath);
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
		values.put(MediaStore.Audio.Media.ARTIST, artist);
		values.put(MediaStore.Audio.Media.ALBUM, album);
		values.put(MediaStore.Audio.Media.IS_MUSIC, true);

		getContentResolver().update(Uri.parse(uriString), values, null, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String[] titles = bundle.getStringArray("_titles");
		String[] artists = bundle.getStringArray("_artists");
		String[] albums = bundle.getStringArray("_albums");
		int position = bundle.getInt("position");

		String[] filenames = bundle.getStringArray("_fpath");

		uriString = intent.getStringExtra("uri");
		// The same position indexes the file-name, title, artist and album arrays, so they must be
		// index-aligned. A null title, artist or album array leaves that pair of fields empty.
		filePath = filenames[position];
		DebugLog.error("EditActivity","fdfdfdfdfdfdffilename:" + filePath);
                // The genre is read before the views are filled, so the genre fields below show
                // the tag value or "unknown".
                readGenre(filePath);
		TextView oldFileText = (TextView) findViewById(R.id.id3_old_filename);
		oldTitleView = (TextView) findViewById(R.id.id3_old_title);
		oldArtistView = (TextView) findViewById(R.id.id3_old_artist);
		oldAlbumView = (TextView) findViewById(R.id.id3_old_album);
		oldGenreView = (TextView) findViewById(R.id.id3_old_genre);

		titleEdit = (EditText) findViewById(R.id.et_title);
		artistEdit = (EditText) findViewById(R.id.et_artist);
		albumEdit = (EditText) findViewById(R.id.et_album);
                genreEdit = (EditText) findViewById(R.id.et_genre);

		if (filePath != null) {
			oldFileText.setText(filePath);
		}

		if (titles != null) {
			oldTitleView.setText(AppHelper.recodeLatin1ToGbk(titles[ position]));
			titleEdit.setText(AppHelper.recodeLatin1ToGbk(titles[ position]));
		}
		
		if (artists != null) {
			oldArtistView.setText(AppHelper.recodeLatin1ToGbk(artists[ position]));
			artistEdit.setText(AppHelper.recodeLatin1ToGbk(artists[ position]));
		}

		if (albums != null) {
			oldAlbumView.setText(AppHelper.recodeLatin1ToGbk(albums[ position]));
			albumEdit.setText(AppHelper.recodeLatin1ToGbk(albums[ position]));
		}
		
		if (genre != null) {
			oldGenreView.setText(AppHelper.recodeLatin1ToGbk(genre));
			genreEdit.setText(AppHelper.recodeLatin1ToGbk(genre));
		}
				
		Button saveButton = (Button) findViewById(R.id.btn_save);
		saveButton.setOnClickListener(new SaveClickListener(this));
	}
	
        /**
         * Any failure leaves genre unchanged. For example, a file that AudioFileIO reads as a
         * non-MP3 type fails the MP3File cast, and the resulting ClassCastException is caught.
         */
        void readGenre(String fileName) {
                try {
                        MP3File mp3file = (MP3File) AudioFileIO.read(new File(fileName));
                        boolean hasV1Tag = mp3file.hasID3v1Tag();
                        // An ID3v2 tag wins over ID3v1. Its genre comes from the TCON frame (a genre
                        // number there is read as its name), trimmed and lower-cased in the device locale.
                        if (mp3file.hasID3v2Tag()) {
                                ID3v24Tag tag2 = mp3file.getID3v2TagAsv24();
                                genre = tag2.getFirst(FieldKey.GENRE).trim().toLowerCase(Locale.getDefault());
                        } else if (hasV1Tag) {
                                ID3v1Tag tag1 = (ID3v1Tag) mp3file.getTag();
                                genre = tag1.getFirstGenre().trim().toLowerCase(Locale.getDefault());
                        }
                } catch(Exception ex) {
                }
        }
}
