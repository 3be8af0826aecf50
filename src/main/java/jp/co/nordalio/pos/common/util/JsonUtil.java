package jp.co.nordalio.pos.common.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * JSON変換ユーティリティ (Gson)
 * <p>
 * Every JSON body the app sends to the shop server and every body it parses from it goes through
 * this one Gson. Date, Timestamp and java.sql.Date fields are written and read in {@link #DATE_FORMAT}
 * in the device time zone, so the server must use the same pattern on both directions.
 */
public class JsonUtil {

    /**
     * 通信で使う日時の書式 (yyyy-MM-dd HH:mm:ss)。
     * The hyphenated family of DateUtil, as in shopOpenDate ("yyyy-MM-dd") sent to the server.
     * Milliseconds are not written; when parsing, text after the seconds is ignored.
     */
    public static final String DATE_FORMAT = DateUtil.Format.FORMAT_YYYYMMDDHHMMSS_WITH_HYPHEN.getFormatString();

    private static final Gson GSON = new GsonBuilder().setDateFormat(DATE_FORMAT).create();

    private JsonUtil() {
    }

    /**
     * オブジェクトをJSON文字列に変換
     * @param obj 変換対象
     * @return JSON文字列
     */
    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    /**
     * JSON文字列をオブジェクトに変換
     * @param json JSON文字列
     * @param clazz 変換先クラス
     * @return 変換結果 (jsonがnullまたは空の場合はnull)
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
