// Stand-in for com.sc.securityhttp.utils.PathUtils of the "securityhttp" client library, which the
// project cannot obtain. Written from its caller (BaseEngine saves the server's new key there).
package com.sc.securityhttp.utils;

import android.content.Context;

import java.io.File;

public class PathUtils {

    /**
     * The folder in the app's private files where the library keeps its key files; it is made if
     * missing.
     */
    public static String getKeyDir(Context context) {
        File dir = new File(context.getFilesDir(), "securityhttp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
