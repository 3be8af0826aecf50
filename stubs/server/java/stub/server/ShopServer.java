// Stands in for the shop's back-end server (the SHOP host of jobs.md part B), which can't be had
// here: one small HTTP server on 127.0.0.1 that serves the master tables from its data files
// (stubs/server/data), checks the terminal at setup, stores the bills, logs and other uploads the
// app sends, answers bill conflicts, support logins, member and coupon look-ups, point receipts and
// the later grant of their points, the version check,
// and holds the OM, AMC, STORES and Busicom endpoints the m_config rows point at (their URLs name
// {self}, which it replaces with its own http://127.0.0.1:port).
//
// Requests are form-encoded POSTs (GET for serverdate and the APK); answers are JSON named as the
// app's models name their fields, dates as "yyyy-MM-dd HH:mm:ss". Start it alone with
//   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stub.server.ShopServer [-Dexec.args="<port> [dataDir]"]
// or in a test with new ShopServer(0).start() and type getHost() in the connection screen.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShopServer {

    /** Bill-restore table names (admin login) and the bill part each is cut from. */
    private static final Set<String> RESTORE = Set.of("bill", "billDetail", "billDiscount", "billDiscountDetail",
            "billPayment", "billCoupon", "detailTax", "registerMoney", "startService", "pointReceipt", "billCalculate",
            "billOmInfo", "billOmCampaign", "restoreOmGreenCampaign", "restoreOmGreenCampaignDetail");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path dataDir;
    private final MasterData master;
    private final Members members;
    private final JsonObject services;
    private final Map<String, JsonObject> bills = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> uploads = new LinkedHashMap<>();
    private final Map<String, Set<String>> pushed = new LinkedHashMap<>();
    private final List<Map.Entry<String, Map<String, String>>> requests = new ArrayList<>();
    /** Point receipts whose points were granted later (ポイント後付), to the card number. */
    private final Map<String, String> pointGrants = new LinkedHashMap<>();
    private int pageSize = 100;
    private String apkVersion;
    private byte[] apk;
    private boolean log;

    /** A server on the port (0 = any free port) with the data files of stubs/server/data. */
    public ShopServer(int port) throws IOException {
        this(port, Paths.get(System.getProperty("pos.server.data", "stubs/server/data")));
    }

    public ShopServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        master = new MasterData(read("master.json").getAsJsonObject());
        services = read("services.json").getAsJsonObject();
        members = new Members(read("members.json").getAsJsonArray(), services, master);
        JsonObject a = Json.child(services, "apk");
        if (a != null && Files.isRegularFile(dataDir.resolve(Json.str(a, "file")))) {
            apkVersion = Json.str(a, "latestVersion");
            apk = Files.readAllBytes(dataDir.resolve(Json.str(a, "file")));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
    }

    /** Reads a data file; the files may carry // comments (Gson reads them leniently). */
    private JsonElement read(String name) throws IOException {
        try (Reader r = Files.newBufferedReader(dataDir.resolve(name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        }
    }

    public ShopServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** What the connection screen takes: "127.0.0.1:port". */
    public String getHost() {
        return "127.0.0.1:" + getPort();
    }

    public String getBaseUrl() {
        return "http://" + getHost();
    }

    // ---- what tests read and change ----

    /** Copies of the bills held, in upload order. */
    public synchronized List<JsonObject> getBills() {
        List<JsonObject> out = new ArrayList<>();
        bills.values().forEach(b -> out.add(b.deepCopy()));
        return out;
    }

    /** A copy of the bill held under this receipt number, or null. */
    public synchronized JsonObject getBill(String receiptNo) {
        JsonObject b = bills.get(receiptNo);
        return b == null ? null : b.deepCopy();
    }

    /** Copies of the rows uploaded of a kind: operationLog, registerMoney, startService, greenCampaign, customerExchange. */
    public synchronized List<JsonObject> getUploads(String kind) {
        List<JsonObject> out = new ArrayList<>();
        uploads.getOrDefault(kind, List.of()).forEach(o -> out.add(o.deepCopy()));
        return out;
    }

    /** Receipt numbers pushed on by /api/{onward|busicom|stores}/update. */
    public synchronized List<String> getPushed(String channel) {
        return new ArrayList<>(pushed.getOrDefault(channel, Set.of()));
    }

    /** The form fields of each request to this path, in arrival order (e.g. a master table's lastUpdateDate). */
    public synchronized List<Map<String, String>> getRequests(String path) {
        List<Map<String, String>> out = new ArrayList<>();
        requests.stream().filter(r -> r.getKey().equals(path)).forEach(r -> out.add(r.getValue()));
        return out;
    }

    /** A copy of the member with this card number, or null. */
    public synchronized JsonObject getMember(String cardNo) {
        JsonObject m = members.find(cardNo);
        return m == null ? null : m.deepCopy();
    }

    public synchronized List<JsonObject> getMembers() {
        return members.all();
    }

    public synchronized List<JsonObject> getMasterRows(String name) {
        return master.rows(name);
    }

    /** Changes master rows (they then count as changed now, so the next difference update sends them). */
    public synchronized int updateMasterRows(String name, String keyField, String keyValue, JsonObject changes) {
        return master.updateRows(name, keyField, keyValue, changes);
    }

    public synchronized void addMasterRow(String name, JsonObject row) {
        master.addRow(name, row);
    }

    /** Rows per page of /api/master/sync/{name} (100 unless set). */
    public synchronized void setPageSize(int pageSize) {
        this.pageSize = Math.max(1, pageSize);
    }

    /** Offers an APK of this version at /api/apk/checkVersion and /api/apk/download. */
    public synchronized void setApk(String version, byte[] bytes) {
        apkVersion = version;
        apk = bytes;
    }

    // ---- HTTP ----

    private static final class NotFound extends RuntimeException {
        NotFound(String path) {
            super(path);
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        int status = 200;
        byte[] body;
        String type = "application/json; charset=UTF-8";
        try {
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            Object res;
            synchronized (this) {
                requests.add(Map.entry(path, Map.copyOf(p)));
                res = route(path.replace("/../", "/"), p);
            }
            if (res instanceof byte[]) {
                body = (byte[]) res;
                type = "application/vnd.android.package-archive";
            } else if (res instanceof String) {
                body = ((String) res).getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=UTF-8";
            } else {
                body = Json.GSON.toJson((JsonElement) res).replace("{self}", getBaseUrl()).getBytes(StandardCharsets.UTF_8);
            }
        } catch (NotFound e) {
            status = 404;
            body = ("not found: " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=UTF-8";
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=UTF-8";
        }
        if (log) {
            System.out.println(ex.getRequestMethod() + " " + path + " " + status);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void form(String s, Map<String, String> p) {
        if (Json.empty(s)) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private Object route(String path, Map<String, String> p) {
        JsonObject data = Json.parse(p.get("data"));
        switch (path) {
            case "/api/server/accessCheck":
                return "OK";
            case "/api/master/sync/checkRegister":
                return checkRegister(p);
            case "/api/master/sync/serverdate":
                return Json.obj("serverDate", new Date());
            case "/api/master/sync/customer":
                return members.customer(p.get("cardNo"));
            case "/api/search/customer":
            case "/api/search/customerOmInfo":
                return members.search(data);
            case "/api/search/checkUseCoupon":
                return checkUseCoupon(data);
            case "/api/busicom/customerReference":
                return members.busicom(data);
            case "/api/support/login":
                return supportLogin(p);
            case "/api/bill/upload":
                return billUpload(data);
            case "/api/onward/update":
            case "/api/busicom/update":
            case "/api/stores/update":
                return push(path.split("/")[2]);
            case "/api/operationLog/upload":
            case "/api/registerMoney/upload":
            case "/api/startService/upload":
                return logUpload(path.split("/")[2], data);
            case "/api/sales/shop":
                JsonArray sales = new JsonArray();
                sales.add(shopSales(p));
                return Json.obj("list", sales, "nextKey", "0", "nextIndex", 0);
            case "/api/search/pointReceipt":
                return pointReceipt(data, false);
            case "/api/bill/addPoint":
                return pointReceipt(data, true);
            case "/api/onward/greenCampaign":
                return greenUpload(data);
            case "/api/onward/customerExchange":
                return logUpload("customerExchange", Json.parse(p.get("sendList")));
            case "/api/apk/checkVersion":
                JsonArray versions = new JsonArray();
                if (apk != null) {
                    versions.add(Json.obj("latestVersion", apkVersion, "size", apk.length));
                }
                return Json.obj("list", versions, "nextKey", "0", "nextIndex", 0);
            case "/api/apk/download":
            case "/apk/download":
                if (apk == null) {
                    throw new NotFound(path);
                }
                return apk;
            case "/om/api":
                // The developer probe of StartServiceActivity sends only an API number.
                return Json.obj("api_key", p.get("data"), "result", 0, "error_code", "", "error_info", "");
            case "/om/custInfo":
                return members.omCustInfo(data);
            case "/om/custPoint":
                return members.omCustPoint(data, p.get("shopCode"));
            case "/om/searchPhone":
                return members.omSearchPhone(data);
            case "/om/currentPoint":
                return members.omCurrentPoint(data);
            case "/om/calcPoint":
                return members.omCalcPoint(data);
            case "/om/regTmp":
                return members.omRegTmp(data);
            case "/om/exchangeCustomer":
                return members.omExchange(data);
            case "/amc/selectCustomer":
                return members.amcSelect(data);
            case "/amc/addPoint":
                return members.amcAddPoint(data);
            case "/amc/qrCode":
            case "/amc/billQrCode":
                return members.amcQr(data);
            case "/amc/issueCoupon":
                return members.amcIssueCoupon(data);
            case "/stores/selectCustomer":
                return members.storesSelect(data);
            default:
                String name = path.startsWith("/api/master/sync/") ? path.substring("/api/master/sync/".length()) : "";
                if (RESTORE.contains(name)) {
                    return MasterData.page(restore(name, p), p, pageSize);
                }
                if (master.has(name)) {
                    return MasterData.page(master.select(name, p), p, pageSize);
                }
                throw new NotFound(path);
        }
    }

    /**
     * The shop of the code, when it has a live register of that number whose MAC is the one sent.
     * A register with no MAC yet takes the first MAC sent. Otherwise an empty list.
     */
    private JsonObject checkRegister(Map<String, String> p) {
        JsonArray list = new JsonArray();
        JsonObject shop = master.shopByCode(p.get("shopCode"));
        String mac = p.getOrDefault("macAddress", "").replaceAll("[^0-9A-Fa-f]", "").toUpperCase();
        if (shop != null && p.get("registerNo") != null) {
            JsonObject reg = master.register(Json.str(shop, "shopId"), p.get("registerNo"));
            String held = reg == null || Json.str(reg, "macAddress") == null ? ""
                    : Json.str(reg, "macAddress").replaceAll("[^0-9A-Fa-f]", "").toUpperCase();
            if (reg != null && !mac.isEmpty() && (held.isEmpty() || held.equals(mac))) {
                if (held.isEmpty()) {
                    master.updateRows("register", "registerId", Json.str(reg, "registerId"), Json.obj("macAddress", p.get("macAddress")));
                }
                list.add(shop);
            }
        }
        return Json.obj("list", list, "nextKey", "0", "nextIndex", 0);
    }

    private JsonObject supportLogin(Map<String, String> p) {
        boolean ok = false;
        for (JsonElement e : Json.arr(services, "supportAdmins")) {
            JsonObject a = e.getAsJsonObject();
            ok |= !Json.empty(p.get("adminCode")) && p.get("adminCode").equals(Json.str(a, "adminCode"))
                    && String.valueOf(p.get("password")).equals(Json.str(a, "password"));
        }
        return Json.obj("isAdmin", ok);
    }

    private static JsonObject withoutVersion(JsonObject o) {
        JsonObject c = o.deepCopy();
        c.remove("sendVersionNo");
        return c;
    }

    /**
     * Holds each bill sent. A receipt number already held with other content is a conflict: it is
     * named in conflictReceiptNoList and the held bill stays. A new bill moves its member's points.
     */
    private JsonObject billUpload(JsonObject data) {
        List<String> conflicts = new ArrayList<>();
        int stored = 0;
        for (JsonElement e : Json.arr(data, "list")) {
            JsonObject bill = e.getAsJsonObject();
            String no = Json.str(bill, "receiptNo");
            if (Json.empty(no)) {
                continue;
            }
            if (!bill.has("registerId") && data.has("registerId")) {
                bill.add("registerId", data.get("registerId"));
            }
            JsonObject held = bills.get(no);
            if (held == null) {
                bills.put(no, bill);
                members.applyBill(bill);
                stored++;
            } else if (!withoutVersion(held).equals(withoutVersion(bill))) {
                conflicts.add(no);
            }
        }
        return Json.obj("resultType", 0, "executeDate", new Date(), "conflictReceiptNoList", conflicts,
                "message", stored + "件登録しました");
    }

    /** Pushes the bills not yet pushed on this channel (onward, busicom, stores) and reports how many. */
    private JsonObject push(String channel) {
        Set<String> done = pushed.computeIfAbsent(channel, k -> new LinkedHashSet<>());
        int n = 0;
        for (String no : bills.keySet()) {
            n += done.add(no) ? 1 : 0;
        }
        return Json.obj("resultType", 0, "executeDate", new Date(), "conflictReceiptNoList", new JsonArray(),
                "message", n + "件送信しました");
    }

    /** Stores the rows of an upload's list; a start-service row replaces the one of its register and day. */
    private JsonObject logUpload(String kind, JsonObject data) {
        List<JsonObject> held = uploads.computeIfAbsent(kind, k -> new ArrayList<>());
        JsonArray list = Json.arr(data, "list");
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (kind.equals("startService")) {
                held.removeIf(h -> String.valueOf(Json.str(h, "registerId")).equals(Json.str(o, "registerId"))
                        && String.valueOf(Json.ymd(h, "receiptDate")).equals(Json.ymd(o, "receiptDate")));
            }
            if (!held.contains(o)) {
                held.add(o);
            }
        }
        return Json.obj("resultType", 0, "message", list.size() + "件登録しました", "executeDate", new Date());
    }

    /** Green-campaign grants, held by receipt number with conflicts like bills; a new one moves the points. */
    private JsonObject greenUpload(JsonObject data) {
        List<JsonObject> held = uploads.computeIfAbsent("greenCampaign", k -> new ArrayList<>());
        List<String> conflicts = new ArrayList<>();
        for (JsonElement e : Json.arr(data, "list")) {
            JsonObject o = e.getAsJsonObject();
            JsonObject same = null;
            for (JsonObject h : held) {
                if (String.valueOf(Json.str(h, "receiptNo")).equals(Json.str(o, "receiptNo"))) {
                    same = h;
                }
            }
            if (same == null) {
                held.add(o);
                members.applyGreen(o);
            } else if (!same.equals(o)) {
                conflicts.add(Json.str(o, "receiptNo"));
            }
        }
        return Json.obj("resultType", 0, "conflictReceiptNoList", conflicts, "message", "");
    }

    /**
     * BillSearchResultJsonModel of a point receipt (ポイント後付): the bill held under it, or a refusal:
     * NOT_FOUND (no such bill; for the grant also an unknown or deleted member), DATA_ERROR (the bill
     * was returned or cancelled), USED (its points were granted already), OVER (past POINT_RECEIPT_TERM
     * months from the receipt date). The grant gives the member the receipt's addPoint as a sale of
     * that member would.
     */
    private JsonObject pointReceipt(JsonObject data, boolean grant) {
        String no = Json.str(data, "pointReceiptNo"), card = Json.str(data, "cardNo");
        JsonObject bill = null;
        for (JsonObject b : bills.values()) {
            if (no != null && no.equals(Json.str(Json.child(b, "pointReceipt"), "pointReceiptNo"))) {
                bill = b;
            }
        }
        String code = "SUCCESS";
        if (bill == null) {
            code = "NOT_FOUND";
        } else if (undone(Json.str(bill, "receiptNo"))) {
            code = "DATA_ERROR";
        } else if (pointGrants.containsKey(no)) {
            code = "USED";
        } else if (LocalDate.now().isAfter(LocalDate.parse(Json.ymd(bill, "receiptDate"), DateTimeFormatter.BASIC_ISO_DATE)
                .plusMonths(pointReceiptTerm()))) {
            code = "OVER";
        } else if (grant) {
            JsonObject m = members.find(card);
            if (m == null || Json.num(m, "delFlg") != 0) {
                code = "NOT_FOUND";
            } else {
                JsonObject sale = bill.deepCopy();
                sale.addProperty("custCardNo", card);
                sale.addProperty("billType", 0);
                sale.addProperty("addPoint", Json.num(Json.child(bill, "pointReceipt"), "addPoint"));
                sale.addProperty("usePoint", 0);
                sale.remove("couponList");
                members.applyBill(sale);
                pointGrants.put(no, card);
            }
        }
        return Json.obj("resultCode", code, "executeDate", new Date(), "bill", "SUCCESS".equals(code) ? bill : null);
    }

    /** Every boxed total of SalesJsonModel: the app unboxes each, so each goes out, 0 when nothing adds to it. */
    private static final String[] SALES_TOTALS = ("paymentAmount discountAsBill taxAmount taxationTotalSaleAmount"
            + " taxExemptionTotalSaleAmount totalItemCount totalAnnulmentAmount totalReturnedAmount divisionAmount taxInAmount"
            + " totalReturnedCount totalSaleCount taxOutAmount totalAnnulmentCount totalSaleAmount beforeDiscountTotalSaleAmount"
            + " unitChangeAmount subtotalDiscountAmount unitChangeCount subtotalDiscountCount totalSaleAmountTaxOut"
            + " totalDiscountAmount taxOutDiscountAmount taxOutDiscountCount taxExemptionDiscountAmount taxExemptionDiscountCount"
            + " taxInDiscountAmount taxInDiscountCount divisionAmountTaxOut excludeFromSalesWithoutTax divisionItemCount"
            + " excludeFromSalesWithTax divisionTaxAmount totalCustomers totalVisiters couponDiscountTotalAmount couponDiscountCount"
            + " totalAddPoint totalAddPointCount totalUsePointCount totalUsePoint totalPaymentPoint totalPaymentPointCount").split(" ");

    /**
     * SalesJsonModel of a shop's sales (店舗別売上): the totals of the shop's bills of the business
     * date (receiptDate) of fromDatetime whose clock time (billDatetime) falls from the time of
     * fromDatetime to that of toDatetime, added up as the register adds up its own t_bill
     * for its sales list (SellingListManager, a bill with its calculate rows): a sale counts +, a
     * return (billType 1) and a cancel (billType 2) -, the cancel of a return +; the settings that
     * list reads come from m_config and the shop. With no bills every total is 0.
     */
    private JsonObject shopSales(Map<String, String> p) {
        long from = Json.time(Json.obj("v", p.get("fromDatetime")), "v"), to = Json.time(Json.obj("v", p.get("toDatetime")), "v");
        JsonObject shop = master.shopByCode(p.get("shopCode"));
        boolean pointPay = "1".equals(config("OM_FLG")) || Json.num(shop, "outerLimitsUseFlg") == 1;
        boolean couponPay = "1".equals(config("VIEW_COUPON_USE_FLG"));
        // TAX_IN_RATE_CHANGE_TYPE 2: an in-tax line's price change is measured with its tax;
        // SUBTOTAL_DISCOUNT_TYPE 1 (税率, also when absent): an in-tax line's division amount takes the tax at the selling price
        boolean changeWithTax = "2".equals(config("TAX_IN_RATE_CHANGE_TYPE"));
        String discountType = config("SUBTOTAL_DISCOUNT_TYPE");
        String lineTaxField = discountType == null || discountType.equals("1") ? "taxSellPrice" : "taxPrice";
        JsonObject s = Json.obj("shopId", shop == null ? null : Json.num(shop, "shopId"), "shopName", Json.str(shop, "shopName"));
        for (String k : SALES_TOTALS) {
            s.addProperty(k, 0);
        }
        Map<String, JsonObject> divisions = new LinkedHashMap<>(), payments = new LinkedHashMap<>(), coupons = new LinkedHashMap<>();
        Map<Long, JsonObject> rates = new LinkedHashMap<>();
        for (JsonObject b : bills.values()) {
            // the bill's clock time on its business date: a register opened on a past date sells on that date
            long at = Json.time(Json.obj("v", Json.format(new Date(Json.time(b, "receiptDate"))).substring(0, 10)
                    + Json.format(new Date(Json.time(b, "billDatetime"))).substring(10)), "v");
            if (!String.valueOf(p.get("shopCode")).equals(Json.str(b, "shopCode")) || at < from || (to >= 0 && at > to)) {
                continue;
            }
            // 3: the cancel of a return, which adds the sale back
            int type = (int) Json.num(b, "billType");
            JsonObject related = Json.empty(Json.str(b, "relatedReceiptNo")) ? null : bills.get(Json.str(b, "relatedReceiptNo"));
            type = type == 2 && related != null && Json.num(related, "billType") == 1 ? 3 : type;
            int ope = type == 0 || type == 3 ? 1 : -1, sale = type == 0 ? 1 : type == 2 ? -1 : 0, ret = type == 1 ? 1 : type == 3 ? -1 : 0;
            long amount = Json.num(b, "totalSaleAmount"), addPoint = Json.num(b, "addPoint");
            long pointAmount = Math.abs(Json.num(b, "pointUseAmount"));
            inc(s, "totalSaleAmount", ope * amount);
            inc(s, "totalSaleCount", sale);
            inc(s, "totalVisiters", sale);
            inc(s, "totalCustomers", Json.str(b, "custCardNo") == null ? 0 : sale);
            inc(s, "totalItemCount", ope * Json.num(b, "totalItemCount"));
            inc(s, "totalReturnedCount", ret);
            inc(s, "totalReturnedAmount", ret * amount);
            inc(s, "totalAnnulmentCount", type >= 2 ? 1 : 0);
            inc(s, "totalAnnulmentAmount", type >= 2 ? amount : 0);
            inc(s, "totalAddPoint", type == 1 ? -addPoint : addPoint);
            inc(s, "totalAddPointCount", addPoint == 0 ? 0 : ope);
            inc(s, "totalUsePoint", ope * pointAmount);
            inc(s, "totalPaymentPoint", ope * pointAmount);
            for (String k : new String[]{"taxAmount", "taxInAmount", "taxOutAmount"}) {
                inc(s, k, ope * Json.num(b, k));
            }
            if (Json.num(b, "usePoint") != 0) {
                inc(s, "totalUsePointCount", ope);
                inc(s, "totalPaymentPointCount", ope);
                inc(s, "paymentAmount", pointPay ? ope * Math.abs(Json.num(b, "usePoint")) : 0);
            }
            for (JsonElement e : Json.arr(b, "paymentList")) {
                JsonObject pay = e.getAsJsonObject();
                long typeId = Json.num(pay, "paymentTypeId"), changeType = Json.num(pay, "paymentChangeType");
                long paid = ope * Json.num(pay, "amount"), keep = ope * Json.num(pay, "keep");
                JsonObject sum = payments.computeIfAbsent(Json.str(pay, "paymentName"),
                        k -> Json.obj("paymentId", pay.get("paymentId"), "paymentName", k, "paymentTypeId", typeId));
                if (typeId != 1 && changeType == 2 && paid != keep) {
                    inc(sum, "paymentChange", keep - paid);
                    inc(sum, "chnageCount", ope);
                }
                inc(sum, "paymentAmount", typeId == 1 ? paid : keep);
                inc(sum, "paymentCount", ope);
                inc(s, "paymentAmount", changeType == 1 ? keep : changeType == 2 ? paid : 0);
            }
            for (JsonElement e : Json.arr(b, "couponList")) {
                JsonObject c = e.getAsJsonObject();
                long off = ope * Json.num(c, "discountAmount");
                JsonObject sum = coupons.computeIfAbsent(String.valueOf(Json.str(c, "couponName")),
                        k -> Json.obj("couponId", c.get("couponId"), "couponName", c.get("couponName")));
                inc(sum, "count", ope);
                inc(sum, "amount", off);
                inc(s, "couponDiscountTotalAmount", off);
                inc(s, "couponDiscountCount", ope);
                inc(s, "paymentAmount", couponPay ? off : 0);
            }
            for (JsonElement e : Json.arr(b, "discountList")) {
                inc(s, "subtotalDiscountAmount", ope * Json.num(e.getAsJsonObject(), "calcResultAmount"));
                inc(s, "subtotalDiscountCount", ope);
            }
            Map<Long, JsonObject> lineTax = new HashMap<>();
            Json.arr(b, "detailTaxList").forEach(e -> lineTax.put(Json.num(e.getAsJsonObject(), "seqNo"), e.getAsJsonObject()));
            for (JsonElement e : Json.arr(b, "detailList")) {
                JsonObject d = e.getAsJsonObject(), t = lineTax.get(Json.num(d, "seqNo"));
                long price = Json.num(d, "productPrice"), unit = Json.num(d, "unitPrice"), n = Json.num(d, "itemCount");
                long off = Json.num(d, "discountAmount"), taxType = Json.num(b, "taxExemption") != 0 ? 3 : Json.num(d, "taxType"), tax = 0;
                long change = changeWithTax && Json.num(d, "taxType") == 1 && t != null
                        ? Json.num(t, "taxUnitPrice") + unit - price - Json.num(t, "taxPrice") : unit - price;
                if (change != 0) {
                    inc(s, "unitChangeCount", ope * n);
                    inc(s, "unitChangeAmount", ope * n * Math.abs(change));
                }
                String kind = taxType == 1 ? "taxIn" : taxType == 2 ? "taxOut" : taxType == 3 ? "taxExemption" : null;
                if (kind != null) {
                    inc(s, kind + "DiscountAmount", ope * off);
                    inc(s, kind + "DiscountCount", off == 0 ? 0 : ope);
                }
                if (taxType == 1 && t != null) {
                    tax = Json.num(t, lineTaxField);
                }
                if (Json.str(d, "divisionId") != null) {
                    JsonObject sum = divisions.computeIfAbsent(String.valueOf(Json.str(d, "divisionName")),
                            k -> Json.obj("divisionId", d.get("divisionId"), "divisionName", d.get("divisionName")));
                    inc(sum, "divisionSalesCount", ope * n);
                    inc(sum, "divisionDiscountCount", ope * n * Long.signum(off));
                    inc(sum, "divisionTaxOutAmount", ope * n * (price + tax));
                    inc(sum, "divisionDiscountAmount", ope * off);
                    inc(sum, "lines", type < 2 ? 1 : -1);
                    inc(s, "divisionAmountTaxOut", ope * (n * (price + tax) - off));
                    inc(s, "divisionAmount", ope * (n * price - off));
                    inc(s, "divisionTaxAmount", ope * n * tax);
                    inc(s, "divisionItemCount", ope * n);
                }
            }
            for (JsonElement e : Json.arr(b, "calculateList")) {
                JsonObject c = e.getAsJsonObject();
                long rate = Json.num(c, "taxRate"), in = Json.num(c, "taxInAmount"), out = Json.num(c, "taxOutAmount");
                long inSales = Json.num(c, "taxInSalesAmount"), outSales = Json.num(c, "taxOutSalesAmount");
                inc(s, "excludeFromSalesWithoutTax", ope * Json.num(c, "excludeSalesAmount"));
                inc(s, "excludeFromSalesWithTax", ope * (Json.num(c, "excludeSalesAmount") + Json.num(c, "excludeTaxAmount")));
                if (rate == 0) {
                    inc(s, "taxExemptionTotalSaleAmount", ope * (inSales + outSales));
                    continue;
                }
                JsonObject r = rates.computeIfAbsent(rate, k -> Json.obj("taxRate", k));
                inc(r, "inTax", ope * in);
                inc(r, "outTax", ope * out);
                inc(r, "tax", ope * (in + out));
                inc(r, "priceWithoutTax", ope * (inSales + outSales));
                inc(r, "totalPrice", ope * (inSales + outSales + in + out));
                inc(r, "inSales", ope * (inSales + in));
                inc(r, "outSales", ope * outSales);
            }
        }
        // A division whose lines were all cancelled away is left out, as the register's list leaves it out.
        divisions.values().removeIf(d -> Json.num(d, "lines") == 0 && Json.num(d, "divisionTaxOutAmount") == 0);
        divisions.values().forEach(d -> d.remove("lines"));
        long lineOff = Json.num(s, "taxInDiscountAmount") + Json.num(s, "taxOutDiscountAmount") + Json.num(s, "taxExemptionDiscountAmount");
        long billOff = Json.num(s, "subtotalDiscountAmount") + (pointPay ? 0 : Json.num(s, "totalUsePoint"))
                + (!couponPay && "1".equals(config("AMC_FLG")) ? Json.num(s, "couponDiscountTotalAmount") : 0);
        long withoutTax = Json.num(s, "totalSaleAmount") - Json.num(s, "taxAmount");
        s.addProperty("discountAsBill", billOff);
        s.addProperty("totalDiscountAmount", lineOff + billOff);
        s.addProperty("totalSaleAmountTaxOut", withoutTax);
        s.addProperty("taxationTotalSaleAmount", withoutTax - Json.num(s, "taxExemptionTotalSaleAmount"));
        s.addProperty("beforeDiscountTotalSaleAmount", withoutTax + lineOff + billOff);
        s.add("divisionSummaryList", sorted(divisions, "divisionId"));
        s.add("paymentSummaryList", sorted(payments, "paymentTypeId"));
        s.add("couponList", sorted(coupons, "couponId"));
        s.add("reducedTaxReceiptModelList", sorted(rates, "taxRate"));
        return s;
    }

    private static void inc(JsonObject o, String k, long v) {
        o.addProperty(k, Json.num(o, k) + v);
    }

    private static JsonArray sorted(Map<?, JsonObject> rows, String key) {
        JsonArray a = new JsonArray();
        rows.values().stream().sorted((x, y) -> Long.compare(Json.num(x, key), Json.num(y, key))).forEach(a::add);
        return a;
    }

    /** The value of the m_config row of this id in force, or null. */
    private String config(String id) {
        for (JsonObject c : master.rows("config")) {
            if (id.equals(Json.str(c, "id")) && Json.num(c, "delFlg") == 0) {
                return Json.str(c, "value");
            }
        }
        return null;
    }

    /** Months a point receipt stays valid: m_config POINT_RECEIPT_TERM (3 when absent). */
    private long pointReceiptTerm() {
        long term = 3;
        for (JsonObject c : master.rows("config")) {
            if ("POINT_RECEIPT_TERM".equals(Json.str(c, "id")) && Json.num(c, "delFlg") == 0) {
                term = Json.num(c, "value");
            }
        }
        return term;
    }

    /** Whether a return or cancel (billType 1/2) of this receipt is held. */
    private boolean undone(String receiptNo) {
        for (JsonObject b : bills.values()) {
            if (Json.num(b, "billType") != 0 && receiptNo != null && receiptNo.equals(Json.str(b, "relatedReceiptNo"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * CouponCheckResultJsonModel: counts the member's uses of the coupon in the bills held (a sale
     * +1, a return or cancel -1). A sale may use it while none is left standing; a return needs one
     * standing. Refusals are USED (7), with the shop and date of the last sale that used it.
     */
    private JsonObject checkUseCoupon(JsonObject data) {
        String code = Json.str(data, "couponCode"), card = Json.str(data, "cardNo");
        boolean isReturn = "true".equals(Json.str(data, "isReturn"));
        int standing = 0;
        JsonObject last = null;
        for (JsonObject b : bills.values()) {
            if (!Json.empty(card) && !card.equals(Json.str(b, "custCardNo"))) {
                continue;
            }
            for (JsonElement c : Json.arr(b, "couponList")) {
                if (code != null && code.equals(Json.str(c.getAsJsonObject(), "couponNo"))) {
                    boolean sale = Json.num(b, "billType") == 0;
                    standing += sale ? 1 : -1;
                    last = sale ? b : last;
                }
            }
        }
        boolean usable = isReturn ? standing > 0 : standing <= 0;
        String day = last == null ? null : Json.ymd(last, "receiptDate");
        return Json.obj("resultType", usable ? 0 : 7, "executeDate", new Date(),
                "shopCode", usable || last == null ? null : Json.str(last, "shopCode"),
                "shopName", usable || last == null ? null : Json.str(last, "shopName"),
                "receiptDate", usable || day == null ? null : day.substring(0, 4) + "/" + day.substring(4, 6) + "/" + day.substring(6));
    }

    /**
     * The rows of a bill-restore table, cut from the bills and uploads held for registerId with a
     * business day from restoreFromDate to restoreToDate. Line, line-tax and line-discount seqNo go
     * out 1-based, as the app subtracts 1.
     */
    private List<JsonObject> restore(String name, Map<String, String> p) {
        String reg = p.get("registerId"), from = Json.ymd(p.get("restoreFromDate")), to = Json.ymd(p.get("restoreToDate"));
        List<JsonObject> out = new ArrayList<>();
        if (name.equals("registerMoney") || name.equals("startService") || name.startsWith("restoreOmGreen")) {
            String kind = name.startsWith("restoreOmGreen") ? "greenCampaign" : name;
            String day = name.equals("startService") ? "receiptDate" : "shopOpenDate";
            for (JsonObject o : uploads.getOrDefault(kind, List.of())) {
                if (inRange(o, reg, Json.ymd(o, day), from, to)) {
                    if (name.equals("restoreOmGreenCampaignDetail")) {
                        Json.arr(o, "list").forEach(d -> out.add(withReceipt(d, o)));
                    } else {
                        JsonObject c = o.deepCopy();
                        c.remove("list");
                        out.add(c);
                    }
                }
            }
            return out;
        }
        for (JsonObject b : bills.values()) {
            if (!inRange(b, reg, Json.ymd(b, "receiptDate"), from, to)) {
                continue;
            }
            switch (name) {
                case "bill":
                    JsonObject head = new JsonObject();
                    b.entrySet().stream().filter(e -> e.getValue().isJsonPrimitive()).forEach(e -> head.add(e.getKey(), e.getValue()));
                    out.add(head);
                    break;
                case "billDetail":
                case "billDiscountDetail":
                    for (JsonElement d : Json.arr(b, "detailList")) {
                        if (name.equals("billDetail")) {
                            JsonObject line = withReceipt(d, b);
                            line.remove("discountList");
                            out.add(oneBased(line));
                        } else {
                            for (JsonElement x : Json.arr(d.getAsJsonObject(), "discountList")) {
                                JsonObject disc = withReceipt(x, b);
                                if (!disc.has("seqNo")) {
                                    disc.add("seqNo", d.getAsJsonObject().get("seqNo"));
                                }
                                out.add(oneBased(disc));
                            }
                        }
                    }
                    break;
                case "detailTax":
                    Json.arr(b, "detailTaxList").forEach(d -> out.add(oneBased(withReceipt(d, b))));
                    break;
                case "billDiscount":
                case "billPayment":
                case "billCoupon":
                case "billCalculate":
                case "billOmCampaign":
                    String list = Map.of("billDiscount", "discountList", "billPayment", "paymentList", "billCoupon", "couponList",
                            "billCalculate", "calculateList", "billOmCampaign", "omCampaignList").get(name);
                    Json.arr(b, list).forEach(d -> out.add(withReceipt(d, b)));
                    break;
                case "billOmInfo":
                    if (Json.child(b, "omInfo") != null) {
                        out.add(withReceipt(b.get("omInfo"), b));
                    }
                    break;
                default: // pointReceipt
                    if (Json.child(b, "pointReceipt") != null) {
                        JsonObject r = withReceipt(b.get("pointReceipt"), b);
                        for (String k : new String[]{"receiptDate", "shopId", "shopCode", "shopName"}) {
                            if (b.has(k)) {
                                r.add(k, b.get(k));
                            }
                        }
                        out.add(r);
                    }
            }
        }
        return out;
    }

    private static boolean inRange(JsonObject o, String registerId, String day, String from, String to) {
        return (Json.empty(registerId) || registerId.equals(Json.str(o, "registerId")))
                && (from == null || (day != null && day.compareTo(from) >= 0))
                && (to == null || (day != null && day.compareTo(to) <= 0));
    }

    private static JsonObject withReceipt(JsonElement e, JsonObject owner) {
        JsonObject o = e.getAsJsonObject().deepCopy();
        if (!o.has("receiptNo") || o.get("receiptNo").isJsonNull()) {
            o.add("receiptNo", owner.get("receiptNo"));
        }
        return o;
    }

    private static JsonObject oneBased(JsonObject o) {
        o.addProperty("seqNo", Json.num(o, "seqNo") + 1);
        return o;
    }

    /** Runs the server alone: args [port (0 = free port)] [data dir]. Prints the port and the host to type. */
    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        ShopServer s = args.length > 1 ? new ShopServer(port, Paths.get(args[1])) : new ShopServer(port);
        s.log = true;
        s.start();
        System.out.println("ShopServer port " + s.getPort() + " - type " + s.getHost() + " in the app's connection screen");
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }
}
