package com.mirovan.appbest.farams.zjshixiaosan.zhangch.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.R;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.database.FavoritesDatabase;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.AppHelper;

/**
 * Song rows (title, artist) with a favourite check box each. ids[i] is the MediaStore id of row i;
 * the checked states are read from the favorites once, when the adapter is built.
 */
public class ArtistSongAdapter extends CursorAdapter {
    private final SparseArray<CheckBox> checkBoxes = new SparseArray<CheckBox>();
    private final SparseBooleanArray checkedStates = new SparseBooleanArray();

    public ArtistSongAdapter(Context context, Cursor cursor, int[] ids) {
        super(context, cursor, 0);
        FavoritesDatabase db = new FavoritesDatabase(context);
        Cursor c = db.queryFavorites();
        SparseBooleanArray favorites = new SparseBooleanArray();
        while (c.moveToNext()) {
            favorites.put(c.getInt(0), true);
        }
        c.close();
        db.close();
        for (int i = 0; i < ids.length; i++) {
            if (favorites.get(ids[i])) {
                checkedStates.put(i, true);
            }
        }
    }

    /** The check box shown for each position that has been drawn. */
    public SparseArray<CheckBox> getCheckBoxes() {
        return checkBoxes;
    }

    /** Favourite state by position; the song list changes it when a favourite is added or removed. */
    public SparseBooleanArray getCheckedStates() {
        return checkedStates;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.artist_song_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int position = cursor.getPosition();
        ((TextView) view.findViewById(R.id.title)).setText(
                AppHelper.recodeLatin1ToGbk(String.valueOf(cursor.getString(cursor.getColumnIndex("title")))));
        String artist = cursor.getString(cursor.getColumnIndex("artist"));
        ((TextView) view.findViewById(R.id.artist)).setText(
                artist == null ? "unknown" : AppHelper.recodeLatin1ToGbk(artist));
        CheckBox box = (CheckBox) view.findViewById(R.id.favorite);
        // A recycled row leaves the position it showed before.
        Object old = box.getTag();
        if (old != null && checkBoxes.get((Integer) old) == box) {
            checkBoxes.remove((Integer) old);
        }
        box.setTag(position);
        box.setChecked(checkedStates.get(position));
        checkBoxes.put(position, box);
    }
}
