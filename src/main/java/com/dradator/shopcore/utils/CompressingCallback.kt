package com.dradator.shopcore.utils

import android.graphics.Bitmap

class CompressingCallback constructor(
    private val maxBytes: Int, private val callBack: CommonCallBack<ByteArray>
) : CommonCallBack<Bitmap> {
    override fun callback(`object`: Bitmap?) {
        // A failed load hands null: nothing to compress, so the share is cancelled.
        val bmp = `object` ?: return callBack.cancel()
        var bt: ByteArray? = null
        if (bmp.width != 0 && bmp.height != 0 && !bmp.isRecycled) {
            var quality = 100
            bt = BitmapUtil.compress(bmp, 100)
            println("压缩前大小" + bmp.byteCount)
            while (bt!!.size > maxBytes && quality > 0) {
                quality -= if (quality > 10) {
                    10
                } else {
                    1
                }
                if (quality > 0) {
                    bt = BitmapUtil.compress(bmp, quality)
                }
            }
            println("压缩后大小" + bt!!.size)
        }
        if (bt != null) {
            callBack.callback(bt)
        } else {
            callBack.cancel()
        }
    }

    override fun cancel() {
        callBack.cancel()
    }

}
