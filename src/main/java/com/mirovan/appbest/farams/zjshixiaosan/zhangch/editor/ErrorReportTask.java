/*
 * Runs on AsyncTask's background thread. doInBackground takes the message and the stack trace as
 * its two arguments, URL-encodes them together with the device model and release into one form
 * body, and POSTs it to SearchUrls.errorReportUrl. The response code is read only so that the
 * request is carried out; its value and the body are not used.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.editor;

import android.os.AsyncTask;
import android.os.Build;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.DebugLog;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.SearchUrls;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts one error report (message, error, device) as a form to the error address; a failure is
 * only logged.
 */
class ErrorReportTask extends AsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String... report) {
        HttpURLConnection connection = null;
        try {
            String body = "message=" + URLEncoder.encode(report[0], "UTF-8")
                    + "&error=" + URLEncoder.encode(report[1], "UTF-8")
                    + "&model=" + URLEncoder.encode(Build.MODEL + " " + Build.VERSION.RELEASE, "UTF-8");
            connection = (HttpURLConnection) new URL(SearchUrls.errorReportUrl).openConnection();
            // Gives up connecting after 5 seconds.
            connection.setConnectTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            connection.getResponseCode();
        } catch (Exception e) {
            // Any exception ends here, including too few arguments.
            DebugLog.warn("Ringdroid", "Could not send the error report", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}
