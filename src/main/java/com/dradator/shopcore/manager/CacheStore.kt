/*
 * A process-wide singleton holding an insertion-ordered map of arbitrary values under string keys.
 */
package com.dradator.shopcore.manager

class CacheStore {

    object InstanceHolder {  //单例
        val instance: CacheStore = CacheStore()
    }

    companion object {
        @JvmStatic
        fun getInstance(): CacheStore = InstanceHolder.instance
    }

    var entries = LinkedHashMap<String, Any>()
}
