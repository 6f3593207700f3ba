package com.dradator.shopcore.ui

/**
 * Lets a screen report whether it shows a product detail.
 */
interface IProdDetail {
    val isProdDetail: Boolean
}
