/*
 * Joins three strings into one new builder, in argument order.
 */
package animation;

public final class StringConcat {

    public static StringBuilder concat(String text1, String text2, String text3) {
        return new StringBuilder().append(text1).append(text2).append(text3);
    }

}
