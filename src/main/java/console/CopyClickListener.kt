/*
 * Copies a row's console text to the clipboard when its icon is tapped, then shows a check icon
 * that IconResetRunnable turns back into the copy icon after 500 ms.
 */
package console

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import com.fenratia.cdfbeauty.R
import kotlin.jvm.internal.Ref

internal class CopyClickListener(
    val message: Ref.ObjectRef<String?>,
    val adapter: ConsoleLogAdapter,
    val holder: ConsoleLogAdapter.LogViewHolder
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val content = message.element
        // Null or empty text does nothing: no clipboard write and no icon change.
        if (content.isNullOrEmpty()) return
        val clip = ClipData.newPlainText("text", message.element)
        (adapter.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?)?.setPrimaryClip(
            clip
        )
        holder.copyIcon.setImageResource(R.drawable.shop_core_ic_check)
        holder.copyIcon.postDelayed(IconResetRunnable(holder), 500)
    }
}
