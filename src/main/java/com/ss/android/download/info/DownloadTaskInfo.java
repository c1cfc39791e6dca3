/*
 * Holds one download task's settings (name, URL, target and save paths, MD5, MIME type, cookie,
 * pause and backup flags, an extra object and a sign) and exposes them through the DownloadTask
 * getters. An instance comes either from the public no-arg constructor, which leaves every field
 * at its default, or from Builder.build(), which copies the builder's fields in one pass. The
 * class has no setters, so values cannot change after construction.
 */
package com.ss.android.download.info;

public class DownloadTaskInfo implements DownloadTask {

    private String name;
    private boolean enableBackup;
    private String url;
    private String targetPath;
    private String md5;

    private String mimeType;



    private String savePath;
    private String userAgent;
    private String referer;
    private String cookie;
    private String fileSuffix;

    private Object extra;
    private boolean paused;
    private boolean chunked;
    private String sign;
    private String category;
    private boolean force;

    /**
     * Assigns nothing, so every getter here returns null, false or a fixed value.
     */
    public DownloadTaskInfo(){}

    /**
     * Copies all seventeen builder fields. A field added to both classes must also be copied here,
     * or it stays at its Java default.
     */
    private DownloadTaskInfo(Builder builder) {
        name = builder.name;
        enableBackup = builder.enableBackup;
        url = builder.url;
        targetPath = builder.targetPath;
        md5 = builder.md5;
        mimeType = builder.mimeType;
        savePath = builder.savePath;
        userAgent = builder.userAgent;
        referer = builder.referer;
        cookie = builder.cookie;
        fileSuffix = builder.fileSuffix;
        extra = builder.extra;
        paused = builder.paused;
        chunked = builder.chunked;
        force = builder.force;
        category = builder.category;
        sign = builder.sign;
    }

    @Override
    public String getSign() {
        return sign;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        // Always null; the class stores no description.
        return null;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getTargetPath() {
        return targetPath;
    }

    @Override
    public String getMd5() {
        return md5;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public String getSavePath() {
        return savePath;
    }

    @Override
    public String getCookie() {
        return cookie;
    }

    @Override
    public int getPriority() {
        // Always zero, whichever way the task was built.
        return 0;
    }

    @Override
    public boolean isEnableBackup() {
        return enableBackup;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public Object getExtra() {
        return extra;
    }

    /**
     * Its fields mirror the outer class and start at Java defaults: null for references and false
     * for flags.
     */
    public static final class Builder {
    private String name;
    private boolean enableBackup;
    private String url;
    private String targetPath;
    private String md5;
    private String mimeType;
    private String savePath;
    private String userAgent;
    private String referer;
    private String cookie;
    private String fileSuffix;

    private Object extra;
    private boolean paused;
    private boolean chunked;
    private String sign;
    private String category;
    private boolean force;

    public Builder() {
    }

    public DownloadTaskInfo build() {
        // Passes itself to the private constructor, which reads each field once, so later changes
        // to this builder do not alter the built task.
        return new DownloadTaskInfo(this);
    }
}
}
