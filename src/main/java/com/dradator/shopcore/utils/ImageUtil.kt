/*
 * Saves images to the device gallery and turns bitmaps into square JPEG bytes. Remote URLs are
 * checked here and then handed to BitmapUtil, while bitmaps in memory are written through
 * MediaStore. That write takes one path before Android Q and a pending-entry path from Q on. Save
 * results go to an optional SaveCallback, so callers that pass null get no signal.
 */
package com.dradator.shopcore.utils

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
import android.util.Log

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

object ImageUtil {
    @JvmStatic
    fun saveImageFromUrl(context: Context, url: String?, callback: SaveCallback?) {
        // A null or empty url reports failure at once, with no network work.
        if (url == null || url.isEmpty()) {
            callback?.saveResult(false)

        } else {
            // A registered engine takes over loading; otherwise the image is downloaded on the io
            // scheduler and delivered on the main thread (BitmapUtil does both).
            BitmapUtil.saveImageFromUrl(context, url, callback)
        }
    }

    @JvmStatic
    fun saveBitmap(context: Context, image: Bitmap, callback: SaveCallback?) {
        // One timestamp feeds both the file name and, on Q and later, DATE_ADDED.
        val now = System.currentTimeMillis()
        val curDate = SimpleDateFormat("yyyyMMdd-HHmmss").format(Date(now))
        // Two saves within the same second get the same display name.
        val name = String.format("pic_%s.png", curDate)


        // Before Q, insertImage stores the bitmap and returns a content URI string, or null on
        // failure.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val path = MediaStore.Images.Media.insertImage(
                context.contentResolver, image, name, "desc"
            )
            if (path == null) {
                callback?.saveResult(false)
                return
            }

            val uri = Uri.parse(path)
            // DATA holds the file system path, which is needed to build the file URI for the
            // scanner broadcast.
            val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)

            val cursor = context.contentResolver.query(uri, filePathColumn, null, null, null)

            // With no cursor the index stays -1 and picPath becomes null, which is reported as
            // failure below.
            val columnIndex: Int = cursor?.getColumnIndex(filePathColumn[0]) ?: -1
            cursor?.moveToFirst()

            val picPath = cursor?.getString(columnIndex)

            cursor?.close()


            if (picPath == null || picPath.isEmpty()) {
                callback?.saveResult(false)
                return
            }else{
                val file = File(picPath)
                context.sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(file)
                    )
                )
                callback?.saveResult(true)
            }
        } else {
            val values = ContentValues()
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name)
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            // DATE_ADDED is in seconds, so 5000 ms becomes 5.
            values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000)
            // IS_PENDING 1 hides the entry from other apps until its bytes are fully written.
            values.put(MediaStore.Images.Media.IS_PENDING, 1)
            val resolver = context.contentResolver
            val uri =
                resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)

            if (uri != null) {
                try {
                    // use closes the stream even when compression throws; PNG ignores the quality
                    // value.
                    resolver.openOutputStream(uri).use { stream ->
                        if (!image.compress(
                                Bitmap.CompressFormat.PNG, 100, stream!!
                            )
                        ) {
                            throw IOException("Failed to compress")
                        }
                    }
                    // Clearing values means the update changes only the pending flag and expiry,
                    // which publishes the image without rewriting its name, path or type.
                    values.clear()
                    values.put(MediaStore.Images.Media.IS_PENDING, 0)
                    values.putNull(MediaStore.Images.Media.DATE_EXPIRES)
                    resolver.update(uri, values, null, null)
                    callback?.saveResult(true)
                } catch (e: IOException) {
                    // Don't leave an orphan entry in the MediaStore
                    resolver.delete(uri, null, null)
                    Log.d("Exception", e.toString())
                    callback?.saveResult(false)
                }
            } else {
                callback?.saveResult(false)
            }
        }

    }

    /**
     * Crops the top-left square whose side is the shorter edge and encodes it as JPEG at the given
     * quality; an 800x600 bitmap yields the left 600x600.
     */
    @JvmStatic
    fun toSquareJpegBytes(bmp: Bitmap, quality: Int): ByteArray {
        var width: Int
        var height: Int
        if (bmp.height > bmp.width) {
            width = bmp.width
            height = bmp.width
        } else {
            width = bmp.height
            height = bmp.height
        }
        // RGB_565 drops alpha, which JPEG cannot store anyway.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        while (true) {
            // The same Rect as source and destination copies pixels one to one, with no scaling.
            canvas.drawBitmap(bmp, Rect(0, 0, width, height), Rect(0, 0,
                width,
                height), null)
            val stream =
                ByteArrayOutputStream()
                    .apply { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, this) }
            bitmap.recycle()

            val bytes: ByteArray = stream.toByteArray()
            try {
                stream.close()
                return bytes
            } catch (e: Exception) {
                width = bmp.height
                height = bmp.height
            }
        }

    }

    /**
     * saveBitmap calls this on the thread that called saveBitmap.
     */
    interface SaveCallback {
        fun saveResult(success: Boolean)
    }
}
