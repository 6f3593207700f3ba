package console;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.fenratia.cdfbeauty.R;
import com.dradator.shopcore.view.PicsClickListener;
import com.dradator.shopcore.view.PreViewImgLoadView;

import app.http.FileMapper;
import app.http.HttpClient;
import app.http.ObservableSchedulers;
import app.http.UrlSource;
import pager.BasePagerAdapter;
import shop.request.ShopRequest;

import io.reactivex.rxjava3.internal.fuseable.FuseToObservable;
import io.reactivex.rxjava3.internal.operators.maybe.MaybeToObservable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.u;

import reactive.MaybeCall;
import reactive.ResponseCall;

/**
 * Pages one zoomable image per URL, optionally preceded by primaryView at position 0.
 */
public final class ImagePreviewAdapter extends BasePagerAdapter {
    public ArrayList urls;
    public View.OnClickListener clickListener;
    public WeakReference<View> primaryView;
    public Context context;

    public ImagePreviewAdapter(Activity context, List<String> imageUrls, PicsClickListener picsClickListener) {
        this.urls = new ArrayList<String>();
        this.clickListener = null;
        this.context = context;
        this.urls.clear();
        // The URLs are copied, so later changes to the caller's list do not affect paging. A null
        // list throws NullPointerException.
        this.urls.addAll(imageUrls);
        this.clickListener = picsClickListener;
        primaryView = new WeakReference<>(null);
    }

    @Override
    public final void a(ViewGroup viewGroup, Object obj) {
        viewGroup.removeView((View) obj);
    }

    @Override
    public final boolean g(View view, Object obj) {
        return view == obj;
    }

    @Override
    public final int c() {
        // A live primaryView adds one page at position 0 and shifts every URL index by one. Once
        // the weak reference is cleared, the count drops back.
        return primaryView.get() != null ? urls.size() + 1 : urls.size();
    }

    @Override
    public final Object f(ViewGroup container, int i) {
        View inflate;
        SubsamplingScaleImageView imageView;
        if (primaryView.get() == null || i != 0) {
            // Inflated without attaching so it can be added explicitly and returned as the page
            // key that g compares by identity.
            inflate = LayoutInflater.from(context).inflate(R.layout.shop_core_layout_preview_img, container, false);
            String s = (String) urls.get(primaryView.get() != null ? i - 1 : i);
            imageView = (SubsamplingScaleImageView) inflate.findViewById(R.id.touch_view);
            PreViewImgLoadView loadView = (PreViewImgLoadView) inflate.findViewById(R.id.previewImgLoadView);
            imageView.setOnClickListener(clickListener);
            container.addView(inflate);
            HttpClient client = ShopRequest.InstanceHolder.instance;
            ImageLoadObserver observer = new ImageLoadObserver(imageView, loadView);
            // Local copy first, download only when it emits nothing
            ResponseCall cached = ResponseCall.create(new UrlSource(s));
            ResponseCall<u> download = client.service.download(s);
            io.reactivex.rxjava3.internal.schedulers.c_2 scheduler = io.reactivex.rxjava3.schedulers.a_2.b;
            // firstElement stops after the first file. If neither source emits, the observer gets
            // no onNext and the loader stays visible.
            MaybeCall first = ResponseCall.concat(cached,
                    download.subscribeOn(scheduler).unsubscribeOn(scheduler).map(new FileMapper(s))).firstElement();
            (first instanceof FuseToObservable ? ((FuseToObservable) first).fuseToObservable() : new MaybeToObservable<>(first))
                    .compose(new ObservableSchedulers()).subscribe(observer);
        } else {
            // The same primaryView instance is added back each time position 0 is created, and a
            // removes it when the page is destroyed.
            container.addView(primaryView.get());
            inflate = primaryView.get();
        }
        return inflate;
    }

}
