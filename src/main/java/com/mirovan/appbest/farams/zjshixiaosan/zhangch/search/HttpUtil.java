/*
 * Blocking HTTP GET helpers for the search tasks: one decodes a response into a Bitmap, one reads
 * it as GB2312 text, one reads raw bytes into a String with the platform charset. Each opens an
 * HttpURLConnection with a fixed User-Agent and a 5 second connect timeout, and closes its streams
 * and disconnects in finally. The two task-aware methods check isCancelled to stop early; failures
 * come back as null for bitmaps and as an empty string for text instead of as exceptions.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.search;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpUtil {
    /**
     * Returns null at once if the task is already cancelled, on an IOException, or when the bytes
     * do not decode as an image.
     */
    public static Bitmap downloadBitmap(String url, AlbumArtTask task) {
        Bitmap bitmap;
        if (task.isCancelled()) {
            bitmap = null;
            return bitmap;
        } else {
            BufferedInputStream bufferedInputStream = null;
            BufferedOutputStream bufferedOutputStream = null;
            HttpURLConnection httpURLConnection = null;
            try {
                httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
                httpURLConnection.setRequestProperty("User-Agent",
                    "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; WOW64; Trident/4.0; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729)");
                httpURLConnection.setDoInput(true);
                // Only the connect phase is bounded at 5000 ms; reads use the connection's
                // default.
                httpURLConnection.setConnectTimeout(5000);
                InputStream inputStream = httpURLConnection.getInputStream();
                bufferedInputStream = new BufferedInputStream(inputStream, 4096);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bufferedOutputStream = new BufferedOutputStream(byteArrayOutputStream, 4096);
                int read = 0;
                byte[] buffer = new byte[4096];
                // Cancellation is checked after each read of up to 4096 bytes, so a cancelled
                // download stops and decodes only the bytes gathered so far.
                while ((read = bufferedInputStream.read(buffer)) != -1 && !task.isCancelled()) {
                    bufferedOutputStream.write(buffer, 0, read);
                }
                // Flush before toByteArray, otherwise up to 4096 bytes still held in the buffered
                // wrapper would be missing from the result.
                bufferedOutputStream.flush();
                byte[] bytes = byteArrayOutputStream.toByteArray();
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                return bitmap;
            } catch (IOException exception) {
                bitmap = null;
            } finally {
            	closeQuietly(bufferedInputStream);
                closeQuietly(bufferedOutputStream);
                if (httpURLConnection != null) {
                	httpURLConnection.disconnect();
                }
            }
            return bitmap;
        }
    }

    /**
     * Returns an empty string for a null or empty url, on any exception, or when nothing is read;
     * a cancelled task returns the text read so far.
     */
    public static String downloadText(String url, AsyncTask task) {
        InputStreamReader inputStreamReader = null;
        HttpURLConnection httpURLConnection = null;
        String result = "";
        try {
            if (url != null) {
                // The empty-url path returns early; the connection and reader are still null here,
                // so the cleanup calls have nothing to close.
                if ("".equals(url)) {
                    if (httpURLConnection != null) {
						httpURLConnection.disconnect();
                    }
                    closeQuietly(inputStreamReader);
                    result = "";
                    return result;
                }
                httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
                httpURLConnection.setRequestProperty("User-Agent",
                    "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; WOW64; Trident/4.0; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729)");
                httpURLConnection.setDoInput(true);
                httpURLConnection.setConnectTimeout(5000);
                InputStream inputStream = httpURLConnection.getInputStream();
                // The body is decoded as GB2312 whatever charset the server declares.
                inputStreamReader = new InputStreamReader(inputStream, "GB2312");
                int bufferSize = 4096;
                StringBuilder stringBuilder = new StringBuilder(bufferSize);
                int read = 0;
                char[] buffer = new char[bufferSize];
                // Reads at most 1024 chars per call into the 4096-char buffer; the loop ends when
                // read returns 0 or -1.
                while ((read = inputStreamReader.read(buffer, 0, 1024)) > 0) {
                    if (task.isCancelled()) break;
                    stringBuilder.append(buffer, 0, read);
                }
                result = stringBuilder.toString();
            }
        }
            catch (Exception ex) {
            }
        finally {
            if (httpURLConnection != null) {
				httpURLConnection.disconnect();
            }
            closeQuietly(inputStreamReader);
        }
        return result;
    }

    /**
     * Unlike the other two, this ignores cancellation and reads the whole body; any exception,
     * including the IOException getInputStream raises for an error status, returns an empty
     * string.
     */
    public static String downloadString(String url) {
        InputStream inputStream;
        BufferedOutputStream bufferedOutputStream = null;
        HttpURLConnection httpURLConnection = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setRequestProperty("User-Agent",
                "Mozilla/5.0 (Windows; U; Windows NT 5.1; ja; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6");
            httpURLConnection.setDoInput(true);
            httpURLConnection.setConnectTimeout(5000);
            inputStream = httpURLConnection.getInputStream();
            bufferedInputStream = new BufferedInputStream(inputStream, 4096);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bufferedOutputStream = new BufferedOutputStream(byteArrayOutputStream, 4096);
            HttpUtil.copyStream(bufferedInputStream, bufferedOutputStream);
            bufferedOutputStream.flush();
            byte[] bytes = byteArrayOutputStream.toByteArray();
            // new String(bytes) uses the platform default charset.
            String text = new String(bytes);
            return text;
        } catch (Exception ex) {
            return "";
        } finally {
            HttpUtil.closeQuietly(bufferedInputStream);
            HttpUtil.closeQuietly(bufferedOutputStream);
            if (httpURLConnection != null) {
            	httpURLConnection.disconnect();
            }
        }
    }

    /**
     * Swallows exceptions from close so cleanup in finally never replaces the method's result.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Copies until end of stream; the caller owns both streams and closes them.
     */
    private static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        int read = 0;
        byte[] buffer = new byte[4096];
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
    }

}
