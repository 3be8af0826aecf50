// Stands in for the shop's back-end server (the SHOP host of jobs.md part B): the master tables
// it serves at /api/master/sync/{name}, read from data/master.json. Each row is kept with the time
// it last changed (its updateDatetime, or the load time when the row has none), so a request with
// lastUpdateDate gets only the rows changed after it.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MasterData {

    /** Tables the app empties before applying a download, so they always go out whole. */
    private static final Set<String> CLEARED = Set.of("customerDisplay", "prodCatRef");

    private static final class Row {
        final JsonObject data;
        long changed;

        Row(JsonObject data, long changed) {
            this.data = data;
            this.changed = changed;
        }
    }

    private final Map<String, List<Row>> tables = new LinkedHashMap<>();

    MasterData(JsonObject file) {
        // Rows without updateDatetime count as changed a second before the load, so the serverDate
        // of a download (which has whole seconds) is always after them.
        long loaded = System.currentTimeMillis() / 1000 * 1000 - 1000;
        for (Map.Entry<String, JsonElement> t : file.entrySet()) {
            List<Row> rows = new ArrayList<>();
            for (JsonElement e : t.getValue().getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                long u = Json.time(o, "updateDatetime");
                rows.add(new Row(o, u < 0 ? loaded : u));
            }
            tables.put(t.getKey(), rows);
        }
    }

    boolean has(String name) {
        return tables.containsKey(name);
    }

    /** Copies of the rows of a table (all of them, deleted ones too). */
    public List<JsonObject> rows(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (Row r : tables.getOrDefault(name, List.of())) {
            out.add(r.data.deepCopy());
        }
        return out;
    }

    /** Adds a row; it counts as changed now. */
    public void addRow(String name, JsonObject row) {
        JsonObject o = row.deepCopy();
        tables.computeIfAbsent(name, k -> new ArrayList<>()).add(new Row(o, stamp(o)));
    }

    /** Sets the given fields on every row whose keyField equals keyValue; those rows count as changed now. */
    public int updateRows(String name, String keyField, String keyValue, JsonObject changes) {
        int n = 0;
        for (Row r : tables.getOrDefault(name, List.of())) {
            if (keyValue.equals(Json.str(r.data, keyField))) {
                for (Map.Entry<String, JsonElement> c : changes.entrySet()) {
                    r.data.add(c.getKey(), c.getValue().deepCopy());
                }
                r.changed = stamp(r.data);
                n++;
            }
        }
        return n;
    }

    /** Writes the change time into updateDatetime in the form the row already uses (text or epoch ms). */
    private static long stamp(JsonObject o) {
        long now = System.currentTimeMillis();
        JsonElement u = o.get("updateDatetime");
        if (u != null && u.isJsonPrimitive() && u.getAsJsonPrimitive().isNumber()) {
            o.addProperty("updateDatetime", now);
        } else if (u != null && !u.isJsonNull()) {
            o.addProperty("updateDatetime", Json.format(new Date(now)));
        }
        return now;
    }

    JsonObject shopByCode(String code) {
        for (Row r : tables.getOrDefault("shop", List.of())) {
            if (code != null && code.trim().equals(Json.str(r.data, "shopCode"))) {
                return r.data;
            }
        }
        return null;
    }

    /** The live register of a shop with this number. */
    JsonObject register(String shopId, String registerNo) {
        for (Row r : tables.getOrDefault("register", List.of())) {
            JsonObject o = r.data;
            if (shopId.equals(Json.str(o, "shopId")) && registerNo.trim().equals(Json.str(o, "registerNo"))
                    && Json.num(o, "delFlg") == 0) {
                return o;
            }
        }
        return null;
    }

    /**
     * The rows of a table for one request: changed after lastUpdateDate (except the tables the app
     * clears), of the requesting shop where a row names a shop (shopCode, or shopId with null for
     * every shop), and in force on "date" (yyyyMMdd) where a row has startDate/endDate.
     */
    List<JsonObject> select(String name, Map<String, String> p) {
        long since = CLEARED.contains(name) ? 0 : Json.lng(p.get("lastUpdateDate"));
        JsonObject shop = shopByCode(p.get("shopCode"));
        if (shop == null && p.get("shopId") != null) {
            shop = shopByCode(p.get("shopId"));
            for (Row r : tables.getOrDefault("shop", List.of())) {
                shop = shop == null && p.get("shopId").equals(Json.str(r.data, "shopId")) ? r.data : shop;
            }
        }
        boolean asked = p.get("shopCode") != null || p.get("shopId") != null;
        // A shop asked for but unknown matches no row that names a shop.
        String shopCode = shop != null ? Json.str(shop, "shopCode") : asked ? "\0" : null;
        String shopId = shop != null ? Json.str(shop, "shopId") : asked ? "\0" : null;
        String date = Json.ymd(p.get("date"));
        List<JsonObject> out = new ArrayList<>();
        for (Row r : tables.getOrDefault(name, List.of())) {
            JsonObject o = r.data;
            if (since > 0 && r.changed <= since) {
                continue;
            }
            if ((shopCode != null && Json.str(o, "shopCode") != null && !shopCode.equals(Json.str(o, "shopCode")))
                    || (shopId != null && Json.str(o, "shopId") != null && !shopId.equals(Json.str(o, "shopId")))) {
                continue;
            }
            String start = Json.ymd(o, "startDate"), end = Json.ymd(o, "endDate");
            if (date != null && ((start != null && date.compareTo(start) < 0) || (end != null && date.compareTo(end) > 0))) {
                continue;
            }
            out.add(o);
        }
        return out;
    }

    /**
     * One page of rows as the app's JsonListModel: list, nextKey (the first field of the last row
     * sent) and nextIndex (rows sent so far, 0 on the last page). The app asks again with the
     * returned nextIndex while it is above 0.
     */
    static JsonObject page(List<JsonObject> rows, Map<String, String> p, int pageSize) {
        int from = (int) Math.min(Math.max(Json.lng(p.get("nextIndex")), 0), rows.size());
        int to = Math.min(from + pageSize, rows.size());
        JsonArray list = new JsonArray();
        String key = "0";
        for (JsonObject o : rows.subList(from, to)) {
            list.add(o);
            key = o.entrySet().isEmpty() ? key : o.entrySet().iterator().next().getValue().toString().replace("\"", "");
        }
        return Json.obj("list", list, "nextKey", key, "nextIndex", to < rows.size() ? to : 0);
    }
}
