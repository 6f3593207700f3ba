/*
 * Request to save the image found at the given URL.
 */
package com.dradator.shopcore.model

data class SaveImageModel(var url: String)
