package com.mirovan.appbest.farams.zjshixiaosan.zhangch.model;

/**
 * Which player last started: 0 when a search stream starts, 2 when MusicService starts a song.
 */
public class PlaybackState {
    public static int status;
}
