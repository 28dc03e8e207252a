package com.mirovan.appbest.farams.zjshixiaosan.zhangch.model;

/**
 * A page delivered by one search source (searchtype 1 to 3, with the address of its next page),
 * and, as the result adapter's cache, the next page of each source for the current round.
 */
public class SearchPage {
    public int searchtype;
    public String nextPageUrl;
    public String prevPageUrl;

    /** Next page of each source; null once a source has no further page. */
    public String htmlPage;
    public String songPage;
    public String queryPage;
    public final int sourceCount = 3;
    /** Sources that finished this round, counted by the search activity. */
    public int finishedCount;

    /** The pages asked for this round; "" stands for a first page not yet delivered. */
    private String[] requested = new String[sourceCount];
    private boolean loading;

    /** Starts a new search: every source owes its first page. */
    public void reset() {
        htmlPage = songPage = queryPage = "";
        requested = new String[] { "", "", "" };
        finishedCount = 0;
        loading = false;
    }

    /** Starts the round that loads the held next pages. */
    public void nextPage() {
        requested = new String[] { htmlPage, songPage, queryPage };
        finishedCount = 0;
    }

    public void setLoading() {
        loading = true;
    }

    /** True from setLoading until the round has delivered or every source has finished. */
    public boolean isLoading() {
        return loading && loadedCount() < sourceCount && finishedCount < sourceCount;
    }

    /**
     * Sources settled this round: those that delivered a page, and those that had no page to ask
     * for.
     */
    public int loadedCount() {
        String[] pages = { htmlPage, songPage, queryPage };
        int n = 0;
        for (int i = 0; i < pages.length; i++) {
            if (requested[i] == null || !requested[i].equals(pages[i])) {
                n++;
            }
        }
        return n;
    }

    /** True when no source has a next page. */
    public boolean isExhausted() {
        return !hasPage(htmlPage) && !hasPage(songPage) && !hasPage(queryPage);
    }

    private static boolean hasPage(String page) {
        return page != null && page.length() > 0;
    }
}
