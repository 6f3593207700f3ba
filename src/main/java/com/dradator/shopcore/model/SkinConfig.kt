/*
 * Holds a shop skin: three color strings plus product display defaults, with isEmpty reporting
 * whether a main color has been set.
 */
package com.dradator.shopcore.model

class SkinConfig(
        var mainColor: String?,
        var sub1Color: String,
        var sub2Color: String) {

    var luxuryStyle = 0
    var isHasBorder = false
    var prodSkinData = ProdSkinData()

    /**
     * True when mainColor is null or an empty string; the two sub colors are not checked.
     */
    val isEmpty: Boolean
        get() = mainColor == null || mainColor!!.isEmpty()

    class ProdSkinData {

        var prodBgColor = "white"
        var prodTitleStyle = "normal"
        var prodTextAlign = "left"
        var prodShowMask = false
        var prodAngle = "round"
        var prodShowBorder = false
        var prodBoxShadow = false
        var prodSpace = 12
        var prodShowBrand = false
        var prodPriceColor = "rgba(242, 51, 64, 1)"
        var prodPriceStyle = "thick"

    }
}
