package com.mirovan.appbest.farams.zjshixiaosan.zhangch.model;

/**
 * One track found by a search. source names the searcher that found it, and SongResolveTask uses
 * it to pick how url becomes a playable address.
 */
public class SongInfo {
    public String title;
    public String artist;
    public String album;
    public String url;
    public String source;
    public String size;
    public String duration;
    public String extra;
}
