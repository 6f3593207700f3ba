/*
 * Puts back a row's copy icon; CopyClickListener posts it to undo the check icon.
 */
package console

import com.fenratia.cdfbeauty.R

internal class IconResetRunnable(val holder: ConsoleLogAdapter.LogViewHolder) : Runnable {
    override fun run() {
        holder.copyIcon.setImageResource(R.drawable.shop_core_ic_copy)
    }
}
