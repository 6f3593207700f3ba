/*
 * Mutable holder of a page's base URL, query params, H5PageModel and remote flag; toString omits
 * isRemotePage.
 */
package com.dradator.shopcore.utils

import com.dradator.shopcore.model.H5PageModel

class UrlEntity {
    var baseUrl = ""
    var params = HashMap<String, Any>()
    var h5PageModel = H5PageModel()
    var isRemotePage = false

    override fun toString(): String {
        return "UrlEntity(baseUrl='$baseUrl', params=$params, h5PageModel=$h5PageModel)"
    }
}
