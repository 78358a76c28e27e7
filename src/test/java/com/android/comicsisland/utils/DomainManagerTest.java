/*
 * Walks DomainManager.resolveUrl through repeated load failures of one page; only the host changes
 * between img and img01, while the path and query stay.
 */
package com.android.comicsisland.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** J13 (and the readers): a page that fails to load is retried on the image host's backup, then back. */
@RunWith(RobolectricTestRunner.class)
public class DomainManagerTest {

    @Test
    public void failingPageSwitchesToTheBackupHostAndBackAfterThreeMoreFailures() {
        DomainManager.init(RuntimeEnvironment.getApplication());
        String primary = "http://img.siteb.example/comic/1/p3.jpg?w=800";
        String backup = "http://img01.siteb.example/comic/1/p3.jpg?w=800";

        // Trace: the first failure moves to the backup, two failures there keep it, and the third
        // goes back to the primary.
        assertEquals(backup, DomainManager.resolveUrl(primary, true));
        assertEquals(backup, DomainManager.resolveUrl(backup, true));
        assertEquals(backup, DomainManager.resolveUrl(backup, true));
        assertEquals(primary, DomainManager.resolveUrl(backup, true));
    }
}
