// Stand-in for com.downloader.OnCancelListener (PRDownloader, not served).
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
