// Stand-in for com.ss.android.socialbase.downloader.listener.DownloadListener of a download library
// the project cannot obtain. Type only: the carried classes in com.ss.android.download.info hold and
// return it and call none of its methods.
package com.ss.android.socialbase.downloader.listener;

public interface DownloadListener {
}
