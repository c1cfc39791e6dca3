/*
 * Deprecated DownloadInfo implementation that is built only through its nested Builder, whose
 * fluent setters cover target path, chunking, resuming, user agent, replacing and deletion. The
 * private constructor copies the builder's fields into instance fields once, and the getters
 * return them unchanged. Several interface methods return a fixed null or zero instead of stored
 * data. Builder defaults make a bare build chunked, resumable, auto-retrying and auto-resuming but
 * not paused.
 */
package com.ss.android.download.info;

import com.ss.android.download.core.model.DownloadCategory;
import com.ss.android.download.core.model.DownloadError;
import com.ss.android.socialbase.downloader.listener.DownloadListener;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@Deprecated
public class LegacyDownloadInfo implements DownloadInfo {

	private long totalBytes;

	private long currentBytes;

	private String name;

	private String targetPath;

	private String url;

	private String md5;

	private List<String> backupUrls;
	private Map<String, String> headers;
	private boolean chunked;
	private boolean autoResume;
	private boolean autoRetry;
	private String userAgent;
	private String cookie;

	private JSONObject extraJson;
	private boolean paused;
	private boolean resumable;
	private String fsPath;

	private boolean replacing;

	private int retryCount;
	private String password;

	private DownloadCategory category;

	private boolean deleted;

	private DownloadListener listener;



	/**
	 * Only Builder.build() reaches this constructor. For new Builder().setTargetPath(p).build(),
	 * name and targetPath are both p, chunked and resumable are true, paused is false, both byte
	 * counts are 0 and headers is null.
	 */
	private LegacyDownloadInfo(Builder builder) {
		totalBytes = builder.totalBytes;
		currentBytes = builder.currentBytes;
		// The name comes from the target path rather than from a field of its own, so getName
		// always equals getTargetPath.
		name = builder.targetPath;
		targetPath = builder.targetPath;
		url = builder.url;
		// The builder takes no checksum; its MIME type is no md5.
		md5 = null;
		headers = builder.headers;
		chunked = builder.chunked;
		resumable = builder.resumable;
		paused = builder.paused;
		extraJson = builder.extraJson;
		autoRetry = builder.autoRetry;
		autoResume = builder.autoResume;
		userAgent = builder.userAgent;
		cookie = builder.cookie;
		fsPath = builder.fsPath;
		replacing = builder.replacing;
		retryCount = builder.retryCount;
		password = builder.password;
		category = builder.category;
		deleted = builder.deleted;
		listener = builder.listener;
	}

	/**
	 * Both byte counts stay 0, because the builder has no setter for them.
	 */
	@Override
	public long getTotalBytes() {
		return totalBytes;
	}

	@Override
	public long getCurrentBytes() {
		return currentBytes;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public List<String> getBackupUrls() {
		return backupUrls;
	}

	@Override
	public String getTargetPath() {
		return targetPath;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public String getMd5() {
		return md5;
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	public boolean isChunked() {
		return chunked;
	}

	@Override
	public boolean isResumable() {
		return resumable;
	}

	@Override
	public boolean isPaused() {
		return paused;
	}

	@Override
	public String getUserAgent() {
		return userAgent;
	}

	@Override
	public String getCookie() {
		return cookie;
	}

	@Override
	public JSONObject getExtraJson() {
		return extraJson;
	}

	@Override
	public boolean isReplacing() {
		return replacing;
	}

	@Override
	public int getRetryCount() {
		return retryCount;
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public String getFsPath() {
		return fsPath;
	}

	@Override
	public DownloadCategory getCategory() {
		return category;
	}

	@Override
	public boolean isDeleted() {
		return deleted;
	}

	@Override
	public DownloadListener getListener() {
		return listener;
	}

	/**
	 * From here on, every method returns a fixed value: null for the special URLs, error, stats,
	 * user name and realm, and 0 for status.
	 */
	@Override
	public List<String> getSpecialUrls() {
		return null;
	}

	@Override
	public DownloadError getError() {
		return null;
	}

	@Override
	public JSONObject getStatsJson() {
		return null;
	}

	@Override
	public int getStatus() {
		return 0;
	}

	@Override
	public String getUserName() {
		return null;
	}

	@Override
	public String getRealm() {
		return null;
	}

	/**
	 * Each setter assigns one field and returns this, so calls can be chained. Fields with no
	 * setter keep the initial values below until build().
	 */
	public static class Builder {

		private long totalBytes;
		private long currentBytes;
		private String targetPath;
		private String url;
		private String mimeType = "application/vnd.android.package-archive";
		private Map<String, String> headers;
		/**
		 * chunked, resumable, autoRetry and autoResume all default to true. Only chunked and
		 * resumable have setters that can turn them off.
		 */
		private boolean chunked = true;
		private boolean resumable = true;
		private boolean paused = false;
		private boolean autoRetry = true;
		private boolean autoResume = true;
		private String userAgent;
		private String cookie;
		private JSONObject extraJson;
		private String fsPath;
		private boolean replacing;
		private int retryCount;
		private String password;
		private DownloadCategory category;
		private boolean deleted;
		private DownloadListener listener;

		public Builder() {
		}

		public Builder setTargetPath(String val) {
			targetPath = val;
			return this;
		}

		public Builder setChunked(boolean val) {
			chunked = val;
			return this;
		}

		public Builder setResumable(boolean val) {
			resumable = val;
			return this;
		}

		public Builder setUserAgent(String val) {
			userAgent = val;
			return this;
		}

		public Builder setReplacing(boolean val) {
			replacing = val;
			return this;
		}

		public Builder setDeleted(boolean val) {
			deleted = val;
			return this;
		}

		/**
		 * Each call creates a new instance from the builder's current values, so one builder can
		 * produce several infos.
		 */
		public LegacyDownloadInfo build() {
			return new LegacyDownloadInfo(this);
		}

	}
}
