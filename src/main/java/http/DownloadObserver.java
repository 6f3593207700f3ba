/*
 * Ends a download stream. onStart fires on subscription, then onNext copies the body to savePath
 * in 8192-byte chunks, reporting progress after each chunk and the path once done. Failures from
 * the stream or from the copy both go to onFail.
 */
package http;

import com.dradator.shopcore.utils.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import okhttp3.ResponseBody;

/**
 * Saves a downloaded body to savePath and reports start, progress (percent), the saved path or
 * the failure to its DownloadListener, on the thread the body arrives on.
 */
public final class DownloadObserver implements Observer<ResponseBody> {
    public final String savePath;
    public final DownloadListener listener;

    public DownloadObserver(String savePath, DownloadListener listener) {
        this.savePath = savePath;
        this.listener = listener;
    }

    @Override
    public void onSubscribe(Disposable d) {
        listener.onStart();
    }

    @Override
    public void onNext(ResponseBody body) {
        File file = new File(savePath);
        // Missing parent directories are created; a false result for directories that already
        // exist is ignored.
        file.getParentFile().mkdirs();
        long total = body.contentLength();
        long written = 0;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                written += n;
                if (total > 0) {
                    // Long math keeps large sizes from overflowing. For a 1000000-byte body, the
                    // first 8192 bytes report 0 and 500000 bytes report 50; with an unknown size
                    // of -1, nothing is reported.
                    listener.onProgress((int) (written * 100 / total));
                }
            }
        } catch (Exception e) {
            listener.onFail(String.valueOf(e.getMessage()));
            // Returning here keeps onFinish from following onFail.
            return;
        }
        listener.onFinish(savePath);
    }

    @Override
    public void onError(Throwable e) {
        listener.onFail(String.valueOf(e.getMessage()));
    }

    @Override
    public void onComplete() {
    }
}
