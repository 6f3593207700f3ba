/*
 * Shows captured WebView console messages in a RecyclerView, one row per message, with colours
 * chosen by level and a copy button. setMessages replaces the data and filter picks which levels
 * appear, and both rebind every row. Rows outside the filter are still bound but collapsed to zero
 * size instead of removed, so adapter positions always match indexes in messages. Each bind
 * attaches a CopyClickListener that reads the row's built text through a shared Ref holder.
 */
package console

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.fenratia.cdfbeauty.R
import kotlin.jvm.internal.Ref

internal class ConsoleLogAdapter(var context: Context) :
    RecyclerView.Adapter<ConsoleLogAdapter.LogViewHolder>() {

    /**
     * Backing list for getItemCount and onBindViewHolder; replace it through setMessages so the
     * adapter is notified.
     */
    val messages = ArrayList<ConsoleMessage>()
    /**
     * Level filter: 0 shows all, 1 LOG, 2 TIP, 3 WARNING, 4 ERROR. A new value rebinds the rows.
     */
    var filter = 0
        set(value) { field = value; notifyDataSetChanged() }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogViewHolder {
        return LogViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.shop_core_item_log, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return messages.size
    }

    override fun onBindViewHolder(holder: LogViewHolder, position: Int) {
        val item = messages[position]
        // The built text is boxed in a Ref so the copy listener reads exactly the string shown in
        // the row.
        val message = Ref.ObjectRef<String?>()
        message.element = item.message()
        if (!item.sourceId().isNullOrEmpty()) {
            message.element += "\nsource: ${item.sourceId()}"
            if (item.lineNumber() > 0) {
                message.element += "(${item.lineNumber()})"
            }
        }
        holder.textView.text = message.element
        // Set on each bind because a recycled holder may still show the check icon from an earlier
        // copy.
        holder.copyIcon.setImageResource(R.drawable.shop_core_ic_copy)
        holder.copyIcon.setOnClickListener(CopyClickListener(message, this, holder))
        // Each level sets the text colour, row background and divider colour, then hides the row
        // unless filter is 0 or that level's code.
        when (item.messageLevel()) {
            ConsoleMessage.MessageLevel.TIP -> {
                holder.textView.setTextColor(ContextCompat.getColor(context, R.color.shop_core_log_info))
                holder.textView.setBackgroundColor(ContextCompat.getColor(context, R.color.shop_core_white))
                holder.lineView.setBackgroundColor(ContextCompat.getColor(context, R.color.shop_core_line))
                holder.setItemVisible(filter == 0 || filter == 2)
            }

            ConsoleMessage.MessageLevel.WARNING -> {
                holder.textView.setTextColor(ContextCompat.getColor(context, R.color.shop_core_log_warning_text))
                holder.textView.setBackgroundColor(ContextCompat.getColor(context, R.color.shop_core_log_warning_bg))
                holder.lineView.setBackgroundColor(ContextCompat.getColor(context, R.color.shop_core_log_warning_text))
                holder.setItemVisible(filter == 0 || filter == 3)
            }
            ConsoleMessage.MessageLevel.ERROR -> {
                holder.textView.setTextColor(ContextCompat.getColor(context, R.color.shop_core_log_error_text))
                holder.textView.setBackgroundColor(ContextCompat.getColor(context, R.color.shop_core_log_error_bg))
                holder.lineView.setBackgroundColor(ContextCompat.getColor(context, R.color.shop_core_log_error_bg))
                holder.setItemVisible(filter == 0 || filter == 4)
            }
            ConsoleMessage.MessageLevel.LOG -> {
                holder.textView.setTextColor(ContextCompat.getColor(context, R.color.shop_core_text_color_title))
                holder.textView.setBackgroundColor(ContextCompat.getColor(context, R.color.shop_core_white))
                holder.lineView.setBackgroundColor(ContextCompat.getColor(context, R.color.shop_core_line))
                holder.setItemVisible(filter == 0 || filter == 1)
            }
            else -> {
                // Levels not matched above, such as DEBUG, appear only when filter is 0.
                holder.textView.setTextColor(ContextCompat.getColor(context, R.color.shop_core_text_color_title))
                holder.textView.setBackgroundColor(ContextCompat.getColor(context, R.color.shop_core_white))
                holder.lineView.setBackgroundColor(ContextCompat.getColor(context, R.color.shop_core_line))
                holder.setItemVisible(filter == 0)
            }
        }
    }

    /**
     * Copies data into messages instead of keeping the caller's list; null or empty input just
     * clears it.
     */
    fun setMessages(data: ArrayList<ConsoleMessage>?) {
        messages.clear()
        if (!data.isNullOrEmpty()) {
            messages.addAll(data)
        }
        notifyDataSetChanged()
    }

    /**
     * Looks up the text, divider and copy icon views once per holder; itemView must be non-null.
     */
    internal class LogViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        lateinit var textView: TextView
        lateinit var lineView: View
        lateinit var copyIcon: AppCompatImageView

        init {
            textView = this.itemView.findViewById(R.id.il_tv)
            lineView = this.itemView.findViewById(R.id.il_line)
            copyIcon = this.itemView.findViewById(R.id.il_iv)
        }

        /**
         * A hidden row is set to GONE and also shrunk to 0x0 so it takes no space; showing it
         * restores wrap-content height and full width. Needs params of type
         * RecyclerView.LayoutParams, which inflating with the RecyclerView parent supplies, and
         * reassigning them makes the view apply the change.
         */
        fun setItemVisible(isVisible: Boolean) {
            val params = itemView.layoutParams as RecyclerView.LayoutParams
            if (isVisible) {
                params.height = RecyclerView.LayoutParams.WRAP_CONTENT
                params.width = RecyclerView.LayoutParams.MATCH_PARENT
                itemView.visibility = View.VISIBLE
            } else {
                itemView.visibility = View.GONE
                params.height = 0
                params.width = 0
            }
            itemView.layoutParams = params
        }
    }
}
