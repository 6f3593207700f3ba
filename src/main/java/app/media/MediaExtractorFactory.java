/*
 * Serves ExoPlayer as an extractor factory that returns one fresh AmrExtractor per call and as a
 * cache key factory keyed on the DataSpec; a static helper logs a throwable's text.
 */
package app.media;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.amr.AmrExtractor;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.cache.CacheKeyFactory;
import com.tencent.android.tpush.logging.TLogger;

public final class MediaExtractorFactory implements ExtractorsFactory, com.google.android.exoplayer2.upstream.cache.CacheKeyFactory {
    public String buildCacheKey(DataSpec dataSpec) {
        // Uses field h as the key when it is non-null, otherwise the string form of field a.
        return dataSpec.h == null ? dataSpec.a.toString() : dataSpec.h;
    }

    public Extractor[] createExtractors() {
        return new Extractor[]{new AmrExtractor()};
    }

    public static void logError(Throwable e, StringBuilder sb, String tag) {
        // The caller's builder is modified, so the throwable's text stays appended after logging.
        sb.append(e.toString());
        TLogger.e(tag, sb.toString());
    }
}
