/*
 * Receives payment results as a callback id plus a status string.
 */
package com.dradator.shopcore.adapter.third

interface IPayListener {
    fun callback(callbackId: Int, status: String)
}
