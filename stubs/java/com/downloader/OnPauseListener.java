// Stand-in for PRDownloader (not served by any registry): for a paused download (this stand-in never pauses).
package com.downloader;

public interface OnPauseListener {

    void onPause();
}
