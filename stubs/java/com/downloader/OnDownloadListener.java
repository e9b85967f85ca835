// Stand-in for PRDownloader (not served by any registry): called once at the end of a download.
package com.downloader;

public interface OnDownloadListener {

    void onDownloadComplete();

    void onError(Error error);
}
