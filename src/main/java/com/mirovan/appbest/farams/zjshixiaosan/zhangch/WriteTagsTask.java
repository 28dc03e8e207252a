/*
 * Runs a tag edit in AsyncTask order. onPreExecute, on the UI thread, shows a non-cancelable
 * progress dialog and copies the file path and the four edit fields into this task's fields.
 * doInBackground reaches writeTags through writeInBackground, and onPostExecute hands the result
 * to finishWrite. Because the fields are set before the background step starts, writeTags works
 * from the screen values taken at that moment.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.AppHelper;

import java.io.File;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.id3.ID3v24Tag;

/**
 * Writes title, artist, album and genre into the file's tag off the UI thread. When that succeeds it
 * then updates the media record and the screen fields; either way it finishes the activity.
 */
class WriteTagsTask extends AsyncTask<Void, Void, Boolean> {
    
    WriteTagsTask(EditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    protected Boolean doInBackground(Void... args) {
        return writeInBackground(args);
    }
    
    /**
     * Receives doInBackground's arguments, but writeTags reads only this task's fields.
     */
    protected Boolean writeInBackground(Void... args) {
        return writeTags();
    }
    
    @Override
    protected void onPostExecute(Boolean success) {
        finishWrite(success);
    }
    
    protected void finishWrite(Boolean success) {
        // On success the media record is updated with the path, title, artist and album, while
        // genre goes only to the screen fields. Both the shown and the editable text pass through
        // recodeLatin1ToGbk, and the progress dialog is dismissed in this branch.
        if (success) {
            activity.updateMediaRecord(path, title, artist, album);
            if (title != null) {
                activity.oldTitleView.setText(AppHelper.recodeLatin1ToGbk(title));
                activity.titleEdit.setText(AppHelper.recodeLatin1ToGbk(title));
            }
            if (artist != null) {
                activity.oldArtistView.setText(AppHelper.recodeLatin1ToGbk(artist));
                activity.artistEdit.setText(AppHelper.recodeLatin1ToGbk(artist));
            }
            if (album != null) {
                activity.oldAlbumView.setText(AppHelper.recodeLatin1ToGbk(album));
                activity.albumEdit.setText(AppHelper.recodeLatin1ToGbk(album));
            }
            if (genre != null) {
                activity.oldGenreView.setText(AppHelper.recodeLatin1ToGbk(genre));
                activity.genreEdit.setText(AppHelper.recodeLatin1ToGbk(genre));
            }
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        // Nulling writeTaskRef makes a second call skip the finish.
        if (activity.writeTaskRef != null) {
            activity.writeTaskRef.clear();
            activity.writeTaskRef = null;
            activity.finish();
        }
    }
    
    @Override
    protected void onPreExecute() {
        // Show a progress indicator
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(R.string.dialog_write_id3_tags);
        progressDialog.setMessage(activity.getString(R.string.dialog_msg_write_tags));
        progressDialog.setIndeterminate(true);
        // Because the dialog is not cancelable, the back key cannot dismiss it while the file is
        // being written.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The edit views are read here on the UI thread. getText().toString() gives a string,
        // possibly empty, never null.
        path = activity.filePath;
        title = activity.titleEdit.getText().toString();
        artist = activity.artistEdit.getText().toString();
        album = activity.albumEdit.getText().toString();
        genre = activity.genreEdit.getText().toString();
    }
    
    boolean writeTags() {
        try {
            // AudioFileIO.read parses the file at path, and any read failure throws, so the method
            // returns false.
            AudioFile audioFile = AudioFileIO.read(new File(path));
            Tag tag = audioFile.getTag();
            // With no tag, a new ID3v2.4 tag is filled with the four values and attached.
            // Otherwise setField replaces each value in the existing tag. Either way, commit
            // writes the change back to the file.
            if (tag == null) {
                // no ID3 tag in file, create one
                ID3v24Tag tag24 = new ID3v24Tag();
                tag24.addField(FieldKey.TITLE, title);
                tag24.addField(FieldKey.ARTIST, artist);
                tag24.addField(FieldKey.ALBUM, album);
                tag24.addField(FieldKey.GENRE, genre);
                audioFile.setTag(tag24);
                audioFile.commit();
            } else {
                // modify tag
                tag.setField(FieldKey.TITLE, title);
                tag.setField(FieldKey.ARTIST, artist);
                tag.setField(FieldKey.ALBUM, album);
                tag.setField(FieldKey.GENRE, genre);
                audioFile.commit();
            }
        } catch (Exception e) {
            // The tags were not written, so finishWrite leaves the media record as it is.
            return false;
        }
        return true;
    }
    
    /**
     * Not final, and read by finishWrite after the background step. path and the four strings are
     * set in onPreExecute.
     */
    EditActivity activity;
    String path;
    String title;
    String artist;
    String album;
    String genre;
    ProgressDialog progressDialog;
}
