/*
 * Handles the Edit tags button of a favorites row. When the selected file exists as a regular
 * file, it opens EditActivity with the list arrays, the file, the row position and a media content
 * URI, then closes the dialog.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

class FavoriteEditListener implements View.OnClickListener {
    final FavoritesItemClickListener owner;
    final int position;
    final Dialog dialog;

    FavoriteEditListener(FavoritesItemClickListener owner, int position, Dialog dialog) {
        this.owner = owner;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Reads the selectedFile set by the item click. If paths is null, or the file is missing
        // or is a directory, no intent is sent.
        if (owner.activity.paths != null && owner.activity.selectedFile.exists()
                && owner.activity.selectedFile.isFile()) {
            Intent intent = new Intent(owner.activity, EditActivity.class);
            intent.putExtra("_ids", owner.activity.songIds);
            intent.putExtra("_titles", owner.activity.titles);
            intent.putExtra("_artists", owner.activity.artists);
            intent.putExtra("_albums", owner.activity.albums);
            intent.putExtra("filename", owner.activity.selectedFile);
            intent.putExtra("position", position);
            intent.putExtra("_fpath", owner.activity.paths);
            intent.putExtra("uri", ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    owner.activity.songIds[position]).toString());
            owner.activity.startActivity(intent);
        }
        // The dialog closes whether or not the editor was launched.
        dialog.dismiss();
    }
}
