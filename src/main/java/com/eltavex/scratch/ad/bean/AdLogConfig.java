/*
 * Write-only holder for one ad display log entry. It has setters and no getters, so its values
 * leave the object only through serialization of its fields, and a field never set stays null.
 */
package com.eltavex.scratch.ad.bean;

/**
 * 广告展示日志，由 ReportApi.uploadAdLog 以 JSON 上传；字段名即上传的键名。
 */
public class AdLogConfig {

    private String ad_source; // 广告来源
    private String ad_type; // 广告类型
    private String ad_code; // 广告位ID
    private String ad_position; // 广告位置
    private String access_key; // SDK 的 access_key

    public void setAd_source(String ad_source) {
        this.ad_source = ad_source;
    }

    public void setAd_type(String ad_type) {
        this.ad_type = ad_type;
    }

    public void setAd_code(String ad_code) {
        this.ad_code = ad_code;
    }

    public void setAd_position(String ad_position) {
        this.ad_position = ad_position;
    }

    public void setAccess_key(String access_key) {
        this.access_key = access_key;
    }
}
