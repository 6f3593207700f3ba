/*
 * Shows one picture in a centered dialog, with a save text whose label can be replaced by
 * savePicText. url and savePicText come from the constructor. They are written to the
 * saved-instance bundle and read back in onCreate, so a recreated dialog shows the same picture.
 * After the view is created, the image goes to ShopSdk.imageLoadEngine, but only when an engine is
 * set and the view's context is not tied to a finishing or destroyed activity. Clicks on the root
 * view, the picture and the save text each go to a separate listener object.
 */
package com.dradator.shopcore.ui

import android.app.Activity
import android.app.Dialog
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.shopui.SavePicClickListener
import app.shopui.SavePicSaveClickListener
import app.shopui.SavePicDismissListener
import app.util.DeviceUtils
import com.fenratia.cdfbeauty.R
import com.dradator.shopcore.manager.ShopSdk
import com.dradator.shopcore.utils.AppInfoUtil

class SavePicDialog(var url: String, var savePicText: String?): BaseDialogFragment() {
    companion object {
        const val DEFAULT_CODE = 0
    }

    /** The system recreates the dialog through this constructor; onCreate restores url and text. */
    constructor() : this("", null)

    lateinit var savePicTv: AppCompatTextView
    lateinit var picImg: AppCompatImageView


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.run {
            requestFeature(Window.FEATURE_NO_TITLE)
            // The dialog takes the full width and five eighths of the screen height: on a
            // 1600-pixel-tall screen the window is 1000 pixels high.
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, AppInfoUtil.getScreenHeight() * 5 / 8)
            setGravity(Gravity.CENTER)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog?.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        initStyle()
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // If the bundle has no "url" key, url keeps its current value. savePicText becomes
            // null when its key is missing, and a null value later leaves the layout's text
            // unchanged.
            url = savedInstanceState.getString("url", url)
            savePicText = savedInstanceState.getString("savePicText")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("url", url)
        outState.putString("savePicText", savePicText)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.shop_core_dialog_save_pic, container, false)
        savePicTv = v.findViewById(R.id.dsp_tv_save)
        picImg = v.findViewById(R.id.dsp_iv_pic)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A tap anywhere on the root view goes to SavePicDismissListener. The picture and the save
        // text have their own listeners, which take precedence over it.
        view.setOnClickListener(SavePicDismissListener(this))
        if (savePicText != null) {
            savePicTv.text = savePicText
        }
        picImg.setOnClickListener(SavePicClickListener())
        savePicTv.setOnClickListener(SavePicSaveClickListener(this))
        val uri = url
        // The value is 32 divided by the display density, plus 0.5, truncated: at density 2.0 that
        // gives 32 / 2 + 0.5 = 16.5, so the result is 16.
        val dp32 = (32 / DeviceUtils.appContext.resources.displayMetrics.density + 0.5f).toInt()
        val context = picImg.context
        var activity: Activity? = null
        // skip loading when the hosting activity is gone or going away
        val isInvalidContext = if (context != null) {
            if (context is Activity) {
                context.isFinishing || context.isDestroyed()
            } else {
                // A wrapped context is peeled one getBaseContext layer at a time until an Activity
                // turns up. If no Activity is found, the context counts as valid, and a null
                // context counts as invalid.
                var inner = context
                while (inner is ContextWrapper) {
                    if (inner is Activity) {
                        activity = inner
                        break
                    }
                    inner = inner.getBaseContext()
                }
                activity != null && (activity.isFinishing || activity.isDestroyed())
            }
        } else {
            true
        }
        val engine = ShopSdk.imageLoadEngine
        if (!isInvalidContext && engine != null) {
            var imgUri = ""
            if (TextUtils.isEmpty(uri)) { // null & ""
                imgUri = ""
            } else if (!uri.startsWith("file://") && // 本地文件
                !uri.startsWith("http://") && // 网络
                !uri.startsWith("https://") && // 网络
                !uri.startsWith("drawable://") && // 应用资源文件
                !uri.startsWith("content://") // 通过ContentProvider获取资源
            ) {
                imgUri = "file://" + uri
            } else {
                imgUri = uri
            }
            engine.loadImage(picImg, imgUri, -1, -1, dp32)
        }
    }

}
