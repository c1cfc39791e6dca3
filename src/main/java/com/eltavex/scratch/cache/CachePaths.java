/*
 * Lazily created singleton that builds endpoint strings by concatenation. For example,
 * getCardIndexPath returns the API URL followed by "card/" and "index". Each call rereads
 * ServerConfig, so changes to the base or API URL appear in later results. The log paths use the
 * base URL, and their file names start with a slash. The other paths use the API URL, and their
 * suffixes have no leading slash.
 */
package com.eltavex.scratch.cache;

import android.os.Environment;

import com.eltavex.scratch.common.manager.ServerConfig;

public class CachePaths {

    /**
     * Computed once, when the class loads, from the external storage directory.
     */
    public static final String CACHE_ROOT
            = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/scraatch/cache/";

    private String logFileName = "/ggklogs.json";

    private String moneyDir = "money/";
    private String withDrawCouponName = "with_draw_coupon";

    private String settlementReceiveName = "card/settlement_receive";

    private String cardDir = "card/";
    private String indexName = "index";
    private String detailName = "detail";
    private String receiveName = "receive";

    private String uploadLogFileName = "/ggkupadlogs.json";
    private String simulationClickName = "ad/report_simulation_click";

    private static CachePaths instance;

    public static CachePaths getInstance() {
        // The lock is taken on every call, so creation happens once even when several threads call
        // this first at the same time.
        synchronized (CachePaths.class) {
            if (null == instance) {
                instance = new CachePaths();
            }
        }
        return instance;
    }

    public String getLogFilePath() {
        return ServerConfig.getInstance().getBaseUrl() + logFileName;
    }

    public String getWithDrawCouponPath() {
        return ServerConfig.getInstance().getApiUrl() + moneyDir + withDrawCouponName;
    }

    public String getSettlementReceivePath() {
        return ServerConfig.getInstance().getApiUrl() + settlementReceiveName;
    }

    public String getCardIndexPath() {
        return ServerConfig.getInstance().getApiUrl() + cardDir + indexName;
    }

    public String getCardDetailPath() {
        return ServerConfig.getInstance().getApiUrl() + cardDir + detailName;
    }

    public String getCardReceivePath() {
        return ServerConfig.getInstance().getApiUrl() + cardDir + receiveName;
    }

    public String getUploadLogFilePath() {
        return ServerConfig.getInstance().getBaseUrl() + uploadLogFileName;
    }

    public String getSimulationClickPath() {
        return ServerConfig.getInstance().getApiUrl() + simulationClickName;
    }
}
