/*
 * Inverts natural order by swapping the compareTo arguments; reversing it gives
 * NaturalOrderComparator.
 */
package compare

import java.util.Comparator

object ReverseOrderComparator : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>) = b.compareTo(a)
    override fun reversed(): Comparator<Comparable<Any>> = NaturalOrderComparator
}
