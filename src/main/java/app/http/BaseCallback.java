/*
 * Bridges an RxJava reply stream to simple callbacks. Subclasses supply the parse type and onNext,
 * and the owner calls start before subscribing. Every error goes through onError(Throwable) into
 * onError(code, msg) and then onFailure.
 */
package app.http;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.TypeReference;
import com.dradator.shopcore.http.base.ServerException;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Receives one parsed reply. A server error (ServerException) arrives as onError(code, msg), any
 * other failure as onError(-1, message); both end in onFailure(code, msg).
 */
public abstract class BaseCallback implements Observer<Object> {
    public final Context context;
    /**
     * Kept from onSubscribe so the owner can dispose of the request later.
     */
    public Disposable disposable;

    public BaseCallback(Context context) {
        this.context = context;
    }

    /** The type the reply is parsed into. */
    public abstract TypeReference<?> getTypeReference();

    /** Called before the request is subscribed. */
    public void start() {
    }

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
    }

    @Override
    public abstract void onNext(Object o);

    @Override
    public final void onError(Throwable e) {
        if (e instanceof ServerException) {
            onError(((ServerException) e).getErrCode(), e.getMessage());
        } else {
            // String.valueOf turns a null message into the text "null"; the ServerException branch
            // passes its message as it is.
            onError(-1, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Overriding this intercepts an error before onFailure; an override that skips super also
     * skips onFailure.
     */
    public void onError(int code, String msg) {
        onFailure(code, msg);
    }

    public void onFailure(int code, String msg) {
        // The default handling only logs at warning level.
        Log.w("BaseCallback", code + " " + msg);
    }

    @Override
    public void onComplete() {
    }
}
