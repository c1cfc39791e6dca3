/*
 * Fire-and-forget ad reporting calls. uploadAdLog serialises an AdLogConfig to JSON, URL-encodes
 * it under data and posts it to the upload-log path. reportAdClick posts ad_id and position to the
 * simulation-click path. Both run the request on the io scheduler, deliver the reply on the main
 * thread and ignore it.
 */
package com.eltavex.scratch.common.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.eltavex.scratch.ScratchSDK;
import com.eltavex.scratch.ad.bean.AdLogConfig;
import com.eltavex.scratch.base.BasePresenter;
import com.eltavex.scratch.cache.CachePaths;
import com.eltavex.scratch.common.network.ApiEngine;
import com.sc.securityhttp.domain.ResultInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;

public class ReportApi {

	public static void uploadAdLog(AdLogConfig adLogConfig){

		// A null config still produces a request, which carries a freshly constructed AdLogConfig.
		if (adLogConfig==null){
			adLogConfig = new AdLogConfig();
		}

		Map<String, String> params = new HashMap<>();

		Gson gson = new Gson();
		String adLogConfigStr = gson.toJson(adLogConfig,new TypeToken<AdLogConfig>(){}.getType());
		try {
			params.put("data", URLEncoder.encode(adLogConfigStr,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// This upload passes false and no headers, unlike reportAdClick, which forwards the
		// presenter's headers and its retry200, mustKey and extracted flags.
		ApiEngine.create(ScratchSDK.getInstance().getApplication().getApplicationContext())
				.execute(CachePaths.getInstance().getUploadLogFilePath(), new TypeToken<ResultInfo<JSONObject>>() {
				}.getType(), params, false)
				.subscribeOn(rx.schedulers.Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new rx.functions.Action1() {
					@Override
					public void call(Object o) {
						handleResult((ResultInfo<JSONObject>) o);
					}

					// The reply is ignored, so callers cannot tell success from a failure code.
					public void handleResult(ResultInfo<JSONObject> result) {

					}
				});
	}

	/**
	 * Neither argument is checked, and HashMap stores null values as they are.
	 */
	public static void reportAdClick(String ad_id, String position) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("ad_id", ad_id);
		params.put("position", position);
		// The Application is passed directly here, whereas uploadAdLog passes its application
		// context.
		ApiEngine.create(ScratchSDK.getInstance().getApplication())
				.execute(CachePaths.getInstance().getSimulationClickPath(), new TypeToken<ResultInfo<JSONObject>>() {
				}.getType(), params, BasePresenter.getHeaders(), BasePresenter.retry200, BasePresenter.mustKey, BasePresenter.extracted)
				.subscribeOn(rx.schedulers.Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new rx.functions.Action1() {
					@Override
					public void call(Object o) {
						handleResult((ResultInfo<JsonObject>) o);
					}

					public void handleResult(ResultInfo<JsonObject> result) {

					}
				});

	}
}
