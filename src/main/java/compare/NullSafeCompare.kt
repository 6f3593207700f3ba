/*
 * Three-way comparison of nullable comparables that uses the values' own compareTo once both are
 * non-null.
 */
package compare

/**
 * 空安全比较：同一对象返回 0，null 排在任何非 null 值之前
 */
object NullSafeCompare {
    @JvmStatic
    fun compareNullable(a: Comparable<Any>?, b: Comparable<Any>?): Int {
        if (a === b) return 0
        if (a == null) return -1
        if (b == null) return 1
        return a.compareTo(b)
    }
}
