package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.AlbumArtTask;

/**
 * Shows the cover that AlbumArtTask fetches in the given view.
 */
public class AlbumArtLoader extends AlbumArtTask {
    private final ImageView view;

    public AlbumArtLoader(ImageView view) {
        this.view = view;
    }

    @Override
    protected void onImageProgress(Bitmap... bitmaps) {
        // An empty array means neither lookup named an image; the view stays cleared.
        if (bitmaps.length > 0) {
            view.setImageBitmap(bitmaps[0]);
        }
    }
}
