package com.eltavex.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.eltavex.base.common.bean.AppConfigInfo;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the app configuration the package ships in assets/app_config.json (a JSON object with site_id,
 * soft_id, node_id, node_url and user_id). An app that ships none gets null.
 */
public class ConfigHelper {
    /**
     * Looked up among the package's assets, not on the file system.
     */
    private static final String CONFIG_FILE = "app_config.json";
    private static final String META_SITE_ID = "SITE_ID";

    private static ConfigHelper instance;

    private AppConfigInfo appConfigInfo;
    private boolean loaded;

    public static synchronized ConfigHelper getInstance() {
        if (instance == null) {
            instance = new ConfigHelper();
        }
        return instance;
    }

    private ConfigHelper() {
    }

    /**
     * The shipped configuration, read once; null when the app has no (readable) config file.
     */
    public synchronized AppConfigInfo getAppConfigInfo(Context context) {
        // Without a context nothing is read and loaded stays false, so a later call with a context
        // still reads the file.
        if (!loaded && context != null) {
            // Set before the read, so a missing or broken file is tried once only and its null
            // result is kept.
            loaded = true;
            appConfigInfo = readConfig(context);
        }
        return appConfigInfo;
    }

    /**
     * The site id of the config file, else the SITE_ID meta-data of the manifest, else "0".
     */
    public String getSiteId(Context context) {
        AppConfigInfo info = getAppConfigInfo(context);
        if (info != null && !TextUtils.isEmpty(info.getSite_id())) {
            return info.getSite_id();
        }
        // The manifest meta-data is the fallback. A numeric meta-data value comes back as a
        // number, hence String.valueOf.
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo.metaData != null && appInfo.metaData.get(META_SITE_ID) != null) {
                return String.valueOf(appInfo.metaData.get(META_SITE_ID));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Also returned when the package lookup fails.
        return "0";
    }

    private AppConfigInfo readConfig(Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(CONFIG_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The whole file is buffered before decoding, so a multi-byte UTF-8 character split
            // across two reads stays intact.
            String json = out.toString("UTF-8");
            // A blank file counts as no config.
            if (TextUtils.isEmpty(json.trim())) {
                return null;
            }
            return new Gson().fromJson(json, AppConfigInfo.class);
        } catch (Exception e) {
            // No config file (or an unreadable one): the app runs without config.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
