/*
 * Image helpers for the shop: square JPEG encoding, cache file naming, reading a stream into
 * memory, and saving a bitmap or an image from a URL into the device's picture gallery.
 * saveImageFromUrl gets a bitmap either from the SDK's configured image engine or by downloading
 * it itself, then hands it to saveImage. saveImage uses the legacy MediaStore insert before
 * Android Q, and from Q on writes a hidden pending row that it publishes once the bytes are
 * written. Save results reach the optional SaveCallback as a boolean.
 */
package com.dradator.shopcore.utils

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import com.dradator.shopcore.manager.ShopSdk
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import http.BitmapMapper
import http.CallbackObserver
import shop.request.ShopRequest

object BitmapUtil {
    /**
     * Crops the top-left square whose side is the shorter edge and encodes it as JPEG at the given
     * quality (0 to 100). For example, an 800x600 bitmap gives a 600x600 image of its left part.
     * The source bitmap is never recycled here.
     */
    fun compress(bmp: Bitmap, quality: Int): ByteArray? {
        // 按较短的边裁成正方形
        var dstWidth: Int
        var dstHeight: Int
        // A square input takes the else branch, and both branches give the same side.
        if (bmp.height > bmp.width) {
            dstWidth = bmp.width
            dstHeight = bmp.width
        } else {
            dstWidth = bmp.height
            dstHeight = bmp.height
        }
        // RGB_565 drops alpha, which JPEG cannot store anyway, and uses half the memory of
        // ARGB_8888.
        val bitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        // The loop is left through the return once the stream has been closed.
        while (true) {
            canvas.drawBitmap(bmp, Rect(0, 0, dstWidth, dstHeight), Rect(0, 0, dstWidth, dstHeight), null)
            val stream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
            // The temporary square bitmap is freed right after encoding, because its pixels are
            // already in the stream.
            bitmap.recycle()
            val bytes = stream.toByteArray()
            try {
                stream.close()
                return bytes
            } catch (e: Exception) {
                dstWidth = bmp.height
                dstHeight = bmp.height
            }
        }
    }

    /**
     * Builds, but does not create, a uniquely named file path in the app cache. It uses the
     * external cache's disk_cache folder when that folder is usable, and the internal cache dir
     * otherwise.
     */
    fun createCacheFile(activity: Activity, suffix: String): File {
        var diskCacheDir = activity.externalCacheDir
        if (diskCacheDir != null) {
            diskCacheDir = File(diskCacheDir, "disk_cache")
            // mkdirs also returns false when the folder already exists, so the exists and
            // isDirectory checks tell that case apart from a real failure, and only a real failure
            // falls back to the internal cache.
            if (!diskCacheDir.mkdirs() && (!diskCacheDir.exists() || !diskCacheDir.isDirectory)) {
                diskCacheDir = null
            }
        }
        var path: String? = diskCacheDir?.absolutePath ?: activity.cacheDir.absolutePath
        // The name is the millisecond clock followed by a random 0 to 999, then the suffix, or
        // .jpg when the suffix is empty. For example, clock 1234 and random 56 give 123456.jpg.
        // The suffix is appended as given, so it carries its own dot.
        path += "/" + System.currentTimeMillis() + (Math.random() * 1000).toInt() + if (TextUtils.isEmpty(suffix)) ".jpg" else suffix
        return File(path)
    }

    /**
     * Reads the whole stream into memory in 1 KB chunks until read returns -1. The input stream is
     * closed even when a read throws, and the IOException then reaches the caller.
     */
    @Throws(IOException::class)
    fun readStream(inputStream: InputStream): ByteArray {
        val outStream = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        var len: Int
        try {
            while (inputStream.read(buffer).also { len = it } != -1) {
                outStream.write(buffer, 0, len)
            }
        } finally {
            inputStream.close()
        }
        outStream.close()
        return outStream.toByteArray()
    }

    /**
     * Saves the bitmap into the shared gallery under a name such as pic_yyyyMMdd-HHmmss.png built
     * from the current time. Every branch calls callback exactly once with the result.
     */
    fun saveImage(context: Context, image: Bitmap, callback: ImageUtil.SaveCallback?) {
        val saveTime = System.currentTimeMillis()
        val simpleDateFormat = SimpleDateFormat("yyyyMMdd-HHmmss")
        val sendTime = simpleDateFormat.format(Date(saveTime))
        val fileName = String.format("pic_%s.png", sendTime)

        // Before Android Q, the legacy insertImage API saves the image, and the saved file's path
        // is looked up so a media scan can be requested. Q and later use RELATIVE_PATH and
        // IS_PENDING instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            var savedImagePath = ""
            //only for <Q
            val imageUri: String? =
                MediaStore.Images.Media.insertImage(context.contentResolver, image, fileName, "desc")
            if (imageUri == null) {
                callback?.saveResult(false)
                return
            }
            val projection = arrayOf(MediaStore.Images.Media.DATA)
            // Reads the DATA column of the new row to get its filesystem path. A null cursor
            // leaves the path empty, which fails the save.
            val cursor = context.contentResolver.query(Uri.parse(imageUri), projection, null, null, null)
            if (cursor == null) {
                savedImagePath = ""
            } else {
                val columnIndex = cursor.getColumnIndex(projection[0])
                cursor.moveToFirst()
                savedImagePath = cursor.getString(columnIndex)
                cursor.close()
            }
            if (savedImagePath.isEmpty()) {
                callback?.saveResult(false)
                return
            }
            val file: File = File(savedImagePath)
            //发送广播，通知刷新图库的显示
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
            callback?.saveResult(true)
            return
        }

        val values = ContentValues().apply {
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            put(MediaStore.Images.Media.DATE_ADDED, saveTime / 1000)
            // IS_PENDING set to 1 hides the row from other apps while the bytes are still being
            // written.
            put(MediaStore.Images.Media.IS_PENDING, 1)
        }
        val resolver = context.contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        if (uri != null) {
            try {
                // PNG ignores the quality value. A false result from compress is turned into an
                // IOException, so the catch below handles it like a write error.
                resolver.openOutputStream(uri).use { outputStream ->
                    if (!image.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                        throw IOException("Failed to compress")
                    }
                }
                // After a successful write, the row is published by clearing IS_PENDING and
                // DATE_EXPIRES.
                values.clear()
                values.put(MediaStore.Images.Media.IS_PENDING, 0)
                values.putNull(MediaStore.Images.Media.DATE_EXPIRES)
                resolver.update(uri, values, null, null)
                callback?.saveResult(true)
            } catch (e: IOException) {
                // Don't leave an orphan entry in the MediaStore
                resolver.delete(uri, null, null)
                e.toString()
                callback?.saveResult(false)
            }
        } else {
            callback?.saveResult(false)
        }
    }

    /**
     * A null or empty URL fails at once without loading anything.
     */
    fun saveImageFromUrl(context: Context, imgUrl: String?, callback: ImageUtil.SaveCallback?) {
        if (imgUrl == null || imgUrl.isEmpty()) {
            callback?.saveResult(false)
            return
        }
        // When no image engine is set, the safe call yields null. The elvis branch then downloads
        // the bytes on an IO thread, decodes them with BitmapMapper, and saves on the main thread.
        val engine = ShopSdk.imageLoadEngine
        engine?.loadBitmap(context, imgUrl, object : CommonCallBack<Bitmap> {
            override fun callback(bitmap: Bitmap?) {
                if (bitmap != null) {
                    saveImage(context, bitmap, callback)
                } else {
                    callback?.saveResult(false)
                }
            }

            // A cancel from the engine is ignored here, so callback gets no result in that case.
            override fun cancel() {
            }
        }) ?: ShopRequest.getInstance().apiService.download(imgUrl)
            .subscribeOn(Schedulers.io())
            .map(BitmapMapper())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CallbackObserver(object : CommonCallBack<Bitmap> {
                override fun callback(bitmap: Bitmap?) {
                    if (bitmap != null) {
                        saveImage(context, bitmap, callback)
                    } else {
                        callback?.saveResult(false)
                    }
                }

                override fun cancel() {
                    // A cancelled download counts as a failed save.
                    callback?.saveResult(false)
                }
            }))
    }
}
