/*
 * Read-only contract for one download's state: byte counts, source and backup URLs, destination
 * paths, request headers and credentials, flags for chunking, resuming, pausing, replacing and
 * deletion, and a listener, error and JSON extras. Only getters are declared, so each
 * implementation decides how values are filled; LegacyDownloadInfo fills them from a builder and
 * returns fixed null or zero for several.
 */
package com.ss.android.download.info;

import com.ss.android.download.core.model.DownloadCategory;
import com.ss.android.download.core.model.DownloadError;
import com.ss.android.socialbase.downloader.listener.DownloadListener;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface DownloadInfo {

	long getTotalBytes();

	long getCurrentBytes();

	String getName();

	List<String> getBackupUrls();

	String getTargetPath();

	String getUrl();

	String getFsPath();

	String getMd5();

	Map<String, String> getHeaders();

	boolean isChunked();

	boolean isResumable();

	boolean isPaused();

	String getUserAgent();

	String getCookie();

	JSONObject getExtraJson();

	boolean isReplacing();

	int getRetryCount();

	String getPassword();

	DownloadCategory getCategory();

	boolean isDeleted();

	DownloadListener getListener();

	List<String> getSpecialUrls();

	DownloadError getError();

	JSONObject getStatsJson();

	int getStatus();
	String getUserName();
	String getRealm();
}
