/*
 * Backs the search results list. SongInfo results are appended one at a time through addSong, and
 * each addition refreshes the list. getView binds the row number, title, size, artist and album
 * into recycled rows through a SearchItemHolder kept as the view's tag. An empty artist or album
 * shows the app's unknown-artist or unknown-album text instead.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.model.SearchPage;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.model.SongInfo;

import java.util.LinkedList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter
{

    /**
     * Results are kept in arrival order. Because this is a LinkedList, get(position) walks the
     * list.
     */
    final List items;
    final SearchPage cache;
    SearchResultActivity0 activity;
    @Override
    public Object getItem(int position)
    {
        // Delegates to getSongAt, so an out-of-range position yields null rather than throwing.
        return getSongAt(position);
    }

    public SearchResultAdapter(SearchResultActivity0 searchResultActivity0) {
        items = new LinkedList();
        cache = new SearchPage();
        activity = searchResultActivity0;
    }

    public int getCount()
    {
        return items.size();
    }

    public SongInfo getSongAt(int position)
    {
        SongInfo songinfo = null;
        // Any exception from the lookup, such as an index out of range or an element that is not a
        // SongInfo, is swallowed, and null is returned.
        try {
            songinfo = (SongInfo)items.get(position);
        }
        catch (Exception exception) {  }
        return songinfo;
    }

    public long getItemId(int position)
    {
        // The row index doubles as the id, so ids follow list order and do not stay tied to a
        // song.
        return position;
    }

    public View getView(int position, View view, ViewGroup parent)
    {
        // A row is inflated only when the ListView offers no view to recycle. The holder stored as
        // the tag spares later findViewById calls.
        if (view == null)
        {
            view = LayoutInflater.from(activity).inflate(R.layout.search_item, parent, false);
            SearchItemHolder holder = new SearchItemHolder();
            holder.rowNoView = (TextView)view.findViewById(R.id.RowNo);
            holder.songView = (TextView)view.findViewById(R.id.Song);
            holder.artistView = (TextView)view.findViewById(R.id.Artist);
            holder.albumView = (TextView)view.findViewById(R.id.Album);
            holder.sizeView = (TextView)view.findViewById(R.id.Size);
            view.setTag(holder);
        }
        SearchItemHolder searchitemholder = (SearchItemHolder)view.getTag();
        SongInfo songinfo = getSongAt(position);
        // When the position has no SongInfo, the row keeps whatever text it already had.
        if (songinfo != null)
        {
            // Row numbers are 1-based, so position 0 shows "1.".
            searchitemholder.rowNoView.setText((position + 1) + ".");
            searchitemholder.songView.setText(songinfo.title);
            searchitemholder.sizeView.setText(songinfo.size);
            // artist and album must be non-null here, because length() is called on them.
            if (songinfo.artist.length() > 0)
                searchitemholder.artistView.setText(songinfo.artist);
            else
                searchitemholder.artistView.setText(activity.getResources().getString(R.string.UNKNOWN_ARTIST));
            if (songinfo.album.length() > 0)
            {
                searchitemholder.albumView.setText(songinfo.album);
            } else
            {
                searchitemholder.albumView.setText(activity.getResources().getString(R.string.UNKNOWN_ALBUM));
            }
        }
        return view;
    }

    public void addSong(SongInfo songinfo)
    {
        // The list redraws after every single addition, so results appear as they arrive.
        items.add(songinfo);
        notifyDataSetChanged();
    }
}
