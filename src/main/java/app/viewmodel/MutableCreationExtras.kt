/*
 * A CreationExtras whose entries start as a copy of another instance's map and are read back by
 * key through an unchecked cast.
 */
package app.viewmodel

import androidx.lifecycle.viewmodel.CreationExtras

class MutableCreationExtras : androidx.lifecycle.viewmodel.CreationExtras {

    /**
     * Create an empty CreationExtras
     **/
    constructor() : this(CreationExtras.Empty)

    /**
     * @param initialExtras extras to prefill this MutableCreationExtras.
     */
    constructor(initialExtras: androidx.lifecycle.viewmodel.CreationExtras) {
        map.putAll(initialExtras.map)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> get(key: androidx.lifecycle.viewmodel.CreationExtras.Key<T>): T? {
        // Returns null when the key is absent.
        return map[key] as T?
    }

}
