// Stands in for the shop's back-end server (the SHOP host of jobs.md part B) and the member services
// it fronts: the SHOP member look-ups, Busicom (B6), OM (B2), AMC (B5) and STORES (B3). One member
// list (data/members.json) holds card numbers, names, ranks and points; the rates, the AMC coupon
// to issue and the QR targets come from data/services.json. Every answer is computed from those
// and the request; uploaded bills and green-campaign grants move the points.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Members {

    private final List<JsonObject> list = new ArrayList<>();
    private final JsonObject services;
    private final MasterData master;

    Members(JsonArray members, JsonObject services, MasterData master) {
        for (JsonElement e : members) {
            list.add(e.getAsJsonObject());
        }
        this.services = services;
        this.master = master;
    }

    /** The member with this card number, or null. */
    public JsonObject find(String cardNo) {
        for (JsonObject m : list) {
            if (!Json.empty(cardNo) && cardNo.trim().equals(Json.str(m, "cardNo"))) {
                return m;
            }
        }
        return null;
    }

    /** Copies of all members. */
    public List<JsonObject> all() {
        List<JsonObject> out = new ArrayList<>();
        list.forEach(m -> out.add(m.deepCopy()));
        return out;
    }

    private static String name(JsonObject m) {
        return (nz(Json.str(m, "lastName")) + " " + nz(Json.str(m, "firstName"))).trim();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static boolean live(JsonObject m) {
        return Json.num(m, "delFlg") == 0;
    }

    /** Members matching every criterion given (card number, phone digits), live ones only. */
    private List<JsonObject> match(String cardNo, String phone) {
        List<JsonObject> out = new ArrayList<>();
        String tel = phone == null ? "" : phone.replaceAll("\\D", "");
        if (Json.empty(cardNo) && tel.isEmpty()) {
            return out;
        }
        for (JsonObject m : list) {
            if (live(m) && (Json.empty(cardNo) || cardNo.trim().equals(Json.str(m, "cardNo")))
                    && (tel.isEmpty() || tel.equals(nz(Json.str(m, "phone")).replaceAll("\\D", "")))) {
                out.add(m);
            }
        }
        return out;
    }

    // ---- SHOP: /api/master/sync/customer, /api/search/customer(OmInfo) ----

    private static JsonObject customerJson(JsonObject m) {
        return Json.obj("id", Json.num(m, "id"), "cardNo", Json.str(m, "cardNo"), "lastName", Json.str(m, "lastName"),
                "firstName", Json.str(m, "firstName"), "lastNameKana", Json.str(m, "lastNameKana"),
                "firstNameKana", Json.str(m, "firstNameKana"), "name", name(m), "point", Json.num(m, "point"),
                "lastYearSum", Json.num(m, "lastYearSum"), "currentYearSum", Json.num(m, "currentYearSum"),
                "delFlg", Json.num(m, "delFlg"));
    }

    /** CustomerJsonModel of the card; an empty object (cardNo null) when no member has it. */
    JsonObject customer(String cardNo) {
        JsonObject m = find(cardNo);
        return m == null ? new JsonObject() : customerJson(m);
    }

    /** CustomerListJsonModel of the members matching {"cardNo","phone"}. */
    JsonObject search(JsonObject data) {
        JsonArray out = new JsonArray();
        match(Json.str(data, "cardNo"), Json.str(data, "phone")).forEach(m -> out.add(customerJson(m)));
        return Json.obj("list", out, "nextKey", "0", "nextIndex", 0);
    }

    // ---- Busicom (B6) ----

    /** BusicomReferenceResultJsonModel: 3 for another company/shop, 1 (DATA_ERROR: no such member) for an unknown card. */
    JsonObject busicom(JsonObject data) {
        JsonObject b = Json.child(services, "busicom");
        Date now = new Date();
        if (b == null || !nz(Json.str(b, "company")).equals(Json.str(data, "company"))
                || !nz(Json.str(b, "shopCode")).equals(Json.str(data, "shopCode"))) {
            return Json.obj("resultType", 3, "message", "企業コードまたは店舗コードが違います", "executeDate", now);
        }
        JsonObject m = find(Json.str(data, "code"));
        if (m == null || !live(m)) {
            return Json.obj("resultType", 1, "message", "会員が見つかりません", "executeDate", now);
        }
        return Json.obj("resultType", 0, "executeDate", now, "customerCode", Json.str(m, "cardNo"),
                "customerName", name(m), "usePoint", Json.num(m, "point"));
    }

    // ---- points moved by uploads ----

    /**
     * Applies an uploaded bill to its member: a sale adds addPoint and takes usePoint, a return or
     * a cancel (billType 1/2) does the opposite; used coupons leave the member's coupon list on a
     * sale and come back on a return or cancel.
     */
    void applyBill(JsonObject bill) {
        JsonObject m = find(Json.str(bill, "custCardNo"));
        if (m == null) {
            return;
        }
        int sign = Json.num(bill, "billType") == 0 ? 1 : -1;
        long delta = sign * (Math.abs(Json.num(bill, "addPoint")) - Math.abs(Json.num(bill, "usePoint")));
        m.addProperty("point", Json.num(m, "point") + delta);
        m.addProperty("currentYearSum", Json.num(m, "currentYearSum") + sign * Math.abs(Json.num(bill, "totalSaleAmount")));
        JsonArray coupons = Json.arr(m, "coupons");
        for (JsonElement e : Json.arr(bill, "couponList")) {
            String no = Json.str(e.getAsJsonObject(), "couponNo");
            JsonElement code = Json.GSON.toJsonTree(no);
            if (no != null && sign > 0) {
                coupons.remove(code);
            } else if (no != null && !coupons.contains(code)) {
                coupons.add(code);
            }
        }
        m.add("coupons", coupons);
    }

    /** Applies an OM green-campaign grant (addType 0) or its cancel (other addType). */
    void applyGreen(JsonObject add) {
        JsonObject m = find(Json.str(add, "custCardNo"));
        if (m != null) {
            long sign = Json.num(add, "addType") == 0 ? 1 : -1;
            m.addProperty("point", Json.num(m, "point") + sign * Json.num(add, "totalAddPoint"));
        }
    }

    // ---- OM (B2) ----

    private static JsonObject omError(String code, String info) {
        return Json.obj("result", 1, "error_code", code, "error_info", info, "result_code", "1", "err_msg", info);
    }

    private static JsonObject omOk(JsonObject o) {
        o.addProperty("result", 0);
        o.addProperty("error_code", "");
        o.addProperty("error_info", "");
        o.addProperty("result_code", "0");
        return o;
    }

    private static int intDate(String yyyymmdd) {
        return Json.empty(yyyymmdd) ? 0 : Integer.parseInt(yyyymmdd);
    }

    /** OmCustomerCodeReferenceResultJsonModel. */
    JsonObject omCustInfo(JsonObject data) {
        JsonObject m = find(Json.str(data, "kaiin_no"));
        if (m == null) {
            return omError("E101", "会員が存在しません");
        }
        String birth = nz(Json.str(m, "birthDate")) + "        ";
        JsonObject info = Json.obj("name_kj_1", Json.str(m, "lastName"), "name_kj_2", Json.str(m, "firstName"),
                "name_kn_1", Json.str(m, "lastNameKana"), "name_kn_2", Json.str(m, "firstNameKana"),
                "rank_id", Json.num(m, "rankId"), "rank_name", Json.str(m, "rankName"),
                "kaiin_type", String.valueOf(Json.num(m, "memberType")), "kaiin_status", String.valueOf(Json.num(m, "status")),
                "birth_date_yyyy", birth.substring(0, 4).trim(), "birth_date_mm", birth.substring(4, 6).trim(),
                "birth_date_dd", birth.substring(6, 8).trim(), "tel_no_1", Json.str(m, "phone"),
                "addr_1", Json.str(m, "address"), "pc_mobile_addr", Json.str(m, "mail"),
                "last_year_summary", Json.num(m, "lastYearSum"), "current_year_summary", Json.num(m, "currentYearSum"));
        return omOk(Json.obj("kaiin_no", Json.str(m, "cardNo"), "mail_count", 0, "child_count", 0,
                "rs_get_cus_kaiin_info", info));
    }

    /** OmPointReferenceResultJsonModel: normal points plus the member's campaign points. */
    JsonObject omCurrentPoint(JsonObject data) {
        JsonObject m = find(Json.str(data, "kaiin_no"));
        if (m == null) {
            return omError("E101", "会員が存在しません");
        }
        long normal = Json.num(m, "point"), limited = 0;
        JsonArray cmpn = new JsonArray();
        for (JsonElement e : Json.arr(m, "campaignPoints")) {
            limited += Json.num(e.getAsJsonObject(), "own_point");
            cmpn.add(e.deepCopy());
        }
        return omOk(Json.obj("kaiin_no", Json.str(m, "cardNo"), "store_no", Json.str(data, "store_no"),
                "count", cmpn.size(), "point_limit_date", intDate(Json.str(m, "pointLimitDate")),
                "normal_point_total", normal, "limit_point_total", limited, "own_point_total", normal + limited,
                "total_point", normal + limited, "rs_gt_cmpn_point", cmpn));
    }

    /** OmCustomerPointReferenceResultJsonModel: the two replies above together. */
    JsonObject omCustPoint(JsonObject data, String shopCode) {
        JsonObject info = omCustInfo(data);
        if (Json.num(info, "result") != 0) {
            return info;
        }
        JsonObject d = data.deepCopy();
        d.addProperty("store_no", shopCode);
        return omOk(Json.obj("customerInfo", info, "pointInfo", omCurrentPoint(d)));
    }

    /** OmCustomerPhoneReferenceResultJsonModel. */
    JsonObject omSearchPhone(JsonObject data) {
        JsonArray out = new JsonArray();
        for (JsonObject m : match(null, Json.str(data, "tel_no"))) {
            out.add(Json.obj("kaiin_no", Json.str(m, "cardNo"), "name_kj", name(m),
                    "name_kn", (nz(Json.str(m, "lastNameKana")) + " " + nz(Json.str(m, "firstNameKana"))).trim(),
                    "birth_date", intDate(Json.str(m, "birthDate"))));
        }
        return omOk(Json.obj("rs_cust_info", out));
    }

    /**
     * OmCalcPointResultJsonModel: for each campaign sent, base and bonus points of the proper and
     * sale amounts at that campaign's rates (percent, rounded down), plus its fixed points; the
     * limit date is point_limit_base_date plus the campaign's months of validity.
     */
    JsonObject omCalcPoint(JsonObject data) {
        if (find(Json.str(data, "kaiin_no")) == null) {
            return omError("E101", "会員が存在しません");
        }
        JsonArray out = new JsonArray();
        long base = 0, bonus = 0;
        String limitBase = String.valueOf(Json.num(data, "point_limit_base_date"));
        if (!limitBase.matches("\\d{8}")) {
            limitBase = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        }
        for (JsonElement e : Json.arr(Json.child(data, "rq_cmpn_info"), "rq_cmpn_info_rec")) {
            JsonObject rq = e.getAsJsonObject();
            JsonObject c = campaign(Json.str(rq, "cmpn_no"));
            if (c == null) {
                return omError("E201", "キャンペーンが存在しません: " + Json.str(rq, "cmpn_no"));
            }
            long proper = Json.num(rq, "proper_point_amt_total"), sale = Json.num(rq, "sale_point_amt_total");
            long pb = (long) Math.floor(proper * Json.dbl(c, "proper_base_rate") / 100);
            long pn = (long) Math.floor(proper * Json.dbl(c, "proper_bonus_rate") / 100);
            long sb = (long) Math.floor(sale * Json.dbl(c, "sale_base_rate") / 100);
            long sn = (long) Math.floor(sale * Json.dbl(c, "sale_bonus_rate") / 100);
            long fixed = Json.num(c, "fixed_grant_point");
            int limit = Integer.parseInt(LocalDate.parse(limitBase, DateTimeFormatter.BASIC_ISO_DATE)
                    .plusMonths(Json.num(c, "point_valid_months")).format(DateTimeFormatter.BASIC_ISO_DATE));
            base += pb + sb;
            bonus += pn + sn + fixed;
            out.add(Json.obj("cmpn_no", Json.str(c, "cmpn_no"), "proper_point_amt_total", proper, "sale_point_amt_total", sale,
                    "proper_base_rate", Json.dbl(c, "proper_base_rate"), "proper_bonus_rate", Json.dbl(c, "proper_bonus_rate"),
                    "sale_base_rate", Json.dbl(c, "sale_base_rate"), "sale_bonus_rate", Json.dbl(c, "sale_bonus_rate"),
                    "proper_base_point", pb, "proper_bonus_point", pn, "sale_base_point", sb, "sale_bonus_point", sn,
                    "fixed_grant_point", fixed, "point_limit_date", limit));
        }
        return omOk(Json.obj("count", out.size(), "base_point_total", base, "bonus_point_total", bonus,
                "grant_point_total", base + bonus, "rs_cmpn_info", out));
    }

    private JsonObject campaign(String no) {
        for (JsonElement e : Json.arr(Json.child(services, "om"), "campaigns")) {
            if (nz(no).equals(Json.str(e.getAsJsonObject(), "cmpn_no"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** OmTempCustomerResultJsonModel: registers a new card as a quick member (type 2, status 0). */
    JsonObject omRegTmp(JsonObject data) {
        String card = Json.str(data, "kaiin_no");
        if (Json.empty(card)) {
            return omError("E100", "会員番号がありません");
        }
        if (find(card) != null) {
            return omError("E102", "登録済みの会員番号です");
        }
        list.add(newMember(card));
        return omOk(Json.obj("guid", Json.str(data, "guid")));
    }

    private JsonObject newMember(String card) {
        long id = 0;
        for (JsonObject m : list) {
            id = Math.max(id, Json.num(m, "id"));
        }
        return Json.obj("id", id + 1, "cardNo", card, "memberType", 2, "status", 0, "point", 0, "delFlg", 0,
                "coupons", new JsonArray());
    }

    /**
     * OmExchangeCustomerResultJsonModel: moves a member to a new card. The old card must be live
     * and not switched yet; the new card may be unknown or a quick member without personal data.
     * The new card takes the old one's names, rank and points; the old card ends switched (status 3).
     */
    JsonObject omExchange(JsonObject data) {
        JsonObject src = find(Json.str(data, "kaiin_no_src"));
        String desNo = Json.str(data, "kaiin_no_des");
        if (src == null || !live(src) || Json.num(src, "status") == 3) {
            return omError("E103", "切替元の会員が存在しないか切替済みです");
        }
        JsonObject des = find(desNo);
        if (Json.empty(desNo) || src == des || (des != null && Json.num(des, "status") != 0)) {
            return omError("E104", "切替先の会員番号は使用できません");
        }
        if (des == null) {
            des = newMember(desNo);
            list.add(des);
        }
        long moved = Json.num(des, "point") + Json.num(src, "point");
        for (String k : new String[]{"lastName", "firstName", "lastNameKana", "firstNameKana", "phone", "birthDate",
                "address", "mail", "rankId", "rankName", "memberType", "status", "lastYearSum", "currentYearSum"}) {
            if (src.has(k)) {
                des.add(k, src.get(k).deepCopy());
            }
        }
        des.addProperty("point", moved);
        src.addProperty("point", 0);
        src.addProperty("status", 3);
        return omOk(Json.obj("kaiin_no", desNo, "rank_id", String.valueOf(Json.num(des, "rankId")),
                "rank_name", Json.str(des, "rankName"), "point", String.valueOf(moved), "guid", Json.str(data, "guid")));
    }

    // ---- AMC (B5) ----

    private JsonObject coupon(String code) {
        for (JsonObject c : master.rows("coupon")) {
            if (!Json.empty(code) && code.equals(Json.str(c, "couponCode"))) {
                return c;
            }
        }
        return null;
    }

    /** CustomerReferenceResultJsonModel: cust_list of the members matching card and/or phone. */
    JsonObject amcSelect(JsonObject data) {
        JsonArray out = new JsonArray();
        String month = new SimpleDateFormat("MM").format(new Date());
        for (JsonObject m : match(Json.str(data, "cust_card_no"), Json.str(data, "phone_number"))) {
            JsonArray coupons = new JsonArray();
            for (JsonElement e : Json.arr(m, "coupons")) {
                JsonObject c = coupon(e.getAsString());
                if (c != null && Json.num(c, "delFlg") == 0) {
                    boolean rate = Json.num(c, "couponType") == 2;
                    coupons.add(Json.obj("coupon_id", Json.num(c, "couponId"), "coupon_no", Json.str(c, "couponCode"),
                            "coupon_name", Json.str(c, "couponName"), "coupon_discount", Json.num(c, "price"),
                            "coupon_discount_rate", rate ? Json.num(c, "price") : 0));
                }
            }
            boolean birthday = month.equals(nz(Json.str(m, "birthDate")).length() >= 6 ? Json.str(m, "birthDate").substring(4, 6) : "");
            out.add(Json.obj("cust_card_no", Json.str(m, "cardNo"), "cust_division", Json.num(m, "memberType"),
                    "cust_name", name(m), "cust_name_kana", (nz(Json.str(m, "lastNameKana")) + " " + nz(Json.str(m, "firstNameKana"))).trim(),
                    "cust_address", Json.str(m, "address"), "cust_mail", Json.str(m, "mail"), "cust_rank", Json.str(m, "rankName"),
                    "cust_point", Json.num(m, "point"), "coupon_list", coupons,
                    "send_type", birthday ? 1 : null, "send_msg", birthday ? "今月お誕生日の会員様です" : null));
        }
        return Json.obj("result_code", "0", "err_msg", "", "cust_list", out);
    }

    /**
     * AdditionalPointReferenceResultJsonModel: the coupon discount of the member's coupon sent
     * (amount, or percent of the goods after the discount), and the points earned on what is left
     * after the discount, the points used and the coupon, at the proper and sale rates.
     */
    JsonObject amcAddPoint(JsonObject data) {
        JsonObject m = find(Json.str(data, "cust_card_no"));
        if (m == null || !live(m)) {
            return Json.obj("result_code", "1", "err_msg", "会員が存在しません");
        }
        long proper = 0, sale = 0;
        for (JsonElement e : Json.arr(data, "merchandise_list")) {
            JsonObject it = e.getAsJsonObject();
            long line = Json.num(it, "price") * Json.num(it, "num");
            if (Json.num(it, "ps") == 2) {
                sale += line;
            } else {
                proper += line;
            }
        }
        long goods = proper + sale, afterDiscount = goods - Json.num(data, "discount_price"), couponDiscount = 0;
        String couponNo = Json.str(data, "coupon_no");
        if (!Json.empty(couponNo)) {
            JsonObject c = coupon(couponNo);
            if (c == null || !Json.arr(m, "coupons").contains(Json.GSON.toJsonTree(couponNo))) {
                return Json.obj("result_code", "2", "err_msg", "ご利用いただけないクーポンです");
            }
            couponDiscount = Json.num(c, "couponType") == 2 ? afterDiscount * Json.num(c, "price") / 100 : Json.num(c, "price");
        }
        long left = Math.max(0, afterDiscount - Json.num(data, "point") - couponDiscount);
        JsonObject amc = Json.child(services, "amc");
        double share = goods == 0 ? 0 : (double) left / goods;
        long point = (long) Math.floor((proper * Json.dbl(amc, "properRate") + sale * Json.dbl(amc, "saleRate")) * share / 100);
        return Json.obj("result_code", "0", "err_msg", "", "point", point, "coupon_discount", couponDiscount);
    }

    /**
     * QRCodeItemResultJsonModel for AMC_QR_CODE_URL and AMC_BILL_QR_CODE_URL: one item per item
     * sent whose JAN is among the AMC QR products, with the product's in-store code, the page URL
     * of that JAN and the lines printed beside its code (product name, price).
     */
    JsonObject amcQr(JsonObject data) {
        JsonObject amc = Json.child(services, "amc");
        JsonArray targets = Json.arr(amc, "qrJanCodes");
        JsonArray items = new JsonArray();
        for (JsonElement e : Json.arr(data, "items")) {
            String sku = Json.str(e.getAsJsonObject(), "skuCd");
            if (sku == null || !targets.contains(Json.GSON.toJsonTree(sku))) {
                continue;
            }
            for (JsonObject p : master.rows("product")) {
                if (sku.equals(Json.str(p, "janCode")) && Json.num(p, "delFlg") == 0) {
                    String price = Json.str(e.getAsJsonObject(), "price");
                    long yen = price != null ? Json.num(e.getAsJsonObject(), "price") : Json.num(p, "sellingPrice");
                    JsonArray lines = new JsonArray();
                    lines.add(Json.str(p, "productName"));
                    lines.add("￥" + String.format("%,d", yen));
                    items.add(Json.obj("relationCd", Json.str(p, "instoreCode"), "skuCd", sku, "type", "1",
                            "url", nz(Json.str(amc, "qrUrl")).replace("{skuCd}", sku), "lines", lines, "price", yen));
                    break;
                }
            }
        }
        return Json.obj("result_code", "0", "err_msg", "", "status", "0", "message", items.size() + "件",
                "description", items.size() > 0 ? Json.str(amc, "qrDescription") : null,
                "memberId", Json.str(data, "memberId"), "receiptNo", Json.str(data, "receiptNo"), "items", items,
                "sellerCd", Json.str(data, "sellerCd"), "shopCd", Json.str(data, "shopCd"),
                "date", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
    }

    /** CouponIssueResultJsonModel: gives the member the AMC issue coupon (error_code 0), or warns (1). */
    JsonObject amcIssueCoupon(JsonObject data) {
        String now = Json.format(new Date());
        JsonObject m = find(Json.str(data, "member_id"));
        String code = Json.str(Json.child(services, "amc"), "issueCouponCode");
        if (m == null || !live(m)) {
            return Json.obj("result_code", "", "error_code", "1", "message", "会員が存在しません", "response_date", now);
        }
        JsonObject c = coupon(code);
        JsonArray coupons = Json.arr(m, "coupons");
        if (c == null || coupons.contains(Json.GSON.toJsonTree(code))) {
            return Json.obj("result_code", "", "error_code", "1", "message", "発行済みのクーポンです", "response_date", now);
        }
        coupons.add(code);
        m.add("coupons", coupons);
        return Json.obj("result_code", "", "error_code", "0", "message", Json.str(c, "couponName") + "を発行しました",
                "response_date", now);
    }

    // ---- STORES (B3) ----

    /** StoresCustomerReferenceResultJsonModel; shop_card_id empty when the card is unknown. */
    JsonObject storesSelect(JsonObject data) {
        JsonObject m = find(Json.str(data, "user_identifier"));
        if (m == null || !live(m)) {
            return Json.obj("result_code", "0", "err_msg", "会員が見つかりません", "shop_card_id", "",
                    "user_identifier", Json.str(data, "user_identifier"));
        }
        long limited = 0;
        for (JsonElement e : Json.arr(m, "campaignPoints")) {
            limited += Json.num(e.getAsJsonObject(), "own_point");
        }
        String limit = nz(Json.str(m, "pointLimitDate")), birth = nz(Json.str(m, "birthDate"));
        return Json.obj("result_code", "0", "err_msg", "", "shop_card_id", String.valueOf(Json.num(m, "id")),
                "user_identifier", Json.str(m, "cardNo"), "valid_points", String.valueOf(Json.num(m, "point")),
                "total_points", String.valueOf(Json.num(m, "point") + limited), "rank_name", Json.str(m, "rankName"),
                "expires_at", limit.length() == 8 ? limit.substring(0, 4) + "-" + limit.substring(4, 6) + "-" + limit.substring(6) : null,
                "user_birthday", birth.length() == 8 ? birth.substring(0, 4) + "-" + birth.substring(4, 6) + "-" + birth.substring(6) : null);
    }
}
