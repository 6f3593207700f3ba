/*
 * Serializable holder for a store's name and id, both starting as empty strings.
 */
package com.dradator.shopcore.model

import java.io.Serializable

class StoreModel : Serializable{

    var storeName: String? = ""
    var storeId: String? = ""

    constructor()
}
