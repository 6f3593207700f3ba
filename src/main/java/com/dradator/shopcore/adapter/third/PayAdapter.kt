/*
 * Base class for payment adapters. A subclass implements pay and reports outcomes through the
 * listener, which callers set before paying. release is an empty hook that subclasses may
 * override.
 */
package com.dradator.shopcore.adapter.third

import android.app.Activity
import android.content.Context

abstract class PayAdapter {
    enum class PayStatus {
        Default,
        Paying,
        Paid,
        Failed,
        UnKnown
    }

    @JvmField
    var listener: IPayListener? = null
    @JvmField
    var context: Context? = null

    constructor(context: Activity?) {
        this.context = context
    }

    abstract fun pay(data: Any?)

    open fun setListener(listener: IPayListener) {
        this.listener = listener
    }

    open fun release() {

    }
}
