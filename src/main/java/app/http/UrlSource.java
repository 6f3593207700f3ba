/*
 * Used with Observable.create to look up a cached download. When the cache file is absent or is a
 * directory, it completes without emitting, so an empty stream means a miss.
 */
package app.http;

import java.io.File;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

/**
 * Emits the local copy an earlier download of the url left in the cache (FileMapper), if there is
 * one, then completes.
 */
public final class UrlSource implements ObservableOnSubscribe<File> {
    public final String url;

    public UrlSource(String url) {
        this.url = url;
    }

    @Override
    public void subscribe(ObservableEmitter<File> emitter) {
        File file = FileMapper.cacheFile(url);
        if (file.isFile()) {
            emitter.onNext(file);
        }
        emitter.onComplete();
    }
}
