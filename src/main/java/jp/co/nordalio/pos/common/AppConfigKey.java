/*
 * Lists setting keys with their default values; each getter reads the raw string through
 * AppConfig.getString and converts it.
 */
package jp.co.nordalio.pos.common;

import android.content.Context;

import org.apache.commons.lang3.BooleanUtils;

/**
 * アプリ設定値のKeyを設定する。
 *
 */
public enum AppConfigKey {
    DiffUpdate("diff_update", "true"),
    ;

    private String keyName;

	private String defaultValue;

    AppConfigKey(String key, String defaultValue) {
        this.keyName = key;
        this.defaultValue = defaultValue;
    }

    /**
     * key名を返す。
     *
     * @return key名
     */
    public String getKeyName() {
        return keyName;
    }

    public String get(Context context) {
        return AppConfig.getString(context, this);
    }

    public int getInt(Context context) {
        String data = AppConfig.getString(context, this);
        // Throws NumberFormatException if the key is missing or the value is not numeric.
        return Integer.parseInt(data);
    }

    public boolean getBoolean(Context context) {
        String data = AppConfig.getString(context, this);
        // Case-insensitive "true", "on" or "yes" gives true; anything else, including null, gives
        // false.
        return BooleanUtils.toBoolean(data);
    }

    public long getLong(Context context) {
        String data = AppConfig.getString(context, this);
        return Long.parseLong(data);
    }

    /**
     * None of this enum's getters fall back to this value.
     */
    public String getDefaultValue() {
    	return this.defaultValue;
    }
}
