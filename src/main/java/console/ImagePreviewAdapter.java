/*
 * Backs a ViewPager of zoomable image pages, one per URL. instantiateItem inflates a page, sets
 * the shared click listener on it, and starts a load that takes a local file for the URL if one is
 * emitted, or else downloads it; ImageLoadObserver then shows the file or the error view. The
 * load's Disposable is kept as the page's tag so destroyItem can cancel it. When primaryView holds
 * a view, that view is an extra page at position 0 and the URL pages shift up by one.
 */
package console;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.fenratia.cdfbeauty.R;
import com.dradator.shopcore.view.PreViewImgLoadView;

import app.http.FileMapper;
import app.http.HttpClient;
import app.http.ObservableSchedulers;
import app.http.UrlSource;
import shop.request.ShopRequest;

import androidx.viewpager.widget.PagerAdapter;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public final class ImagePreviewAdapter extends PagerAdapter {
    public ArrayList urls;
    public View.OnClickListener clickListener;
    public WeakReference<View> primaryView;
    public Context context;

    public ImagePreviewAdapter(Activity context, List<String> imageUrls, View.OnClickListener picsClickListener) {
        this.urls = new ArrayList<String>();
        this.clickListener = null;
        this.context = context;
        this.urls.clear();
        // The URLs are copied into a list of its own, so later changes to the caller's list do not
        // change the pages.
        this.urls.addAll(imageUrls);
        this.clickListener = picsClickListener;
        primaryView = new WeakReference<>(null);
    }

    @Override
    public final void destroyItem(ViewGroup viewGroup, int position, Object obj) {
        viewGroup.removeView((View) obj);
        // A page's image load ends with the page.
        if (((View) obj).getTag() instanceof Disposable) {
            ((Disposable) ((View) obj).getTag()).dispose();
        }
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public final int getCount() {
        // Example: three URLs give a count of 3, or 4 while primaryView holds a view.
        return primaryView.get() != null ? urls.size() + 1 : urls.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View page;
        SubsamplingScaleImageView imageView;
        if (primaryView.get() == null || position != 0) {
            // Inflated without attaching so it can be added explicitly and returned as the page
            // key that isViewFromObject compares by identity.
            page = LayoutInflater.from(context).inflate(R.layout.shop_core_layout_preview_img, container, false);
            // With a primary view, position 1 maps to urls[0]; without one, position 0 does.
            String url = (String) urls.get(primaryView.get() != null ? position - 1 : position);
            imageView = page.findViewById(R.id.touch_view);
            PreViewImgLoadView loadView = page.findViewById(R.id.previewImgLoadView);
            imageView.setOnClickListener(clickListener);
            container.addView(page);
            HttpClient client = ShopRequest.getInstance();
            ImageLoadObserver observer = new ImageLoadObserver(imageView, loadView);
            // Local copy first, download only when it emits nothing
            Observable<File> cached = Observable.create(new UrlSource(url));
            Observable<ResponseBody> download = client.getApiService().download(url);
            Scheduler scheduler = Schedulers.io();
            // concat subscribes to the download only after the local source completes, and
            // firstElement stops at the first file, so a local hit never starts a request. The
            // download is subscribed and unsubscribed on the io scheduler.
            Maybe<File> first = Observable.concat(cached,
                    download.subscribeOn(scheduler).unsubscribeOn(scheduler).map(new FileMapper(url))).firstElement();
            // The Disposable is set as the page tag when the chain is subscribed, before any
            // result, and destroyItem disposes it when the page is removed.
            first.toObservable().compose(new ObservableSchedulers<>()).doOnSubscribe(page::setTag).subscribe(observer);
        } else {
            // The same primaryView instance is added back each time position 0 is created, and
            // destroyItem removes it when the page is destroyed.
            container.addView(primaryView.get());
            page = primaryView.get();
        }
        return page;
    }

}
