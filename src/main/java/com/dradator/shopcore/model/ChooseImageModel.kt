/*
 * Carries an image-picking request: a count plus the allowed size types and source types, with
 * value equality over the arrays.
 */
package com.dradator.shopcore.model

data class ChooseImageModel(var count: Int, var sizeType: Array<String>, var sourceType: Array<String>) {
    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        // The smart cast is sound here because the javaClass check above already ruled out null
        // and other classes.
        other as ChooseImageModel

        if (count != other.count) return false
        if (!sizeType.contentEquals(other.sizeType)) return false
        if (!sourceType.contentEquals(other.sourceType)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = count
        result = 31 * result + sizeType.contentHashCode()
        result = 31 * result + sourceType.contentHashCode()
        return result
    }
}
