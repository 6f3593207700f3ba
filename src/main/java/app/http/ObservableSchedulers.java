/*
 * Applied with compose to move a stream's subscription work onto the io scheduler and its
 * emissions onto the Android main thread.
 */
package app.http;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.schedulers.Schedulers;

/** Requests run on the io scheduler, their results arrive on the main thread. */
public final class ObservableSchedulers<T> implements ObservableTransformer<T, T> {
    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        // observeOn affects only what follows it, so operators added after compose also run on the
        // main thread.
        return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
