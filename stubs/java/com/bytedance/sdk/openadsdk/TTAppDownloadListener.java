// Stand-in for com.bytedance.sdk.openadsdk.TTAppDownloadListener of the ad service, which the project
// cannot obtain. The callbacks AdManager implements; the stand-in ads download nothing, so only
// onIdle is ever reported.
package com.bytedance.sdk.openadsdk;

public interface TTAppDownloadListener {

    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
