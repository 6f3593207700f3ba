/*
 * Orders objects by their String.valueOf text, so 10 sorts before 9; a null compares equal to
 * anything.
 */
package shop.request;

import java.util.Comparator;

/**
 * 字符串比较器
 *
 */
public final class ToStringComparator implements Comparator<Object> {

    public int compare(Object o1, Object o2) {
        if (o1 == null || o2 == null) {
            return 0;
        }
        return String.valueOf(o1).compareTo(String.valueOf(o2));
    }
}
