/*
 * Payment data: an order string and a type, both null until set.
 */
package com.dradator.shopcore.model

class PayModel {
    var orderStr: String? = null
    var sqType: String? = null
}
