// Stand-in for PRDownloader (not served by any registry): for a cancelled download (this stand-in never cancels).
package com.downloader;

public interface OnCancelListener {

    void onCancel();
}
