/*
 * Holds the base addresses for web content: the bundled HTML pages under the app assets and the
 * HTTPS API root built from AppConfig's host, plus the page names treated as tabs. Both bases are
 * var, so they can be reassigned at runtime.
 */
package com.dradator.shopcore.utils

import com.dradator.shopcore.model.AppConfig

object WebUrls {
    var pageBaseUrl = "file:///android_asset/shopcore/www/pages/"
    var apiBaseUrl = "https://" + AppConfig.getApiHost() + '/'
    val tabPageNames = arrayOf("item", "mycollection", "myorderlist")
}
