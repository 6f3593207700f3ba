/*
 * Receives login results as a callback id plus a parameters string.
 */
package com.dradator.shopcore.adapter.third

interface ILoginListener {
    fun callback(callbackId: Int, parameters: String)
}
