package com.eltavex.base.common.bean;

/**
 * The app's shipped configuration (read by ConfigHelper): the site, soft and node it belongs to and the
 * user who shared it.
 */
public class AppConfigInfo {
    /**
     * There are no setters. Each field stays null unless the config supplies it, and the getters
     * return it as is.
     */
    private String site_id;
    private String soft_id;
    private String node_id;
    private String node_url;
    private String user_id;

    public String getSite_id() {
        return site_id;
    }

    public String getSoft_id() {
        return soft_id;
    }

    public String getNode_id() {
        return node_id;
    }

    public String getNode_url() {
        return node_url;
    }

    public String getUser_id() {
        return user_id;
    }
}
