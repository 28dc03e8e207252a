/*
 * Listener for a track search: notices of start and of finish, with whether it was stopped, plus
 * each loaded page and each song found.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.search;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.model.SearchPage;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.model.SongInfo;

public interface SearchCallback {
    public void onSearchStarted();

    public void onPageLoaded(SearchPage p);

    public void onTrackFound(SongInfo info);

    public void onSearchFinished(boolean stopped);
}
