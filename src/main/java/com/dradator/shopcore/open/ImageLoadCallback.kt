/*
 * Image-load progress hooks; each has an empty default, so implementers override only the ones
 * they need.
 */
package com.dradator.shopcore.open

import android.graphics.drawable.Drawable

interface ImageLoadCallback {
    fun start() {}
    fun complete(resource: Drawable) {}
    fun stop() {}
    fun fail(ex: Drawable) {}
    fun error() {}
}
