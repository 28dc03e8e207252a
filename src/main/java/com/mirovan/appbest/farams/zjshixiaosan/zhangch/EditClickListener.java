/*
 * Opens the tag editor for the song picked in the song list's action dialog. It reads the
 * selection that SongItemClickListener wrote into SongListActivity (position and selectedFile)
 * together with the activity's parallel song arrays, and packs them into an Intent for
 * EditActivity. The dialog is dismissed whether or not the editor starts.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.DebugLog;

class EditClickListener
    implements android.view.View.OnClickListener
{

    final SongItemClickListener owner;
    final Dialog dialog;

    EditClickListener(SongItemClickListener owner, Dialog dialog)
    {
        super();
        this.owner = owner;
        this.dialog = dialog;
    }

    public void onClick(View view)
    {
        // The editor starts only when the path array exists and selectedFile names an existing
        // regular file. Otherwise the click just closes the dialog.
        if (owner.activity.songPaths != null && owner.activity.selectedFile.exists() && owner.activity.selectedFile.isFile())
        {
            Intent intent = new Intent(owner.activity, EditActivity.class);
            intent.putExtra("_ids", owner.activity.songIds);
            intent.putExtra("_titles", owner.activity.titles);
            intent.putExtra("_artists", owner.activity.songArtists);
            intent.putExtra("_albums", owner.activity.songAlbums);
            intent.putExtra("filename", owner.activity.selectedFile);
            intent.putExtra("position", owner.activity.position);
            intent.putExtra("_fpath", owner.activity.songPaths);
            // The content URI comes from the MediaStore id at the selected position, so songIds
            // must stay index-aligned with position. For example, an id of 42 yields the external
            // audio media URI ending in "/42".
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, owner.activity.songIds[owner.activity.position]);
            intent.putExtra("uri", uri.toString());
            // Reattaches SongListScrollListener before leaving, so the list keeps recording its
            // first visible row in scrollPosition.
            owner.activity.songListView.setOnScrollListener(owner.activity.scrollListener);
            owner.activity.startActivity(intent);
            DebugLog.error("songListActivity", "ddddddddddddddddddddddd" + owner.activity.selectedFile);
        }
        dialog.dismiss();
    }
}
