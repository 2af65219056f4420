// Stand-in for com.downloader.OnPauseListener (PRDownloader, not served).
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
