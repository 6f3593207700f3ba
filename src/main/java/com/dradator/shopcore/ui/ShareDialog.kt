/*
 * Presents a bottom sheet of share actions built from a list of ShareItemModel. show first removes
 * items whose type is not 1 through 4, and it does not open the dialog when nothing remains.
 * onViewCreated then maps types 1 and 4 to the WeChat row, 2 to save-picture and 3 to copy-link,
 * and sets each row's label and click listener. The list is stored as a Serializable in the
 * instance state and read back in onCreate, so a recreated dialog keeps the same items.
 */
package com.dradator.shopcore.ui

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.shopui.ShareDismissListener
import app.shopui.ShareItemClickListener
import com.fenratia.cdfbeauty.R
import com.dradator.shopcore.model.ShareItemModel
import wechat.WeChatManager

class ShareDialog(var shareList: ArrayList<ShareItemModel>): BaseDialogFragment() {
    /** The system recreates the dialog through this constructor; onCreate restores shareList. */
    constructor() : this(ArrayList())

    lateinit var wechatTv: AppCompatTextView
    lateinit var savePicTv: AppCompatTextView
    lateinit var copyLinkTv: AppCompatTextView
    lateinit var closeImg: AppCompatImageView
    lateinit var weChatManager: WeChatManager

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.run {
            requestFeature(Window.FEATURE_NO_TITLE)
            // The sheet spans the full width, its height wraps the content, and it is anchored to
            // the bottom with the rounded-top background.
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.BOTTOM)
            setBackgroundDrawableResource(R.drawable.shop_core_bg_top_corners)
        }
        dialog?.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun show(context: Activity) {
        // The first check skips an empty list. The second check catches a list that held only
        // unsupported types.
        if (shareList.isEmpty()) {
            return
        }
        // drop share types this dialog cannot show
        val iterator = shareList.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            val type = item.type
            if (type != 1 && type != 2 && type != 3 && type != 4) {
                iterator.remove()
            }
        }
        if (shareList.isEmpty()) {
            return
        }
        super.show(context)
    }

    fun bindShareItem(view: AppCompatTextView, shareItemModel: ShareItemModel) {
        // The listener receives both the item and this dialog, so a click can act on the item and
        // on the dialog itself.
        view.setOnClickListener(ShareItemClickListener(shareItemModel, this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        initStyle()
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            shareList = savedInstanceState.getSerializable("shareList") as ArrayList<ShareItemModel>
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This requires ShareItemModel to be Serializable, because onCreate casts the restored
        // value back to an ArrayList of it.
        outState.putSerializable("shareList", shareList)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.shop_core_dialog_share, container, false)
        wechatTv = v.findViewById(R.id.ds_tv_wechat)
        savePicTv = v.findViewById(R.id.ds_tv_save_pic)
        copyLinkTv = v.findViewById(R.id.ds_tv_copy_link)
        closeImg = v.findViewById(R.id.ds_iv_close)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        closeImg.setOnClickListener(ShareDismissListener(this))
        // If two items map to the same row, the later one overwrites that row's text and listener.
        // Rows with no matching item keep the visibility set in the layout.
        for (shareItemModel in shareList) {
            when (shareItemModel.type) {
                1, 4 -> {
                    // 微信类型
                    weChatManager = WeChatManager(activity)
                    wechatTv.text = shareItemModel.text
                    // Unlike the save-picture and copy-link rows, the WeChat row is hidden when
                    // isAppAvailable reports false, and it is shown only when that check passes.
                    wechatTv.visibility = if (!weChatManager.isAppAvailable()) View.GONE else View.VISIBLE
                    bindShareItem(wechatTv, shareItemModel)
                }
                2 -> {
                    savePicTv.text = shareItemModel.text
                    savePicTv.visibility = View.VISIBLE
                    // 保存图片
                    bindShareItem(savePicTv, shareItemModel)
                }
                3 -> {
                    copyLinkTv.text = shareItemModel.text
                    bindShareItem(copyLinkTv, shareItemModel)
                    copyLinkTv.visibility = View.VISIBLE
                }
            }
        }
    }
}
