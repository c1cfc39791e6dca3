/*
 * Callbacks through which a download reports its progress, total size and final outcome.
 */
package com.eltavex.pick.update.service;

public interface DownloadListener {

    void onDismissed();

    void onProgress(int progress, long size);

    void onSuccess();

    void onFailed();

    void onCancelled();

    void onPaused();

}
