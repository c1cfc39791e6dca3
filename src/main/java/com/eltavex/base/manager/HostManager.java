package com.eltavex.base.manager;

/**
 * The server the app talks to and the H5 home page. The home page is served from the app's
 * assets by AssetWebServer, which MainActivity starts on LOCAL_PORT; its path is the asset path.
 */
public class HostManager {

    /**
     * AssetWebServer must listen on this same port, or the home URL reaches nothing.
     */
    public static final int LOCAL_PORT = 60001;

    private static HostManager instance;

    /**
     * Ends with "/", since ApiEndpoints appends paths to it directly.
     */
    private String host = "http://server.example/";
    private String homePath = "web/index.html";

    public static synchronized HostManager getInstance() {
        if (instance == null) {
            instance = new HostManager();
        }
        return instance;
    }

    private HostManager() {
    }

    public String getHost() {
        return host;
    }

    public String getHomeUrl() {
        return "http://127.0.0.1:" + LOCAL_PORT + "/" + homePath;
    }
}
