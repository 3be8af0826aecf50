/*
 * Builds display models for every bill whose receipt date falls on a given day, gathering each
 * bill's header, detail lines, payments, subtotal discounts, coupons and per-rate tax totals from
 * the database into one JournalModel per bill. The only public method opens a connection, loads
 * the reduced tax rates valid on that day and labels them with a symbol and a counter, then walks
 * the bills in query order and fills each model. Preferences read through the stored activity
 * decide how inclusive-tax lines are priced and whether coupons are loaded. The connection is
 * closed in a finally block, so every exit path releases it.
 */
package jp.co.nordalio.pos.manager;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.constant.SubtotalDiscountType;
import jp.co.nordalio.pos.common.constant.TaxType;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.dao.DetailTaxDao;
import jp.co.nordalio.pos.entity.MEmployee;
import jp.co.nordalio.pos.entity.MReducedTax;
import jp.co.nordalio.pos.entity.TBill;
import jp.co.nordalio.pos.entity.TBillCalculate;
import jp.co.nordalio.pos.entity.TBillDetail;
import jp.co.nordalio.pos.entity.TCoupon;
import jp.co.nordalio.pos.entity.TDetailDiscount;
import jp.co.nordalio.pos.entity.TDetailTax;
import jp.co.nordalio.pos.entity.TDiscount;
import jp.co.nordalio.pos.entity.TPayment;
import jp.co.nordalio.pos.model.BillDetailModel;
import jp.co.nordalio.pos.model.CouponDataModel;
import jp.co.nordalio.pos.model.CustomerModel;
import jp.co.nordalio.pos.model.JournalModel;
import jp.co.nordalio.pos.model.PaymentModel;
import jp.co.nordalio.pos.model.ReducedTaxReceiptModel;

import org.apache.commons.lang3.StringUtils;

public class JournalManager {

    /**
     * Serves as the Android context for the database helper and for every preference lookup made
     * while building the models.
     */
    private PosActivity activity;

    public JournalManager(PosActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns null when no bill matches the day, otherwise one model per bill; if a SQLException
     * occurs midway, the models built so far are returned. targetDate must be in the compact
     * yyyyMMdd form that DateUtil parses here.
     */
    public List<JournalModel> findJournalList(String targetDate, boolean useReducedTax, String symbol) {
        List<JournalModel> toDayJournalList = new ArrayList<>();
        DatabaseHelper databaseHelper = new DatabaseHelper(activity);
        AndroidConnectionSource connectionSource = new AndroidConnectionSource(databaseHelper);
        Date date = DateUtil.toSqlDate(targetDate, DateUtil.Format.FORMAT_YYYYMMDD);
        // The bill query compares against a hyphenated date string, so the parsed date is
        // reformatted before use.
        String target = DateUtil.format(date, DateUtil.Format.FORMAT_YYYYMMDD_WITH_HYPHEN);
        try {
            // TBILL
            Dao<TBill, Integer> tBillDao = DaoManager.createDao(connectionSource, TBill.class);
            QueryBuilder<TBill, Integer> tBillQB = tBillDao.queryBuilder();

            Dao<TBillDetail, Integer> tBillDetailDao = DaoManager.createDao(connectionSource, TBillDetail.class);
            QueryBuilder<TBillDetail, Integer> tBillDetailQB = tBillDetailDao.queryBuilder();

            Dao<TPayment, Integer> tPaymentDao = DaoManager.createDao(connectionSource, TPayment.class);
            QueryBuilder<TPayment, Integer> tPaymentQB = tPaymentDao.queryBuilder().orderBy("paymentTypeId", true);

            Dao<TDiscount, Integer> tDiscountDao = DaoManager.createDao(connectionSource, TDiscount.class);
            QueryBuilder<TDiscount, Integer> tDiscountQB = tDiscountDao.queryBuilder();

            DetailTaxDao taxDao = new DetailTaxDao(connectionSource);

            Where<TBill, Integer> tBillWhere = tBillQB.where();

            // SQLite's date() strips the time part of receiptDate, so every bill from that
            // calendar day matches regardless of its time.
            tBillWhere.raw("date(receiptDate) = '" + target + "'");

            List<TBill> billList = tBillDao.query(tBillWhere.prepare());

            if (billList.size() <= 0) {
                // Returning here still runs the finally block, so the connection and helper are
                // closed even on this early exit.
                return toDayJournalList = null;
            }

            int counter = 1;
            // Maps a reduced tax id to a single-entry map from its printed label to its rate; the
            // counter keeps labels unique across rows.
            Map<Long, Map<String, Integer>> reducedTaxMap = new HashMap<Long, Map<String, Integer>>();
            try {
                Dao<MReducedTax, Integer> reducedTaxDao = DaoManager
                        .createDao(connectionSource, MReducedTax.class);
                // Rates are sorted highest first, so with symbol "*" and active rates 10 and 8,
                // rate 10 gets "*1" and rate 8 gets "*2".
                Where<MReducedTax, Integer> reducedTaxWhere = reducedTaxDao.queryBuilder().orderBy("taxRate", false).where();
                // Keeps rows with no end date or an end date not before the day, a start date not
                // after it, and delFlg 0.
                reducedTaxWhere.or(
                        reducedTaxWhere.isNull("endDate"),
                        reducedTaxWhere.ge("endDate", date.getTime())).and().le("startDate", date.getTime()).and()
                        .eq("delFlg", 0);
                for (MReducedTax entity : reducedTaxDao.query(reducedTaxWhere.prepare())) {
                    Map<String, Integer> map = new HashMap<String, Integer>();
                    map.put(symbol + counter, entity.getTaxRate());
                    reducedTaxMap.put(entity.getReducedTaxId(), map);
                    counter++;
                }
            } catch (SQLException e) {
                // A failure here is only printed, and bill processing continues with whatever
                // rates were loaded before the error.
                e.printStackTrace();
            }

            Dao<TDetailDiscount, Integer> disDao = DaoManager.createDao(connectionSource, TDetailDiscount.class);
            Dao<TBillCalculate, Integer> calculateDao = DaoManager.createDao(connectionSource, TBillCalculate.class);
            for (TBill bill : billList) {
                JournalModel journalModel = new JournalModel();
                journalModel.billDetailList = new ArrayList<>();
                journalModel.paymentList = new ArrayList<>();

                journalModel.taxAmount = bill.getTaxAmount();
                journalModel.taxoutAmount = bill.getTaxOutAmount();
                journalModel.setTaxInAmount(bill.getTaxInAmount());
                journalModel.setTaxExemption(String.valueOf(bill.getTaxExemption()));
                journalModel.setTaxRate(bill.getTaxRate());
                // A bill without a version number is flagged as old.
                journalModel.oldBill = bill.getVersionNo() == null;

                if (bill.getTaxOutAmountBfr() != null) {
                    journalModel.taxoutAmount = bill.getTaxOutAmount();
                }

                if (bill.getCustCardNo() != null) {
                    CustomerModel custModel = new CustomerModel();
                    custModel.setCardNo(bill.getCustCardNo());
                    custModel.setPoint(bill.getTotalPoint());
                    journalModel.custModel = custModel;
                }

                journalModel.registerNo = bill.getRegisterNo();
                journalModel.registerEmpName = bill.getReceiptDispName();
                journalModel.registerEmpCode = bill.getRegisterEmployeeCode();
                Dao<MEmployee, Integer> empDao = DaoManager.createDao(connectionSource, MEmployee.class);
                Where<MEmployee, Integer> sellerWhere = empDao.queryBuilder().where();
                sellerWhere.eq("employeeId", bill.getSellerId());
                // The seller's display name comes from the employee master by sellerId, while the
                // register operator's name is taken straight from the bill.
                journalModel.setReceiptDispName(empDao.queryForFirst(sellerWhere.prepare()).getReceiptDispName());

                journalModel.setSellerCode(bill.getSellerCode());

                String receiptNo = bill.getReceiptNo();
                //明細取得のquery
                Where<TBillDetail, Integer> tBillDetailWhere = tBillDetailQB.where();
                tBillDetailWhere.eq("receiptNo", receiptNo);
                List<TBillDetail> billDetailList = tBillDetailDao.query(tBillDetailWhere.prepare());


                //支払い取得のquery
                Where<TPayment, Integer> tPaymentWhere = tPaymentQB.where();
                tPaymentWhere.eq("receiptNo", receiptNo);
                List<TPayment> paymentList = tPaymentDao.query(tPaymentWhere.prepare());

                //割引取得のquery
                Where<TDiscount, Integer> tDiscountWhere = tDiscountQB.where();
                tDiscountWhere.eq("receiptNo", receiptNo);
                List<TDiscount> tDiscountList = tDiscountDao.query(tDiscountWhere.prepare());

                int subtotalDiscount = 0;
                String subtotalDiscountName = "";
                // Only discounts with a calculated amount count; amounts are truncated to int and
                // summed.
                for (TDiscount tDiscount : tDiscountList) {
                    if (tDiscount.getCalcResultAmount() != null) {
                        subtotalDiscount += tDiscount.getCalcResultAmount().intValue();
                        //折扣1個的話，顯示折扣名稱，不然的話，小計值引
                        if (StringUtils.isEmpty(subtotalDiscountName)) {
                            // With one counted discount its own name is shown; a second one
                            // replaces it with the generic subtotal discount label, so 100 and 50
                            // give a total of 150 under that label.
                            subtotalDiscountName = tDiscount.getDiscountName();
                        } else {
                            subtotalDiscountName = "小計値引";
                        }
                    }
                }
                //小計値引名称と、小計値引総額
                journalModel.subtotalDiscountName = subtotalDiscountName;
                journalModel.subtotalDiscount = subtotalDiscount;

                List<TBillCalculate> calculateList = calculateDao.queryBuilder().where().eq("receiptNo", receiptNo).query();

                // Keeps the first 8 and last 5 characters, so a 20-character number
                // ABCDEFGHIJKLMNOPQRST shows as ABCDEFGHPQRST; a number shorter than 8 characters
                // throws.
                String receiptDispNo = receiptNo.substring(0, 8) + receiptNo.substring(receiptNo.length() - 5, receiptNo.length());
                journalModel.setReceiptNo(receiptDispNo);
                journalModel.setTotalItemCount(bill.getTotalItemCount().toString());
                journalModel.setTotalSaleAmount(bill.getTotalSaleAmount().toString());
                journalModel.setBillType(bill.getBillType());
                journalModel.setReceiptDate(DateUtil.format(bill.getReceiptDate(), DateUtil.Format.FORMAT_YYYYMMDD_WITH_HYPHEN_JP));
                if (bill.getUsePoint() != null) {
                    journalModel.setUsePoint(bill.getPointUseAmount().toString());
                }
                if (bill.getAddPoint() != null) {
                    // A cancel is signed by what it reverses: the original bill is found through
                    // relatedReceiptNo and its type chooses the sign.
                    if (bill.getBillType() == PosBillType.CANCEL.getValue()) {
                        int usePoint;
                        if (bill.getUsePoint() == null) {
                            usePoint = 0;
                        } else {
                            usePoint = Math.abs(bill.getUsePoint());
                        }
                        // 取返品区分が返品の場合は、元取返品区分を参照
                        TBill beforeTBill = tBillDao.queryBuilder().where()
                                .eq("receiptNo", bill.getRelatedReceiptNo()).queryForFirst();
                        int point;
                        if (beforeTBill.getBillType() == PosBillType.SALE.getValue()) {
                            // Cancelling a sale removes the earned points and gives back the used
                            // ones: balance 500, addPoint 30 and usePoint -20 give 500 - 30 + 20 =
                            // 490. This relies on custModel having been set from the card number
                            // above.
                            point = journalModel.custModel.getPoint() - Math.abs(bill.getAddPoint()) + usePoint;
                            journalModel.setAddPoint(String.valueOf(-Math.abs(bill.getAddPoint())));
                        } else {
                            point = journalModel.custModel.getPoint() + Math.abs(bill.getAddPoint()) - usePoint;
                            journalModel.setAddPoint(String.valueOf(Math.abs(bill.getAddPoint())));
                        }
                        journalModel.custModel.setPoint(point);
                    } else {
                        // For other bills, sales show earned points as positive and any other type
                        // shows them as negative.
                        if (bill.getBillType() == PosBillType.SALE.getValue()) {
                            journalModel.setAddPoint(String.valueOf(Math.abs(bill.getAddPoint())));
                        } else {
                            journalModel.setAddPoint(String.valueOf(-Math.abs(bill.getAddPoint())));
                        }
                    }
                }

                journalModel.setSellerId(bill.getSellerId().toString());
                journalModel.sellerCode = bill.getSellerCode();
                journalModel.setSeller(bill.getSeller());
                journalModel.taxFree = bill.getTaxExemption() != 0;
                journalModel.setTaxRate(bill.getTaxRate());
                int subtotalAmount = 0;
                for (TBillDetail billDetail : billDetailList) {
                    BillDetailModel journalDetail = new BillDetailModel();
                    Long reducedTaxId = billDetail.getReducedTaxId();
                    journalDetail.setReducedTaxId(reducedTaxId);
                    // Reduced rates apply only on bills that are not tax exempt; the inner map
                    // holds one entry, so the loop sets exactly one symbol and rate.
                    if (reducedTaxId != null && !journalModel.taxFree) {
                        Map<String, Integer> map = reducedTaxMap.get(reducedTaxId);
                        for (String key : map.keySet()) {
                            journalDetail.setSymbol(key);
                            journalDetail.setTaxRate(map.get(key));
                        }
                    } else {
                        journalDetail.setTaxRate(bill.getTaxRate());
                    }
                    journalDetail.setJanCode(billDetail.getJanCode());
                    journalDetail.setProductName(billDetail.getProductName());
                    int discountAmount = billDetail.getDiscountAmount();
                    int unitPrice = billDetail.getPrice();
                    int taxSellPrice = 0;
                    int taxPrice = 0;
                    // With no detail tax row, both per-unit tax values stay 0, so the line is
                    // priced from the unit price alone.
                    TDetailTax tax = taxDao.find(receiptNo, billDetail.getSeqNo());
                    if (tax != null) {
                        journalDetail.setDiscountType(tax.getDiscountType());
                        // Tax-exempt bills use the before-tax values of the tax row instead of the
                        // taxed ones.
                        if (bill.getTaxExemption() != 0) {
                            taxSellPrice = tax.getBeforeTaxSellPrice();
                            // For inclusive-tax lines under the prorated subtotal discount
                            // setting, the per-unit amount comes from the tax price instead of the
                            // sell price.
                            if (billDetail.getTaxType() == TaxType.IN_TAX.getValue() &&
                                    PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(activity) == SubtotalDiscountType.PRORATED.getType()) {
                                taxSellPrice = tax.getBeforeTaxPrice();
                            }
                            taxPrice = tax.getBeforeTaxSellPrice();
                        } else {
                            taxSellPrice = tax.getTaxSellPrice();
                            if (billDetail.getTaxType() == TaxType.IN_TAX.getValue() &&
                                    PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(activity) == SubtotalDiscountType.PRORATED.getType()) {
                                taxSellPrice = tax.getTaxPrice();
                            }
                            taxPrice = tax.getTaxSellPrice();
                        }
                    }
                    // Only inclusive-tax lines add tax to the line amount: price 100, count 3 and
                    // per-unit tax 10 give 300 + 30 = 330, while other tax types stay at 300.
                    int sellAmount = unitPrice * billDetail.getItemCount();

                    if (billDetail.getTaxType() == TaxType.IN_TAX.getValue()) {
                        sellAmount += billDetail.getItemCount() * taxSellPrice;
                    }
                    journalDetail.setSellAmount(sellAmount);
                    journalDetail.setItemCount(billDetail.getItemCount());
                    journalDetail.setUnitPrice(unitPrice);
                    journalDetail.setUnitPriceWithInTax(unitPrice + taxPrice);
                    // Stored per unit with integer division, so a discount of 100 over 3 items
                    // shows 33; an item count of 0 throws ArithmeticException.
                    journalDetail.setDiscountAmount(discountAmount / billDetail.getItemCount());
                    journalDetail.setTaxSellPrice(taxSellPrice);

                    // 商品値引名称の取得
                    if (billDetail.getDiscountAmount() != 0) {
                        List<TDetailDiscount> discountList = disDao.queryBuilder().where()
                                .eq("receiptNo", billDetail.getReceiptNo()).and()
                                .eq("seqNo", billDetail.getSeqNo()).query();
                        String discountName = "";
                        if (discountList != null && discountList.size() != 0) {
                            // 商品値引件数 = 1は名称のセット
                            if (discountList.size() == 1) {
                                discountName = discountList.get(0).getDiscountName();
                            } else {
                                discountName = "商品値引";
                            }
                        }
                        journalDetail.setDiscountName(discountName);
                    }

                    journalDetail.setTaxType(billDetail.getTaxType());

                    // The subtotal subtracts each line's full discount, not the per-unit figure
                    // stored on the detail model.
                    subtotalAmount += (sellAmount - billDetail.getDiscountAmount());

                    journalModel.billDetailList.add(journalDetail);

                }
                journalModel.subtotalAmount = subtotalAmount;

                // Payments arrive sorted by paymentTypeId ascending, as set on the builder before
                // the loop.
                for (TPayment payment : paymentList) {
                    PaymentModel journalPayment = new PaymentModel();
                    journalPayment.setPaymentChangeType(payment.getPaymentChangeType());
                    journalPayment.setPaymentName(payment.getPaymentName());
                    journalPayment.setKeep(payment.getKeep());
                    journalPayment.setAmount(payment.getAmount());
                    journalModel.paymentList.add(journalPayment);
                }

                // Coupons are read only when either preference flag is on; otherwise couponList
                // and couponDiscount are not assigned here.
                boolean couponFlg = PrefKey.AMC_FLG.getBoolean(activity) ||
                        PrefKey.COUPON_USE_FLG.getBoolean(activity);
                if (couponFlg) {
                    Dao<TCoupon, Integer> tCouponDao = DaoManager.createDao(connectionSource, TCoupon.class);

                    Where<TCoupon, Integer> tCouponWhere = tCouponDao.queryBuilder().where();
                    tCouponWhere.eq("receiptNo", receiptNo);
                    List<TCoupon> couponList = tCouponDao.query(tCouponWhere.prepare());

                    int couponDiscount = 0;
                    journalModel.couponList = new ArrayList<>();
                    if (couponList != null) {
                        for (TCoupon coupon : couponList) {
                            CouponDataModel couponModel = new CouponDataModel();
                            couponModel.setDiscountAmount(coupon.getDiscountAmount());
                            couponModel.setDiscountRate(coupon.getDiscountRate());
                            couponModel.setCouponId(coupon.getCouponId());
                            couponModel.setCouponNo(coupon.getCouponNo());
                            couponModel.setCouponName(coupon.getCouponName());
                            couponModel.setCouponDiscount(coupon.getDiscountAmount());
                            journalModel.couponList.add(couponModel);
                            couponDiscount = coupon.getDiscountAmount();
                        }
                    }
                    journalModel.couponDiscount = couponDiscount;
                }
                List<ReducedTaxReceiptModel> taxList = new ArrayList<>();
                for (TBillCalculate entity : calculateList) {
                    // Rows with a zero rate are skipped, so only taxed rates appear in the
                    // per-rate summary.
                    if(entity.getTaxRate() != 0) {
                        ReducedTaxReceiptModel model = new ReducedTaxReceiptModel();
                        model.setTaxRate(entity.getTaxRate());
                        // Totals combine inclusive and exclusive parts: tax 20 + 8 = 28 and sales
                        // 200 + 80 = 280 give a total of 308.
                        model.setTax(entity.getTaxInAmount() + entity.getTaxOutAmount());
                        model.setPriceWithoutTax(entity.getTaxInSalesAmount() + entity.getTaxOutSalesAmount());
                        model.setTotalPrice(model.getTax() + model.getPriceWithoutTax());

                        model.setSalesInTax(entity.getTaxInSalesAmount());
                        model.setInTax(entity.getTaxInAmount());

                        model.setSalesOutTax(entity.getTaxOutSalesAmount());
                        model.setOutTax(entity.getTaxOutAmount());

                        taxList.add(model);
                    }
                }
                journalModel.taxList = taxList;
                toDayJournalList.add(journalModel);
            }
            // Removes these two DAOs from DaoManager's cache for this connection source before it
            // is closed.
            DaoManager.unregisterDao(connectionSource, disDao);
            DaoManager.unregisterDao(connectionSource, calculateDao);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // Closes the connection source before the helper on every path, including the early
            // null return and after a caught exception.
            connectionSource.closeQuietly();
            databaseHelper.close();
        }
        return toDayJournalList;
    }

}
