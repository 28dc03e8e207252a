/*
 * Shows the download rows of a cursor in download_item views for a DownloadActivity. Column
 * indices are looked up once per cursor, and child views once per inflated row. bindView then
 * picks a status icon, shows either an error message or the progress block, and chooses one of two
 * progress bars from the control column. changeCursor writes each new cursor back to the
 * activity's cursor field. The query handler built here passes finished queries to the activity's
 * swapCursor.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.download.DownloadProvider;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.AppHelper;

class DownloadCursorAdapter extends SimpleCursorAdapter {
    
    /**
     * The handler receives this adapter so its completed queries reach adapter.activity. The
     * indices are read after super has been given the cursor.
     */
    DownloadCursorAdapter(Context context, DownloadActivity activity, Cursor cursor, String[] from, int[] to) {
        super(context, R.layout.download_item, cursor, from, to);
        this.activity = activity;
        this.queryHandler = new DownloadQueryHandler(this, context.getContentResolver());
        updateColumnIndices(cursor);
    }
    
    /**
     * Caches column positions so bindView does no name lookup per row; getColumnIndex gives -1 for
     * a missing column. A null cursor keeps the previous indices.
     */
    private void updateColumnIndices(Cursor c) {
        if (c != null) {
            titleIndex = c.getColumnIndex("title");
            statusIndex = c.getColumnIndex("status");
            bytesIndex = c.getColumnIndex("current_bytes");
            totalIndex = c.getColumnIndex("total_bytes");
            controlIndex = c.getColumnIndex("control");
            artistIndex = c.getColumnIndex("artist");
            albumIndex = c.getColumnIndex("album");
        }
    }
    
    public void setActivity(DownloadActivity activity) {
        this.activity = activity;
    }
    
    public AsyncQueryHandler getQueryHandler() {
        return queryHandler;
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // super.newView inflates download_item. The holder is stored as the view's tag, which
        // bindView casts back, so a recycled row skips the findViewById calls.
        View view = super.newView(context, cursor, parent);
        DownloadViewHolder holder = new DownloadViewHolder();
        holder.title = (TextView) view.findViewById(R.id.Title);
        holder.progressBar = (ProgressBar) view.findViewById(R.id.ProgressBar);
        holder.progressBar2 = (ProgressBar) view.findViewById(R.id.ProgressBar2);
        holder.downloadingBlock = view.findViewById(R.id.DownloadingBlock);
        holder.errorMsg = (TextView) view.findViewById(R.id.ErrorMsg);
        holder.percent = (TextView) view.findViewById(R.id.Percent);
        holder.artist = (TextView) view.findViewById(R.id.Artist);
        holder.album = (TextView) view.findViewById(R.id.Album);
        view.setTag(holder);
        return view;
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        DownloadViewHolder holder = (DownloadViewHolder) view.getTag();
        int status = cursor.getInt(statusIndex);
        if (DownloadProvider.isStatusError(status)) {
            // setCompoundDrawables draws with the drawable's own bounds, so each icon is first
            // sized to 32 by 32 pixels. A status matching none of the three tests leaves the
            // title's current drawable in place.
            BitmapDrawable bd = new BitmapDrawable(activity.getResources(), activity.busyIcon);
            bd.setBounds(0, 0, 32, 32);
            holder.title.setCompoundDrawables(bd, null, null, null);
        } else if (DownloadProvider.isStatusPending(status)) {
            BitmapDrawable bd = new BitmapDrawable(activity.getResources(), activity.awayIcon);
            bd.setBounds(0, 0, 32, 32);
            holder.title.setCompoundDrawables(bd, null, null, null);
        } else if (DownloadProvider.isStatusSuccess(status)) {
            BitmapDrawable bd = new BitmapDrawable(activity.getResources(), activity.onlineIcon);
            bd.setBounds(0, 0, 32, 32);
            holder.title.setCompoundDrawables(bd, null, null, null);
        }
        holder.title.setText(AppHelper.recodeLatin1ToGbk(cursor.getString(titleIndex)));
        holder.artist.setText(AppHelper.recodeLatin1ToGbk(cursor.getString(artistIndex)));
        holder.album.setText(AppHelper.recodeLatin1ToGbk(cursor.getString(albumIndex)));
        // If the download failed, show an error message
        if (DownloadProvider.isStatusError(status)) {
            // The progress block is hidden so that only the text from
            // DownloadProvider.getErrorMessage for this status is shown.
            holder.downloadingBlock.setVisibility(View.GONE);
            holder.errorMsg.setVisibility(View.VISIBLE);
            holder.errorMsg.setText(DownloadProvider.getErrorMessage(activity.getResources(), status));
        } else {
            holder.downloadingBlock.setVisibility(View.VISIBLE);
            holder.errorMsg.setVisibility(View.GONE);
            // Update the percentage
            int progress = cursor.getInt(bytesIndex);
            int total = cursor.getInt(totalIndex);
            holder.percent.setText(formatPercent(total, progress));
            // Update progress; control 0 means the download is running
            int control = cursor.getInt(controlIndex);
            // progressBar is used for control 0 and progressBar2 for every other value. The two
            // branches otherwise match, and each hides the other bar.
            if (control == 0) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar2.setVisibility(View.GONE);
                // A known total makes the bar determinate: total 2000 with progress 500 gives max
                // 2000, progress 500 and "25%". A total of 0 or less switches to indeterminate,
                // and the percent text is empty.
                if (total > 0) {
                    holder.progressBar.setIndeterminate(false);
                    holder.progressBar.setMax(total);
                    holder.progressBar.setProgress(progress);
                } else {
                    holder.progressBar.setProgress(0);
                    holder.progressBar.setIndeterminate(true);
                }
            } else {
                holder.progressBar2.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                if (total > 0) {
                    holder.progressBar2.setIndeterminate(false);
                    holder.progressBar2.setMax(total);
                    holder.progressBar2.setProgress(progress);
                } else {
                    holder.progressBar2.setProgress(0);
                    holder.progressBar2.setIndeterminate(true);
                }
            }
        }
    }
    
    @Override
    public void changeCursor(Cursor cursor) {
        // Only a different cursor is taken, because super.changeCursor closes the old cursor and
        // would close the one still in use. The new cursor is stored on the activity, and its
        // indices are read before the adapter rebinds.
        if (cursor != activity.cursor) {
            activity.cursor = cursor;
            updateColumnIndices(cursor);
            super.changeCursor(cursor);
        }
    }
    
    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // Ignores the constraint and reruns the full download query with no query handler,
        // returning the cursor that queryDownloads gives back.
        return activity.queryDownloads(null);
    }
    
    /**
     * Formats a percentage with the form "NN%"
     *
     * @param maxValue the maximum value (corresponds to 100%)
     * @param curValue the current value
     * @return the formatted percentage as a String
     */
    private static String formatPercent(long maxValue, long curValue) {
        // A zero or negative maximum gives an empty string, which also avoids dividing by zero.
        if (maxValue <= 0) {
            return "";
        }
        // Long arithmetic keeps 100 * curValue from overflowing, and integer division truncates,
        // so 1999 of 2000 gives "99%".
        return (100 * curValue / maxValue) + "%";
    }
    
    /**
     * Not final: setActivity replaces it, and both the query handler and bindView read it on each
     * use.
     */
    DownloadActivity activity;
    private final AsyncQueryHandler queryHandler;
    public int statusIndex;
    public int controlIndex;
    private int titleIndex;
    private int bytesIndex;
    private int totalIndex;
    private int artistIndex;
    private int albumIndex;
}
