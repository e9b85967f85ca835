// Stand-in for PRDownloader (not served by any registry): a small working downloader.
// One HTTP GET on a background thread into dirPath/fileName (through a temp file); every
// callback is delivered on the main looper.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Needs no PRDownloader.initialize call and keeps no download ids, where the library is set up
 * with initialize and tracks each download by id.
 */
public class PRDownloader {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final long PROGRESS_INTERVAL_NS = 200_000_000L;

    public static Builder download(String url, String dirPath, String fileName) {
        return new Builder(new DownloadRequest(url, dirPath, fileName));
    }

    public static class Builder {
        private final DownloadRequest request;

        Builder(DownloadRequest request) {
            this.request = request;
        }

        public DownloadRequest build() {
            return request;
        }
    }

    public static class DownloadRequest {
        private final String url, dirPath, fileName;
        private OnStartOrResumeListener startListener;
        private OnProgressListener progressListener;

        DownloadRequest(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener l) {
            startListener = l;
            return this;
        }

        // Nothing here pauses or cancels a download, so these listeners are never called.
        public DownloadRequest setOnPauseListener(OnPauseListener l) {
            return this;
        }

        public DownloadRequest setOnCancelListener(OnCancelListener l) {
            return this;
        }

        public DownloadRequest setOnProgressListener(OnProgressListener l) {
            progressListener = l;
            return this;
        }

        /**
         * Returns nothing, where the library's start returns the int id of the download; each call
         * starts a new thread.
         */
        public void start(final OnDownloadListener listener) {
            new Thread(() -> run(listener)).start();
        }

        private void run(final OnDownloadListener listener) {
            if (startListener != null) MAIN.post(startListener::onStartOrResume);
            File dir = new File(dirPath);
            File tmp = new File(dir, fileName + ".temp");
            HttpURLConnection c = null;
            try {
                if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dirPath);
                c = (HttpURLConnection) new URL(url).openConnection();
                int code = c.getResponseCode();
                if (code >= 400) throw new IOException("HTTP " + code);
                long length = c.getContentLengthLong();
                long done = 0, reported = 0, last = 0;
                try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        if (reported == 0 || System.nanoTime() - last >= PROGRESS_INTERVAL_NS) {
                            progress(done, length);
                            reported = done;
                            last = System.nanoTime();
                        }
                    }
                }
                if (done > 0 && reported != done) progress(done, length);
                File target = new File(dir, fileName);
                if (target.exists()) target.delete();
                if (!tmp.renameTo(target)) throw new IOException("cannot rename to " + target);
                MAIN.post(listener::onDownloadComplete);
            } catch (Exception e) {
                tmp.delete();
                final Error error = new Error(String.valueOf(e));
                MAIN.post(() -> listener.onError(error));
            } finally {
                if (c != null) c.disconnect();
            }
        }

        private void progress(long done, long length) {
            if (progressListener == null) return;
            final Progress p = new Progress(done, length > 0 ? length : done);
            MAIN.post(() -> progressListener.onProgress(p));
        }
    }
}
