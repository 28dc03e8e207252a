/*
 * Edit-tags button of the recent-song dialog. When the chosen file exists as a regular file, it
 * opens EditActivity with the activity's parallel id, title, artist, album and path arrays, the
 * tapped position and a media content URI for that song's id.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

class EditSongClickListener implements View.OnClickListener {
    final RecentItemClickListener outer;
    final int position;
    final Dialog dialog;

    EditSongClickListener(RecentItemClickListener outer, int position, Dialog dialog) {
        this.outer = outer;
        this.position = position;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        // file was set by RecentItemClickListener for this same position. A missing file or a
        // directory skips the launch, but the dialog still closes.
        if (outer.activity.paths != null && outer.activity.file.exists() && outer.activity.file.isFile()) {
            Intent intent = new Intent(outer.activity, EditActivity.class);
            intent.putExtra("_ids", outer.activity.playIds);
            intent.putExtra("_titles", outer.activity.titles);
            intent.putExtra("_artists", outer.activity.artists);
            intent.putExtra("_albums", outer.activity.albums);

            intent.putExtra("filename", outer.activity.file);
            intent.putExtra("position", position);
            intent.putExtra("_fpath", outer.activity.paths);
            // Appends the song's id to the external audio table URI, e.g. id 42 gives that table's
            // URI ending in /42.
            Uri uri = ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, outer.activity.playIds[position]);
            intent.putExtra("uri", uri.toString());
            outer.activity.startActivity(intent);
        }

        dialog.dismiss();
    }
}
