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

    FavoriteClickListener(SongItemClickListener songitemclicklistener, boolean flag, Dialog dialog1)
    {
        super();
        owner = songitemclicklistener;
        favorite = flag;
        dialog = dialog1;
    }

    public void onClick(View view)
    {
        boolean flag = true;
        if (favorite)
            owner.activity.checkBox.setChecked(false);
        else
            owner.activity.checkBox.setChecked(flag);
        // The new state is the inverse of favorite: true becomes false, false becomes true. Both
        // the check box and checkedItems change before toggleFavorite runs.
        owner.activity.checkedItems.put(owner.activity.position, favorite ? false : flag);
        owner.activity.toggleFavorite(owner.activity.position);
        dialog.cancel();
    }
}
