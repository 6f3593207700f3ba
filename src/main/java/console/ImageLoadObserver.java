/*
 * Receives at most one local image file and shows it in a zoomable image view, hiding the loading
 * view once the file arrives.
 */
package console;

import android.net.Uri;
import android.view.View;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.dradator.shopcore.view.PreViewImgLoadView;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;

public final class ImageLoadObserver implements Observer<File> {
    public final SubsamplingScaleImageView imageView;
    public final PreViewImgLoadView loadView;

    public ImageLoadObserver(SubsamplingScaleImageView imageView, PreViewImgLoadView loadView) {
        this.imageView = imageView;
        this.loadView = loadView;
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
    }

    @Override
    public void onNext(@NonNull File file) {
        // The file is passed to the image view by its file URI, and only after that are the
        // loading view and its error view hidden.
        imageView.setImage(ImageSource.uri(Uri.fromFile(file)));
        loadView.setVisibility(View.GONE);
        loadView.errorView.setVisibility(View.GONE);
    }

    @Override
    public void onError(@NonNull Throwable e) {
        // Only the error view is shown here; the loading view's own visibility is left unchanged.
        loadView.errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onComplete() {
    }
}
