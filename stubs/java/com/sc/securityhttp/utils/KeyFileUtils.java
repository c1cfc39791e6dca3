// Stand-in for com.sc.securityhttp.utils.KeyFileUtils of the "securityhttp" client library, which
// the project cannot obtain. Written from its caller (BaseEngine stores the key the server sent).
package com.sc.securityhttp.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class KeyFileUtils {

    /**
     * Writes the key text to dir/fileName, replacing an older file.
     *
     * @return false when there was no key or the file could not be written
     */
    public static boolean saveKey(String key, String dir, String fileName) {
        if (key == null || dir == null || fileName == null) {
            return false;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, fileName));
            out.write(key.getBytes(Charset.forName("UTF-8")));
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
