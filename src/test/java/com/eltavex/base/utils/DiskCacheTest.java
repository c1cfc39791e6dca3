/*
 * Tests the disk cache. Files are named by the key's hashCode. putObject writes an 18-byte text
 * header and then the serialized object. When the total size passes the limit, files are evicted
 * oldest-modified first. A rewritten key counts once toward the total, and a single file larger
 * than the whole cache is still written, after everything else is evicted.
 */
package com.eltavex.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eltavex.base.manager.CacheManager;
import com.eltavex.pick.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DiskCacheTest {

    @Test
    public void putObjectWritesAHeaderedObjectFile() throws Exception {
        CacheManager.getInstance().getCache().putObject("updata_apk_info", "v2.0", 5 * 60);

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "" + "updata_apk_info".hashCode());
        byte[] data = Files.readAllBytes(file.toPath());
        // 13 digits, a dash, 300 (5 * 60) and a space add up to 18 bytes; the object stream starts
        // right after them.
        String header = new String(data, 0, 18);
        assertTrue(header, header.matches("\\d{13}-300 "));
        assertEquals("v2.0", new ObjectInputStream(new ByteArrayInputStream(data, 18, data.length - 18)).readObject());
    }

    @Test
    public void writePastTheSizeLimitEvictsTheOldestFile() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lru");
        File old = new File(dir, "old");
        StorageUtils.createFile(old);
        Files.write(old.toPath(), new byte[10]);
        // The old file's modification time is set far in the past, so it is the oldest entry.
        old.setLastModified(1000);
        // The limit is 25 bytes, and the scan already counts old's 10.
        DiskCache cache = openAndWaitForScan(dir, 25);

        cache.put("a", new byte[10]);
        TestSupport.advance(1000);
        cache.put("b", new byte[10]);
        // old + a + b = 30 bytes, over 25, so the oldest file, old, is removed.
        assertFalse(old.exists());
        TestSupport.advance(1000);
        cache.put("c", new byte[10]);
        // a + b + c = 30 again; a, written before b, is now the oldest and goes.
        assertFalse(new File(dir, "" + "a".hashCode()).exists());
        assertTrue(new File(dir, "" + "b".hashCode()).exists());
        assertTrue(new File(dir, "" + "c".hashCode()).exists());
    }

    @Test
    public void aRewrittenKeyCountsOnceAndAFileOverTheLimitIsStillWritten() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rewrite");
        DiskCache cache = openAndWaitForScan(dir, 25);
        cache.put("a", new byte[10]);
        // Rewriting a keeps the total at 10, so after b it is 20 and nothing is evicted.
        cache.put("a", new byte[10]);
        cache.put("b", new byte[10]);
        assertTrue(new File(dir, "" + "a".hashCode()).exists());
        assertTrue(new File(dir, "" + "b".hashCode()).exists());

        // Larger than the whole cache: every other file goes, and the put ends.
        FutureTask<Void> big = new FutureTask<>(() -> cache.put("c", new byte[30]), null);
        new Thread(big).start();
        big.get(5, TimeUnit.SECONDS);
        assertTrue(new File(dir, "" + "c".hashCode()).exists());
        assertFalse(new File(dir, "" + "a".hashCode()).exists());
    }

    /** Opens the cache and waits for its scan of the files already there. */
    private static DiskCache openAndWaitForScan(File dir, long maxSize) throws InterruptedException {
        // New threads whose names start with "Thread-" are taken to be the scan and joined, each
        // for up to 5 s.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        DiskCache cache = DiskCache.open(dir, maxSize, Integer.MAX_VALUE);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(5000);
            }
        }
        return cache;
    }
}
