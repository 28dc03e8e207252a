/*
 * List adapter for the artist screen. Each row shows a name re-encoded by
 * AppHelper.recodeLatin1ToGbk and a plural count string. The count is passed twice, once to pick
 * the plural form and once as the format argument, so 1 can pick a singular text and 5 a plural
 * one.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.R;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.AppHelper;

/**
 * One row per artist: the name and its number of songs. names[i] and counts[i] belong together.
 */
public class ArtistAdapter extends BaseAdapter {
    private final Context context;
    private final String[] names;
    private final int[] counts;

    public ArtistAdapter(Context context, String[] names, int[] counts) {
        this.context = context;
        this.names = names;
        this.counts = counts;
    }

    @Override
    public int getCount() {
        // The row count comes from names alone, so counts must be at least as long as names.
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it changes when the arrays change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused and only its two texts are rewritten.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.artist_item, parent, false);
        }
        ((TextView) view.findViewById(R.id.artist_name)).setText(AppHelper.recodeLatin1ToGbk(names[position]));
        ((TextView) view.findViewById(R.id.artist_count)).setText(context.getResources()
                .getQuantityString(R.plurals.artist_song_count, counts[position], counts[position]));
        return view;
    }
}
