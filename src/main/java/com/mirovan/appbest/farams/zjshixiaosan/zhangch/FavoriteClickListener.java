package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.Dialog;
import android.view.View;

/**
 * Flips the favourite state that was captured when the dialog opened.
 */
class FavoriteClickListener
    implements android.view.View.OnClickListener
{

    final SongItemClickListener owner;
    final boolean favorite;
    final Dialog dialog;

    FavoriteClickListener(SongItemClickListener owner, boolean favorite, Dialog dialog)
    {
        super();
        this.owner = owner;
        this.favorite = favorite;
        this.dialog = dialog;
    }

    public void onClick(View view)
    {
        if (favorite)
            owner.activity.checkBox.setChecked(false);
        else
            owner.activity.checkBox.setChecked(true);
        // The new state is the inverse of favorite: true becomes false, false becomes true. Both
        // the check box and checkedItems change before toggleFavorite runs.
        owner.activity.checkedItems.put(owner.activity.position, !favorite);
        owner.activity.toggleFavorite(owner.activity.position);
        dialog.cancel();
    }
}
