/*
 * One process-wide instance keeps the DiskLruCache last passed to setCache; each call replaces the
 * one before.
 */
package cache;

import okhttp3.internal.cache.DiskLruCache;

/** Holds the disk cache that ShopSdk sets up for server responses. */
public final class DiskCacheConfig {
    public static final DiskCacheConfig instance = new DiskCacheConfig();

    private DiskLruCache cache;

    public void setCache(DiskLruCache cache) {
        this.cache = cache;
    }
}
