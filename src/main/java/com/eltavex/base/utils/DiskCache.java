/*
 * Stores byte arrays as files in one directory per cache, with an optional text header holding the
 * write time and an expiration in minutes. Instances are kept per directory and per process id, so
 * repeated opens share one SizeLimitedFiles. After every write, SizeLimitedFiles adjusts its
 * running file count and byte total. It then deletes the files with the oldest recorded write time
 * until the new file fits. Those totals start at zero, and a background scan of the directory
 * fills them in later.
 */
package com.eltavex.base.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DiskCache {
    public static final String TAG = DiskCache.class.getSimpleName();

    /**
     * The keys are the absolute directory path followed by "_" and the process id.
     */
    private static Map<String, DiskCache> instances = new HashMap();
    private SizeLimitedFiles store;

    public static DiskCache getDefault(Context context) {
        return getNamed(context, "data");
    }

    public static DiskCache getNamed(Context context, String name) {
        // Prefers the internal cache directory from getBestCachePath. getCacheDirPath is used only
        // when every candidate there is null.
        String basePath = StorageUtils.getBestCachePath(context);

        if (basePath == null) {
            basePath = StorageUtils.getCacheDirPath(context);
        }
        // The limit is 50,000,000 bytes in total, and the file count is effectively unlimited.
        return open(new File(basePath), 50 * 1000 * 1000, Integer.MAX_VALUE);
    }

    public static DiskCache open(File baseDir, long maxTotalSize, int maxFileCount){
        DiskCache cache = instances.get(baseDir.getAbsoluteFile() + processSuffix());

        if (cache == null) {
            cache = new DiskCache(baseDir, maxTotalSize, maxFileCount);
            // Later opens of the same path in this process return this instance, with its counters
            // and file map.
            instances.put(baseDir.getAbsolutePath() + processSuffix(), cache);
        }
        return cache;
    }

    /**
     * 获取以进程号结尾的后缀
     * @return "_" + 进程号
     */
    private static String processSuffix() {
        return "_" + android.os.Process.myPid();
    }

    /**
     * 构造函数
     * @param directory 存放磁盘文件的根目录
     * @param maxFileCacheSize 磁盘的最大缓存
     * @param maxFileCount 文件的最大个数
     */
    private DiskCache(File directory, long maxFileCacheSize, int maxFileCount) {
        // Throws when the directory is missing and cannot be created.
        if (!directory.exists() && !directory.mkdirs()) {
            throw new RuntimeException("can't make dirs in " + directory.getAbsolutePath() );
        }

        store = new SizeLimitedFiles(directory, maxFileCacheSize, maxFileCount);
    }

    public void put(String key, byte[] data) {
        File file = store.getFileForKey(key);
        // The size of a file written before under this key, 0 when there is none.
        long oldSize = file.length();
        // Makes missing parent directories. FileOutputStream then truncates any earlier content.
        StorageUtils.createFile(file);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Sits in finally, so the accounting runs even when the write failed, using whatever
            // length the file has by then.
            store.onFileWritten(file, oldSize);
        }
    }
    public void putWithHeader(String key, byte[] data, int expirationMinutes) {
        put(key, CacheHeader.prependHeader(expirationMinutes, data));
    }

    /**
     * {@link java.io.Serializable} 对象的写入
     */
    public void putObject(String key, Object object, int expirationMinutes) {
        ByteArrayOutputStream byteArrayOutputStream;
        ObjectOutputStream objectOutputStream = null;
        try{
            byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(object);
            byte[] data = byteArrayOutputStream.toByteArray();
            // Only -1 skips the header. Any other value, 0 included, is written into it.
            if(expirationMinutes != -1) {
                putWithHeader(key, data, expirationMinutes);
            }else {
                put(key, data);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try{
                objectOutputStream.close();
            }catch (IOException e){
            }
        }
    }
    private static class CacheHeader{
        private static byte[] prependHeader(int expirationMinutes, byte[] data) {
            // For example, 30 minutes at nowMillis 123456 gives the header "0000000123456-30 "
            // ahead of the data.
            byte[] header = buildHeader(expirationMinutes).getBytes();
            byte[] combinedData = new byte[header.length + data.length];
            System.arraycopy(header, 0, combinedData, 0, header.length);
            System.arraycopy(data, 0, combinedData, header.length, data.length);

            return combinedData;
        }

        private static String buildHeader(int expirationMinutes) {
            long nowMillis = System.currentTimeMillis();
            String result = "" + nowMillis;

            // Left-pads the time to 13 digits, so the timestamp always has a fixed width before
            // the "-".
            while (result.length() < 13) {
                result = "0" + result;
            }

            result = result + "-" + expirationMinutes + " ";

            return result;
        }
    }
    public class SizeLimitedFiles {

        protected File directory;
        private final long maxSize;
        private final int maxFileCount;
        /**
         * These running totals are updated atomically, both by puts and by the background scan.
         */
        private final AtomicLong currentSize;
        private final AtomicInteger currentCount;
        /**
         * Maps each tracked file to its last write time. It is the pool that evictions are chosen
         * from.
         */
        private final Map<File, Long> fileTimes = Collections.synchronizedMap(new HashMap<File, Long>());

        private SizeLimitedFiles(File dir, long maxSize, int maxFileCount) {

            this.directory = dir;
            this.maxSize = maxSize;
            this.maxFileCount = maxFileCount;
            this.currentSize = new AtomicLong();
            this.currentCount = new AtomicInteger();

            scanExistingFiles();
        }
        /**
         * The scan runs on its own thread. The counters start at zero and the scan adds its totals
         * when it finishes; a file that a put tracked meanwhile is counted once.
         */
        private void scanExistingFiles() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File[] files = directory.listFiles();

                    if (files != null) {
                        int size = 0;
                        int count = 0;

                        for (File file : files) {
                            // Skips files that a put already tracked before the scan reached them.
                            if (fileTimes.containsKey(file)) {
                                continue;
                            }
                            size += fileSize(file);
                            ++count;

                            fileTimes.put(file, file.lastModified());
                        }

                        currentSize.addAndGet(size);
                        currentCount.addAndGet(count);
                    }
                }
            }).start();
        }
        private void onFileWritten(File file, long oldSize) {
            // A file written again under its key gives up its old size and count, and is no
            // candidate for the evictions below.
            if (fileTimes.remove(file) != null) {
                currentSize.addAndGet(-oldSize);
                currentCount.addAndGet(-1);
            }

            // Check total file count
            int count = currentCount.get();

            // Makes room for one more file. For example, with maxFileCount 3 and count 3, one file
            // is evicted and count becomes 2. With the Integer.MAX_VALUE limit from getNamed, this
            // loop does not run.
            while (count + 1 > maxFileCount) {
                long size = evictOldest();
                currentSize.addAndGet(-size);
                count = currentCount.addAndGet(-1);
            }

            currentCount.addAndGet(1);

            // Check total file size
            long fileSize = fileSize(file);
            long totalSize = currentSize.get();

            // Next, the oldest files are evicted until the new file's length fits within maxSize,
            // or until no other file is left.
            while (totalSize + fileSize > maxSize && !fileTimes.isEmpty()) {
                long size = evictOldest();
                // For example, with maxSize 100, a total of 90 and a new 30-byte file, evicting a
                // 25-byte file leaves 65 + 30 = 95, and the loop stops.
                totalSize = currentSize.addAndGet(-size);
            }

            currentSize.addAndGet(fileSize);

            // Cache the new file
            Long timestamp = System.currentTimeMillis();
            // Stamps the file on disk with the same time stored in the map, so a later scan orders
            // it the same way.
            file.setLastModified(timestamp);

            // The file goes back into the map only after the evictions, so it can never evict
            // itself.
            fileTimes.put(file, timestamp);
        }

        private File getFileForKey(String key) {
            // The name is the key's hashCode, so "a" maps to file "97". Keys with equal hash codes
            // share one file.
            return new File(this.directory, "" + key.hashCode());
        }
        private long evictOldest() {
            if (fileTimes.isEmpty()) {
                return 0;
            }

            Set<Map.Entry<File, Long>> entries = fileTimes.entrySet();
            File oldestFile = null;
            Long oldestDate = null;

            // Iterating a synchronizedMap's entry set requires holding the map's lock.
            synchronized (fileTimes) {
                for (Map.Entry<File, Long> entry : entries) {
                    if (oldestFile == null) {
                        oldestFile = entry.getKey();
                        oldestDate = entry.getValue();
                    } else {
                        Long newDate = entry.getValue();

                        // The comparison is strictly less, so on equal times the first entry in
                        // HashMap order stays the choice.
                        if (newDate < oldestDate) {
                            oldestFile = entry.getKey();
                            oldestDate = newDate;
                        }
                    }
                }
            }

            long size = fileSize(oldestFile);

            // The file leaves the map only when the delete succeeds. Its length is returned either
            // way.
            if (oldestFile.delete()) {
                fileTimes.remove(oldestFile);
            }

            return size;
        }
        private long fileSize(File file) {
            return file.length();
        }
    }
}
