package com.beldeno.android.ergonomics.data;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.beldeno.android.ergonomics.callbacks.Callback;
import com.beldeno.android.ergonomics.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a URL into the app's cache directory off the main thread.
 */
public class FileDownloader {

    private static final String TAG = "FileDownloader";

    /**
     * The file keeps the URL's last path segment as its name. The callback runs on the main
     * thread with the local path, or with null when the download failed.
     */
    public static void get(final Context context, final String url, final Callback<String> done) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                InputStream in = null;
                OutputStream out = null;
                try {
                    File file = new File(context.getCacheDir(), Uri.parse(url).getLastPathSegment());
                    in = new URL(url).openStream();
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    return file.getAbsolutePath();
                } catch (Exception e) {
                    Utils.sbnLog(TAG, "download failed: " + url + " " + e);
                    return null;
                } finally {
                    try {
                        if (in != null) in.close();
                        if (out != null) out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onPostExecute(String localPath) {
                done.result(localPath);
            }
        }.execute();
    }
}
