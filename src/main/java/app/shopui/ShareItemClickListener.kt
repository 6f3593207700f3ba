/*
 * Handles a tap on one share option, chosen by its numeric type, and dismisses the share dialog on
 * every path. Types 1 and 4 copy the item into a WeChatMiniShareModel. If the WeChat manager has
 * an app id, the thumbnail is loaded through the shop SDK's image engine with a size limit. A
 * WeChat callback then shares it as a web page (type 1) or a mini program (type 4). Type 2 opens a
 * SavePicDialog, type 3 copies the link to the clipboard, and any other type only closes the
 * dialog.
 */
package app.shopui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Toast
import com.fenratia.cdfbeauty.R
import com.dradator.shopcore.manager.ShopSdk
import com.dradator.shopcore.model.ShareItemModel
import com.dradator.shopcore.model.WeChatMiniShareModel
import com.dradator.shopcore.ui.SavePicDialog
import com.dradator.shopcore.ui.ShareDialog
import com.dradator.shopcore.utils.CompressingCallback
import app.util.DeviceUtils
import wechat.MiniProgramShareCallback
import wechat.WebpageShareCallback

class ShareItemClickListener(private val shareItemModel: ShareItemModel, private val dialog: ShareDialog) :
    View.OnClickListener {

    override fun onClick(view: View) {
        when (shareItemModel.type) {
            1, 4 -> {
                val miniShareModel = WeChatMiniShareModel()
                miniShareModel.userName = shareItemModel.userName
                miniShareModel.path = shareItemModel.path
                miniShareModel.miniProgramType = shareItemModel.miniProgramType
                miniShareModel.title = shareItemModel.title
                miniShareModel.thumbUrl = shareItemModel.thumbUrl
                miniShareModel.webpageUrl = shareItemModel.webpageUrl
                // Without an activity nothing is shared, and the dialog just closes below.
                dialog.activity?.let { activity ->
                    if (shareItemModel.type == 4) {
                        // With no WeChat app id, sharing is unavailable, so only a toast is shown,
                        // and only if DeviceUtils.appContext is set.
                        if (dialog.weChatManager.appId.isNullOrEmpty()) {
                            DeviceUtils.appContext?.let {
                                Toast.makeText(it, R.string.shop_core_unsupported_function, Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            // 创建分享回调
                            val shareCallback = MiniProgramShareCallback(miniShareModel, dialog.weChatManager)
                            // 下载图片并回调微信小程序
                            ShopSdk.imageLoadEngine?.loadBitmap(
                                activity, miniShareModel.thumbUrl.orEmpty(), CompressingCallback(128 * 1024, shareCallback)
                            )
                        }

                    } else {
                        // The web page branch makes the same app id check as the mini program
                        // branch.
                        if (dialog.weChatManager.appId.isNullOrEmpty()) {
                            DeviceUtils.appContext?.let {
                                Toast.makeText(it, R.string.shop_core_unsupported_function, Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            val shareCallback = WebpageShareCallback(miniShareModel, dialog.weChatManager)
                            // Web page shares pass a limit of 64 * 1024 = 65536 to
                            // CompressingCallback, half the 128 * 1024 used for mini program
                            // shares.
                            ShopSdk.imageLoadEngine?.loadBitmap(
                                activity, miniShareModel.thumbUrl.orEmpty(), CompressingCallback(64 * 1024, shareCallback)
                            )
                        }

                    }
                }
                // The dialog closes here whether or not the image load was started.
                dialog.dismiss()
            }

            2 -> {
                dialog.activity?.apply {
                    // The save dialog opens over the same activity with the item's picture URL and
                    // text.
                    SavePicDialog(shareItemModel.picUrl, shareItemModel.text).show(this)
                    dialog.dismiss()
                    return
                }
                dialog.dismiss()
                return
            }

            3 -> {
                // An empty link skips the copy and the toast, but the dialog is still dismissed.
                if (shareItemModel.link.isNotEmpty()) {
                    val clipData = ClipData.newPlainText("text", shareItemModel.link)
                    // The cast is nullable, so a missing clipboard service leaves the clipboard
                    // untouched.
                    val manager = view.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                    manager?.setPrimaryClip(clipData)
                    Toast.makeText(view.context, R.string.shop_core_copy_suc, Toast.LENGTH_SHORT).show()
                    dialog.dismiss()
                }
                dialog.dismiss()
                return
            }

            else -> {

            }
        }

        // Reached by types 1, 4 and unknown types; types 2 and 3 return early.
        dialog.dismiss()
    }

}
