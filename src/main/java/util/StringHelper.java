/*
 * Joins two strings onto a caller's builder; any text already in the builder stays at the front of
 * the result.
 */
package util;

public final class StringHelper {

    /**
     * Appends both parts to the builder and returns its whole text, e.g. baseUrl + "manage_vpn".
     */
    public static String concat(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }
}
