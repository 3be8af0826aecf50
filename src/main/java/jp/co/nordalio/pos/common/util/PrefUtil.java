/*
 * Reads and writes string preferences, using the PrefKey's toString as the storage key.
 */
package jp.co.nordalio.pos.common.util;

import android.content.SharedPreferences;

import jp.co.nordalio.pos.common.PrefKey;

public class PrefUtil {
    public static String getPrefValue(SharedPreferences sharedPreferences, PrefKey prefKey) {

        // Returns null when nothing is stored under the key.
        String value = sharedPreferences.getString(prefKey.toString(), null);
        return value;
    }
    public static String setPrefValue(SharedPreferences sharedPreferences, PrefKey prefKey, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(prefKey.toString(), value);
        // commit writes synchronously. Its success flag is ignored, and the given value is
        // returned either way.
        editor.commit();
        return value;
    }
}
