/*
 * Registers with the default EventBus in onCreate and unregisters in onDestroy; subclasses
 * override onMessageEvent to handle events.
 */
package com.dradator.shopcore.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.dradator.shopcore.model.MessageEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A fragment that receives EventBus messages on the main thread while it exists.
 */
open class BaseFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The check avoids the error EventBus raises when an object registers twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Gives every subclass a subscriber method, which EventBus needs before it accepts register.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(event: MessageEvent?) {
    }
}
