/*
 * Builds request URLs by joining the base host from HostManager with fixed path segments kept as
 * fields. Callers use the single instance that getInstance creates on first use. Each getter reads
 * the host at call time, so a host change shows up on the next call without rebuilding the object.
 */
package com.eltavex.base.api;

import android.os.Environment;

import com.eltavex.base.manager.HostManager;

/**
 * @desc: Api 地址管理
 */
public class ApiEndpoints {

    /**
     * Computed once when the class loads, from the external storage root, and not recomputed
     * afterwards.
     */
    public static final String CACHE_DIR = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/lsgame/cache/";

    private static ApiEndpoints instance;

    private String logFileName = "/zclogs.json";
    private String settlementReceivePath = "card/settlement_receive";
    private String miniGamePrefix = "mini_game/";
    private String loginPath = "login";
    private String configPath = "get_config";
    private String checkMobilePath = "check_mobile";
    private String bindMobilePath = "bind_mobile";
    private String sendSmsPath = "send_sms";
    private String bindWeixinPayPath = "bind_weixinpay";
    private String bindWeixinPayNonePhonePath = "bind_weixinpay_nonephone";
    private String versionComparePath = "version_compare";
    private String receivePath = "receive";
    private String receiveDoublePath= "receive_double";
    private String moneyPrefix = "money/";
    private String withDrawPath = "with_draw";
    private String withdrawalsRecordPath = "withdrawals_record";
    private String uploadLogFileName = "/zcuplogs.json";
    private String reportSimulationClickPath = "ad/report_simulation_click";
    private String versionLogPath = "statistics_log/version_log";

    /**
     * Locking on the class object makes the null check and the creation one step, so concurrent
     * first callers share a single instance.
     */
    public static ApiEndpoints getInstance() {
        synchronized (ApiEndpoints.class) {
            if (instance == null) {
                instance = new ApiEndpoints();
            }
            return instance;
        }
    }

    //--游戏登录接口
    public String getLoginUrl() {
        // No separator is added between host and prefix, so the result is host + "mini_game/login"
        // as one string, and the host supplies any trailing slash.
        return HostManager.getInstance().getHost() + miniGamePrefix + loginPath;
    }

    //-- 游戏版本对比接口
    public String getVersionCompareUrl() {
        return HostManager.getInstance().getHost() + miniGamePrefix + versionComparePath;
    }

    //--版本日志接口
    public String getVersionLogUrl() {
        // Unlike the other getters this one skips the mini_game/ prefix, giving host +
        // "statistics_log/version_log".
        return HostManager.getInstance().getHost() + versionLogPath;
    }

}
