/*
 * Used as an RxJava map step. The try closes the response body once decoding ends, whether
 * decoding returned or threw.
 */
package http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.reactivex.rxjava3.functions.Function;
import okhttp3.ResponseBody;

/**
 * Decodes a downloaded body into a Bitmap; a body that is no image fails the stream.
 */
public final class BitmapMapper implements Function<ResponseBody, Bitmap> {
    @Override
    public Bitmap apply(ResponseBody body) {
        try (body) {
            return BitmapFactory.decodeStream(body.byteStream());
        }
    }
}
