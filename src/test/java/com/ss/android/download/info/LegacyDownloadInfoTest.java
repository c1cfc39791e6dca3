/*
 * Checks that a LegacyDownloadInfo built from a fresh builder keeps the set target path over the
 * defaults: no MD5, chunked and resumable on, and paused, replacing and deleted off. It also
 * checks that changing and rebuilding the same builder leaves an info built earlier as it was.
 */
package com.ss.android.download.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LegacyDownloadInfoTest {

    @Test
    public void buildCarriesTheSetValuesOverTheDefaults() {
        LegacyDownloadInfo.Builder builder = new LegacyDownloadInfo.Builder().setTargetPath("/sdcard/pick.apk");
        LegacyDownloadInfo info = builder.build();
        assertEquals("/sdcard/pick.apk", info.getTargetPath());
        assertNull("no checksum was given", info.getMd5());
        assertTrue(info.isChunked() && info.isResumable());
        assertFalse(info.isPaused() || info.isReplacing() || info.isDeleted());

        // The builder is reused after build(), so this checks that a second build takes the new
        // flags.
        LegacyDownloadInfo again = builder.setChunked(false).setReplacing(true).build();
        assertFalse(again.isChunked());
        assertTrue(again.isReplacing());
        // The first info must still be chunked, so the builder's later setChunked(false) did not
        // reach it.
        assertTrue(info.isChunked());
    }
}
