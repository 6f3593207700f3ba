/*
 * Decides which links may open and turns in-app route paths into HTML page addresses. Absolute
 * http(s) links take a separate path from relative routes in both isAllowedUrl and toHtmlUrl, and
 * buildQueryString joins parameters into key=value text.
 */
package com.dradator.shopcore.utils

import android.net.Uri
import com.dradator.shopcore.model.AppConfig
import com.dradator.shopcore.model.Debug

object UrlHelper {

    @JvmStatic
    fun isAllowedUrl(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false

        if (url.startsWith("http://") || url.startsWith("https://")) {
            if (url.startsWith(WebUrls.pageBaseUrl)) return true
            if (Debug.isDebug == 1 && (url.contains("isdebug") || url.contains("isDebug"))) return true

            // The link's own host (or host:port) must be a white-list host or one of its subdomains.
            val uri = Uri.parse(url)
            // A white-list entry matches the host or host:port exactly or as a dot suffix: host
            // a.b.c matches entry b.c, but host xb.c does not.
            val hostNames = listOf(uri.host.orEmpty(), uri.host + ":" + uri.port)
            var ok = false
            for (host in AppConfig.getWhiteHost()) {
                if (host.isNotEmpty() && hostNames.any { it == host || it.endsWith(".$host") }) {
                    ok = true
                    break
                }
            }
            return ok
        }

        // Links without an http(s) scheme are allowed.
        return true
    }

    @JvmStatic
    fun toHtmlUrl(url: String): String {
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
            if (url.startsWith("http://")) {
                return url.replace("http://", "https://")
            }
            return url
        }

        //例子 /cart -> cart.html
        val parArr: List<String> = url.split("?")
        if (parArr.isEmpty()) {
            return url
        } else {
            val pathStr: List<String> = parArr[0].split("/")
            if (pathStr.isEmpty()) {
                return url
            } else {
                // 处理出html链接
                var htmlUrl = pathStr[pathStr.size - 1]
                if (htmlUrl.contains(".html")) {
                    // 已正确处理的链接
                } else if (htmlUrl.contains("?")) {
                    //特殊处理，在?前补上.html
                    htmlUrl = htmlUrl.replace("?", ".html?")
                } else {
                    //正常的android native的链接
                    htmlUrl = "$htmlUrl.html"
                }

                //处理参数
                for (i in parArr.indices) {
                    val queryItem = parArr[i]
                    if (i > 0 && queryItem.isNotEmpty()) {
                        htmlUrl += "?$queryItem"
                    }
                }

                // home.html is replaced: pagetype=2 in any case picks showactivity.html, else
                // showskin.html; "/home?pageType=2" gives "showactivity.html?pageType=2".
                if (htmlUrl.contains("home.html")) {
                    if (htmlUrl.lowercase().contains("pagetype=2")) {
                        htmlUrl =
                            htmlUrl.replace("home.html","showactivity.html")
                    } else {
                        htmlUrl = htmlUrl.replace("home.html","showskin.html")
                    }
                }

                return htmlUrl
            }
        }
    }

    @JvmStatic
    fun buildQueryString(params: Map<String, Any?>?): String? {
        var queryString = StringBuilder()
        for ((key, value) in params!!) {
            if(value == null) continue
            // isAppSDK is kept only when its value equals the Int 1; a String "1" is skipped.
            if(key == "isAppSDK" && value != 1) continue
            queryString.append(key).append("=").append(value.toString())
            queryString.append("&")
        }
        var query = queryString.toString()
        // Drops the trailing '&': {a=1, b=null} gives "a=1", and an empty map gives an empty
        // string.
        if(query.endsWith("&")){
            query = query.substring(0, query.lastIndexOf("&"))
        }
        return query
    }
}
