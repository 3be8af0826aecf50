// Stands in for the shop's back-end server (the SHOP host of jobs.md part B): JSON helpers of the
// stand-in. Dates go out and come in as "yyyy-MM-dd HH:mm:ss", the pattern of the app's
// JsonUtil.DATE_FORMAT, so the app's Gson and this server read each other's dates.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

final class Json {

    /** The app's JsonUtil.DATE_FORMAT. */
    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    static final Gson GSON = new GsonBuilder().setDateFormat(DATE_FORMAT).create();

    private Json() {
    }

    /** An object from name/value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
            }
        }
        return o;
    }

    /** The parsed object of a form field, or an empty object when the field is empty. */
    static JsonObject parse(String s) {
        if (s == null || s.trim().isEmpty()) {
            return new JsonObject();
        }
        JsonElement e = JsonParser.parseString(s);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static double dbl(JsonObject o, String k) {
        String s = str(o, k);
        try {
            return empty(s) ? 0 : Double.parseDouble(s.replace(",", "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long num(JsonObject o, String k) {
        return (long) dbl(o, k);
    }

    /** A form field as a number, 0 when empty or not a number. */
    static long lng(String s) {
        return (long) dbl(obj("v", s), "v");
    }

    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject child(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static String format(Date d) {
        return new SimpleDateFormat(DATE_FORMAT).format(d);
    }

    /** Epoch ms of a date field written as text in DATE_FORMAT or as a number; -1 when absent. */
    static long time(JsonObject o, String k) {
        String s = str(o, k);
        if (empty(s)) {
            return -1;
        }
        if (s.matches("-?\\d+")) {
            return Long.parseLong(s);
        }
        try {
            return new SimpleDateFormat(DATE_FORMAT).parse(s).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    /** The first eight digits of a date text ("2024-04-01 ..." or "20240401"), as yyyyMMdd; null when fewer. */
    static String ymd(String s) {
        String d = s == null ? "" : s.replaceAll("\\D", "");
        return d.length() < 8 ? null : d.substring(0, 8);
    }

    /** A field's date as yyyyMMdd, whether written as text or as epoch ms. */
    static String ymd(JsonObject o, String k) {
        String s = str(o, k);
        if (s != null && s.matches("\\d{10,}")) {
            return new SimpleDateFormat("yyyyMMdd").format(new Date(Long.parseLong(s)));
        }
        return ymd(s);
    }
}
