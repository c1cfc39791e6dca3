// Stand-in for com.ss.android.download.info.DownloadTask of a download library the project cannot
// obtain. Type only: the getters the carried DownloadTaskInfo overrides.
package com.ss.android.download.info;

public interface DownloadTask {

    String getSign();

    String getName();

    String getDescription();

    String getUrl();

    String getTargetPath();

    String getMd5();

    String getMimeType();

    String getSavePath();

    String getCookie();

    int getPriority();

    boolean isEnableBackup();

    boolean isPaused();

    Object getExtra();
}
