/*
 * Runs three background searches at once for the search results screen: the HTML, song and query
 * tasks, each handed the same SearchResultActivity0. A fresh search passes mode "1" with the
 * keyword. Loading an item passes mode "2" with that task's own page string from a SearchPage.
 * Each start cancels the held task of the same kind first, so at most one task of each kind is
 * referenced, and cancelAll stops all three and drops them.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.model.SearchPage;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.HtmlSearchTask;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.QuerySearchTask;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.SongSearchTask;

public class SearchLoaderManager
{

    /**
     * The activity that every new task receives; it is fixed for the manager's lifetime.
     */
    final SearchResultActivity0 activity;
    /**
     * Each of these fields holds the latest task of its kind, or null before the first start and
     * after cancelAll.
     */
    private HtmlSearchTask htmlTask;
    private SongSearchTask songTask;
    private QuerySearchTask queryTask;

    public SearchLoaderManager(SearchResultActivity0 activity) {
        this.activity = activity;
        htmlTask = null;
        songTask = null;
        queryTask = null;
    }

    // Restarts the three search tasks in mode "1" with the query text
    void startLoading(String keyword)
    {
        // cancel(true) asks the old task to stop and allows its thread to be interrupted. A new
        // task is always created because an AsyncTask instance can run only once.
        if (htmlTask != null)
            htmlTask.cancel(true);
        htmlTask = new HtmlSearchTask(activity);
        // The check is strictly greater than HONEYCOMB (API 11), so API 12 and later use the
        // thread pool executor and the three tasks can run side by side. Lower levels use plain
        // execute.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB)
            htmlTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
                "1", keyword
            });
        else
            htmlTask.execute(new String[] {
                "1", keyword
            });
        // Same cancel-and-replace for the song task, again with mode "1" and the keyword.
        if (songTask != null)
            songTask.cancel(true);
        songTask = new SongSearchTask(activity);
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB)
            songTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
                "1", keyword
            });
        else
            songTask.execute(new String[] {
                "1", keyword
            });
        // Same cancel-and-replace for the query task.
        if (queryTask != null)
            queryTask.cancel(true);
        queryTask = new QuerySearchTask(activity);
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB)
            queryTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
                "1", keyword
            });
        else
            queryTask.execute(new String[] {
                "1", keyword
            });
    }

    // Restarts the three search tasks in mode "2" with the values held by the page
    void startLoadingItem(SearchPage page)
    {
        // Same order as startLoading, but each task gets its own page string; for example, the
        // HTML task receives page.htmlPage. With a null page, the old HTML task is already
        // cancelled and replaced by an unstarted one when the NullPointerException is thrown.
        if (htmlTask != null)
            htmlTask.cancel(true);
        htmlTask = new HtmlSearchTask(activity);
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB)
            htmlTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
                "2", page.htmlPage
            });
        else
            htmlTask.execute(new String[] {
                "2", page.htmlPage
            });
        // The song task continues from page.songPage.
        if (songTask != null)
            songTask.cancel(true);
        songTask = new SongSearchTask(activity);
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB)
            songTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
                "2", page.songPage
            });
        else
            songTask.execute(new String[] {
                "2", page.songPage
            });
        // The query task continues from page.queryPage.
        if (queryTask != null)
            queryTask.cancel(true);
        queryTask = new QuerySearchTask(activity);
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB)
            queryTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
                "2", page.queryPage
            });
        else
            queryTask.execute(new String[] {
                "2", page.queryPage
            });
    }

    /**
     * Cancels whichever tasks exist and clears each field, so the next start builds fresh tasks
     * without cancelling these again. A second call does nothing because null fields are skipped.
     */
    final void cancelAll()
    {
        if (htmlTask != null)
        {
            htmlTask.cancel(true);
            htmlTask = null;
        }
        if (songTask != null)
        {
            songTask.cancel(true);
            songTask = null;
        }
        if (queryTask != null)
        {
            queryTask.cancel(true);
            queryTask = null;
        }
    }
}
