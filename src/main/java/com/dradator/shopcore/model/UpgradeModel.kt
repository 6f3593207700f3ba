/*
 * Data class pairing an integer state with a URL, compared by value.
 */
package com.dradator.shopcore.model

data class UpgradeModel(var state: Int, var url: String)
