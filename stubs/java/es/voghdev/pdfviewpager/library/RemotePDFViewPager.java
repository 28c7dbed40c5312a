package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import es.voghdev.pdfviewpager.library.remote.DownloadFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for PdfViewPager's RemotePDFViewPager, used only for its download: a background thread
 * saves the URL into the app's cache dir under the URL's file name and reports progress, then
 * success or failure, on the main thread.
 */
public class RemotePDFViewPager {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The library's RemotePDFViewPager is a ViewPager that shows the downloaded file; this one is
     * no View, so callers get the download only through the listener.
     */
    public RemotePDFViewPager(Context context, String url, DownloadFile.Listener listener) {
        File dest = new File(context.getCacheDir(), Uri.parse(url).getLastPathSegment());
        new Thread(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + c.getResponseCode());
                }
                int total = c.getContentLength();
                try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(dest)) {
                    byte[] buf = new byte[8192];
                    int done = 0;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        int progress = done;
                        handler.post(() -> listener.onProgressUpdate(progress, total));
                    }
                }
                handler.post(() -> listener.onSuccess(url, dest.getAbsolutePath()));
            } catch (Exception e) {
                dest.delete();
                handler.post(() -> listener.onFailure(e));
            }
        }).start();
    }
}
