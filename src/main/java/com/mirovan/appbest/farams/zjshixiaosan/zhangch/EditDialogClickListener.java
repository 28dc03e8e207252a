/*
 * Opens EditActivity for the song at the given position of the list activity held by an
 * ArtistItemClickListener. It passes that activity's song arrays, selected file and the song's
 * media content URI, then finishes that activity.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

class EditDialogClickListener implements View.OnClickListener {
    
    EditDialogClickListener(ArtistItemClickListener holder, int position, Dialog dialog) {
        this.holder = holder;
        this.position = position;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) {
        // Only proceeds when the file paths are loaded and selectedFile is an existing regular
        // file. The dialog is dismissed in either case.
        if (holder.activity.filePaths != null && holder.activity.selectedFile.exists() && holder.activity.selectedFile.isFile()) {
            Intent intent = new Intent(holder.activity, EditActivity.class);
            intent.putExtra("_ids", holder.activity.songIds);
            intent.putExtra("_titles", holder.activity.titles);
            intent.putExtra("_artists", holder.activity.artists);
            intent.putExtra("_albums", holder.activity.albums);
            intent.putExtra("filename", holder.activity.selectedFile);
            intent.putExtra("position", position);
            intent.putExtra("_fpath", holder.activity.filePaths);
            // Appends songIds[position] to the external audio content URI, so id 57 gives that URI
            // followed by "/57". position must index songIds.
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, holder.activity.songIds[position]);
            intent.putExtra("uri", uri.toString());
            holder.activity.startActivity(intent);
            // Finishing the calling list screen means that leaving the editor does not return to
            // it.
            holder.activity.finish();
        }
        dialog.dismiss();
    }
    
    final ArtistItemClickListener holder;
    final int position;
    final Dialog dialog;
}
