// Stand-in for com.downloader.request.DownloadRequest (PRDownloader, not served): a real HTTP
// download (HttpURLConnection) on a background thread into dirPath/fileName, written to a
// ".temp" file first and renamed when complete; listeners are called on the main looper.
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final AtomicInteger nextId = new AtomicInteger(1);
    private static final Map<Integer, DownloadRequest> active = new ConcurrentHashMap<>();

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private int downloadId;
    private OnStartOrResumeListener onStartOrResumeListener;
    /**
     * Stored but never called: this stub has no pause or resume, unlike the real library's
     * PRDownloader.pause and resume.
     */
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;

    DownloadRequest(DownloadRequestBuilder builder) {
        url = builder.url;
        dirPath = builder.dirPath;
        fileName = builder.fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getDirPath() {
        return dirPath;
    }

    public String getFileName() {
        return fileName;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    public int start(final OnDownloadListener listener) {
        // Ids count up from 1 with each start; the real library derives the id from url, dirPath
        // and fileName, so repeating the same download gives the same id.
        downloadId = nextId.getAndIncrement();
        active.put(downloadId, this);
        executor.execute(() -> run(listener));
        return downloadId;
    }

    public static void cancel(int downloadId) {
        DownloadRequest r = active.get(downloadId);
        if (r != null) {
            r.cancelled = true;
        }
    }

    private void run(final OnDownloadListener listener) {
        PRDownloaderConfig config = PRDownloader.getConfig();
        File target = new File(dirPath, fileName);
        File temp = new File(dirPath, fileName + ".temp");
        HttpURLConnection conn = null;
        try {
            if (onStartOrResumeListener != null) {
                main.post(onStartOrResumeListener::onStartOrResume);
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(config.getConnectTimeout());
            conn.setReadTimeout(config.getReadTimeout());
            conn.setInstanceFollowRedirects(true);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                Error error = new Error();
                error.setServerError(true);
                error.setResponseCode(code);
                error.setServerErrorMessage(conn.getResponseMessage());
                finish(listener, error);
                return;
            }
            final long total = conn.getContentLengthLong();
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            long done = 0;
            long lastReported = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (cancelled) {
                        break;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    if (onProgressListener != null && (done - lastReported >= 65536 || done == total)) {
                        lastReported = done;
                        final Progress p = new Progress(done, total);
                        main.post(() -> onProgressListener.onProgress(p));
                    }
                }
            }
            if (cancelled) {
                temp.delete();
                active.remove(downloadId);
                if (onCancelListener != null) {
                    main.post(onCancelListener::onCancel);
                }
                return;
            }
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                throw new IOException("cannot rename " + temp + " to " + target);
            }
            finish(listener, null);
        } catch (IOException | RuntimeException e) {
            temp.delete();
            Error error = new Error();
            error.setConnectionError(true);
            error.setConnectionException(e);
            finish(listener, error);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void finish(final OnDownloadListener listener, final Error error) {
        active.remove(downloadId);
        if (listener == null) {
            return;
        }
        main.post(() -> {
            if (error == null) {
                listener.onDownloadComplete();
            } else {
                listener.onError(error);
            }
        });
    }
}
