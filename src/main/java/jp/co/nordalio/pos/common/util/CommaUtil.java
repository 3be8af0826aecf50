/*
 * Formats numbers with the default locale's grouping separators, with an optional yen sign in
 * front, and parses such text back into int or long.
 */
package jp.co.nordalio.pos.common.util;

import java.text.NumberFormat;

public class CommaUtil {
    public static String withComma(int value) {
        return NumberFormat.getNumberInstance().format(value);
    }

    public static String withComma(long value) {
        return NumberFormat.getNumberInstance().format(value);
    }
    public static String withComma(String value) {
        // String inputs lose every character that is not an ASCII digit before parsing, so
        // "¥1,234" becomes 1234 and "-5" becomes 5. Input with no digits throws
        // NumberFormatException.
        return NumberFormat.getNumberInstance().format( Integer.parseInt(value.replaceAll("[^0-9]", "")));
    }

    public static String withCommaYen(int value) {
        return "¥" + NumberFormat.getNumberInstance().format(value);
    }

    public static String withCommaYen(String value) {
        return withCommaYen(Integer.parseInt( value.replaceAll("[^0-9]", "")));
    }

    public static int intValue(String valueWithComma) {
        return Integer.parseInt(valueWithComma.replaceAll("[^0-9]", ""));
    }
    public static int intValue(CharSequence valueWithComma) {
        return intValue(String.valueOf(valueWithComma));
    }

    public static long longValue(String valueWithComma) {
        return Long.parseLong(valueWithComma.replaceAll("[^0-9]", ""));
    }

    /**
     * Unlike the parsing methods, this removes only spaces and commas and keeps the result a
     * string, so a yen sign or a minus sign stays in place.
     */
    public static String removeComma(String valueWithComma) {
        return valueWithComma.replace(" ", "").replace(",", "");
    }
}
