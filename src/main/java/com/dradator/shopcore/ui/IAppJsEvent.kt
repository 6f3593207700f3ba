package com.dradator.shopcore.ui

import androidx.fragment.app.Fragment

/**
 * Lets a host run JavaScript, reload a URL, log, and expose its page and fragment.
 */
interface IAppJsEvent {
    fun sendAppJavascriptEvent(javascript: String)
    val curUrl: String
    fun reloadUrl(url: String)
    fun addLog(msg: String)
    val curFragment: Fragment
}
