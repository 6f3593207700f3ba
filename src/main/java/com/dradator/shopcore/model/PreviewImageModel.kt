/*
 * Image preview request; getCurIndex gives the position of current in urls, or -1 if it is absent.
 */
package com.dradator.shopcore.model

data class PreviewImageModel(val current: String, val urls: ArrayList<String>) {
    fun getCurIndex(): Int {
        return urls?.indexOf(current ?: "") ?: 0
    }
}
