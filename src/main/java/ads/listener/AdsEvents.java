/*
 * Offers static notification entry points for ads loader events, but every method body is empty.
 * Each takes a listener and event data and never calls the listener, so callers get no callbacks.
 */
package ads.listener;

import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.upstream.DataSpec;

/**
 * No-op handlers for ads loader events.
 */
public final class AdsEvents {

    public static void notifyAdsLoaded(AdsLoader.EventListener listener) {
    }

    public static void notifyAdPlaybackStateUpdated(AdsLoader.EventListener listener, AdPlaybackState adPlaybackState) {
    }

    public static void notifyAdTapped(AdsLoader.EventListener listener) {
    }

    public static void notifyAdLoadError(AdsLoader.EventListener listener, AdsMediaSource.AdLoadException exception, DataSpec dataSpec) {
    }
}
