/*
 * Turns ad events into upload requests. reportAd packs the four ad fields and the SDK access key
 * into an AdLogConfig, then hands it to ReportApi.uploadAdLog, which posts it and discards the
 * reply.
 */
package com.eltavex.scratch.common.manager;

import com.eltavex.scratch.ScratchSDK;
import com.eltavex.scratch.ad.bean.AdLogConfig;
import com.eltavex.scratch.common.model.ReportApi;

public class StatisticsManager {

	private static StatisticsManager instance;
	private static String TAG = "StatisticsManager";

	public static StatisticsManager getInstance() {
		if (instance == null) {
			instance = new StatisticsManager();
		}
		return instance;
	}

	public void reportAd(String ad_source, String ad_type, String ad_code, String ad_position){
		AdLogConfig adLogConfig = new AdLogConfig();
		adLogConfig.setAd_source(ad_source);
		adLogConfig.setAd_type(ad_type);
		adLogConfig.setAd_code(ad_code);
		adLogConfig.setAd_position(ad_position);
		// The access key is read from the SDK singleton on each call, so every report carries the
		// key the SDK holds at that moment.
		adLogConfig.setAccess_key(ScratchSDK.getInstance().getAccess_key());
		ReportApi.uploadAdLog(adLogConfig);
	}

}
