/*
 * Checks two rules of AudioCacheMap with no Android context. Status changes reach statusListener
 * only when the status really changes. mergeFrom takes in the other map's paths and cached flags
 * and keeps the entries that only this map has.
 */
package com.mivorio.dev679836.app722924;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AudioCacheMapTest {
    @Test
    public void mergeAndStatusRules() {
        List<String> told = new ArrayList<>();
        AudioCacheMap map = new AudioCacheMap(null);
        map.statusListener = (uri, status) -> told.add(uri + " " + status);
        map.setStatus("a", CacheItem.Status.QUEUED);
        // Setting the same status again must not be reported, which is why "a QUEUED" appears once
        // in the expected list.
        map.setStatus("a", CacheItem.Status.QUEUED);
        map.setStatus("a", CacheItem.Status.DOWNLOADING);
        assertEquals(List.of("a QUEUED", "a DOWNLOADING"), told);
        // an address the map does not hold gives an empty entry and is not added
        assertEquals(CacheItem.Status.NONE, map.getStatus("b"));
        assertFalse(map.contains("b"));

        AudioCacheMap other = new AudioCacheMap(null);
        other.setPath("a", "/other/a");
        other.setCached("a", true);
        other.setPath("c", "/other/c");
        map.setPath("d", "/own/d");
        // After the merge, "a" has the other map's path and cached flag, "c" is added from it, and
        // "d", which the other map lacks, keeps its own path.
        map.mergeFrom(other);
        assertTrue(map.isCached("a"));
        assertEquals("/other/a", map.getPath("a"));
        assertEquals("/other/c", map.getPath("c"));
        assertEquals("/own/d", map.getPath("d"));
    }
}
