/*
 * Produces the rows of a sales summary screen, each a title, an optional count and an optional
 * amount, from either stored bills or an already aggregated JSON model. For stored bills, findList
 * (one calendar day) and findAdjustmentBillList (a datetime range) query TBill rows and feed each
 * one into the inner Receipt accumulator through buildReceipt followed by calculate or
 * oldCalculate. The three sort methods then move the per-division, per-payment and per-coupon map
 * entries into lists. convertSellingListModel instead fills a Receipt directly from a
 * SalesJsonModel. getSellingListModels reads the Receipt totals and, guided by several PrefKey
 * flags, emits rows in a fixed order. The outer field customBillType is shared state: buildReceipt
 * sets it for the current bill and every calculation step reads it, so buildReceipt must run
 * before calculating each bill.
 */
package jp.co.nordalio.pos.manager;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.constant.SubtotalDiscountType;
import jp.co.nordalio.pos.common.constant.TaxType;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.model.ReducedTaxReceiptJsonModel;
import jp.co.nordalio.pos.common.model.SalesDivisionJsonModel;
import jp.co.nordalio.pos.common.model.SalesJsonModel;
import jp.co.nordalio.pos.common.model.SettleAccountsCouponJsonModel;
import jp.co.nordalio.pos.common.model.SettleAccountsPaymentJsonModel;
import jp.co.nordalio.pos.common.util.CalculationTaxUtil;
import jp.co.nordalio.pos.common.util.CheckBasisDateUtil;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.dao.DetailTaxDao;
import jp.co.nordalio.pos.entity.MReducedTax;
import jp.co.nordalio.pos.entity.MSalesTax;
import jp.co.nordalio.pos.entity.TBill;
import jp.co.nordalio.pos.entity.TBillCalculate;
import jp.co.nordalio.pos.entity.TBillDetail;
import jp.co.nordalio.pos.entity.TCoupon;
import jp.co.nordalio.pos.entity.TDetailTax;
import jp.co.nordalio.pos.entity.TDiscount;
import jp.co.nordalio.pos.entity.TPayment;
import jp.co.nordalio.pos.model.ReducedTaxReceiptListModel;
import jp.co.nordalio.pos.model.ReducedTaxReceiptModel;
import jp.co.nordalio.pos.model.SellingListModel;

/**
 * Owns one connection source for its activity; every DAO created in the outer and inner classes
 * comes from it, except calcPriceTaxOut, which opens and closes its own.
 */
public class  SellingListManager {

    private static final String EMPTY_LINE        = "";                // 空行見出し文字
    /**
     * Indent prefixes mark the nesting depth of a row title: one dash for a breakdown of a header,
     * two for a sub-breakdown, three for a per-tax-rate line.
     */
    private static final String INDENT_SINGLE      = " - ";
    private static final String INDENT_DOUBLE      = " -- ";
    private static final String INDENT_TRIPLE      = " --- ";
    /**
     * Display names are cut to this many Shift-JIS bytes in getDispName, which is nine full-width
     * or eighteen half-width characters.
     */
    private static final int    DISP_MAX_BYTE_LENGTH = 18;
    /**
     * Formats amounts with the default locale's digit grouping, so 1234567 becomes "1,234,567" in
     * a locale that groups with commas.
     */
    private static NumberFormat nfNum    = NumberFormat.getNumberInstance();

    private AndroidConnectionSource connectionSource;
    private PosActivity activity;
    /**
     * Classified type of the bill being tallied, written by Receipt.buildReceipt. The switch
     * labels in the calculation methods read 0 as sale, 1 as return and 2 as cancel;
     * customizeBillType yields 3 for a cancel whose related receipt is a return.
     */
    private int customBillType;

    /**
     * コンストラクタ.
     * @param activity
     */
    public SellingListManager(PosActivity activity) {
        // A new DatabaseHelper-backed source is built per manager instance.
        this.connectionSource = new AndroidConnectionSource(new DatabaseHelper(activity));
        this.activity = activity;
    }

    /**
     * 日付を指定して売上一覧を作成する.
     * 
     * @param dateStr
     * @return
     */
    public List<SellingListModel> findList(String dateStr) {
        // The input is parsed as yyyyMMdd and re-emitted with hyphens because the raw filter below
        // compares it with SQLite's date(), which returns a yyyy-MM-dd string.
        Date operationDate = DateUtil.toDate(dateStr, DateUtil.Format.FORMAT_YYYYMMDD);
        String operationDateStr = DateUtil.format(operationDate, DateUtil.Format.FORMAT_YYYYMMDD_WITH_HYPHEN);

        // The activity constructor only reads the subtotal discount type preference; all totals
        // start at zero.
        Receipt receipt = new Receipt(activity);

        try {
            Dao<TBill, Integer> billDao = DaoManager.createDao(connectionSource, TBill.class);
            QueryBuilder<TBill, Integer> qb = billDao.queryBuilder();
            // Selects every bill whose receiptDate falls on the operation day, whatever its time
            // of day.
            Where<TBill, Integer> where = qb.where().raw("date(receiptDate) = '" + operationDateStr + "'");
            PreparedQuery<TBill> pq = where.prepare();
            // Prints the generated SQL to standard output.
            System.out.println(pq.getStatement());
            List<TBill> billList = billDao.query(pq);
            String selectedDate;
            // A date chosen in the app takes precedence over the stored service start date; this
            // date decides both the reduced-tax lookup scope and which calculation path runs.
            if (activity.getAppData().getSelectedDate() != null) {
                selectedDate = activity.getAppData().getSelectedDate();
            } else {
                selectedDate = PrefKey.START_SERVICE_DATE.getString(activity);
            }

            try {
                // Reduced-tax master rows already in effect on the operation day and not flagged
                // deleted are handed to the receipt. A failure here is only printed and the bills
                // are still tallied.
                Date selectedDay = DateUtil.toDate(operationDateStr, DateUtil.Format.FORMAT_YYYYMMDD_WITH_HYPHEN );
                Dao<MReducedTax, Integer> mReducedTaxDao = DaoManager.createDao(connectionSource, MReducedTax.class);
                QueryBuilder<MReducedTax, Integer> builder = mReducedTaxDao.queryBuilder();
                List<MReducedTax> mReducedTaxList = builder.where()
                    .le("startDate", selectedDay.getTime())
                    .and()
                    .eq("delFlg", 0)
                    .query();
                receipt.setmReducedTaxList(mReducedTaxList);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // The result selects calculate or oldCalculate for every bill of this run; the
            // comparison itself is done by CheckBasisDateUtil against the NEW_CALC_START_DATE
            // preference.
            boolean newCalcFlg = CheckBasisDateUtil.checkBasisDate(selectedDate, PrefKey.NEW_CALC_START_DATE.getString(activity));

            // Each pass first loads the bill's details, discounts, coupons, payments and
            // calculation rows and sets customBillType, then adds that bill's signed amounts to
            // the shared totals.
            for (TBill bill : billList) {

                if (newCalcFlg) {
                    receipt.buildReceipt(bill, billDao).calculate();
                } else {
                    // 新算出ロジック更新日否の場合、旧算出ロジック
                    receipt.buildReceipt(bill, billDao).oldCalculate();
                }
            }

            // The sorts copy map values into lists and run after every bill has been tallied; each
            // call appends all map values again, so they run once per Receipt.
            receipt.sortDivision();
            receipt.sortPayment();
            receipt.sortCoupon();

            return getSellingListModels(receipt);
        } catch (Exception e) {
            // Any failure, including the SQL error of the bill query, surfaces as an unchecked
            // exception instead of a partial list.
            throw new RuntimeException(e);
        }
    }

    /**
     * 集計情報(JSON)から売上一覧を作成する.
     * @param salesJsonModel
     * @return
     */
    public List<SellingListModel> convertSellingListModel(SalesJsonModel salesJsonModel) {
        // No database work happens here; the JSON constructor already builds the division, payment
        // and coupon lists, so no sort methods are called.
        Receipt receipt = new Receipt(salesJsonModel);
        return getSellingListModels(receipt);
    }

    /**
     * 集計結果から売上一覧の表示項目を作成する.
     * @param receipt
     * @return
     */
    private List<SellingListModel> getSellingListModels(Receipt receipt) {

        // Rows are appended in display order, so the list order is the screen order; blank rows
        // with an empty title separate the sections.
        List<SellingListModel> receiptItemList = new ArrayList<SellingListModel>();
        //header
        receiptItemList.add(getModel("総売上", receipt.receiptCountSum +"回", "￥" + nfNum.format(receipt.totalSaleAmount)));
        // Sales without tax is totalSaleAmount minus taxAmountSum, and taxable sales subtracts
        // tax-free and exempt sales from that; with 11000 total, 1000 tax and 500 exempt these
        // rows show 10000 and 9500.
        receiptItemList.add(getModel(INDENT_SINGLE + "売上(税抜)", null, "￥" + nfNum.format(receipt.getSalesWithoutTax())));
        receiptItemList.add(getModel(INDENT_DOUBLE + "課税売上", null, "￥" + nfNum.format(receipt.getTotalSale())));

        ReducedTaxReceiptListModel listModel;
        // listModel stays null when no bill reached calculate or newCalculate, for example on a
        // day with no bills, so an empty list stands in.
        if (receipt.listModel == null) {
            listModel = new ReducedTaxReceiptListModel();
        } else {
            listModel = receipt.listModel;
        }

        // Per-rate totals; the first model seen for a rate is itself stored and later models of
        // that rate are added into it, so that first model's fields change.
        Map<Integer, ReducedTaxReceiptModel> salesByTaxRate = new HashMap<Integer, ReducedTaxReceiptModel>();
        long salesOut = 0;
        long salesIn = 0;
        // Stays empty when reduced tax is off, which turns the per-rate loops further down into
        // no-ops.
        List<Integer> keys = new ArrayList<Integer>();

        // Reduced-tax breakdown rows appear only when the USE_REDUCED_TAX preference is on.
        if (PrefKey.USE_REDUCED_TAX.getBoolean(activity)) {
            int outCnt = 0;
            int inCnt = 0;

            for (ReducedTaxReceiptModel model : listModel.getAll()) {

                Integer taxRate = model.getTaxRate();
                long priceWithoutTax = model.getPriceWithoutTax();
                long salesInTax = model.getSalesInTax();
                int inTax = model.getInTax();
                long salesOutTax = model.getSalesOutTax();
                int outTax = model.getOutTax();

                // Models are merged by tax rate alone, so several bills at the same rate end up as
                // one display line.
                if (salesByTaxRate.get(taxRate) == null) {
                    salesByTaxRate.put(taxRate, model);
                    // 同じ税率が記録されていない場合
                } else {
                    ReducedTaxReceiptModel merge = salesByTaxRate.get(taxRate);
                    merge.setPriceWithoutTax(merge.getPriceWithoutTax() + priceWithoutTax);
                    merge.setSalesInTax(merge.getSalesInTax() + salesInTax);
                    merge.setInTax(merge.getInTax() + inTax);
                    merge.setSalesOutTax(merge.getSalesOutTax() + salesOutTax);
                    merge.setOutTax(merge.getOutTax() + outTax);
                }

                // Overall in-tax and out-tax sales are summed over every model, independently of
                // the per-rate merge.
                salesIn += salesInTax;
                salesOut += salesOutTax;
            }

            for (Map.Entry<Integer, ReducedTaxReceiptModel> e : salesByTaxRate.entrySet()) {
                ReducedTaxReceiptModel m = e.getValue();
                // Counts the rates that have any in-tax or out-tax sales; a zero count suppresses
                // the whole per-rate block under the matching total.
                inCnt += m.getSalesInTax() != 0 ? 1 : 0;
                outCnt += m.getSalesOutTax() != 0 ? 1 : 0;
            }

            // Keys sort in descending order, so a 10% line is shown before an 8% line.
            keys = new ArrayList<Integer>(salesByTaxRate.keySet());
            Collections.sort(keys, (new Comparator<Integer>() {
                @Override
                public int compare(Integer key1, Integer key2) {
                    return key2.compareTo(key1);
                }
            }));

            //外税
            receiptItemList.add(getModel(INDENT_DOUBLE + "外税売上計", null, "￥" + nfNum.format(salesOut)));
            // Only rates with nonzero out-tax sales get a line; with 10% at 3000 and 8% at 0, a
            // single "10%対象 ￥3,000" line is shown.
            if (outCnt != 0) {
                for (Integer key : keys) {
                    if (salesByTaxRate.get(key).getSalesOutTax() != 0) {
                        receiptItemList.add(getModel(INDENT_TRIPLE + key + "%対象", null, "￥" + nfNum.format(salesByTaxRate.get(key).getSalesOutTax())));
                    }
                }
            }

            //内税
            receiptItemList.add(getModel(INDENT_DOUBLE + "内税売上計", null, "￥" + nfNum.format(salesIn)));
            // Same per-rate rule as the out-tax block, applied to in-tax sales.
            if (inCnt != 0) {
                for (Integer key : keys) {
                    if (salesByTaxRate.get(key).getSalesInTax() != 0) {
                        receiptItemList.add(getModel(INDENT_TRIPLE + key + "%対象", null, "￥" + nfNum.format(salesByTaxRate.get(key).getSalesInTax())));
                    }
                }
            }
        }

        //非課税
        receiptItemList.add(getModel(INDENT_DOUBLE + "免税非課税売上", null, "￥" + nfNum.format(receipt.salesAsTaxFreeAndExemption)));
        //消費税計
        receiptItemList.add(getModel(INDENT_SINGLE + "消費税計", null, "￥" + nfNum.format(receipt.taxAmountSum)));
        // Per-rate out-tax amounts follow the total; keys hold tax rates, so the model's own
        // getTaxRate prints the same number as the key.
        receiptItemList.add(getModel(INDENT_DOUBLE + "外税計", null, "￥" + nfNum.format(receipt.taxOutSum)));

        if (PrefKey.USE_REDUCED_TAX.getBoolean(activity)) {
            for (Integer key : keys) {
                int outTaxVal = salesByTaxRate.get(key).getOutTax();
                if (outTaxVal != 0) {
                    receiptItemList.add(getModel(INDENT_TRIPLE + salesByTaxRate.get(key).getTaxRate() + "%対象", null, "￥" + nfNum.format(outTaxVal)));
                }
            }
        }

        // The in-tax total is followed by per-rate lines whose in-tax amount is nonzero.
        receiptItemList.add(getModel(INDENT_DOUBLE + "内税計", null, "￥" + nfNum.format(receipt.taxInSum)));
        if (PrefKey.USE_REDUCED_TAX.getBoolean(activity)) {
            for (Integer key : keys) {
                int inTaxVal = salesByTaxRate.get(key).getInTax();
                if (inTaxVal != 0) {
                    receiptItemList.add(getModel(INDENT_TRIPLE + salesByTaxRate.get(key).getTaxRate() + "%対象", null, "￥" + nfNum.format(inTaxVal)));
                }
            }
        }

        //空行
        receiptItemList.add(getModel(EMPTY_LINE, null, null));

        // Sales after exclusion with tax is the tax-exclusive amount plus its tax part; the JSON
        // path stores that tax part as with-tax minus without-tax, so 1100 and 1000 give back 1100
        // here.
        if (PrefKey.SALES_EXCLUSION_FLG.getBoolean(activity)) {
            receiptItemList.add(getModel("売上除外後売上（税込）", null, "￥" + nfNum.format(receipt.salesWithOutAmount + receipt.salesWithOutTaxAmount)));
            receiptItemList.add(getModel("売上除外後売上（税抜）", null, "￥" + nfNum.format(receipt.salesWithOutAmount)));
            receiptItemList.add(getModel(EMPTY_LINE, null, null));
        }

        //値引き（ON/OFFで見出しセット）
        if (PrefKey.RECEIPT_INCLUDE_DISCOUNT_INFOS.getBoolean(activity)) {
            // The total combines line discounts of every tax type with the bill-level discounts
            // chosen in getDiscountAsBill, so it depends on the same flags as the rows below it.
            receiptItemList.add(getModel("値引計", null, "￥" + nfNum.format(receipt.getDiscountTotal())));
            receiptItemList.add(getModel(INDENT_SINGLE + "外税値引", null, "￥" + nfNum.format(receipt.discountAsTaxOut)));
            receiptItemList.add(getModel(INDENT_SINGLE + "内税値引", null, "￥" + nfNum.format(receipt.discountAsTaxIn)));
            receiptItemList.add(getModel(INDENT_SINGLE + "免税非課税値引", null, "￥" + nfNum.format(receipt.getDiscountAsTaxFreeAndExemption())));
            receiptItemList.add(getModel(INDENT_SINGLE + "小計値引", null, "￥" + nfNum.format(receipt.subtotalDiscountSum)));
            // The coupon discount row needs AMC_FLG on and STORES_USE_FLG off.
            if (PrefKey.AMC_FLG.getBoolean(activity) && !PrefKey.STORES_USE_FLG.getBoolean(activity)) {
                receiptItemList.add(getModel(INDENT_SINGLE + "クーポン値引", null, "￥" + nfNum.format(receipt.discountAsCoupon)));
            }
            // With OM_FLG or STORES_USE_FLG on, points are listed as a payment instead of a
            // discount row.
            if (!PrefKey.OM_FLG.getBoolean(activity) && !PrefKey.STORES_USE_FLG.getBoolean(activity)) {
                receiptItemList.add(getModel(INDENT_SINGLE + "ポイント値引", null, "￥" + nfNum.format(receipt.discountAsPoint)));
            }

            //空行
            receiptItemList.add(getModel(EMPTY_LINE, null, null));
        }

        //部門別集計
        receiptItemList.add(getModel("部門別集計", null, "￥" + nfNum.format(receipt.divisionSalesSum)));

        //明細
        for (DivisionSummary ds : receipt.divisionList) {
            // Truncation happens before the skip check, using the Shift-JIS byte limit.
            String divisionName = getDispName(ds.divisionName, DISP_MAX_BYTE_LENGTH);

            //部門がもし明細行がなかったらスキップ
            if(ds.billCounter == 0 && ds.salesAmount == 0) {
                continue;
            }

            //部門明細集計
            receiptItemList.add (
                    getModel(INDENT_SINGLE + divisionName,
                            ds.counter +"点",
                            "￥" + nfNum.format(ds.salesAmount - ds.discountAmount)));
        }

        //空行
        receiptItemList.add(getModel(EMPTY_LINE, null, null));

        // 支払明細集計
        receiptItemList.add(getModel("支払明細計", null, "￥" + nfNum.format(receipt.getPaymentSum())));

        // Point usage shows as a payment row with its use count only when OM_FLG or STORES_USE_FLG
        // is on, mirroring where calculate books the points.
        if (PrefKey.OM_FLG.getBoolean(activity) || PrefKey.STORES_USE_FLG.getBoolean(activity)) {
            //ポイント利用
            receiptItemList.add(getModel(INDENT_SINGLE + "ポイント利用", receipt.totalUsePointCount + "回", "￥" + nfNum.format(receipt.paymentPoint)));
        }

        //クーポン利用
        if (PrefKey.COUPON_USE_FLG.getBoolean(activity)) {
            // Coupon payments are listed only when the COUPON_USE_FLG preference is on; otherwise
            // couponPayList is not shown even if filled.
            for (CouponSummary cs : receipt.couponPayList) {
                String name = getDispName(cs.couponName, DISP_MAX_BYTE_LENGTH);
                receiptItemList.add(getModel(INDENT_SINGLE + name, cs.counter + "回", "￥" + nfNum.format(cs.salesAmount)));
            }
        }

        // Payments appear in the order left by sortPayment or the JSON constructor: by payment
        // type id, then payment id.
        for (PaymentSummary ps : receipt.paymentList) {
            String paymentName = getDispName(ps.paymentName, DISP_MAX_BYTE_LENGTH);
            receiptItemList.add(getModel(INDENT_SINGLE + paymentName, ps.counter + "回", "￥" + nfNum.format(ps.salesAmount)));
            // A change line is added only when change was recorded, counting signed occurrences
            // and the signed amount.
            if (ps.changeCount != 0 || ps.change != 0) {
                receiptItemList.add(getModel(INDENT_DOUBLE + "現金釣り", ps.changeCount + "回", "￥" + nfNum.format(ps.change)));
            }
        }

        //空行
        receiptItemList.add(getModel(EMPTY_LINE, null, null));

        // 売変差額
        receiptItemList.add(getModel("売変差額", receipt.differenceCount + "回", "￥" + nfNum.format(receipt.differenceSum)));

        // 返品
        receiptItemList.add(getModel("返品", receipt.returnedCount + "回", "￥" + nfNum.format(receipt.returnedAmountSum)));

        // 取消
        receiptItemList.add(getModel("取消", receipt.canceledCount + "回", "￥" + nfNum.format(receipt.canceledAmountSum)));

        //空行
        receiptItemList.add(getModel(EMPTY_LINE, null, null));

        // Count rows carry their figure in the count column and an empty value.
        receiptItemList.add(getModel("販売商品点数計", receipt.itemCountSum + "点", ""));
        receiptItemList.add(getModel("顧客数計", receipt.custCardCount + "人", ""));
        receiptItemList.add(getModel("客数計", receipt.custCount + "人", ""));
        // Granted points are hidden under the same flag pair that moves point usage into the
        // payment section.
        if (!PrefKey.OM_FLG.getBoolean(activity) && !PrefKey.STORES_USE_FLG.getBoolean(activity)) {
            receiptItemList.add(getModel("付与ポイント", null, nfNum.format(receipt.addPointSum) + "P"));
        }
        // Trailing blank row; its title equals EMPTY_LINE.
        receiptItemList.add(getModel("", null, null));

        return receiptItemList;
    }

    /**
     * Title, count and value go into separate columns; null count or value leaves that column
     * empty for header and blank rows.
     */
    private SellingListModel getModel(String title, String sum, String value) {
        SellingListModel model = new SellingListModel();
        model.setItemTitle(title);
        model.setItemSum(sum);
        model.setItemValue(value);

        return model;
    }

    /**
     * Keeps whole characters while their Shift-JIS byte total stays within len. With len 18, ten
     * full-width characters keep nine, since the tenth would make 20 bytes. A null string throws
     * inside the try and comes back as an empty string.
     */
    private String getDispName(String str, Integer len) {
        // 表示文字列
        StringBuilder sb = new StringBuilder();
        // 文字列の長さ（バイト数）
        int cnt = 0;
        try {
            // 1文字ずつループ処理する
            for (int i = 0; i < str.length(); i++) {
                // 1文字だけ取得する
                String tmpStr = str.substring(i, i + 1);
                // バイト数取得
                byte[] b = tmpStr.getBytes("Shift-JIS");
                // 最大バイト数と比較
                if ((cnt + b.length) > len) {
                    // 最大バイト数を超えた場合処理を中断
                    break;
                }
                // 加算して表示
                sb.append(tmpStr);
                // 全体のバイト数を保持
                cnt = cnt + b.length;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 期間を指定して売上情報を取得する
     * @param startServiceTime
     * @param adjustmentTime
     * @return
     */
    public List<SellingListModel> findAdjustmentBillList(String startServiceTime, String adjustmentTime) {
        // Both bounds use the date-time format with separators, so they must include the time of
        // day.
        Date startServiceDate = DateUtil.toDate(startServiceTime, DateUtil.Format.FORMAT_YYYYMMDDHHMMSS_WITH_SEPARATE);
        Date adjustmentDate = DateUtil.toDate(adjustmentTime, DateUtil.Format.FORMAT_YYYYMMDDHHMMSS_WITH_SEPARATE);

        Receipt receipt = new Receipt(activity);

        try {
            Dao<TBill, Integer> billDao = DaoManager.createDao(connectionSource, TBill.class);
            QueryBuilder<TBill, Integer> qb = billDao.queryBuilder();
            // SQL BETWEEN includes both bounds, and this path filters on billDatetime, while
            // findList filters on receiptDate.
            Where<TBill, Integer> where = qb.where()
                                            .between("billDatetime", startServiceDate, adjustmentDate);
            PreparedQuery<TBill> pq = where.prepare();
            System.out.println(pq.getStatement());
            List<TBill> billList = billDao.query(pq);
            String startServiceDateStr;
            // The reduced-tax master and the calculation path are chosen by this selected or
            // service start date, not by the range bounds.
            if (activity.getAppData().getSelectedDate() != null) {
                startServiceDateStr = activity.getAppData().getSelectedDate();
            } else {
                startServiceDateStr = PrefKey.START_SERVICE_DATE.getString(activity);
            }

            try {
                // This string is parsed as yyyyMMdd, whereas findList parses its own hyphenated
                // form.
                Date startServiceDate1 = DateUtil.toDate(startServiceDateStr, DateUtil.Format.FORMAT_YYYYMMDD);
                Dao<MReducedTax, Integer> mReducedTaxDao = DaoManager.createDao(connectionSource, MReducedTax.class);
                QueryBuilder<MReducedTax, Integer> builder = mReducedTaxDao.queryBuilder();
                List<MReducedTax> mReducedTaxList = builder.where()
                    .le("startDate", startServiceDate1.getTime())
                    .and()
                    .eq("delFlg", 0)
                    .query();
                receipt.setmReducedTaxList(mReducedTaxList);

            } catch (SQLException e) {
                e.printStackTrace();
            }
            // The same flag applies to every bill in the range, even if the range spans several
            // days.
            boolean newCalcFlg = CheckBasisDateUtil.checkBasisDate(startServiceDateStr, PrefKey.NEW_CALC_START_DATE.getString(activity));

            for (TBill bill : billList) {

                if (newCalcFlg) {
                    receipt.buildReceipt(bill, billDao).calculate();
                } else {
                    // 新算出ロジック更新日否の場合、旧算出ロジック
                    receipt.buildReceipt(bill, billDao).oldCalculate();
                }
            }

            receipt.sortDivision();
            receipt.sortPayment();
            receipt.sortCoupon();

            return getSellingListModels(receipt);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * レシート番号から売上情報を取得する 
     * @param receiptNo
     * @return
     */
    public TBill findBillByReceiptNo(String receiptNo) {
        // Returns null when no bill matches or the query fails; the error is only printed.
        TBill billEntity = null;
        try {
            Dao<TBill, Integer> billDao = DaoManager.createDao(connectionSource, TBill.class);
            QueryBuilder<TBill, Integer> billQb = billDao.queryBuilder();
            Where<TBill, Integer> billWhere = billQb.where()
                .eq("receiptNo", receiptNo);
            // If several bills share a receipt number, only the first row returned is used.
            billEntity = billDao.queryForFirst(billWhere.prepare());
            // Removes this DAO from ORMLite's cache after the single lookup.
            DaoManager.unregisterDao(connectionSource, billDao);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return billEntity;
    }

    /**
     * Per-division tallies, all signed by the bill's direction: counter is items, salesAmount is
     * price plus line tax times items, discountAmount is line discounts, discountCounter counts
     * discounted items, billCounter counts detail lines.
     */
    class DivisionSummary {

        Long divisionId;
        String divisionName;
        long counter = 0;
        long discountCounter = 0;
        long salesAmount = 0;
        long discountAmount = 0;
        long billCounter = 0;

        private DivisionSummary(long divisionId, String divisionName) {
            this.divisionId = divisionId;
            this.divisionName = divisionName;
        }

        /**
         * Copies an already aggregated division; billCounter is set to 1 so getSellingListModels
         * never skips it even when its sales are zero.
         */
        private DivisionSummary(SalesDivisionJsonModel model) {
            this.divisionId = model.divisionId;
            this.divisionName = model.divisionName;
            this.counter = model.divisionSalesCount;
            this.discountCounter = model.divisionDiscountCount;
            // The display uses salesAmount minus discountAmount, so this tax-exclusive amount
            // minus the discount is what the row shows.
            this.salesAmount = model.divisionTaxOutAmount;
            this.discountAmount = model.divisionDiscountAmount;
            this.billCounter = 1;
        }
    }

    /**
     * Per-payment tallies keyed by payment name: counter and salesAmount are signed by bill
     * direction, changeCount and change record change given.
     */
    class PaymentSummary {

        long paymentTypeId;
        Long paymentId;
        String paymentName;
        long counter = 0;
        long salesAmount = 0;
        long changeCount = 0;
        long change = 0;

        /**
         * paymentId is taken as a primitive and boxed into the Long field, so it is never null on
         * this path.
         */
        private PaymentSummary(long paymentTypeId, long paymentId, String paymentName) {

            this.paymentTypeId = paymentTypeId;
            this.paymentId = paymentId;
            this.paymentName = paymentName;
        }

        private PaymentSummary(SettleAccountsPaymentJsonModel model) {
            this.paymentTypeId = model.paymentTypeId;
            this.paymentId = model.paymentId;
            this.paymentName = model.paymentName;
            // Null counts or amounts from the JSON become zero; the other long fields keep their
            // zero defaults.
            this.counter = changeNullZero(model.paymentCount);
            this.salesAmount = changeNullZero(model.paymentAmount);

            this.changeCount = changeNullZero(model.chnageCount);
            this.change = changeNullZero(model.paymentChange);
        }

        /**
         * Maps a null amount to 0.
         */
        private long changeNullZero(Long price) {
            return price == null ? 0L : price;
        }
    }

    /**
     * Per-coupon tallies keyed by coupon name in the database path; a null id is stored as 0 so
     * sorting can compare ids.
     */
    class CouponSummary {

        Long couponId;
        String couponName;
        long counter = 0;
        long salesAmount = 0;

        private CouponSummary(Long couponId, String couponName) {
            this.couponId = (couponId != null) ? couponId : 0L;
            this.couponName = couponName;
        }

        private CouponSummary(SettleAccountsCouponJsonModel model) {
            this.couponId = (model.couponId != null) ? model.couponId : 0L;
            this.couponName = model.couponName;
            this.counter = changeNullZero(model.count);
            this.salesAmount = changeNullZero(model.amount);
        }

        /**
         * Null-safe accessor used by the coupon comparator; the constructors already replace null
         * with 0.
         */
        public long getCouponId() {
            return couponId != null ? couponId : 0L;
        }

        private long changeNullZero(Long price) {
            return price == null ? 0L : price;
        }
    }

    /**
     * Accumulates one whole list's totals across many bills. The fields marked with bill data are
     * overwritten per bill by buildReceipt, while the long totals and maps only grow, each
     * addition carrying the sign of the bill's direction (ope), so returns and cancels reduce what
     * sales added.
     */
    private class Receipt {

        /**
         * Filled by setmReducedTaxList from the reduced-tax master query before bills are tallied;
         * stays null if that query fails.
         */
        private List<MReducedTax> mReducedTaxList;
        /**
         * Current bill and its related rows; each buildReceipt replaces them, and calculate,
         * newCalculate and oldCalculate read them for that bill only.
         */
        private TBill bill = null;
        Dao<TBill, Integer> billDao = null;
        private List<TBillDetail> detailList = null;
        private List<TDiscount> discountList = null;
        private List<TCoupon> couponList = null;
        private List<TBillCalculate> calculateList = null;

        long totalSaleAmount = 0; // 総売上
        long salesAsTaxFreeAndExemption = 0; // 消非売 総売上 総売上集計
        long receiptCountSum = 0; // 消非売 明細点数 レシート点数
        /**
         * Sales after exclusion: the tax-exclusive amount and, in the next field, its tax part,
         * shown together only under SALES_EXCLUSION_FLG.
         */
        long salesWithOutAmount = 0; // 集計対象外売上金額
        long salesWithOutTaxAmount = 0; // 集計対象外作税金額
        long subtotalDiscountSum = 0; // 消非売 小計値引(２４) 総売上値引 小計
        long discountAsTaxIn = 0; // 消非売 内税値引
        long discountAsTaxOut = 0; // 消非売 外税値引
        long discountAsTaxFree = 0; // 消非売 免税値引
        long discountAsTaxExemption = 0; // 消非売 非課税値引
        long discountAsCoupon = 0; // 消非売 クーポン値引(２２)
        long discountAsPoint = 0; // 消非売 ポイント値引(２２)
        long itemCountSum = 0; // 消非売 商品点数(２５) 販売商品数 レシート上の商品点数
        long custCardCount = 0; // 消非売 顧客数 カード客数
        long custCount = 0; // 消非売 客数
        long addPointSum = 0; // 消非売 付与ポイント(２９)
        long taxAmountSum = 0; // 消非売 総消費税 内外消費税
        long taxOutSum = 0; // 消非売 外税
        long taxInSum = 0; // 消非売 内税
        long differenceCount = 0; // 消非売 売価変更回数
        long differenceSum = 0; // 消非売 売変差額 売価変更金額
        long returnedCount = 0; // 消非売 返品回数
        long returnedAmountSum = 0; // 消非売 返品金額
        long canceledCount = 0; // 消非売 取消回数
        long canceledAmountSum = 0; // 消非売 取消金額
        long totalUsePointCount = 0; // 消非売 ポイント利用回数
        long paymentPoint = 0; //消非売 ポイント利用支払い

        /**
         * Keyed by division name, so two divisions sharing a name merge into one entry that keeps
         * the first id seen.
         */
        Map<String, DivisionSummary> divisionMap = new HashMap<String, SellingListManager.DivisionSummary>();
        List<DivisionSummary> divisionList = new ArrayList<DivisionSummary>();
        long divisionSalesSum = 0; // 消非売 部門別

        /**
         * Keyed by payment name; the list is filled only by sortPayment or the JSON constructor.
         */
        Map<String, PaymentSummary> paymentMap = new HashMap<String, SellingListManager.PaymentSummary>();
        List<PaymentSummary> paymentList = new ArrayList<SellingListManager.PaymentSummary>();
        long paymentSum = 0; // 消非売 支払い合計(小計値引き抜き)

        /**
         * Keyed by coupon name; the list is filled only by sortCoupon or, under COUPON_USE_FLG,
         * the JSON constructor.
         */
        Map<String, CouponSummary> couponMap = new HashMap<String, SellingListManager.CouponSummary>();
        List<CouponSummary> couponPayList = new ArrayList<SellingListManager.CouponSummary>();

        private SubtotalDiscountType discountType;
        /**
         * One model per bill or calculation row, appended as bills are tallied; merging by rate
         * happens only at display time.
         */
        ReducedTaxReceiptListModel listModel;

        private Receipt(PosActivity activity) {
            // Reads the SUBTOTAL_DISCOUNT_TYPE preference into an enum once per Receipt.
            discountType = SubtotalDiscountType.of(PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(activity));
        }

        /**
         * 集計情報(JSON)から作成する
         * @param salesJsonModel
         */
        private Receipt(SalesJsonModel salesJsonModel) {
            // Copies the aggregated figures one to one; fields with no JSON counterpart, such as
            // discountAsTaxFree, stay zero.
            totalSaleAmount = salesJsonModel.totalSaleAmount; // 総売上
            salesAsTaxFreeAndExemption = salesJsonModel.taxExemptionTotalSaleAmount; // 消非売 総売上 総売上集計
            receiptCountSum = salesJsonModel.totalSaleCount; // 消非売 明細点数 レシート点数
            subtotalDiscountSum = salesJsonModel.subtotalDiscountAmount; // 消非売 小計値引(２４) 総売上値引 小計
            discountAsTaxIn = salesJsonModel.taxInDiscountAmount; // 消非売 内税値引
            discountAsTaxOut = salesJsonModel.taxOutDiscountAmount; // 消非売 外税値引
            discountAsTaxExemption = salesJsonModel.taxExemptionDiscountAmount; // 消非売 非課税値引
            discountAsCoupon = salesJsonModel.couponDiscountTotalAmount; // 消非売 クーポン値引(２２)
            itemCountSum = salesJsonModel.totalItemCount; // 消非売 商品点数(２５) 販売商品数 レシート上の商品点数
            custCardCount = salesJsonModel.totalCustomers; // 消非売 顧客数 カード客数
            custCount = salesJsonModel.totalVisiters; // 消非売 客数
            addPointSum = salesJsonModel.totalAddPoint; // 消非売 付与ポイント(２９)
            taxAmountSum = salesJsonModel.taxAmount; // 消非売 総消費税 内外消費税
            taxOutSum = salesJsonModel.taxOutAmount; // 消非売 外税
            taxInSum = salesJsonModel.taxInAmount; // 消非売 内税
            differenceCount = salesJsonModel.unitChangeCount; // 消非売 売価変更回数
            differenceSum = salesJsonModel.unitChangeAmount; // 消非売 売変差額 売価変更金額
            returnedCount = salesJsonModel.totalReturnedCount; // 消非売 返品回数
            returnedAmountSum = salesJsonModel.totalReturnedAmount; // 消非売 返品金額
            canceledCount = salesJsonModel.totalAnnulmentCount; // 消非売 取消回数
            canceledAmountSum = salesJsonModel.totalAnnulmentAmount; // 消非売 取消金額
            divisionList = convertDivisionSummaryList(salesJsonModel.divisionSummaryList);
            divisionSalesSum = salesJsonModel.divisionAmountTaxOut; // 消非売 部門別
            paymentList = convertPaymentSummaryList(salesJsonModel.paymentSummaryList);
            paymentSum = salesJsonModel.paymentAmount; // 消非売 支払い合計(小計値引き抜き)
            // The JSON gives excluded sales with and without tax; storing the difference lets the
            // display add both fields back, so 1100 and 1000 become 1000 plus 100.
            salesWithOutTaxAmount = salesJsonModel.excludeFromSalesWithTax - salesJsonModel.excludeFromSalesWithoutTax;
            salesWithOutAmount = salesJsonModel.excludeFromSalesWithoutTax;
            totalUsePointCount = salesJsonModel.totalPaymentPointCount; // ポイント利用回数
            // Points go either to the discount total or to the point payment, matching the split
            // used by calculate for stored bills.
            if (!PrefKey.OM_FLG.getBoolean(activity) && !PrefKey.STORES_USE_FLG.getBoolean(activity)) {
                discountAsPoint = salesJsonModel.totalUsePoint; // 消非売 ポイント値引(２２)
            } else {
                paymentPoint = salesJsonModel.totalPaymentPoint;
            }
            // The field has no value yet in this constructor, so a new list is always created
            // here.
            if (listModel == null) {
                listModel = new ReducedTaxReceiptListModel();
            }
            // Each JSON reduced-tax entry becomes a display model; its in and out sales map to the
            // in-tax and out-tax sales fields the display reads.
            for (ReducedTaxReceiptJsonModel jm : salesJsonModel.reducedTaxReceiptModelList) {
                ReducedTaxReceiptModel m = new ReducedTaxReceiptModel();
                m.setReducedTaxId(jm.getReducedTaxId());
                m.setTaxName(jm.getTaxName());
                m.setTaxRate(jm.getTaxRate());
                m.setTaxType(jm.getTaxType());
                m.setSymbol(jm.getSymbol());
                m.setTax(jm.getTax());
                m.setSalesInTax(jm.getInSales());
                m.setInTax(jm.getInTax());
                m.setSalesOutTax(jm.getOutSales());
                m.setOutTax(jm.getOutTax());
                m.setPriceWithoutTax(jm.getPriceWithoutTax());
                m.setTotalPrice(jm.getTotalPrice());
                listModel.addModel(m);
            }
            // 税率ごとにソート
            listModel.sortByTaxRate();
            // Only payments are sorted here; divisions keep the JSON order, and coupons keep it
            // when converted.
            Collections.sort(paymentList, new Comparator<PaymentSummary>() {

                @Override
                public int compare(PaymentSummary ps1, PaymentSummary ps2) {
                    return ps1.paymentTypeId < ps2.paymentTypeId ? -1
                        : ps1.paymentTypeId > ps2.paymentTypeId ? 1
                            : ps1.paymentId < ps2.paymentId ? -1 : 1;
                }

            });

            // Coupons are converted only with COUPON_USE_FLG on; otherwise couponPayList stays the
            // empty list created with the field.
            if (PrefKey.COUPON_USE_FLG.getBoolean(activity)) {
                couponPayList = convertCouponSummaryList(salesJsonModel.couponList);
            }
        }

        /**
         * Stores the reduced-tax master rows in force for the tallied period.
         */
        public void setmReducedTaxList(List<MReducedTax> mReducedTaxList) {
            this.mReducedTaxList = mReducedTaxList;
        }

        /**
         * お会計情報
         * @param bill
         * @param billDao
         * @return
         */
        private  Receipt buildReceipt(TBill bill, Dao<TBill, Integer> billDao) {
            // The bill must be stored before customizeBillType runs, since that method reads
            // this.bill for the related receipt number.
            this.bill = bill;
            this.billDao = billDao;
            String receiptNo = this.bill .getReceiptNo();
            customBillType = customizeBillType(bill.getBillType(), billDao);

            try {
                // TBillDetail
                Dao<TBillDetail, Integer> billDetailDao = DaoManager.createDao(connectionSource, TBillDetail.class);
                // Details, subtotal discounts and coupons are all matched to the bill by receipt
                // number.
                Where<TBillDetail, Integer> detailWhere = billDetailDao.queryBuilder().where().eq("receiptNo", receiptNo);
                PreparedQuery<TBillDetail> prepare = detailWhere.prepare();
                detailList = billDetailDao.query(prepare);

                // TDiscount
                Dao<TDiscount, Integer> discountDao = DaoManager.createDao(connectionSource, TDiscount.class);
                Where<TDiscount, Integer> discountWhere = discountDao.queryBuilder().where().eq("receiptNo", receiptNo);
                PreparedQuery<TDiscount> discountPrepare= discountWhere.prepare();
                discountList = discountDao.query(discountPrepare);

                // TCoupon
                Dao<TCoupon, Integer> couponDao = DaoManager.createDao(connectionSource, TCoupon.class);
                Where<TCoupon, Integer> couponWhere = couponDao.queryBuilder().where().eq("receiptNo", receiptNo);
                PreparedQuery<TCoupon> couponPrepare= couponWhere.prepare();
                couponList = couponDao.query(couponPrepare);

                // TPayment
                Dao<TPayment, Integer> paymentDao = DaoManager.createDao(connectionSource, TPayment.class);
                Where<TPayment, Integer> paymentWhere = paymentDao.queryBuilder().where().eq("receiptNo", receiptNo);
                QueryBuilder<TPayment, Integer> paymentqb = paymentDao.queryBuilder();
                paymentqb.orderBy("paymentId", true);
                List<TPayment> tmpPaymentList = paymentDao.query(paymentWhere.prepare());
                // ope is +1 for sales and cancelled returns and -1 for returns and cancelled
                // sales, so every payment figure below is added or subtracted accordingly.
                int ope = (customBillType == 0 || customBillType == 3) ? 1 : -1;
                for (TPayment p : tmpPaymentList) {
                    String paymentName = p.getPaymentName();
                    // Payments of different bills with the same name share one summary.
                    PaymentSummary payment = paymentMap.get(paymentName);
                    if (payment == null) {
                        payment = new PaymentSummary(p.getPaymentTypeId(), p.getPaymentId(), paymentName);
                        paymentMap.put(paymentName, payment);
                    }
                    // お釣りが発生した場合
                    long amount = p.getAmount() * ope;
                    long keep = p.getKeep() * ope;
                    if (p.getPaymentTypeId() != 1 && p.getPaymentChangeType() == 2 && amount != keep) {
                        long change = keep - amount;
                        payment.change += change;
                        payment.changeCount += ope;
                    }
                    // Type 1 payments count their amount, every other type counts the amount kept;
                    // both are already signed.
                    if (p.getPaymentTypeId() == 1) {
                        payment.salesAmount += amount;
                    } else {
                        payment.salesAmount += keep;
                    }
                    payment.counter += ope;

                    // The payment total takes keep for change type 1 and amount for change type 2;
                    // payments of any other change type add nothing to it.
                    if (p.getPaymentChangeType() == 1) {
                        paymentSum += (keep);
                    } else if (p.getPaymentChangeType() == 2) {
                        paymentSum += (amount);
                    }
                }
                // A bill counts once toward point usage if it used any points, in either sign; the
                // points enter the payment total only under OM_FLG or STORES_USE_FLG.
                if (bill.getUsePoint() != null && Math.abs(bill.getUsePoint()) > 0) {
                    totalUsePointCount += ope;
                    if (PrefKey.OM_FLG.getBoolean(activity) || PrefKey.STORES_USE_FLG.getBoolean(activity)) {
                        paymentSum += (Math.abs(bill.getUsePoint()) * ope);
                    }
                }

                // Under COUPON_USE_FLG coupons count as payment, each null discount amount as 0.
                if (PrefKey.COUPON_USE_FLG.getBoolean(activity)) {
                    for (TCoupon coupon : couponList) {
                        long l = coupon.getDiscountAmount() != null ? coupon.getDiscountAmount() : 0;
                        paymentSum += (ope  * l);
                    }
                }


                Dao<TBillCalculate, Integer> calculateDao = DaoManager.createDao(connectionSource, TBillCalculate.class);
                QueryBuilder<TBillCalculate, Integer> calculateQb = calculateDao.queryBuilder();
                // where() attaches the receipt number filter to calculateQb itself, so the query
                // below returns only this bill's calculation rows.
                Where<TBillCalculate, Integer> calculateWhere = calculateQb.where().eq("receiptNo", receiptNo);
                calculateList = calculateQb.query();

            } catch (SQLException e) {
                // SQL errors are printed and the receipt is still returned for calculation.
                e.printStackTrace();
            }

            return this;
        }

        /**
         * Bills with a version number take the new path; older bills take the old path plus one
         * synthetic tax model built from the bill header.
         */
        private void calculate() {

            if (listModel == null) {
                listModel = new ReducedTaxReceiptListModel();
            }
            //算出のバージョンを判定し、バージョンNoがnullの場合旧算出ロジックを動かし、そうでない場合新算出ロジックが動く

            if (bill.getVersionNo() != null) {
                newCalculate();
            } else {
                oldCalculate();

                long amount = bill.getTotalSaleAmount();
                int amountTaxIn = bill.getTaxInAmount();
                int amountTaxOut = bill.getTaxOutAmount();
                int taxRate = bill.getTaxRate();
                // i mirrors ope for the four known types; any other type keeps +1.
                int i = 1;
                switch (customBillType) {
                case 0:
                    i = 1;
                    break;
                case 1:
                    i = -1;
                    break;
                case 2:
                    i = -1;
                    break;
                case 3:
                    i = 1;
                    break;
                }
                // A return of 1100 with 100 in-tax gives total -1100, price without tax -1000 and
                // in-tax -100; no in-tax or out-tax sales are set on this model.
                ReducedTaxReceiptModel model = new ReducedTaxReceiptModel();
                model.setDefaultTaxFlg(true);
                model.setTaxRate(taxRate);
                model.setTax(i * (amountTaxOut + amountTaxIn));
                model.setPriceWithoutTax(i * (amount - amountTaxOut - amountTaxIn));
                model.setTotalPrice(i * amount);
                model.setInTax(i * amountTaxIn);
                model.setOutTax(i * amountTaxOut);
                listModel.addModel(model);
            }
        }

        /**
         * Tallies one bill from its stored per-line tax rows and per-rate calculation rows;
         * customBillType and the lists loaded by buildReceipt must belong to the same bill.
         */
        private void newCalculate() {

            if (listModel == null) {
                listModel = new ReducedTaxReceiptListModel();
            }

            // 伝票計算
            int ope = (customBillType == 0) ? sales()
                : (customBillType == 1) ? doReturn()
                    : cancel(customBillType);

            //集計処理
            switch (customBillType) {
                // 売上
            case 0:
                // Sales and cancelled returns add the bill total; returns and cancels subtract it.
                totalSaleAmount += bill.getTotalSaleAmount();
                break;
                // 返品
            case 1:
                totalSaleAmount -= bill.getTotalSaleAmount();
                break;
                // 取消
            case 2:
                totalSaleAmount -= bill.getTotalSaleAmount();
                break;
                // 再掲
            case 3:
                totalSaleAmount += bill.getTotalSaleAmount();
                break;
            }

            // Line tax rows keyed by sequence number; a repeated number keeps the last row.
            Map<Long, TDetailTax> detailTaxMap = new HashMap<Long, TDetailTax>();
            try
            {
                Dao<TDetailTax, Integer> taxDao = DaoManager.createDao(connectionSource, TDetailTax.class);
                List<TDetailTax> taxList = taxDao.queryBuilder()
                        .where()
                        .eq("receiptNo", bill.getReceiptNo())
                        .query();
                if (taxList != null) {
                    for (TDetailTax tax : taxList) {
                        detailTaxMap.put(tax.getSeqNo(), tax);
                    }
                }
                DaoManager.unregisterDao(connectionSource, taxDao);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            for (TBillDetail detail : detailList) {

                long priceChanged = detail.getPrice();
                long unitPrice = detail.getUnitPrice();
                long itemCount = detail.getItemCount();
                long tax = 0L;
                int taxType = detail.getTaxType();
                
                // Price change is the list unit price minus the sold price; for in-tax lines under
                // TAX_IN_RATE_CHANGE_TYPE 2 the tax unit amounts join in, so unit 1000, price 900,
                // tax unit 100 and tax 90 give 110.
                long difference = unitPrice - priceChanged;
                if (PrefKey.TAX_IN_RATE_CHANGE_TYPE.getInt(activity) == 2
                        && taxType == TaxType.IN_TAX.getValue()
                        && detailTaxMap.containsKey(detail.getSeqNo()))
                {
                    TDetailTax taxEntity = detailTaxMap.get(detail.getSeqNo());
                    difference = taxEntity.getTaxUnitPrice() + unitPrice - priceChanged - taxEntity.getTaxPrice();
                }
                // The absolute difference is used, so markups and markdowns both raise the sum: a
                // difference of -50 on two items adds 2 to the count and 100 to the sum.
                if (difference != 0) {
                    differenceCount += ope * itemCount;
                    differenceSum += Math.abs(difference) * itemCount * ope;
                }

                long detailDiscount = detail.getDiscountAmount();
                // A tax-exempt bill books every line discount as exempt, whatever each line's own
                // tax type.
                if (bill.getTaxExemption() != 0) {
                    taxType = 3;
                }

                switch (taxType) {
                case 1:
                    discountAsTaxIn += (ope * detailDiscount);
                    // The line tax is added to division sales only for in-tax lines of non-exempt
                    // bills that have a tax row; SUBTOTAL_DISCOUNT_TYPE equal to TAX_RATE selects
                    // the tax after the sale price, otherwise the tax before discount.
                    if (bill.getTaxExemption() == 0 && detailTaxMap.containsKey(detail.getSeqNo())) {
                        TDetailTax taxEntity = detailTaxMap.get(detail.getSeqNo());
                        if (PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(activity) == SubtotalDiscountType.TAX_RATE.getType())
                        {
                            tax = taxEntity.getTaxSellPrice();
                        }
                        else
                        {
                            tax = taxEntity.getTaxPrice();
                        }
                    }
                    break;
                case 2:
                    discountAsTaxOut += (ope * detailDiscount);
                    break;
                case 3:
                    discountAsTaxExemption += (ope * detailDiscount);
                    break;
                    default:
                        break;
                }

                // Lines without a division id add to the discount and price change totals but not
                // to any division.
                Long divisionId = detail.getDivisionId();
                if (divisionId != null) {
                    String divisionName = detail.getDivisionName();

                    DivisionSummary division = divisionMap.get(divisionName);
                    if (division == null) {
                        division = new DivisionSummary(divisionId, divisionName);
                        divisionMap.put(divisionName, division);
                    }

                    // Price 1000, line tax 100, two items, discount 200 and ope 1 add 2 items, 200
                    // discount, 2200 division sales and 2000 to the division sales sum.
                    division.counter += ope * itemCount;
                    long divisionDiscount = detailDiscount * ope;
                    division.discountAmount += divisionDiscount;
                    // The discounted-item count follows the sign of the discount, so a negative
                    // discount counts items down.
                    if (detailDiscount > 0) {
                        division.discountCounter += ope * itemCount;
                    } else if (detailDiscount < 0 ) {
                        division.discountCounter -= ope * itemCount;
                    }
                    division.salesAmount += ((priceChanged + tax) * itemCount * ope);
                    divisionSalesSum += (((priceChanged + tax) * itemCount) - detailDiscount) * ope;

                    // Counts detail lines, not bills: up for sales and returns, down for both
                    // cancel kinds.
                    if (customBillType == 0 || customBillType == 1) {
                        division.billCounter += 1;
                    } else {
                        division.billCounter -= 1;
                    }
                }
            }

            // ポイント使用による値引き
            long pointUseAmount = bill.getPointUseAmount() == null ? 0L : bill.getPointUseAmount();

            // Points count as a discount unless OM_FLG or STORES_USE_FLG is on, in which case they
            // count as a point payment; the absolute value is used so the stored sign does not
            // matter.
            if (!PrefKey.OM_FLG.getBoolean(activity) && !PrefKey.STORES_USE_FLG.getBoolean(activity)) {
                discountAsPoint += (Math.abs(pointUseAmount) * ope);
            } else {
                paymentPoint += (Math.abs(pointUseAmount) * ope);
            }

            long useCoupon = 0L;
            // Each coupon line adds one signed use and its amount under its name; a null amount
            // counts as 0 but still as one use.
            for (TCoupon tCoupon : couponList) {
                long l = (tCoupon.getDiscountAmount() == null) ? 0 : tCoupon.getDiscountAmount();
                useCoupon += l;
                discountAsCoupon += (ope  * l);
                CouponSummary summary = couponMap.get(tCoupon.getCouponName());
                if (summary == null) {
                    summary = new CouponSummary(tCoupon.getCouponId(), tCoupon.getCouponName());
                    couponMap.put(tCoupon.getCouponName(), summary);
                }
                summary.counter += ope;
                summary.salesAmount += (ope * l);
            }

            // Header tax totals are taken from the bill as stored, signed by direction.
            long taxAmount = bill.getTaxAmount();
            taxAmountSum += (ope * taxAmount);

            long taxInAmount = bill.getTaxInAmount();
            taxInSum += (ope * taxInAmount);
            long taxOutAmount = bill.getTaxOutAmount();
            taxOutSum += (ope * taxOutAmount);

            long l = bill.getTaxExemption();
            long subtotalDiscount = 0;
            // 小計値引き
            for (TDiscount discount : discountList) {
                // Subtotal discounts are summed from calcResultAmount of each TDiscount row.
                long discount1 = discount.getCalcResultAmount();
                subtotalDiscount += discount1;
                subtotalDiscountSum += ope * discount1;
            }

            if (bill.getBillType() != 0) {
                pointUseAmount *= -1;
            }

            if (!PrefKey.OM_FLG.getBoolean(activity) && PrefKey.STORES_USE_FLG.getBoolean(activity)) {
            }

            // Rows at tax rate 0 feed tax-free and exempt sales; every other row becomes one
            // reduced-tax model. Excluded sales are added in both cases.
            if (calculateList != null) {
                for (TBillCalculate entity : calculateList) {
                    if (entity.getTaxRate() == 0) {
                        salesAsTaxFreeAndExemption += (entity.getTaxOutSalesAmount() + entity.getTaxInSalesAmount()) * ope;
                        salesWithOutAmount   += (entity.getExcludeSalesAmount() * ope);
                        salesWithOutTaxAmount += (entity.getExcludeTaxAmount() * ope);
                    } else {
                        ReducedTaxReceiptModel model = new ReducedTaxReceiptModel();
                        model.setTaxRate(entity.getTaxRate());
                        // With in-sales 1000, in-tax 100, out-sales 2000, out-tax 200 and ope 1,
                        // this yields price 3000, tax 300, total 3300, in-tax sales 1100 and
                        // out-tax sales 2000: in-tax sales include their tax, out-tax sales do
                        // not.
                        model.setInTax(entity.getTaxInAmount() * ope);
                        model.setOutTax(entity.getTaxOutAmount() * ope);
                        model.setPriceWithoutTax((entity.getTaxInSalesAmount() + entity.getTaxOutSalesAmount()) * ope);
                        model.setTax(model.getInTax() + model.getOutTax());
                        model.setTotalPrice(model.getPriceWithoutTax() + model.getTax());
                        model.setSalesInTax((entity.getTaxInSalesAmount() + entity.getTaxInAmount()) * ope);
                        model.setSalesOutTax((entity.getTaxOutSalesAmount()) *ope);
                        salesWithOutAmount  += (entity.getExcludeSalesAmount() * ope);
                        salesWithOutTaxAmount += (entity.getExcludeTaxAmount() * ope);
                        listModel.add(model);
                    }
                }
            }

            // Prints the receipt number with its tax-exclusive bill amount and the running
            // excluded-sales total.
            System.out.println("RECEIPT_NO:"
                + bill.getReceiptNo() + "/明細:"
                + (bill.getTotalSaleAmount() - bill.getTaxAmount()) + "/合計:"
                + salesWithOutAmount);
        }

        /**
         * Sums the net price of non-tax-free lines whose tax row has discount type 1 and returns
         * the part of the subtotal discount above that sum, signed: a discount of 500 over 300 of
         * such lines yields 200 times ope, and 0 when the discount does not exceed the sum.
         */
        private long calcTaxFreeSubtotalDiscount(List<TBillDetail> list, long subtotalDiscount, int ope) {
            long discount = 0;
            try
            {
                int price = 0;
                for (TBillDetail detail : list)
                {
                    TDetailTax tax = new DetailTaxDao(connectionSource).find(detail.getReceiptNo(), detail.getSeqNo());
                    if (tax == null)
                    {
                        // A line without a tax row gets the zero default, whose discount type 0
                        // leaves it out of the sum.
                        tax = oldTax();
                    }
                    if (!TaxType.TAX_FREE.getValue().equals(detail.getTaxType()) && tax.getDiscountType() == 1)
                    {
                        price += (detail.getPrice() * detail.getItemCount()) - detail.getDiscountAmount();
                    }
                }
                if (subtotalDiscount > price) {
                    discount = subtotalDiscount - price;
                }
            } catch (SQLException e)
            {
                e.printStackTrace();
            }
            return ope * discount;
        }

        /**
         * Tallies a bill without per-line tax rows: price changes use the plain unit difference,
         * in-tax line prices are converted to tax-exclusive on the fly, and excluded sales are
         * built from the lines rather than from calculation rows.
         */
        private void oldCalculate() {

            // 伝票計算
            int ope = (customBillType == 0) ? sales()
                : (customBillType == 1) ? doReturn()
                    : cancel(customBillType);

            //集計処理
            switch (customBillType) {
                // 売上
            case 0:
                totalSaleAmount += bill.getTotalSaleAmount();
                break;
                // 返品
            case 1:
                totalSaleAmount -= bill.getTotalSaleAmount();
                break;
                // 取消
            case 2:
                totalSaleAmount -= bill.getTotalSaleAmount();
                break;
                // 再掲
            case 3:
                totalSaleAmount += bill.getTotalSaleAmount();
                break;
            }

            for (TBillDetail detail : detailList) {

                long priceChanged = detail.getPrice();
                long unitPrice = detail.getUnitPrice();
                long itemCount = detail.getItemCount();

                long difference = unitPrice - priceChanged;
                if (difference != 0) {
                    differenceCount += ope * itemCount;
                    differenceSum += Math.abs(difference) * itemCount * ope;
                }

                int taxType = detail.getTaxType();
                long detailDiscount = detail.getDiscountAmount();
                // Unlike newCalculate, the bill's tax exemption is not applied here; each line
                // keeps its own tax type.
                switch (taxType) {
                case 1:
                    discountAsTaxIn += (ope * detailDiscount);
                    break;
                case 2:
                    discountAsTaxOut += (ope * detailDiscount);
                    break;
                case 3:
                    long subtotalDiscountedAmount = detail.getSubtotalDiscountedAmount();
                    discountAsTaxExemption += (ope * detailDiscount);
                    break;
                }

                Long divisionId = detail.getDivisionId();
                if (divisionId != null) {
                    String divisionName = detail.getDivisionName();

                    DivisionSummary division = divisionMap.get(divisionName);
                    if (division == null) {
                        division = new DivisionSummary(divisionId, divisionName);
                        divisionMap.put(divisionName, division);
                    }

                    division.counter += ope * itemCount;
                    long divisionDiscount = detailDiscount * ope;
                    division.discountAmount += divisionDiscount;
                    if (detailDiscount > 0) {
                        division.discountCounter += ope * itemCount;
                    } else if (detailDiscount < 0 ) {
                        division.discountCounter -= ope * itemCount;
                    }

                    // In-tax lines are netted by a per-unit discount using integer division, then
                    // made tax-exclusive: price 1100, discount 100 and three items give 100/3 = 33
                    // and an inclusive 3201. The discount is added back to division sales because
                    // the display subtracts it again.
                    if (taxType == 1) {
                        division.salesAmount += ( (calcPriceTaxOut((priceChanged - detailDiscount / itemCount) * itemCount) ) + detailDiscount ) * ope;
                        divisionSalesSum += (calcPriceTaxOut((priceChanged - detailDiscount / itemCount) * itemCount) ) * ope;
                        // A line counts toward excluded-sales totals when its sales flag is null
                        // or 1.
                        if (detail.getSalesFlg() == null || detail.getSalesFlg() == 1) {
                            salesWithOutAmount += calcPriceTaxOut((priceChanged - detailDiscount / itemCount) * itemCount) * ope;
                        }
                    } else {
                        // Other tax types use the line price as stored, minus the line discount.
                        division.salesAmount += (priceChanged * itemCount * ope);
                        divisionSalesSum += ((priceChanged * itemCount) - detailDiscount) * ope;
                        if (detail.getSalesFlg() == null || detail.getSalesFlg() == 1) {
                            salesWithOutAmount += ((priceChanged * itemCount) - detailDiscount) * ope;
                        }
                    }

                    if (customBillType == 0 || customBillType == 1) {
                        division.billCounter += 1;
                    } else {
                        division.billCounter -= 1;
                    }
                }
            }

            // ポイント使用による値引き
            long pointUseAmount = bill.getPointUseAmount() == null ? 0L : bill.getPointUseAmount();

            // Points are booked as a discount or a payment under the same flag rule as
            // newCalculate.
            if (!PrefKey.OM_FLG.getBoolean(activity) && !PrefKey.STORES_USE_FLG.getBoolean(activity)) {
                discountAsPoint += (Math.abs(pointUseAmount) * ope);
            } else {
                paymentPoint += (Math.abs(pointUseAmount) * ope);
            }

            long taxAmount = bill.getTaxAmount();
            taxAmountSum += (ope * taxAmount);

            long taxInAmount = bill.getTaxInAmount();
            taxInSum += (ope * taxInAmount);
            long taxOutAmount = bill.getTaxOutAmount();
            taxOutSum += (ope * taxOutAmount);

            long taxExemption = bill.getTaxExemption();
            long subtotalDiscount = 0;
            // 小計値引き
            for (TDiscount tDiscount : discountList) {
                long discount = tDiscount.getCalcResultAmount();
                subtotalDiscount += discount;
                // A tax-exempt bill books subtotal discounts as tax-free discount instead of the
                // subtotal discount total.
                if (taxExemption > 0) {
                    discountAsTaxFree += ope * discount;
                } else {
                    subtotalDiscountSum += ope * discount;
                }
            }

            long useCoupon = 0L;
            for (TCoupon tCoupon : couponList) {
                long l = (tCoupon.getDiscountAmount() == null) ? 0 : tCoupon.getDiscountAmount();
                useCoupon += l;
                discountAsCoupon += (ope  * l);
            }

            // Excluded sales drop by subtotal discount, points and coupons, each taken as an
            // absolute value and signed by direction; 300, 100 and 0 in a return (ope -1) add 400
            // back.
            salesWithOutAmount -= ((Math.abs(subtotalDiscount) + Math.abs(pointUseAmount) + Math.abs(useCoupon)) * ope);
        }

        /**
         * Turns a tax-inclusive price into a tax-exclusive one using the bill's tax rate and a
         * rounding option. With a selected date, the option comes from the non-deleted sales tax
         * master row with the latest start date on or before it, looked up through a separate
         * connection on every call; otherwise it is the ROUND_OPT preference. roundOpt stays 0 if
         * no master row is found or the query fails.
         */
        private long calcPriceTaxOut(Long priceWithTax) {
            int roundOpt = 0;
            if (activity.getAppData().getSelectedDate() != null) {
                AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(activity));
                try {
                    Date toDay = DateUtil.toDate(activity.getAppData().getSelectedDate(), DateUtil.Format.FORMAT_YYYYMMDD);
                    Dao<MSalesTax, Integer> salesTaxDao = DaoManager.createDao(connectionSource, MSalesTax.class);
                    QueryBuilder<MSalesTax, Integer> salesTaxQb = salesTaxDao.queryBuilder().selectRaw("max(startDate)");
                    GenericRawResults<String[]> rawResult = salesTaxQb.where().le("startDate", toDay.getTime()).and().eq("delFlg", 0).queryRaw();
                    String[] toDate = rawResult.getFirstResult();
                    Where<MSalesTax, Integer> salesTaxWhere = salesTaxDao.queryBuilder().where();
                    salesTaxWhere.eq("startDate", toDate[0]).and().eq("delFlg", 0);
                    MSalesTax mSalesTax = salesTaxDao.queryForFirst(salesTaxWhere.prepare());
                    if (mSalesTax != null) {
                        roundOpt = mSalesTax.getRoundOpt();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    connectionSource.close();
                }
            } else {
                roundOpt = PrefKey.ROUND_OPT.getInt(activity);
            }
            // The price is narrowed to int for the tax utility, and the computed tax is subtracted
            // from the inclusive price.
            long tax = CalculationTaxUtil.calcTaxFromWithTax(priceWithTax.intValue(), bill.getTaxRate(), roundOpt);
            long priceTaxOut = priceWithTax - tax;
            return priceTaxOut;
        }

        /**
         * Lists divisions in ascending id order.
         */
        private void sortDivision() {
            for (String key : divisionMap.keySet()) {
                DivisionSummary ds = divisionMap.get(key);
                divisionList.add(ds);
            }
            Collections.sort(divisionList, new Comparator<DivisionSummary>() {
                @Override
                public int compare(DivisionSummary ds1, DivisionSummary ds2) {
                    return ds1.divisionId < ds2.divisionId ? -1 : 1;
                }
            });
        }

        /**
         * Orders payments by type id, then by payment id within a type.
         */
        private void sortPayment() {
            for (String key : paymentMap.keySet()) {
                PaymentSummary ps = paymentMap.get(key);
                paymentList.add(ps);
            }
            Collections.sort(paymentList, new Comparator<PaymentSummary>() {

                @Override
                public int compare(PaymentSummary ps1, PaymentSummary ps2) {
                    return ps1.paymentTypeId < ps2.paymentTypeId ? -1
                        : ps1.paymentTypeId > ps2.paymentTypeId ? 1
                            : ps1.paymentId < ps2.paymentId ? -1 : 1;
                }

            });
        }

        /**
         * Orders coupons by id, with a null id compared as 0.
         */
        private void sortCoupon() {
            for (String key : couponMap.keySet()) {
                CouponSummary ps = couponMap.get(key);
                couponPayList.add(ps);
            }
            Collections.sort(couponPayList, new Comparator<CouponSummary>() {
                @Override
                public int compare(CouponSummary cs1, CouponSummary cs2) {
                    return cs1.getCouponId() == cs2.getCouponId() ? 0 : cs1.getCouponId() < cs2.getCouponId() ? -1 : 1;
                }
            });
        }

        /**
         * A cancel whose related receipt is a return becomes type 3, so cancelling a return counts
         * as restoring sales; every other type, and any cancel whose lookup fails, is returned
         * unchanged.
         */
        private int customizeBillType(int billType, Dao<TBill, Integer> billDao) {
            if (billType == PosBillType.CANCEL.getValue()) {
                String relatedReceiptNo = bill.getRelatedReceiptNo();
                try {
                    TBill relatedBill = billDao.queryForFirst(billDao.queryBuilder().where().eq("receiptNo", relatedReceiptNo).prepare());
                    if (relatedBill.getBillType() == PosBillType.RETURNED.getValue()) {
                        billType = 3;
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            return billType;
        }

        /**
         * A sale adds one receipt, one customer, one card customer if a card number is set, its
         * items and its granted points; the +1 it returns signs the rest of the bill.
         */
        private int sales() {
            receiptCountSum += 1;
            if (bill.getCustCardNo() != null) {
                custCardCount += 1;
            }
            custCount += 1;
            itemCountSum += bill.getTotalItemCount() ;
            addPointSum += bill.getAddPoint() == null ? 0 : bill.getAddPoint();
            return 1;
        }

        /**
         * A return lowers items and granted points and adds its total to the returned amount,
         * leaving receipt and customer counts as they are.
         */
        private int doReturn() {
            returnedCount += 1;
            itemCountSum -= bill.getTotalItemCount() ;
            returnedAmountSum += bill.getTotalSaleAmount();
            addPointSum -= bill.getAddPoint() == null ? 0 : bill.getAddPoint();

            return -1;
        }

        /**
         * Type 2 undoes the sale counters for receipts, customers and items, adds the bill's
         * points and returns -1; type 3 undoes the return counters and returns +1. Every call, any
         * type, counts one cancel and adds the bill total to the cancelled amount.
         */
        private int cancel(int customBillType) {
            int ope;
            if ( customBillType == 2) {
                if (bill.getCustCardNo() != null) {
                    custCardCount -= 1;
                }
                custCount -= 1;
                itemCountSum -= bill.getTotalItemCount();
                addPointSum += bill.getAddPoint() == null ? 0 : bill.getAddPoint();
                receiptCountSum -= 1;
                ope = -1 ;
            } else if (customBillType == 3) {
                addPointSum += bill.getAddPoint() == null ? 0 : bill.getAddPoint();
                returnedCount -= 1;
                itemCountSum += bill.getTotalItemCount() ;
                returnedAmountSum -= bill.getTotalSaleAmount();
                ope = 1;
            } else {
                ope = 1;
            }
            canceledAmountSum += bill.getTotalSaleAmount();
            canceledCount += 1;

            return ope;
        }

        /**
         * 売上(税抜き)
         * @return
         */
        private long getSalesWithoutTax() {
            // Tax-exclusive sales: total sales minus every tax booked.
            return totalSaleAmount - taxAmountSum;
        }

        /**
         * 課税売上
         * @return
         */
        private long getTotalSale() {
            // Taxable sales: tax-exclusive sales minus tax-free and exempt sales.
            return getSalesWithoutTax() - salesAsTaxFreeAndExemption;
        }

        /**
         * 全値引き 実行前の金額
         * @return
         */
        @SuppressWarnings("unused")
        private long getTotalBeforeDiscount() {
            // Sales before discounts: tax-exclusive sales plus every discount in the discount
            // total.
            long discountTotal = getDiscountTotal();
            return getSalesWithoutTax() + discountTotal;
        }

        /**
         * 値引計
         * @return
         */
        private long getDiscountTotal() {
            // Line discounts of all tax types plus the bill-level discounts chosen by the
            // preference flags.
            return getDiscountAsDetail() + getDiscountAsBill();
        }

        /**
         * 部門別明細の折り引き
         * @return
         */
        private long getDiscountAsDetail() {
            // Sum of line discounts by tax type; tax-free subtotal discounts are not included.
            return discountAsTaxIn + discountAsTaxOut + discountAsTaxExemption;
        }

        /**
         * 消非売 小計値引とポイント値引
         * @return
         */
        private long getDiscountAsBill() {
            // Point discount joins the subtotal discount only when neither OM_FLG nor
            // STORES_USE_FLG is on; coupon discount joins only when COUPON_USE_FLG is off and
            // AMC_FLG is on. With 300 subtotal, 100 points and 50 coupons and all flags off, the
            // result is 400.
            long discountAsBill = PrefKey.OM_FLG.getBoolean(activity) || PrefKey.STORES_USE_FLG.getBoolean(activity) ? subtotalDiscountSum : subtotalDiscountSum + discountAsPoint;

            if (!PrefKey.COUPON_USE_FLG.getBoolean(activity)) {
                if (PrefKey.AMC_FLG.getBoolean(activity)) {
                    discountAsBill += discountAsCoupon;
                }
            }
            return discountAsBill;
        }

        /**
         * 免税非課税値引
         * @return
         */
        private long getDiscountAsTaxFreeAndExemption() {
            // Tax-free discounts come only from oldCalculate; exempt discounts come from both
            // paths.
            return discountAsTaxFree  + discountAsTaxExemption;
        }

        /**
         * 総支払い
         * @return
         */
        private long getPaymentSum() {
            // Net signed payments, built by buildReceipt or copied from the JSON payment amount.
            return  paymentSum;
        }


        /**
         * Wraps each aggregated division in a summary, keeping the JSON order.
         */
        private List<DivisionSummary> convertDivisionSummaryList(List<SalesDivisionJsonModel> divisionList) {
            List<DivisionSummary> divisionSummaryList = new ArrayList<DivisionSummary>();
            for (SalesDivisionJsonModel model : divisionList) {
                DivisionSummary divisionSummary = new DivisionSummary(model);
                divisionSummaryList.add(divisionSummary);
            }
            return divisionSummaryList;
        }

        /**
         * Wraps each aggregated payment in a summary; the constructor sorts the resulting list.
         */
        private List<PaymentSummary> convertPaymentSummaryList(List<SettleAccountsPaymentJsonModel> paymentList) {
            List<PaymentSummary> paymentSummaryList = new ArrayList<PaymentSummary>();
            for (SettleAccountsPaymentJsonModel model : paymentList) {
                PaymentSummary paymentSummary = new  PaymentSummary(model);
                paymentSummaryList.add(paymentSummary);
            }
            return paymentSummaryList;
        }

        /**
         * Wraps each aggregated coupon in a summary, keeping the JSON order.
         */
        private List<CouponSummary> convertCouponSummaryList(List<SettleAccountsCouponJsonModel> couponList) {
            List<CouponSummary> paymentSummaryList = new ArrayList<CouponSummary>();
            for (SettleAccountsCouponJsonModel model : couponList) {
                CouponSummary sum = new CouponSummary(model);
                paymentSummaryList.add(sum);
            }
            return paymentSummaryList;
        }
        
        private TDetailTax oldTax()
        {
            TDetailTax tax = new TDetailTax();
            tax.setDiscountType(0);
            tax.setTaxPrice(0); // 値引き前の税額単価
            tax.setTaxSellPrice(0); // 値引き時の税額単価
            tax.setTaxUnitPrice(0); // 単品値引き時の税額単価
            return tax;
        }

    }
}
