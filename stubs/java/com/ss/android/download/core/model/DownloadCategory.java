// Stand-in for com.ss.android.download.core.model.DownloadCategory of a download library the project
// cannot obtain. Type only: the carried classes in com.ss.android.download.info hold and return it
// and use no member of it.
package com.ss.android.download.core.model;

public class DownloadCategory {
}
