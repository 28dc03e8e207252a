/*
 * Opens the artist's song list when a row is tapped. The tapped position selects a name from the
 * activity's artistNames array, so it must lie within that array, and the name goes to
 * ArtistListActivity under the "_artists" extra.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class ArtistsItemClickListener implements AdapterView.OnItemClickListener {
    
    ArtistsItemClickListener(ArtistsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        String artistname = activity.artistNames[position];
        Intent intent = new Intent();
        intent.setClass(activity, ArtistListActivity.class);
        intent.putExtra("_artists", artistname);
        activity.startActivity(intent);
    }
    
    final ArtistsActivity activity;
}
