/*
 * Sits at the end of a Bitmap load stream. Each emitted Bitmap goes to callBack.callback, and an
 * error, a failed decode included, goes to callBack.cancel without its cause. Subscription and
 * completion do nothing.
 */
package http;

import android.graphics.Bitmap;

import com.dradator.shopcore.utils.CommonCallBack;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Hands a loaded Bitmap to a CommonCallBack; an error becomes its cancel.
 */
public final class CallbackObserver implements Observer<Bitmap> {
    public final CommonCallBack<Bitmap> callBack;

    public CallbackObserver(CommonCallBack<Bitmap> callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Bitmap bitmap) {
        callBack.callback(bitmap);
    }

    @Override
    public void onError(Throwable e) {
        callBack.cancel();
    }

    @Override
    public void onComplete() {
    }
}
