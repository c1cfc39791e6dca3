/*
 * Resolves directories for the app's cache and files, each method with its own fallback order
 * between internal and external storage. It also creates missing directories and files, working
 * recursively up the path. DiskCache uses getBestCachePath and getCacheDirPath to pick its
 * directory and createFile before each write.
 */
package com.eltavex.base.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class StorageUtils {
    private static final String TAG = StorageUtils.class.getSimpleName();

    /**
     * 获取app缓存目录的路径字符串。 <br/>
     * 如果sdcard存在，则返回sdcard上的缓存目录。 <br/>
     * 如果sdcard不存在，则放到内部缓存目录。 <br/>
     * <br/>
     * SD卡：在[/sdcard/Android/data/包名/cache/]下 <br/>
     * 内部存储：在[/data/data/包名/cache/]下
     *
     */
    public static String getCacheDirPath(Context context) {
        // Stays "" when external storage is mounted but getExternalCacheDir returns null.
        String filePath = "";
        // 如果有SD卡
        if (isExternalStorageMounted()) {
            if(context.getExternalCacheDir() != null){
                filePath = context.getExternalCacheDir().getPath();
            }
        } else {
            if (context.getCacheDir() != null) {
                filePath = context.getCacheDir().getPath();
                return filePath;
            } else {
                // This branch is reached only when external storage is not mounted and getCacheDir
                // returned null.
                File internalFile = getCacheDirectory(context, null);
                if (internalFile != null) {
                    return internalFile.getAbsolutePath();
                }
            }
        }
        return filePath;
    }

    /**
     * 依次尝试内部缓存目录、文件目录、外部缓存目录
     *
     * @param context context
     * @return path，都获取不到时为null
     */
    public static String getBestCachePath(Context context) {
        String filePath = null;
        if (context.getCacheDir() != null) {
            filePath = context.getCacheDir().getPath();
        } else if (context.getFilesDir() != null) {
            filePath = context.getFilesDir().getPath();
        } else if (isExternalStorageMounted()) {
            // The external branch is tried only after both internal directories are null. The
            // final else runs only when storage is also unmounted.
            if(context.getExternalCacheDir() != null){
                filePath = context.getExternalCacheDir().getPath();
            }
        } else {
            File internalFile = getCacheDirectory(context, null);
            if (internalFile != null) {
                return internalFile.getAbsolutePath();
            }

        }
        return filePath;
    }

    /**
     * 判断外置存储是否挂载
     *
     */
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 获取缓存目录，优先外部存储，失败时使用内部存储
     *
     * @param context context
     * @param subFile path
     */
    public static File getCacheDirectory(Context context, String subFile) {
        File appCacheDir = getExternalDirectory(context, subFile);
        if (appCacheDir == null) {
            appCacheDir = getInternalDirectory(context, subFile);
        }
        if (appCacheDir == null) {
            Log.e("getCacheDirectory", "getCacheDirectory fail ,the reason is mobile phone unknown exception !");
        } else {
            if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
                Log.e("getCacheDirectory", "getCacheDirectory fail ,the reason is make directory fail !");
            }
        }
        return appCacheDir;
    }

    /**
     * 获取外部存储上的应用目录，subFile为空时为外部缓存目录
     *
     * @param context context
     * @param subFile path
     */
    public static File getExternalDirectory(Context context, String subFile) {
        File appCacheDir = null;
        if (StorageUtils.isExternalStorageMounted()) {
            if (TextUtils.isEmpty(subFile)) {
                appCacheDir = context.getExternalCacheDir();
            } else {
                appCacheDir = context.getExternalFilesDir(subFile);
            }
            if (appCacheDir == null) {
                // Builds the path by hand under the storage root. For example, subFile "img" gives
                // Android/data/<package>/cache/img.
                appCacheDir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/cache/" + (TextUtils.isEmpty(subFile) ? "" : subFile));
            }
            if (appCacheDir == null) {
                Log.e("getExternalDirectory", "getExternalDirectory fail ,the reason is sdCard unknown exception !");
            } else {
                // A failed mkdirs is only logged, and the File is returned anyway.
                if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
                    Log.e("getExternalDirectory", "getExternalDirectory fail ,the reason is make directory fail !");
                }
            }
        } else {
            Log.e("getExternalDirectory", "getExternalDirectory fail ,the reason is sdCard nonexistence or sdCard mount fail !");
        }
        return appCacheDir;
    }

    /**
     * 内部存储目录，subFile为空时为：/data/data/package/cache
     *
     * @param context context
     * @param subFile path
     */
    public static File getInternalDirectory(Context context, String subFile) {
        File appCacheDir;
        if (TextUtils.isEmpty(subFile)) {
            appCacheDir = context.getCacheDir();
        } else {
            // A non-empty subFile gives a subfolder of the files directory, not of the cache
            // directory.
            appCacheDir = new File(context.getFilesDir(), subFile);
        }
        // Failure is only logged, and callers still get the File back.
        if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
            Log.e("getInternalDirectory", "getInternalDirectory fail ,the reason is make directory fail !");
        }
        return appCacheDir;
    }

    /**
     * 根据文件路径 递归创建文件夹
     *
     * @param file 绝对路径
     * @return 文件夹路径
     */
    public static String createDirectory(String file) {
        try {
            File dirfile = new File(file);
            // Climbs up to the first existing ancestor, then makes each level on the way back. For
            // example, with only /a present, /a/b/c first creates /a/b and then c. The absolute
            // path is returned only when the parent already existed; otherwise the input string is
            // returned.
            if (dirfile.getParentFile().exists()) {
                dirfile.mkdir();
                return dirfile.getAbsolutePath();
            } else {
                createDirectory(dirfile.getParentFile().getAbsolutePath());
                dirfile.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }
    /**
     * 创建文件，父目录不存在时递归创建
     *
     * @param dirFile 绝对路径 D:\xxx\xx\xx.jpg
     * @return 父目录已存在时返回文件绝对路径，否则返回""
     */
    public static String createFile(File dirFile) {
        try {
            // createNewFile leaves an existing file untouched. A write to an existing cache key
            // therefore keeps the same file.
            if (dirFile.getParentFile().exists()) {
                dirFile.createNewFile();
                return dirFile.getAbsolutePath();
            } else {
                // The result of creating the directories is not checked here. If they are missing,
                // createNewFile throws, and the exception is printed before "" is returned.
                createDirectory(dirFile.getParentFile().getAbsolutePath());
                dirFile.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
