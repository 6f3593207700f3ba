package com.dradator.shopcore.model

/**
 * An EventBus message: code says what happened, data carries its payload, if any.
 */
class MessageEvent @JvmOverloads constructor(var code: Int, var data: Any? = null)
