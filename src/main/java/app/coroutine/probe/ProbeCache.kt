/*
 * Groups three optional reflected Methods in one holder; EMPTY holds none, and cached starts null
 * until it is set.
 */
package app.coroutine.probe

import java.lang.reflect.Method

object ProbeCache {
    class MethodHolder(
        @JvmField val firstMethod: Method?,
        @JvmField val secondMethod: Method?,
        @JvmField val thirdMethod: Method?
    )

    @JvmField
    val EMPTY = MethodHolder(null, null, null)

    @JvmField
    var cached: MethodHolder? = null

}
