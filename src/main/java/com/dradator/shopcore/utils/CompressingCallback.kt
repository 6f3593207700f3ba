/*
 * Turns a bitmap-loading callback into a byte callback. The loaded bitmap is cropped to a square
 * and re-encoded as JPEG at falling quality until it fits in maxBytes. The bytes then go to the
 * wrapped callBack, and any failure or cancel becomes callBack.cancel().
 */
package com.dradator.shopcore.utils

import android.graphics.Bitmap

class CompressingCallback constructor(
    private val maxBytes: Int, private val callBack: CommonCallBack<ByteArray>
) : CommonCallBack<Bitmap> {
    override fun callback(bitmap: Bitmap?) {
        // A failed load hands null: nothing to compress, so the share is cancelled.
        val bmp = bitmap ?: return callBack.cancel()
        var bytes: ByteArray? = null
        if (bmp.width != 0 && bmp.height != 0 && !bmp.isRecycled) {
            var quality = 100
            bytes = BitmapUtil.compress(bmp, 100)
            println("压缩前大小" + bmp.byteCount)
            // Quality falls by 10 down to 10, then by 1: 100, 90, ..., 10, 9, ..., 1. At 0 no new
            // encoding is made, so the quality-1 bytes are delivered even if they are still larger
            // than maxBytes.
            while (bytes!!.size > maxBytes && quality > 0) {
                quality -= if (quality > 10) {
                    10
                } else {
                    1
                }
                if (quality > 0) {
                    bytes = BitmapUtil.compress(bmp, quality)
                }
            }
            println("压缩后大小" + bytes!!.size)
        }
        // bytes stays null only when the bitmap had a zero side or was recycled.
        if (bytes != null) {
            callBack.callback(bytes)
        } else {
            callBack.cancel()
        }
    }

    override fun cancel() {
        callBack.cancel()
    }

}
