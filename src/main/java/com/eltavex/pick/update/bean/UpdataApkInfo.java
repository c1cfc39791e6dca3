package com.eltavex.pick.update.bean;

import java.io.Serializable;

/**
 * The server's answer to the version check (mini_game/version_compare). Travels to
 * VersionUpdateActivity as a Serializable extra and into the disk cache.
 */
public class UpdataApkInfo implements Serializable {

    /**
     * Fixed, so cached copies still deserialize when fields are added. Changing it makes copies
     * cached earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    private int version_code;
    private String version;
    private String down_url;
    private String size;
    private String update_log;
    private int compel_update;
    private int wifi_auto_down;
    private String to_package_name;
    private String tips_txt;
    private String tips_but_txt;
    /**
     * Set on the device, not by the server: whether the package is already downloaded.
     */
    private boolean alreadyDownload;

    public int getVersion_code() {
        return version_code;
    }

    public String getVersion() {
        return version;
    }

    public String getDown_url() {
        return down_url;
    }

    public String getSize() {
        return size;
    }

    public String getUpdate_log() {
        return update_log;
    }

    public int getCompel_update() {
        return compel_update;
    }

    public int getWifi_auto_down() {
        return wifi_auto_down;
    }

    public String getTo_package_name() {
        return to_package_name;
    }

    public String getTips_txt() {
        return tips_txt;
    }

    public String getTips_but_txt() {
        return tips_but_txt;
    }

    public boolean isAlreadyDownload() {
        return alreadyDownload;
    }

    /**
     * This is a plain serialized field, so the flag travels with the extra and into the cache.
     */
    public void setAlreadyDownload(boolean alreadyDownload) {
        this.alreadyDownload = alreadyDownload;
    }
}
