/*
 * A lazily created singleton; getCache holds no cache itself and asks DiskCache.getDefault with
 * the LsApplication instance on each call.
 */
package com.eltavex.base.manager;

import com.eltavex.base.utils.DiskCache;
import com.eltavex.pick.LsApplication;

/**
 * Hands out the app's default disk cache.
 */
public class CacheManager {

    private static CacheManager instance;

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    private CacheManager() {
    }

    public DiskCache getCache() {
        return DiskCache.getDefault(LsApplication.getInstance());
    }
}
