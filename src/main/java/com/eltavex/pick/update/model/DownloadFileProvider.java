/*
 * Another FileProvider subclass with no added behavior; onCreate returns the parent result.
 */
package com.eltavex.pick.update.model;

import android.support.v4.content.FileProvider;

public class DownloadFileProvider extends FileProvider {
    @Override
    public boolean onCreate() {
        return super.onCreate();
    }
}
