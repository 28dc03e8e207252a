/*
 * Maps the first five rows of the library list to SongListActivity, ArtistsActivity,
 * RecentActivity, MyFavoritiesActivity and MydownloadUI. Each is started from the activity's
 * context with category code 40 plus the row position.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class LibraryItemClickListener implements AdapterView.OnItemClickListener {
    
    LibraryItemClickListener(LibraryActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // Positions past the item count are ignored. Rows from 5 upward within the list start
        // nothing, since only 0 to 4 are tested.
        if (position < this.activity.items.size()) {
            // These are separate ifs, but a position can equal only one of the values, so at most
            // one screen opens.
            if (position==0) {
                Intent intent = new Intent(this.activity.context, SongListActivity.class);
                intent.putExtra("bundle_category_code", 40);
                // Only the song list also receives a row title, and here it is empty.
                intent.putExtra("bundle_row_title", "");
                this.activity.context.startActivity(intent);
            }
            if (position==1) {
                Intent intent = new Intent(this.activity.context, ArtistsActivity.class);
                intent.putExtra("bundle_category_code", 41);
                this.activity.context.startActivity(intent);
            }
            if (position==2) {
                Intent intent = new Intent(this.activity.context, RecentActivity.class);
                intent.putExtra("bundle_category_code", 42);
                this.activity.context.startActivity(intent);
            }
            if (position==3) {
                Intent intent = new Intent(this.activity.context, MyFavoritiesActivity.class);
                intent.putExtra("bundle_category_code", 43);
                this.activity.context.startActivity(intent);
            }
            if (position==4) {
                Intent intent = new Intent(this.activity.context, MydownloadUI.class);
                intent.putExtra("bundle_category_code", 44);
                this.activity.context.startActivity(intent);
            }
            
        }
    }
    
    final LibraryActivity activity;
}
