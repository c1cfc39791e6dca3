/*
 * FileProvider subclass whose onCreate only delegates to the library class.
 */
package com.eltavex.pick.update.model;

import android.support.v4.content.FileProvider;

public class ApkFileProvider extends FileProvider {
    @Override
    public boolean onCreate() {
        return super.onCreate();
    }

}
