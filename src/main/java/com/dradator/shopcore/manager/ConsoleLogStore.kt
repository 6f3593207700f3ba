/*
 * A singleton that collects log text as WebView ConsoleMessage objects at TIP level with line
 * number 0. It posts MessageEvent(7) after each append so subscribers can refresh.
 */
package com.dradator.shopcore.manager

import android.webkit.ConsoleMessage
import com.dradator.shopcore.model.MessageEvent
import org.greenrobot.eventbus.EventBus

class ConsoleLogStore {

    object InstanceHolder {  //单例
        val instance: ConsoleLogStore = ConsoleLogStore()
    }

    companion object {
        @JvmStatic
        fun getInstance(): ConsoleLogStore = InstanceHolder.instance
    }

    fun addConsoleMessage(message: String, sourceId: String?) {
        val consoleMessage = ConsoleMessage(
            message, sourceId, 0,
            ConsoleMessage.MessageLevel.TIP
        )
        messages.add(consoleMessage)
        EventBus.getDefault().post(MessageEvent(7))
    }

    /**
     * Kept in call order; nothing in this class removes entries.
     */
    var messages = ArrayList<ConsoleMessage>()

}
