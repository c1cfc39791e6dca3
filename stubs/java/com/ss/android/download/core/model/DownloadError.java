// Stand-in for com.ss.android.download.core.model.DownloadError of a download library the project
// cannot obtain. Type only: the carried DownloadInfo returns it and uses no member of it.
package com.ss.android.download.core.model;

public class DownloadError {
}
