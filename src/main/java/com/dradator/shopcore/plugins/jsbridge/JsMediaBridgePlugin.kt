/*
 * Serves the page's image and video bridge actions: choosing images, previewing a gallery,
 * checking video sources, saving an image to the album, and returning a local image as Base64.
 * execute stores its args and callback context in fields before dispatching, and
 * onRequestPermissionResult and checkCameraSource read those fields, so each new call replaces
 * what a pending permission result will replay. chooseImage hands picking to the host activity's
 * helpers with MultiImageCallback or SingleImageCallback, and saveImage hands the download to
 * BitmapUtil with SaveImageCallback. compressImages turns URIs into file paths, recompressing
 * files over 1 MiB, and records every path in issuedLocalPaths, which getLocalImgData checks
 * before it reads any file.
 */
package com.dradator.shopcore.plugins.jsbridge

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Fragment
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.webkit.MimeTypeMap
import androidx.appcompat.app.AppCompatActivity
import app.shopui.BaseActivity
import com.fenratia.cdfbeauty.R
import com.dradator.shopcore.model.ChooseImageModel
import com.dradator.shopcore.model.LocalImgDataModel
import com.dradator.shopcore.model.PreviewImageModel
import com.dradator.shopcore.model.SaveImageModel
import com.dradator.shopcore.utils.BitmapUtil
import com.dradator.shopcore.utils.GsonUtil
import com.dradator.shopcore.utils.KeyBlockListener
import com.dradator.shopcore.utils.PermissionUtil
import com.dradator.shopcore.utils.PermissionUtil.PerListener
import com.dradator.shopcore.utils.UriPathUtil
import com.dradator.shopcore.view.VideoAndPicsDialog
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Collections
import imagepicker.MultiImageCallback
import imagepicker.SingleImageCallback
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 图片视频bridge拦截器
 */
class JsMediaBridgePlugin : CordovaPlugin() {

    interface Callback {
        fun run()
    }

    /**
     * Latest args passed to execute, read again by onRequestPermissionResult when it replays an
     * action; being lateinit, reading it before any execute call with non-null args throws
     * UninitializedPropertyAccessException.
     */
    lateinit var args: JSONArray
    /**
     * Latest callback context from execute; checkCameraSource replies through this field rather
     * than a parameter, so it answers whichever call last set it.
     */
    lateinit var callbackContext: CallbackContext

    /**
     * 已返回给页面的本地图片路径(规范化后)
     */
    private val issuedLocalPaths: MutableSet<String> = Collections.synchronizedSet(mutableSetOf<String>())

    /**
     * Canonical form makes different spellings of one file, such as with ".." segments, match the
     * same set entry; on IOException it returns null and the caller records nothing.
     */
    private fun canonicalOf(path: String): String? {
        return try {
            File(path).canonicalPath
        } catch (e: IOException) {
            null
        }
    }

    /**
     * Returns true for every action, known or not, so Cordova never reports an action as
     * unhandled; replies reach the page only through the callback context.
     */
    @Throws(JSONException::class)
    override fun execute(action: String?, args: JSONArray?, callbackContext: CallbackContext?): Boolean {

        // A null argument keeps the value stored by an earlier call instead of clearing the field.
        args?.let {
            this.args = it
        }
        callbackContext?.let {
            this.callbackContext = it
        }

        when (action) {
            "chooseImage" -> {
                // From API 33 the picker runs with no storage prompt; below it chooseImage runs
                // only after PermissionUtil reports success.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    chooseImage(args, callbackContext)
                } else {
                    val checkArray = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
                    val listener = object : PerListener {
                        override fun onPermissionSuccess() {
                            chooseImage(args, callbackContext)
                        }

                        override fun onPermissionFail() {
                        }

                        override fun permissionDescRes(): Int {
                            return R.string.shop_core_permission_photo_desc
                        }
                    }
                    // The instance is not kept; the outcome arrives only through the listener,
                    // whose permissionDescRes supplies the explanation text.
                    PermissionUtil(
                        cordova.activity,
                        listener,
                        *PermissionUtil.adjustPermissionsForSdk(checkArray)
                    )
                }
            }
            "previewImage" -> {
                // getJSONObject throws JSONException when index 0 is missing or not an object, so
                // this check only guards against null args.
                if (args?.getJSONObject(0) != null) {
                    val previewImageModel = GsonUtil.fromJson<PreviewImageModel>(
                        args.getJSONObject(0).toString(),
                        PreviewImageModel::class.java
                    )
                    // A model that fails to parse gives null urls and start index 0.
                    val builder = VideoAndPicsDialog.GalleryBuilder()
                        .setUrls(
                            if (previewImageModel != null) {
                                previewImageModel.urls
                            } else {
                                null
                            }
                        )
                        .setIndex(if (previewImageModel != null) { previewImageModel.getCurIndex() } else { 0 })
                    val videoAndPicsDialog: Fragment = VideoAndPicsDialog()
                    val bundle = Bundle()
                    bundle.putSerializable("extra_gallery_pic_builder", builder)
                    videoAndPicsDialog.arguments = bundle
                    val context = cordova.context
                    // A fragment created just above is never added yet, so in practice this only
                    // requires the context to be an Activity; other contexts show nothing.
                    if (!videoAndPicsDialog.isAdded && context is Activity) {
                        val transaction = context.fragmentManager.beginTransaction()
                        transaction.add(videoAndPicsDialog, VideoAndPicsDialog::class.java.simpleName)
                        // Allows the commit after the activity has saved its state, accepting that
                        // the dialog may be lost on restore.
                        transaction.commitAllowingStateLoss()
                    }
                }

            }
            "chooseVideo" -> {
                val checkArray =
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                val permissions = PermissionUtil.adjustPermissionsForSdk(checkArray)

                // When everything is granted the reply is immediate; otherwise request code 102
                // sends the outcome to onRequestPermissionResult, which calls checkCameraSource
                // with the stored args field.
                if (permissions.all { cordova.hasPermission(it) }) {
                    checkCameraSource(args)
                } else {
                    cordova.requestPermissions(
                        this,
                        102,
                        permissions
                    )
                }
            }
            "saveImageToPhotosAlbum" -> {
                // From API 29 saving needs no write permission; unlike chooseImage, the older path
                // passes the array to PermissionUtil without SDK adjustment.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    saveImage(args, callbackContext)
                } else {
                    val checkArray = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    val listener = object : PerListener {
                        override fun onPermissionSuccess() {
                            saveImage(args, callbackContext)
                        }

                        override fun onPermissionFail() {
                        }

                        override fun permissionDescRes(): Int {
                            return R.string.shop_core_share_save
                        }
                    }
                    PermissionUtil(
                        cordova.activity,
                        listener,
                        *checkArray
                    )
                }
            }
            "getLocalImgData" -> {
                // Here args[0] is read as a JSON string, whereas previewImage reads it as an
                // object.
                val localImgDataModel = GsonUtil.fromJson<LocalImgDataModel>(args?.getString(0), LocalImgDataModel::class.java)
                localImgDataModel.let {
                    val path = localImgDataModel.localId
                    path?.let {
                        var dataStr = ""
                        try {
                            val file = File(path)
                            // Only files whose canonical path compressImages recorded are read;
                            // any other path, or a failed read, still replies with an empty
                            // localData.
                            if (issuedLocalPaths.contains(file.canonicalPath)) {
                                val fis = FileInputStream(file)
                                val buffer = ByteArray(file.length().toInt())
                                fis.read(buffer)
                                fis.close()
                                // NO_WRAP puts the whole encoding on one line with no newline
                                // characters.
                                dataStr = Base64.encodeToString(buffer, Base64.NO_WRAP)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        val result = JSONObject()
                        result.put("localData", dataStr)
                        callbackContext?.success(result)
                    }
                }

            }
        }

        return true
    }

    /**
     * Requires an AppCompatActivity host; otherwise nothing happens and the page gets no reply. A
     * missing model or count counts as 1, so only a count above 1 opens multi-select, with that
     * count as the limit.
     */
    fun chooseImage(args: JSONArray?, callbackContext: CallbackContext?) {

        val chooseImageModel = GsonUtil.fromJson<ChooseImageModel>(args?.getJSONObject(0).toString(), ChooseImageModel::class.java)


        if (cordova.activity is AppCompatActivity) {
            if (chooseImageModel.let { model -> model?.count ?: 1 } > 1) {
                // 多选
                (cordova.activity as BaseActivity).viewHelper.run {

                    // The callback is set on the helper first, then the starter is launched with
                    // the selection limit.
                    callback = MultiImageCallback(this@JsMediaBridgePlugin, callbackContext)
                    this.starter.start(chooseImageModel.let { model -> model?.count ?: 1 })

                }
            } else {
                // 单选
                (cordova.activity as BaseActivity).dataHelper.run {

                    callback = SingleImageCallback(this@JsMediaBridgePlugin, callbackContext)
                    // Single selection passes no limit.
                    this.starter.start(null)

                }
            }
        }
    }

    /**
     * 预览下载图片
     */
    fun saveImage(args: JSONArray?, callbackContext: CallbackContext?) {
        // Here args[0] is a JSON string; a model without url shows no dialog and sends no reply.
        val saveImageModel = GsonUtil.fromJson<SaveImageModel>(args?.getString(0), SaveImageModel::class.java)

        saveImageModel.url?.let {

            // The loading dialog cannot be cancelled by back, other keys or outside taps, so it
            // stays until SaveImageCallback dismisses it.
            val dialog = AlertDialog.Builder(cordova.activity).create()
            // A ColorDrawable with no color is transparent, so only the loading layout is visible.
            dialog.window?.setBackgroundDrawable(ColorDrawable())
            dialog.setCancelable(false)
            dialog.setOnKeyListener(KeyBlockListener())
            dialog.show()
            dialog.setContentView(R.layout.shop_core_loading_alert)
            dialog.setCanceledOnTouchOutside(false)

            BitmapUtil.saveImageFromUrl(cordova.activity, saveImageModel.url, SaveImageCallback(dialog, this@JsMediaBridgePlugin, callbackContext))
        }
    }

    /**
     * args[0] is a JSON array of source types and args[1] an int; getJSONArray and getInt throw
     * when they are missing. Reports 1 to the page when the camera is among the sources, else 0.
     */
    fun checkCameraSource(args: JSONArray?) {
        val sourceTypes = args?.getJSONArray(0)
        val sourceType = args?.getInt(1)

        val typeList = sourceTypes?.toString()

        // Tests the array's JSON text, so an element containing "camera" anywhere matches:
        // ["album","camera"] gives 1, ["album"] gives 0.
        callbackContext.success(if (typeList?.contains("camera") == true) 1 else 0)
    }

    /**
     * Replays the action named by the request code using the stored args and callbackContext
     * fields; any denied permission sends -1 instead.
     */
    override fun onRequestPermissionResult(
        requestCode: Int,
        permissions: Array<String?>?,
        grantResults: IntArray?
    ) {
        // process the result
        var allGranted = true
        // Null or empty grantResults leave allGranted true, so the action is replayed.
        if (grantResults != null) {
            for (r in grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false
                }
            }
        }

        if (allGranted) {
            when (requestCode) {

                104 -> saveImage(
                    args,
                    callbackContext
                )
                103 -> chooseImage(
                    args,
                    callbackContext
                )
                102 -> checkCameraSource(args)
            }
        } else {
            callbackContext?.error(-1)
        }

    }

    /**
     * 多图压缩返回至jsbridge
     */
    fun compressImages(uris: List<Uri?>, callbackContext: CallbackContext?) {
        // Both lists get the same path for each non-null URI, in order: the compressed file when
        // compression finished, otherwise the real path.
        val localIds = mutableListOf<String>()
        val tmpPaths = mutableListOf<String?>()

        var path: String
        for (uri in uris) {
            if (uri != null) {
                val context = cordova.activity
                path = UriPathUtil.getRealPath(context, uri)
                try {
                    // A null MIME type or unknown extension makes extension!! throw; the catch
                    // below then keeps the original path.
                    val extension = MimeTypeMap.getSingleton()
                        .getExtensionFromMimeType(context.contentResolver.getType(uri))
                    val compressFile = BitmapUtil.createCacheFile(context, "." + extension!!)
                    val origFile = File(path)
                    // 1 shl 10 shl 10 is 1,048,576 bytes, so only existing files over 1 MiB are
                    // recompressed; smaller or missing files keep their path.
                    if (origFile.exists() && origFile.length() > (1 shl 10 shl 10)) {
                        var sampleSize: Int
                        val inputStream = context.contentResolver.openInputStream(uri)
                        if (inputStream != null) {
                            val bytes = BitmapUtil.readStream(inputStream)
                            val options = BitmapFactory.Options()
                            // A bounds-only decode fills outWidth and outHeight without allocating
                            // pixels.
                            options.inJustDecodeBounds = true
                            options.inSampleSize = 1
                            BitmapFactory.decodeByteArray(
                                bytes, 0, bytes.size,
                                options
                            )
                            var w = options.outWidth
                            var h = options.outHeight
                            // Odd sizes are rounded up to even, e.g. 4001x3001 is treated as
                            // 4002x3002.
                            if (w % 2 == 1) {
                                w += 1
                            }
                            if (h % 2 == 1) {
                                h += 1
                            }
                            val longSide = Math.max(w, h)
                            val shortSide = Math.min(w, h)
                            // scale is the short side over the long side, in (0, 1]. Examples:
                            // 4000x3000 gives scale 0.75 and sampleSize 2. 1920x1080 gives scale exactly
                            // 0.5625, takes the second branch and gives 1920/1280 = 1. 1000x4000
                            // gives scale 0.25 and ceil(4000/5120) = 1.
                            val scale = shortSide / longSide.toFloat()
                            // 根据宽高比和长边计算采样率
                            sampleSize = if (scale <= 1 && scale > 0.5625) {
                                // Near-square images: 3000x2400 gives 2, and 6000x4500 falls in
                                // the third range and gives 4.
                                if (longSide < 1664) {
                                    1
                                } else if (longSide < 4990) {
                                    2
                                } else if (longSide > 4990 && longSide < 10240) {
                                    4
                                } else {
                                    // Also reached when longSide is exactly 4990, giving 4990/1280 = 3;
                                    // a longSide of 12800 gives 10.
                                    longSide / 1280
                                }
                            } else if (scale <= 0.5625 && scale > 0.5) {
                                // Aspect ratios in (0.5, 0.5625]: 2560x1400 (scale 0.546875) gives
                                // 2560/1280 = 2; a long side under 1280 gives 0, raised to 1.
                                val x = longSide / 1280
                                if (x == 0) {
                                    1
                                } else {
                                    x
                                }
                            } else {
                                // This equals ceil(shortSide / 1280): 8000x3000 (scale 0.375)
                                // gives ceil(2.34) = 3.
                                Math.ceil(longSide / (1280.0 / scale)).toInt()
                            }
                            // BitmapFactory rounds inSampleSize down to a power of two, so 3
                            // decodes as 2 and 10 as 8.
                            options.inSampleSize = sampleSize
                            options.inJustDecodeBounds = false
                            var bitmap = BitmapFactory.decodeByteArray(
                                bytes, 0, bytes.size,
                                options
                            )
                            // EXIF is read from the file path, not the stream; a failed read means
                            // no rotation.
                            var exif: ExifInterface? = null
                            if (path != null) {
                                try {
                                    exif = ExifInterface(path)
                                } catch (e: IOException) {
                                    exif = null
                                }
                            }
                            // Any other tag value, including flips and the missing-tag default -1,
                            // leaves the rotation at 0.
                            var orientation = 0
                            if (exif != null) {
                                when (exif.getAttributeInt(
                                    ExifInterface.TAG_ORIENTATION,
                                    -1
                                )) {
                                    ExifInterface.ORIENTATION_ROTATE_90 -> orientation = 90
                                    ExifInterface.ORIENTATION_ROTATE_180 -> orientation = 180
                                    ExifInterface.ORIENTATION_ROTATE_270 -> orientation = 270
                                }
                            }
                            val matrix = Matrix()
                            matrix.postRotate(orientation.toFloat())
                            bitmap = Bitmap.createBitmap(
                                bitmap,
                                0,
                                0,
                                bitmap.width,
                                bitmap.height,
                                matrix,
                                true
                            )
                            val byteOutputStream = ByteArrayOutputStream()
                            // Bitmaps with alpha keep it as PNG, which is lossless and ignores the
                            // quality of 60; others become JPEG at quality 60.
                            val format = if (bitmap.hasAlpha()) CompressFormat.PNG else CompressFormat.JPEG
                            bitmap.compress(format, 60, byteOutputStream)
                            bitmap.recycle()
                            FileOutputStream(compressFile).use { fos ->
                                fos.write(byteOutputStream.toByteArray())
                                fos.flush()
                            }
                            byteOutputStream.close()
                            inputStream.close()
                            // The path switches to the compressed file only after it is written;
                            // an exception earlier leaves the original path.
                            path = compressFile.absolutePath
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                localIds.add(path)
                tmpPaths.add(path)
                // Recording the canonical path lets getLocalImgData serve this file later, whether
                // or not it was compressed.
                canonicalOf(path)?.let { issuedLocalPaths.add(it) }
            }
        }
        val ret = JSONObject()
        ret.put("localIds", JSONArray(localIds))
        ret.put("tmpPaths", JSONArray(tmpPaths))
        // With no callback context the lists are built but not delivered.
        if (callbackContext != null)
            callbackContext.success(ret)
    }
}
