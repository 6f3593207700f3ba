/*
 * Only key is required: url starts empty, icon and nameId at 0, name null and titleStyle
 * "default".
 */
package com.dradator.shopcore.model

/**
 * One tab of the tab home: key names it, url is its page, icon and nameId its resources.
 */
class TabModel(var key: String) {
    var url: String = ""
    var icon: Int = 0
    var nameId: Int = 0
    var name: String? = null
    var titleStyle: String = "default"
}
