// Stand-in for com.downloader.request.DownloadRequestBuilder (PRDownloader, not served).
package com.downloader.request;

/**
 * Unlike the real builder, no headers, tag, priority or timeouts.
 */
public class DownloadRequestBuilder {
    final String url;
    final String dirPath;
    final String fileName;

    public DownloadRequestBuilder(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest build() {
        return new DownloadRequest(this);
    }
}
