/*
 * Builds request urls for album info and artist search by appending the UTF-8 URL-encoded artist
 * and album to base urls from SearchUrls, plus fixed key and limit parameters.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.search;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class UrlBuilder {
    public static String buildAlbumInfoUrl(String artist, String album) {
        String encodedArtist = artist;
        String encodedAlbum = album;
        try {
        	// If encoding fails the raw value is kept, so the url is still built.
        	encodedArtist = URLEncoder.encode(artist, "utf-8");
        } catch (UnsupportedEncodingException ex) {
        }
        try {
            encodedAlbum = URLEncoder.encode(album, "utf-8");
        } catch (UnsupportedEncodingException ex) {
        }
        return SearchUrls.albumInfoUrl + 
        		"YOUR_API_KEY&artist=" + 
        		encodedArtist + "&album=" + encodedAlbum;
    }

    public static String buildArtistSearchUrl(String artist) {
        String s = artist;
        try {
        	s = URLEncoder.encode(artist, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // limit=1 asks for a single artist result.
        String url = 
        		SearchUrls.artistInfoUrl + s + 
        		"&api_key=YOUR_API_KEY&limit=1";
        return url;
    }
}
