/*
 * Sends one user-action log entry to the log endpoint. reportAction fills the given or a new
 * ActionLogInfo with the app version, the device brand and model, the action type and, when a
 * network is active, its type. It then serialises the entry to JSON and URL-encodes it under
 * params, beside actionType and url. The request goes through ApiEngine, and the reply is mapped
 * onto the optional callback on the main thread.
 */
package com.eltavex.scratch.common.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eltavex.scratch.ScratchSDK;
import com.eltavex.scratch.cache.CachePaths;
import com.eltavex.scratch.common.bean.ActionLogInfo;
import com.eltavex.scratch.common.network.ApiEngine;
import com.eltavex.scratch.common.callback.ActionCallback;
import com.eltavex.base.utils.AppUtils;
import com.sc.securityhttp.domain.ResultInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;

public class ActionReporter {

	public static void reportAction(int actionType, ActionLogInfo data, String url, ActionCallback callback) {

		// A null entry is replaced so that the device fields are still sent.
		if (data == null) {
			data = new ActionLogInfo<>();
		}

		Map<String, String> params = new HashMap<>();
		params.put("actionType", String.valueOf(actionType));
		params.put("url", url);
		// Appending an empty string turns the numeric version code into text.
		data.setVersion_code(AppUtils.getVersionCode() + "");
		data.setBrand(Build.BRAND);  //品牌
		data.setModel(Build.MODEL); //型号
		data.setActionType(actionType);
		ConnectivityManager connMgr = (ConnectivityManager) ScratchSDK.getInstance().getApplication().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
		// With no active network, networkType is left unset on the entry.
		if (activeNetworkInfo != null) {
			data.setNetworkType(activeNetworkInfo.getType());
        }
		Gson gson = new Gson();
		String infoJson = gson.toJson(data, new TypeToken<ActionLogInfo>(){}.getType());
		try {
			// Java always supports UTF-8, so the catch does not run in practice; the JSON travels
			// URL-encoded under the params key.
			params.put("params", URLEncoder.encode(infoJson,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Only observeOn is applied, which moves the result handling and callback onto the main
		// thread.
		ApiEngine.create(ScratchSDK.getInstance().getApplication().getApplicationContext())
				.execute(CachePaths.getInstance().getLogFilePath(), new TypeToken<ResultInfo<JSONObject>>() {
				}.getType(), params, false)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new rx.functions.Action1() {
					@Override
					public void call(Object o) {
						handleResult((ResultInfo<JSONObject>) o);
					}

					public void handleResult(ResultInfo<JSONObject> result) {
						if (callback != null) {
							if (result != null) {
								// A code of 1 means success. For example, code 0 with message m
								// becomes onError(0, m), and a null result becomes onError(-1, …).
								// Without a callback, the result is dropped.
								if (1 == result.getCode()) {
									callback.onSuccess(null);
								} else {
									callback.onError(result.getCode(), result.getMsg());
								}
							} else {
								callback.onError(-1,"上报失败");
							}
						}
					}
				});
	}
}
