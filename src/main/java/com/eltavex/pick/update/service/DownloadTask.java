/*
 * Downloads one file from a URL to a fixed APK path in the public Downloads directory on a
 * background thread, then reports to a DownloadListener. doInBackground first gets the total
 * length with a separate request, then streams the body in 1 KB chunks and publishes a percentage
 * after each one. onProgressUpdate passes on only rising percentages, and onPostExecute turns the
 * returned TYPE_* code into the matching listener callback; AsyncTask runs both on the main
 * thread. cancelDownload may be called from another thread and is checked between chunks.
 */
package com.eltavex.pick.update.service;

import android.os.AsyncTask;
import android.os.Environment;

import com.eltavex.scratch.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadTask extends AsyncTask<String, Integer, Integer> {

    public static final int TYPE_SUCCESS = 0; // 下载成功
    public static final int TYPE_FAILED = 1; // 下载失败
    public static final int TYPE_PAUSED = 2; // 下载暂停
    public static final int TYPE_CANCELED = 3; // 下载取消

    private DownloadListener listener;

    /**
     * Volatile because cancelDownload writes it on the caller's thread while the download loop
     * reads it on the worker thread.
     */
    private volatile boolean cancelled = false;
    private boolean paused = false;

    /**
     * Highest percentage already passed on; it starts at 0, so a 0% update is never forwarded.
     */
    private int lastProgress;

    /**
     * Total size from getContentLength, kept so the main-thread progress callbacks can report it
     * with the percentage.
     */
    private long contentLength;

    public DownloadTask(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        RandomAccessFile saveFile = null;
        InputStream is = null;
        File file = null;
        try {
            // Stays 0 because any earlier file is deleted below, so the range header asks for the
            // file from byte 0 and writing starts at the file's beginning.
            long downloadedLength = 0;//记录已下载的文件长度
            String downloadUrl = params[0];
            String directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
            file = new File(directory + "/wangzhuan.apk");
            if (file.exists()) {
                file.delete();
            }

            // A failed length request yields 0, which ends the task as TYPE_FAILED before any
            // download request is made.
            long contentLength = this.contentLength = getContentLength(downloadUrl);//获取待下载文件总长度
            if (contentLength == 0) {
                return TYPE_FAILED;
            } else if (contentLength == downloadedLength) {
                return TYPE_SUCCESS;
            }

            OkHttpClient client= new OkHttpClient();
            Request request = new Request.Builder()
                    // 断点下载，指定从哪个字节开始下载
                    .addHeader("RANGE", "bytes=" + downloadedLength + "-")
                    .url(downloadUrl)
                    .build();
            Response response = client.newCall(request).execute();
            // An error answer (404, 500...) is no package: only a success is saved.
            if (response != null && response.isSuccessful()) {
                is = response.body().byteStream();
                saveFile = new RandomAccessFile(file, "rw");
                saveFile.seek(downloadedLength);//跳过已下载的字节
                byte[] buffer = new byte[1024];
                int total = 0;
                int len;
                // The flags are checked once per chunk, so a cancel takes effect after at most one
                // more 1 KB read; returning from inside the loop still runs the finally block,
                // which closes both streams.
                while ((len = is.read(buffer)) != -1) {
                    if (cancelled) {
                        return TYPE_CANCELED;
                    }else if (paused){
                        return TYPE_PAUSED;
                    }else {
                        total += len;
                        saveFile.write(buffer, 0, len);
                        //计算已下载的百分比, 算进度, 发布进度
                        int progress = (int) ((total + downloadedLength) * 100 / contentLength);
                        // downloadedLength is a long, so the percentage above is computed in long
                        // arithmetic: 524288 of 2097152 bytes gives 524288 * 100 / 2097152 = 25.
                        publishProgress(progress);
                    }
                }
                response.body().close();
                return TYPE_SUCCESS;
            }
        }catch (Exception e) {
            // Any I/O or HTTP exception is logged, and the method then falls through to
            // TYPE_FAILED.
            Logger.v("DownLoadTask", "下载错误：" + e.getMessage());
            e.printStackTrace();
        }finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (saveFile != null) {
                    saveFile.close();
                }
                // Only a cancelled download removes its partial file; a paused or failed one
                // leaves the bytes already written on disk.
                if(cancelled && file != null){
                    file.delete();
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached after an exception or an unsuccessful response.
        return TYPE_FAILED;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        int progress = values[0];
        // Many 1 KB chunks map to the same percentage, so repeats are dropped and the listener
        // sees each value once, in rising order.
        if(progress > lastProgress) {
            listener.onProgress(progress, contentLength);
            lastProgress = progress;
        }
    }

    @Override
    protected void onPostExecute(Integer status) {
        switch (status) {
            case TYPE_SUCCESS:
                listener.onSuccess();
                break;
            case TYPE_FAILED:
                listener.onFailed();
                break;
            case TYPE_PAUSED:
                listener.onPaused();
                break;
            case TYPE_CANCELED:
                listener.onCancelled();
                break;
            default:
                break;
        }
    }

    public void cancelDownload() {
        cancelled = true;
    }

    /**
     * Issues a full GET just to read the body's declared length and closes the response without
     * reading it; a non-success status gives 0.
     */
    private long getContentLength(String downloadUrl) throws IOException {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(downloadUrl)
                .build();
        Response response = client.newCall(request).execute();
        if (response != null && response.isSuccessful()) {
            long contentLength = response.body().contentLength();
            response.close();
            return contentLength;
        }
        if (response != null) {
            response.close();
        }
        return 0;
    }
}
