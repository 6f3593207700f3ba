/*
 * Pluggable image-loading contract: callers pause and resume requests per Context, and load URLs
 * into an ImageView or deliver them as a Bitmap through a callback.
 */
package com.dradator.shopcore.open

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.dradator.shopcore.utils.CommonCallBack

/**
 * 图片加载接口
 */
interface ImageLoadEngine {

    fun resumeRequests(context: Context)
    fun pauseRequests(context: Context)
    fun loadImage(imageView: ImageView, url: String, placeholderResId: Int, circle: Int, radius: Int)
    /**
     * Progress goes to the ImageLoadCallback here instead of a placeholder resource.
     */
    fun loadImage(imageView: ImageView, url: String, callback: ImageLoadCallback)
    fun loadBitmap(context: Context, url: String, callback: CommonCallBack<Bitmap>)
}
