/*
 * Cuts, wraps and pads text for fixed-width output. substring and lineList measure width in
 * full-width units. A char whose encoding in the platform's default charset takes more than one
 * byte counts as 1, and any other char counts as 0.5, so len is the number of full-width
 * characters that fit. midPad fills the gap between two strings until they reach a target length
 * in chars.
 */
package jp.co.nordalio.pos.common.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ConvertStringUtil {
    private static final int PAD_LIMIT = 8192;
    private ConvertStringUtil(){}
    public static String getCutString(String str, int cutLength) {
        if (str.length() > cutLength) {
            return str.substring(0, cutLength);
        }
        return str;
    }
    public static String substring(String value, int len) {
        double length = len;
        double count = 0;
        String len1 = "";

        for (char c : value.toCharArray()) {
            if (String.valueOf(c).getBytes().length > 1) {
                count += 1;
            }
            else {
                count += 0.5;
            }
            // The check comes after the current char is counted, so the char that would overflow
            // is dropped and scanning stops. With len 2 on "ab漢字", a and b reach 1.0 and 漢 reaches
            // 2.0, but 字 would make 3.0, so the result is "ab漢".
            if (length < count) {
                break;
            }
            len1 += String.valueOf(c);
        }

        return len1;
    }

    public static List<String> lineList(String value, int len) {
        double length = len;
        double count = 0;
        List<String> result = new ArrayList<String>();
        String len1 = "";

        for (char c : value.toCharArray()) {

            double tmp = 0;
            if (String.valueOf(c).getBytes().length > 1) {
                tmp = 1;
            }
            else {
                tmp = 0.5;
            }
            // A char that would overflow starts a new line instead of being dropped: len 1 on
            // "abc" gives ["ab", "c"]. When len is smaller than one char's width, the flush also
            // fires on an empty line, so empty strings are added to the list.
            if (length < (count + tmp)) {
                result.add(len1);
                // 初期化
                len1 = "";
                count = 0;
            }
            len1 += String.valueOf(c);
            count += tmp;

        }
        // Flushes the last partial line. Empty input returns an empty list.
        if (StringUtils.isNotEmpty(len1)) {
            result.add(len1);
        }

        return result;
    }
    public static String midPad(String startStr, String endStr, int maxLen) {
        return midPad(startStr, endStr, maxLen, " ");
    }
    public static String midPad(String startStr, String endStr, int maxLen, String padStr) {
        int startStrLen = StringUtils.length(startStr);
        int endStrLen = StringUtils.length(endStr);
        int padLength = maxLen - startStrLen - endStrLen;
        // Null parts count as empty. When the parts already reach maxLen, nothing is cut, so the
        // result can be longer than maxLen.
        if (padLength <= 0) {
            return StringUtils.defaultString(startStr) + StringUtils.defaultString(endStr);
        }
        // StringUtils.repeat writes padStr padLength times, so a padStr of several chars makes the
        // result longer than maxLen. With spaces, ("Total", "100", 12) gives "Total", 4 spaces,
        // then "100".
        return StringUtils.defaultString(startStr)
                + StringUtils.repeat(padStr, padLength)
                + StringUtils.defaultString(endStr);
    }



}
