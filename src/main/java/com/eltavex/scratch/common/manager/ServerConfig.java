/*
 * Lazily created singleton that holds fixed server URLs; getApiUrl calls resetUrls first when the
 * API URL is empty.
 */
package com.eltavex.scratch.common.manager;

import android.text.TextUtils;

public class ServerConfig {
	private static ServerConfig instance;

	private String apiUrl = "http://server.example/api/";
	private String baseUrl = "http://server.example";
	private String questionUrl = "http://quiz.example/admin/pub/question";

	public static ServerConfig getInstance() {
		// Locking on the class means that concurrent first calls share one instance.
		synchronized(ServerConfig.class) {
			if (instance == null) {
				instance = new ServerConfig();
			}
			return instance;
		}
	}

	public String getApiUrl() {
		// TextUtils.isEmpty treats both null and "" as empty.
		if(TextUtils.isEmpty(apiUrl)) {
			resetUrls();
		}
		return apiUrl;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void resetUrls() {

	}
}
