// Stand-in for PRDownloader (not served by any registry): called with the bytes so far.
package com.downloader;

public interface OnProgressListener {

    void onProgress(Progress progress);
}
