/*
 * Implements the shop core's image loading contract on top of Glide, with one shared instance
 * reachable through InstanceHolder. Every request starts from defaultOptions, so placeholder,
 * error image, timeout and priority match everywhere; the sized loader adds a size override and
 * rounded corners on top. Results reach the caller through two private targets that forward
 * Glide's load events to the given callback. resumeRequests restarts what pauseRequests held back
 * for the request manager Glide binds to that context.
 */
package app.imageload

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.fenratia.cdfbeauty.R
import com.dradator.shopcore.open.ImageLoadCallback
import com.dradator.shopcore.open.ImageLoadEngine
import com.dradator.shopcore.utils.CommonCallBack

/**
 * 通过Glide实现的图片加载器
 */
class GlideImageEngine : ImageLoadEngine {

    companion object {
        @JvmStatic
        fun defaultOptions(): RequestOptions {
            // A new options object on each call, so the override and transform steps in loadImage
            // change only that one request; the timeout is 4000 ms.
            return RequestOptions()
                .placeholder(R.drawable.shop_core_bg_holder_common)
                .error(R.drawable.shop_core_bg_holder_common)
                .timeout(4 * 1000)
                .priority(Priority.HIGH)
        }
    }

    object InstanceHolder {
        /**
         * Created once, when InstanceHolder is first touched, and shared by all callers.
         */
        @JvmField
        val instance = GlideImageEngine()
    }

    override fun pauseRequests(context: Context) {
        Glide.with(context).pauseRequests()
    }

    override fun resumeRequests(context: Context) {
        Glide.with(context).resumeRequests()
    }

    @SuppressLint("CheckResult")
    override fun loadBitmap(context: Context, url: String, callback: CommonCallBack<Bitmap>) {
        Glide.with(context)
            .asBitmap()
            .load(url)
            .into(BitmapCallbackTarget(callback))
    }

    /**
     * CustomTarget's no-arg constructor loads at the original size; a cleared load reports cancel
     * instead of a result.
     */
    private class BitmapCallbackTarget(private val callback: CommonCallBack<Bitmap>) :
        CustomTarget<Bitmap>() {
        override fun onLoadCleared(placeholder: Drawable?) {
            callback.cancel()
        }

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            callback.callback(resource)
        }

        // A failed load hands null, which callers take as no image.
        override fun onLoadFailed(errorDrawable: Drawable?) {
            callback.callback(null)
        }
    }

    @SuppressLint("CheckResult")
    override fun loadImage(
        imageView: ImageView,
        url: String,
        width: Int,
        height: Int,
        radius: Int
    ) {
        // Only width decides whether a size is forced: width 200 and height 100 give override(200,
        // 100), while width -1 leaves Glide to size from the view.
        val hasSize = width != -1
        val options: RequestOptions = defaultOptions()
        if (hasSize) {
            options.override(width, height)
        }
        // Zero or negative radius skips rounding; radius 8 clips each corner to an 8 px curve.
        if (radius > 0) {
            options.transform(RoundedCorners(radius))
        }
        Glide.with(imageView).load(url).apply(options).into(imageView)
    }

    @SuppressLint("CheckResult")
    override fun loadImage(imageView: ImageView, url: String, callback: ImageLoadCallback) {
        val options: RequestOptions = defaultOptions()
        val builder = Glide.with(imageView).load(url).apply(options)
        // Adds the fade-in animation for when the image arrives; it has to be set before into so
        // that it applies to this request.
        builder.transition(GenericTransitionOptions.with(R.anim.shop_core_net_load_anim))
        builder.into(ImageViewCallbackTarget(imageView, callback))
    }

    private class ImageViewCallbackTarget(view: ImageView, private val callback: ImageLoadCallback?) :
        DrawableImageViewTarget(view) {
        override fun onLoadStarted(placeholder: Drawable?) {
            super.onLoadStarted(placeholder)
            callback?.start()
        }

        /**
         * The super call shows the error image first; the callback hears of the failure only when
         * Glide supplies an error drawable, which defaultOptions sets.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            if (callback != null && errorDrawable != null) {
                callback.fail(errorDrawable)
            }
        }

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            super.onResourceReady(resource, transition)
            callback?.complete(resource)
        }

        /**
         * Runs when the bound lifecycle stops, so the caller can react to a halted request.
         */
        override fun onStop() {
            super.onStop()
            callback?.stop()
        }
    }
}
