/*
 * Holds an insertion-ordered map from nullable keys to values in a public field.
 */
package androidx.lifecycle

class n : q_2() {
    @JvmField
    val d: LinkedHashMap<Any?, Any> = LinkedHashMap()

}
