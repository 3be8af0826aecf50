/*
 * Builds receipts, journals and coupon-use and point-use slips and sends them to a PosPrinter.
 * Sales data comes from ORMLite DAOs over a DatabaseHelper-backed connection, and shop and feature
 * settings come from PrefKey. Each print method loads its data first, then wraps its output in
 * printer.beginTransaction and endTransaction, opens page mode, writes lines with sendText and
 * newLine, and finishes with endPageMode and cut. The main receipt path connects to the printer
 * itself, gathers bill, line, discount, coupon, payment, tax and point data into locals, and then
 * prints one or more copies from them. The only shared state is the activity, which supplies
 * context, preferences, the cached logo and toasts, and the printer. Private helpers print the
 * per-rate tax lines, the journal header and customer block, and find the shop logo.
 */
package jp.co.nordalio.pos.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.BillDetailActivity;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.BlankType;
import jp.co.nordalio.pos.common.constant.OmCustomerType;
import jp.co.nordalio.pos.common.constant.OperationType;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.constant.SubtotalDiscountType;
import jp.co.nordalio.pos.common.constant.TaxType;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.exception.TaxTypeException;
import jp.co.nordalio.pos.common.util.BitmapUtil;
import jp.co.nordalio.pos.common.util.CheckBasisDateUtil;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.common.util.ConvertStringUtil;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.common.util.JsonUtil;
import jp.co.nordalio.pos.dao.DetailTaxDao;
import jp.co.nordalio.pos.dao.ReducedTaxDao;
import jp.co.nordalio.pos.entity.MConfig;
import jp.co.nordalio.pos.entity.MEmployee;
import jp.co.nordalio.pos.entity.MPaymentType;
import jp.co.nordalio.pos.entity.MPointApplication;
import jp.co.nordalio.pos.entity.MProduct;
import jp.co.nordalio.pos.entity.MReducedTax;
import jp.co.nordalio.pos.entity.MRegistrationNo;
import jp.co.nordalio.pos.entity.MShop;
import jp.co.nordalio.pos.entity.TBill;
import jp.co.nordalio.pos.entity.TBillCalculate;
import jp.co.nordalio.pos.entity.TBillDetail;
import jp.co.nordalio.pos.entity.TBillOmInfo;
import jp.co.nordalio.pos.entity.TCoupon;
import jp.co.nordalio.pos.entity.TDetailDiscount;
import jp.co.nordalio.pos.entity.TDetailTax;
import jp.co.nordalio.pos.entity.TDiscount;
import jp.co.nordalio.pos.entity.TPayment;
import jp.co.nordalio.pos.model.BillDetailModel;
import jp.co.nordalio.pos.model.CouponDataModel;
import jp.co.nordalio.pos.model.DiscountModel;
import jp.co.nordalio.pos.model.InstoreCodeModel;
import jp.co.nordalio.pos.model.JournalModel;
import jp.co.nordalio.pos.model.PaymentModel;
import jp.co.nordalio.pos.model.PaymentTypeModel;
import jp.co.nordalio.pos.model.PrintSideModel;
import jp.co.nordalio.pos.model.PurchaseModel;
import jp.co.nordalio.pos.model.QRCodeItemResultJsonModel;
import jp.co.nordalio.pos.model.QRCodePrintModel;
import jp.co.nordalio.pos.model.ReducedTaxReceiptModel;
import jp.co.nordalio.pos.model.ShopInfoModel;
import jp.co.nordalio.pos.printer.PosPrinter;
import jp.co.nordalio.pos.printer.PosPrinterException;
import jp.co.nordalio.pos.printer.PrinterLineType;
import jp.co.nordalio.pos.view.DsToast;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Keeps no per-print state beyond its two constructor arguments, so one instance can print several
 * documents in a row. Every data-loading method builds its own AndroidConnectionSource from a new
 * DatabaseHelper.
 */
public class ReceiptPrintManager {

    /**
     * Gives the Android context for DAOs and PrefKey reads. Toasts run on its UI thread, and its
     * app data holds the cached decoded logo and the logged-in register employee.
     */
    private PosActivity activity;
    /**
     * Receives every print call. It is connected by connect or by the four-argument receiptPrint,
     * and released only through close.
     */
    private PosPrinter printer;

    public ReceiptPrintManager(PosActivity activity, PosPrinter printer) {
        this.activity = activity;
        this.printer = printer;
    }

    /**
     * Takes the printer address from the activity's settings, opens the connection and returns
     * whether it succeeded. A false result and a PosPrinterException both lead to the same long
     * toast and a false return. The exception is not rethrown, so callers only need to check the
     * boolean.
     */
    public boolean connect() {
        boolean connected = false;
        try {
            printer.setIpAdress(activity);
            connected = printer.connect(activity);
            if (!connected) {
                // プリンター接続エラーメッセージ
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DsToast.makeText(activity, R.string.toast_printer_connection_error, Toast.LENGTH_LONG, 20.0F).show();
                    }
                });
            }
        } catch (PosPrinterException e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DsToast.makeText(activity, R.string.toast_printer_connection_error, Toast.LENGTH_LONG, 20.0F).show();
                }
            });
        }
        return connected;
    }

    /**
     * Closes only an open connection, so a second call, or a call after a failed connect, does
     * nothing.
     */
    public void close() throws PosPrinterException {
        if (printer.isConnect()) {
            printer.close();
        }
    }

    /**
     * Prints a single ordinary receipt, with no voucher sections.
     */
    public void receiptPrint(String receiptNo, QRCodeItemResultJsonModel qrData) throws PosPrinterException {
        receiptPrint(receiptNo, qrData, 1, false);
    }

    /**
     * Prints a single copy, adding the voucher title, addressee line, proviso and storage notice
     * when voucherFlg is true.
     */
    public void receiptPrint(String receiptNo, QRCodeItemResultJsonModel qrData, boolean voucherFlg) throws PosPrinterException {
        receiptPrint(receiptNo, qrData, 1, voucherFlg);
    }

    /**
     * レシート印刷
     *
     * @param receiptNo    レシート番号
     * @param printNum     印字枚数
     * @param voucherFlg   領収書フラグ
     * @throws PosPrinterException
     */
    public void receiptPrint(String receiptNo, QRCodeItemResultJsonModel qrData, int printNum, boolean voucherFlg) throws PosPrinterException {

        // プリンタ接続
        try {
            // Unlike connect, a failed connection here returns before any transaction begins, so
            // nothing has been sent to the printer.
            printer.setIpAdress(activity);
            if (!printer.connect(activity)) {
                // プリンター接続エラーメッセージ
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DsToast.makeText(activity, R.string.toast_printer_connection_error, Toast.LENGTH_LONG, 20.0F).show();
                    }
                });
                return;
            }
        } catch (PosPrinterException e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DsToast.makeText(activity, R.string.toast_printer_connection_error, Toast.LENGTH_LONG, 20.0F).show();
                }
            });
            return;
        }

        // 収入印紙金額
        int revenueAmount = 0;
        // Total of this receipt's payments whose payment type has securitiesFlg 1. It is passed
        // with the configured revenue amount to RevenueManager when the stamp image is chosen.
        long securitiesAmount = 0;
        try {
            // This first connection source only feeds the revenue-stamp inputs. A SQLException is
            // printed and the receipt still prints, with the amounts left at zero.
            AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(activity));
            // configマスタ(収入印紙用)
            Dao<MConfig, Integer> configDao = DaoManager.createDao(connectionSource, MConfig.class);
            Where<MConfig, Integer> configWhere = configDao.queryBuilder().where();
            configWhere.eq("id", "REVENEU");
            MConfig configEntity = configDao.queryForFirst(configWhere.prepare());
            if (configEntity != null) {
                // The config value is stored as text and parsed to an int here.
                revenueAmount = Integer.valueOf(configEntity.getValue());
            }

            // 支払明細情報
            Dao<TPayment, Integer> tPaymentDao = DaoManager.createDao(connectionSource, TPayment.class);
            // 支払方法マスタ
            Dao<MPaymentType, Integer> paymentDao = DaoManager.createDao(connectionSource, MPaymentType.class);

            // 支払明細取得
            List<TPayment> tPaymentList = tPaymentDao.queryBuilder().where()
                    .eq("receiptNo", receiptNo).query();

            // 有価証券の場合、有価証券分の金額を合算
            for (TPayment tPayment : tPaymentList) {
                // One payment-type lookup per payment row. For example, a 3,000 payment on an
                // ordinary type and a 2,000 payment on a type with securitiesFlg 1 give
                // securitiesAmount 2,000.
                MPaymentType paymentType = paymentDao.queryBuilder().where()
                        .eq("paymentTypeId", tPayment.getPaymentTypeId()).queryForFirst();
                if (paymentType.getSecuritiesFlg() == 1) {
                    securitiesAmount += tPayment.getAmount();
                }
            }

            // Removes the DAOs from DaoManager's cache once their queries are done.
            DaoManager.unregisterDao(connectionSource, tPaymentDao);
            DaoManager.unregisterDao(connectionSource, paymentDao);
            DaoManager.unregisterDao(connectionSource, configDao);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The transaction is opened before the main data load so that the failure path below can
        // end it before returning.
        printer.beginTransaction();

        // Empty-string defaults let the print section test with equals("") and skip a line when
        // the shop has no value. shopTel is assigned directly and is tested for null instead.
        String registrationNo = "";
        String shopZipCode = "";
        String shopAddress1 = "";
        String shopAddress2 = "";
        String shopTel = "";
        String shopName = "";
        String shopReceiptDispName2 = "";
        Bitmap shopLogo = null;
        String footerComment = "";
        MEmployee registerEmp = null;
        MEmployee sellerEmp = null;

        // 変数初期化
        // 会計情報
        TBill bill = new TBill();
        // OM情報
        TBillOmInfo omInfo = new TBillOmInfo();

        // The sale timestamp formatted with separators; it is printed beside the shortened receipt
        // number.
        String billDatetime = null;
        // 購入情報
        List<PurchaseModel> purchaseList = new ArrayList<>();
        // 小計
        int subtotal = 0;
        // 小計値引き
        int subtotalDiscount = 0;
        // Sum of the amount field of each subtotal discount that has a calculated result. It is
        // printed with a % sign, so two rows with amount 5 print as 10%.
        int subtotalDiscountRate = 0;
        // お預り金(現金、預金、クレジット)
        int keepAmount = 0;
        // クーポン金額
        String couponName = "クーポン";
        // Rate and amount stay 0 unless AMC_FLG or COUPON_USE_FLG is set and a coupon row exists
        // for the receipt.
        int couponDiscountRate = 0;
        int couponDiscountAmount = 0;

        // Read once and used for the per-rate tax block. The registration-number line reads the
        // same preference again.
        boolean useReducedTax = PrefKey.USE_REDUCED_TAX.getBoolean(activity);

        // 支払データ
        List<PaymentTypeModel> paymentTypeList = new ArrayList<>();
        // First row of the point application master. Its useFlg decides whether any point or card
        // block prints after the totals.
        MPointApplication pApplicationEntity = new MPointApplication();
        // One entry per non-zero tax rate from the bill's calculation rows; it feeds the per-rate
        // tax lines.
        List<ReducedTaxReceiptModel> taxList = new ArrayList<ReducedTaxReceiptModel>();
        // Holds the absolute value of the bill's used points, so it is not negative for returns or
        // cancels.
        int usePoint = 0;
        // Set only for a cancelled bill. Other bill types format the stored total points straight
        // into totalPointStr.
        int totalPoint = 0;
        // Kept as formatted text. For a returned bill it carries a leading minus.
        String addPoint = "0";
        String totalPointStr = "0";
        String subtotalDiscountName = "";
        // Sign factors for point and amount figures. A sale gives pointOpe -1 and ope 1, and any
        // other bill type gives the reverse; a cancel then takes them from the bill it cancels.
        int pointOpe = -1;
        int ope = 1;

        // The second load gathers everything the receipt shows. Any SQLException ends the open
        // transaction and returns without printing.
        try {
            AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(activity));

            // 店舗情報
            Dao<MShop, Integer> shopDao = DaoManager.createDao(connectionSource, MShop.class);
            Where<MShop, Integer> shopWhere = shopDao.queryBuilder().where();
            shopWhere.eq("shopCode", PrefKey.SHOP_CODE.getString(activity));
            // The shop row is found by the SHOP_CODE preference, not by the bill's shopId.
            MShop shop = shopDao.queryForFirst(shopWhere.prepare());
            // 登録番号取得
            if (shop.getRegistrationId() != null) {
                Dao<MRegistrationNo, Integer> noDao = DaoManager.createDao(connectionSource, MRegistrationNo.class);
                Where<MRegistrationNo, Integer> noWhere = noDao.queryBuilder().where();
                noWhere.eq("registrationId", shop.getRegistrationId());
                MRegistrationNo no = noDao.queryForFirst(noWhere.prepare());
                // The registration number stays empty unless the shop has a registration id and a
                // matching row exists.
                if (no != null) registrationNo = no.getRegistrationNo();
            }

            if (shop.getShopZipCode1() != null) {
                // The zip code is joined as first part, hyphen, second part whenever the first
                // part is present.
                shopZipCode = shop.getShopZipCode1() + "-" + shop.getShopZipCode2();
            }
            if (shop.getShopAddress1() != null) {
                shopAddress1 = shop.getShopAddress1();
            }
            if (shop.getShopAddress2() != null) {
                shopAddress2 = shop.getShopAddress2();
            }
            shopTel = shop.getTel();
            shopName = shop.getSearchName();
            if (shop.getShopReceiptDispName2() != null) {
                shopReceiptDispName2 = shop.getShopReceiptDispName2();
            }
            if (shop.getReceiptFooterComment() != null) {
                footerComment = shop.getReceiptFooterComment();
            }

            // Reuses this connection source. The logo comes from ShopManager's cache or is decoded
            // from the shop row, as getShopLogo explains.
            shopLogo = getShopLogo(connectionSource);

            // 売上伝票情報
            Dao<TBill, Integer> billDao = DaoManager.createDao(connectionSource, TBill.class);
            Where<TBill, Integer> billWhere = billDao.queryBuilder().where();
            billWhere.eq("receiptNo", receiptNo);
            // The first bill matching receiptNo is used; its fields drive the banners, totals, tax
            // and points.
            bill = billDao.queryForFirst(billWhere.prepare());
            // 売上日時
            billDatetime = DateUtil.format(bill.getBillDatetime(), DateUtil.Format.FORMAT_YYYYMMDDHHMMSS_WITH_SEPARATE);

            // OM連携情報
            Dao<TBillOmInfo, Integer> omDao = DaoManager.createDao(connectionSource, TBillOmInfo.class);
            Where<TBillOmInfo, Integer> omWhere = omDao.queryBuilder().where();
            omWhere.eq("receiptNo", receiptNo);
            // May be null when the bill has no OM link row. The OM point block checks for null
            // before reading it.
            omInfo = omDao.queryForFirst(omWhere.prepare());

            // 従業員情報
            Dao<MEmployee, Integer> empDao = DaoManager.createDao(connectionSource, MEmployee.class);
            QueryBuilder<MEmployee, Integer> empQb = empDao.queryBuilder();
            Where<MEmployee, Integer> empWhere = empQb.where();
            empWhere.eq("employeeId", bill.getRegisterEmployeeId());
            // Register and seller employees are looked up separately by the ids stored on the
            // bill. Both are read when the footer prints.
            registerEmp = empDao.queryForFirst(empWhere.prepare());

            Where<MEmployee, Integer> sellerWhere = empQb.where();
            sellerWhere.eq("employeeId", bill.getSellerId());
            sellerEmp = empDao.queryForFirst(sellerWhere.prepare());

            // 売上明細情報
            Dao<TBillDetail, Integer> billDetailDao = DaoManager.createDao(connectionSource, TBillDetail.class);
            Where<TBillDetail, Integer> billDetailWhere = billDetailDao.queryBuilder().where();
            billDetailWhere.eq("receiptNo", receiptNo);
            List<TBillDetail> tBillDetail = billDetailDao.query(billDetailWhere.prepare());

            // DetailTaxDao supplies the per-line tax prices, and ReducedTaxDao turns a line's
            // reduced-tax id into its rate.
            DetailTaxDao taxDao = new DetailTaxDao(connectionSource);
            ReducedTaxDao reducedDao = new ReducedTaxDao(connectionSource);
            // 商品値引き情報
            Dao<TDetailDiscount, Integer> detailDiscountDao = DaoManager.createDao(connectionSource, TDetailDiscount.class);
            // Sorted by discountId so each line's discounts, and therefore the single or combined
            // name chosen for it, follow id order.
            Where<TDetailDiscount, Integer> detailDiscountWhere = detailDiscountDao.queryBuilder().orderBy("discountId", true).where();
            detailDiscountWhere.eq("receiptNo", receiptNo);
            List<TDetailDiscount> detailDiscountList = detailDiscountDao.query(detailDiscountWhere.prepare());

            // Builds one PurchaseModel per bill line, and the print loop reads only these models.
            // The per-unit discount is set by integer division of the line's total discount: 100
            // off across 3 items stores 33, and the print multiplies it back to 99.
            for (TBillDetail detail : tBillDetail) {
                PurchaseModel model = new PurchaseModel();
                MProduct mProduct = detail.getMProduct();

                // 商品名
                if (mProduct != null) {
                    // The product master name and JAN code are used when the product still exists.
                    // Otherwise the name saved on the line is used and the JAN code stays null,
                    // which prints as thirteen asterisks.
                    model.setProductName(mProduct.getProductName());
                    // JANコード
                    model.setJanCode(mProduct.getJanCode());
                } else {
                    model.setProductName(detail.getProductName());
                }

                TDetailTax taxEntity = taxDao.find(receiptNo, detail.getSeqNo());
                if (taxEntity != null) {
                    // A tax-exempt bill takes the before-tax figures, so its lines show no tax.
                    // Both the sell-price and the unit-price variants are stored because the print
                    // loop picks one by SUBTOTAL_DISCOUNT_TYPE.
                    if (bill.getTaxExemption() != 0) {   //免税無し以外
                        model.setTaxPrice(taxEntity.getBeforeTaxSellPrice());
                        model.setTaxUnitPrice(taxEntity.getBeforeTaxPrice());
                    } else {
                        model.setTaxPrice(taxEntity.getTaxSellPrice());
                        model.setTaxUnitPrice(taxEntity.getTaxPrice());
                    }
                }
                //軽減税率
                if(detail.getReducedTaxId() != null){
                    // The rate, not the id, selects the reduced-tax symbol, so two ids with the
                    // same rate share one symbol.
                    model.setReducedTaxRate(reducedDao.findById(detail.getReducedTaxId()).getTaxRate());
                }

                // 税抜き単価
                model.setUnitPrice(detail.getPrice());
                // 割引金額(単品割引)
                model.setDiscount(detail.getDiscountAmount() / detail.getItemCount());
                // 個数
                model.setProductNum(detail.getItemCount());
                // 税区分
                model.setTaxType(detail.getTaxType());
                // 合計
                model.setPrice(detail.getSellAmount());
                // 軽減税率ID
                model.setReducedTaxId(detail.getReducedTaxId());

                // Every receipt-level line discount is checked against every line and kept only
                // when its seqNo matches. The list is created on first use, so a line with no
                // discount keeps a null list.
                for (TDetailDiscount detailDiscount : detailDiscountList) {
                    DiscountModel discountmodel = new DiscountModel();
                    // 割引率、額
                    discountmodel.setDiscountPercent(String.valueOf(detailDiscount.getAmount()));
                    discountmodel.setSeqNo(detailDiscount.getSeqNo());
                    discountmodel.setDiscountId(String.valueOf(detailDiscount.getDiscountId()));
                    discountmodel.setDiscountName(detailDiscount.getDiscountName());
                    if (detail.getSeqNo().equals(detailDiscount.getSeqNo())) {
                        if (model.getDiscountList() == null) {
                            List<DiscountModel> discountModelList = new ArrayList<>();
                            model.setDiscountList(discountModelList);
                        }
                        model.getDiscountList().add(discountmodel);
                    }
                }
                purchaseList.add(model);
            }

            // 売上値引き情報
            Dao<TDiscount, Integer> discountDao = DaoManager.createDao(connectionSource, TDiscount.class);
            Where<TDiscount, Integer> discountWhere = discountDao.queryBuilder().where();
            discountWhere.eq("receiptNo", receiptNo);
            List<TDiscount> discountList = discountDao.query(discountWhere.prepare());
            // Rows without a calculated result are skipped entirely; they add no amount, no rate
            // and no name.
            for (TDiscount discount : discountList) {
                if (discount.getCalcResultAmount() != null) {
                    // 小計値引き
                    subtotalDiscount += discount.getCalcResultAmount();
                    // 割引率
                    subtotalDiscountRate += discount.getAmount();
                    // 小計値引き名称
                    if (StringUtils.isEmpty(subtotalDiscountName)) {
                        // 小計値引きが1つの場合
                        subtotalDiscountName = discount.getDiscountName();
                    } else {
                        // 小計値引きが複数の場合
                        subtotalDiscountName = "小計値引";
                    }
                }
            }

            if (PrefKey.AMC_FLG.getBoolean(activity) || PrefKey.COUPON_USE_FLG.getBoolean(activity)) {
                // クーポン情報
                Dao<TCoupon, Integer> couponDao = DaoManager.createDao(connectionSource, TCoupon.class);
                // Only the first coupon row for the receipt is read, so at most one coupon shows
                // on the receipt.
                TCoupon coupon = couponDao.queryForFirst(couponDao.queryBuilder().where().eq("receiptNo", receiptNo).prepare());
                if (coupon != null) {
                    // クーポン名
                    couponName = coupon.getCouponName();
                    if (coupon.getDiscountRate() != null) {
                        // クーポン値引率
                        couponDiscountRate = coupon.getDiscountRate();
                    } else {
                        // A missing rate counts as 0, which later gives the coupon name its wide
                        // field and prints no percentage.
                        couponDiscountRate = 0;
                    }
                    // クーポン値引額
                    couponDiscountAmount = coupon.getDiscountAmount();
                }
            }

            // 支払明細情報
            Dao<TPayment, Integer> paymentDao = DaoManager.createDao(connectionSource, TPayment.class);
            // Sorted by paymentTypeId so tenders print in type order.
            Where<TPayment, Integer> paymentWhere = paymentDao.queryBuilder().orderBy("paymentTypeId", true).where();
            paymentWhere.eq("receiptNo", receiptNo);
            List<TPayment> paymentList = paymentDao.query(paymentWhere.prepare());
            for (TPayment payment : paymentList) {
                // The tendered amount is stored as text. The print loop compares it with "0" to
                // skip empty tenders.
                PaymentTypeModel paymentType = new PaymentTypeModel();
                // お預り
                paymentType.setMoney(String.valueOf(payment.getKeep()));
                // 支払名
                paymentType.setPaymentTypeName(payment.getPaymentName());
                paymentTypeList.add(paymentType);
                // お預り(支払)の合計額
                if (payment.getKeep() != null) {
                    // Only non-null tenders are added to the お預り total.
                    keepAmount += payment.getKeep();
                }
            }

            // Under OM_FLG or STORES_USE_FLG, points act as a tender, so their absolute value
            // joins お預り. For example, 1,000 in cash plus 200 points gives お預り 1,200.
            if (PrefKey.OM_FLG.getBoolean(activity) || PrefKey.STORES_USE_FLG.getBoolean(activity)) {
                // お預り金(支払)の合計額にポイント利用額総額を加算
                keepAmount += (bill.getPointUseAmount() != null) ? Math.abs(bill.getPointUseAmount()) : 0;
            }

            // クーポン値引額を加算
            if (PrefKey.COUPON_USE_FLG.getBoolean(activity) && couponDiscountAmount != 0) {
                // Under COUPON_USE_FLG the coupon is treated like a tender too, so its absolute
                // value is added to お預り and it prints among the payments.
                keepAmount += Math.abs(couponDiscountAmount);
            }

            // 売上計算情報
            Dao<TBillCalculate, Integer> calculateDao = DaoManager.createDao(connectionSource, TBillCalculate.class);
            // One calculation row per tax rate is expected. A null list is tolerated and leaves
            // taxList empty.
            List<TBillCalculate> calculateList = calculateDao.queryBuilder().where().eq("receiptNo", receiptNo).query();
            if (calculateList != null) {
                for (TBillCalculate entity : calculateList) {
                    // Rate-0 rows are skipped, so tax-free sales never produce a per-rate tax
                    // line.
                    if (entity.getTaxRate() != 0) {
                        ReducedTaxReceiptModel m = new ReducedTaxReceiptModel();
                        m.setTaxRate(entity.getTaxRate());
                        // Combines the inclusive and exclusive parts. In-tax sales 1,000 with tax
                        // 80 plus out-tax sales 500 with tax 50 give tax 130, base 1,500 and total
                        // 1,630.
                        m.setTax(entity.getTaxInAmount() + entity.getTaxOutAmount());
                        m.setPriceWithoutTax(entity.getTaxInSalesAmount() + entity.getTaxOutSalesAmount());
                        m.setTotalPrice(m.getTax() + m.getPriceWithoutTax());
                        m.setSalesInTax(entity.getTaxInSalesAmount());
                        m.setInTax(entity.getTaxInAmount());
                        m.setSalesOutTax(entity.getTaxOutSalesAmount());
                        m.setOutTax(entity.getTaxOutAmount());
                        taxList.add(m);
                    }
                }
            }

            // ご利用明細(ポイント情報)
            // 利用ポイント
            if (bill.getUsePoint() != null) {
                // Uses the absolute value, so the later "usePoint > 0" test is true for any bill
                // that used points, whatever its sign was stored as.
                usePoint = Math.abs(bill.getUsePoint());
            } else {
                usePoint = 0;
            }

            // Default signs for sales and returns. The cancel branch below replaces them with
            // signs taken from the cancelled bill.
            pointOpe = (bill.getBillType() == PosBillType.SALE.getValue()) ? -1 : 1;
            ope = (bill.getBillType() == PosBillType.SALE.getValue()) ? 1 : -1;

            // 付与ポイントの絶対値
            int omAddPoint = (bill.getAddPoint() != null) ? Math.abs(bill.getAddPoint()) : 0;
            // Absolute values, so the per-type branches below apply the sign themselves.
            int omTotalPoint = (bill.getTotalPoint() != null) ? Math.abs(bill.getTotalPoint()) : 0;
            // For a cancel, the original bill is read through relatedReceiptNo and the stored
            // total is undone. For example, a cancelled sale with 100 used, 30 added and total 500
            // gives 500 - (-100) + (-30) = 570.
            if (bill.getBillType() == PosBillType.CANCEL.getValue()) {
                TBill cancel = billDao.queryBuilder().where().eq("receiptNo", bill.getRelatedReceiptNo()).queryForFirst();
                // The used points are negated when the cancelled bill was a sale, so subtracting
                // them adds them back.
                int pointUsePlus = Math.abs(usePoint) * ((cancel.getBillType() == PosBillType.SALE.getValue()) ? -1 : 1);
                pointOpe = (cancel.getBillType() == PosBillType.SALE.getValue()) ? 1 : -1;
                // The sign follows the original bill: a cancelled sale gives -1.
                ope = (cancel.getBillType() == PosBillType.SALE.getValue()) ? -1 : 1;
                // The points earned by the cancelled sale are negated, so adding them takes them
                // back off the total.
                int pointAddPlus = (cancel.getBillType() == PosBillType.SALE.getValue()) ? ((-1) * omAddPoint) : omAddPoint;
                totalPoint = omTotalPoint - pointUsePlus + pointAddPlus;
                totalPointStr = CommaUtil.withComma(totalPoint);
            } else if (bill.getBillType() == PosBillType.RETURNED.getValue()) {
                // A returned bill shows its earned points with a minus sign, and its stored total
                // unchanged.
                addPoint = CommaUtil.withComma((-1) * omAddPoint);
                totalPointStr = CommaUtil.withComma(omTotalPoint);
            } else {
                // A sale, or any other type, shows the earned points and the stored total as they
                // are.
                addPoint = CommaUtil.withComma(omAddPoint);
                totalPointStr = CommaUtil.withComma(omTotalPoint);
            }

            Dao<MPointApplication, Integer> pApplicationDao = DaoManager.createDao(connectionSource, MPointApplication.class);
            // Reads the first point application row with no condition. A null result skips the
            // whole point block.
            pApplicationEntity = pApplicationDao.queryBuilder().queryForFirst();

            DaoManager.unregisterDao(connectionSource, pApplicationDao);
            DaoManager.unregisterDao(connectionSource, paymentDao);
            DaoManager.unregisterDao(connectionSource, calculateDao);

        } catch (SQLException e) {
            // The transaction begun before the load is ended here, so the printer is left idle
            // when nothing is printed.
            e.printStackTrace();
            printer.endTransaction();
            return;
        }

        // Width of the right-aligned amount column and of the item-count field, in characters.
        final int length = 13;
        final int numLength = 3;
        // Separates the first copy from later ones: later copies get the 控え mark and refresh the
        // page instead of starting a new page mode.
        boolean isFirstPrint = true;

        // Each pass prints a complete copy from the loaded data. printNum 0 or less prints
        // nothing, but the transaction is still ended.
        for (int printCnt = 0; printCnt < printNum; printCnt++) {
            // Reset because the line loop adds up the subtotal again on every copy.
            subtotal = 0;

            // 2枚目以降の印刷について
            if (!isFirstPrint) {
                // 「控え」と印刷
                printer.sendText("【控え】");
                // The copy mark comes before the logo and page mode, at the top of the copy.
                printer.newLine();

            }

            // The logo prints outside page mode, followed by a feed of 60.
            if (shopLogo != null) {
                printer.printImage(shopLogo);
                printer.feed(60);
            }

            // 印刷前の初期化
            printer.pageInitialization();

            // The first copy starts page mode; later copies reuse it through pageModeRefresh after
            // the previous endPageMode.
            if (isFirstPrint) {
                printer.beginPageMode();
            } else {
                printer.pageModeRefresh();
            }

            // 設定がOnの場合に登録番号を印字
            if (PrefKey.USE_REDUCED_TAX.getBoolean(activity)) {
                // Printed whenever USE_REDUCED_TAX is on, even if no registration number was
                // found.
                printer.sendText("登録番号 " + registrationNo);
                printer.newLine();
            }
            // 店舗
            printer.sendText(shopName);
            // The printed shop name is the shop's search name.
            printer.newLine();
            // 店舗表示名2
            if (!shopReceiptDispName2.equals("")) {
                printer.sendText(shopReceiptDispName2);
                printer.newLine();
            }
            // 郵便番号
            if (!shopZipCode.equals("")) {
                printer.sendText("〒" + shopZipCode);
                printer.newLine();
            }
            // 住所
            // 住所1
            if (!shopAddress1.equals("")) {
                printer.sendText(shopAddress1);
                printer.newLine();
            }
            // 住所2
            if (!shopAddress2.equals("")) {
                printer.sendText(shopAddress2);
                printer.newLine();
            }
            // TEL
            if (shopTel != null) {
                // The phone line is skipped only when the shop's phone is null.
                printer.sendText("TEL " + shopTel);
                printer.newLine();
            }
            printer.newLine();
            printer.newLine();

            // Voucher receipts add a large title and a double-width 様 line with rules for the
            // addressee's name.
            if (voucherFlg) {
                // 領収書
                printer.sendText("領収書", 1, 2);
                printer.newLine();
                printer.printLine(PrinterLineType.SINGLE_LINE);
                printer.newLine();
                // 様
                printer.sendText("様", 2, 2);
                printer.newLine();
                printer.printLine(PrinterLineType.SINGLE_LINE);
                printer.newLine();
            }

            // Returned and cancelled bills get a banner; a sale prints none.
            if (bill.getBillType() == PosBillType.RETURNED.getValue()) {
                // 返品
                printer.sendText("【返品】");
                printer.newLine();
                printer.newLine();
            } else if (bill.getBillType() == PosBillType.CANCEL.getValue()) {
                // 取消
                printer.sendText("【取消】");
                printer.newLine();
                printer.newLine();
            }

            // Shortens the receipt number to its first 8 and last 5 characters; an 18-character
            // number keeps characters 0 to 7 and 13 to 17. At least 8 characters are needed for
            // substring.
            String receiptDispNo = receiptNo.substring(0, 8) + receiptNo.substring(receiptNo.length() - 5, receiptNo.length());
            // 売上日時＋レシート番号の印字
            printer.sendText(billDatetime + "　NO." + receiptDispNo);
            printer.newLine();
            printer.newLine();

            if (bill.getBillType() == PosBillType.CANCEL.getValue()) {
                // 取消先印字
                String parent = bill.getRelatedReceiptNo();
                // The cancelled bill's number is shortened the same way, so the two numbers can be
                // compared on paper.
                String parentReceiptNo = parent.substring(0, 8) + parent.substring(parent.length() - 5, parent.length());
                printer.sendText("取消元" + BlankType.DOWBLE_BLANK.getBlank() + "NO." + parentReceiptNo);
                printer.newLine();
                printer.newLine();
            }

            // 軽減税率記号
            int counter = 1;
            // A base symbol from settings. Each reduced rate gets the symbol with a running number
            // appended.
            String symbol = PrefKey.SYMBOL_OF_REDUCED_TAX.getString(activity);

            Map<Integer, String> taxMap = new HashMap<Integer, String>();
            // Collects each distinct reduced rate among the lines. A tax-exempt bill collects
            // none, so its lines get no symbol and no footnotes print.
            for (PurchaseModel purchaseModel : purchaseList) {
                // 免税でない軽減税率商品の税率を収集
                if (purchaseModel.getReducedTaxId() != null
                        && bill.getTaxExemption() == 0
                        && taxMap.get(purchaseModel.getReducedTaxRate()) == null) {
                    taxMap.put(purchaseModel.getReducedTaxRate(), symbol);
                }
            }

            // Sorted in descending order, so the highest reduced rate gets number 1. With rates 8
            // and 5 and symbol S, 8 maps to S1 and 5 to S2.
            List<Integer> keys = new ArrayList<Integer>(taxMap.keySet());
            // キーを逆順（降順）で並べ替える
            Collections.sort(keys, new Comparator<Integer>() {
                public int compare(Integer key1, Integer key2) {
                    return key2.compareTo(key1);
                }
            });
            for (final Integer taxRate : keys) {
                // Replaces the plain symbol stored during collection with the numbered one.
                taxMap.put(taxRate, symbol + counter++);
            }

            // 商品リスト
            for (PurchaseModel purchaseModel : purchaseList) {
                // １商品当たりの合計金額
                int amount = purchaseModel.getUnitPrice() * purchaseModel.getProductNum();
                // Stays 0 for out-tax and tax-free lines, so only in-tax lines add their tax into
                // the printed price.
                int amountTax = 0;

                if (purchaseModel.getTaxType() == TaxType.IN_TAX.getValue().intValue()) {//内税対象
                    // In the prorated subtotal-discount mode the unit-price tax is used; otherwise
                    // the sell-price tax is used. Both are per-unit values times the quantity.
                    if (PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(activity) == SubtotalDiscountType.PRORATED.getType()) {//按分方式
                        amountTax = purchaseModel.getTaxUnitPrice() * purchaseModel.getProductNum();
                    } else {
                        amountTax = purchaseModel.getTaxPrice() * purchaseModel.getProductNum();
                    }
                }

                // A line without a JAN code prints thirteen asterisks so the quantity and price
                // columns stay aligned.
                if (purchaseModel.getJanCode() != null) {
                    // JANコード
                    printer.sendText(String.valueOf(purchaseModel.getJanCode()));
                } else {
                    // JANコードなし
                    printer.sendText(StringUtils.repeat("*", 13));
                }
                // 個数
                printer.sendText(StringUtils.leftPad(CommaUtil.withComma(purchaseModel.getProductNum()), numLength) + "点", 1);


                // An in-tax line shows its unit price plus per-unit tax. Unit price 100, quantity
                // 3 and amountTax 30 print @110; other tax types print the bare unit price.
                if (purchaseModel.getTaxType() == TaxType.IN_TAX.getValue().intValue()) {
                    // 単価(税込)
                    printer.sendText("@" + CommaUtil.withComma(purchaseModel.getUnitPrice() + amountTax / purchaseModel.getProductNum()), 2);
                } else if (purchaseModel.getTaxType() == TaxType.OUT_TAX.getValue().intValue()) {
                    // 単価(税抜)
                    printer.sendText("@" + CommaUtil.withComma(purchaseModel.getUnitPrice()), 2);
                } else {
                    // 単価(非課税)
                    printer.sendText("@" + CommaUtil.withComma(purchaseModel.getUnitPrice()), 2);
                }

                // 小計
                subtotal += amount + amountTax - (purchaseModel.getDiscount() * purchaseModel.getProductNum());
                // Before this break the subtotal gets amount plus tax minus the per-unit discount
                // times the quantity. The example line with a 33 per-unit discount adds 300 + 30 -
                // 99 = 231.
                printer.newLine();

                final int TMP_MAX;

                // Two characters are kept free for the reduced-tax symbol when the line has a
                // reduced-tax id.
                TMP_MAX = (purchaseModel.getReducedTaxId() == null) ? 13 : 11;

                // Longer names are cut by character count, not by print width.
                if (purchaseModel.getProductName().length() > TMP_MAX) {
                    // 商品名
                    printer.sendText(purchaseModel.getProductName().substring(0, TMP_MAX));
                } else {
                    printer.sendText(purchaseModel.getProductName());
                }

                if (purchaseModel.getReducedTaxId() != null) {
                    String reducedSymbol = taxMap.get(purchaseModel.getReducedTaxRate());
                    // A rate missing from taxMap, as on a tax-exempt bill, prints no symbol.
                    if (reducedSymbol != null) {
                        printer.sendText(reducedSymbol, 1);
                    }
                }

                // Tax type codes 1 and 2 select 内 and 外; any other value prints 非.
                if (purchaseModel.getTaxType() == 1) {
                    printer.setShiftedCentering();
                    printer.sendText("内", 1);
                } else if (purchaseModel.getTaxType() == 2) {
                    printer.setShiftedCentering();
                    printer.sendText("外", 1);
                } else {
                    printer.setShiftedCentering();
                    printer.sendText("非", 1);
                }

                // 合計
                printer.sendText("￥" + CommaUtil.withComma(amount + amountTax), 2);
                // The line total printed just before this break is amount plus tax, before
                // discounts; a discount line follows when there is one.
                printer.newLine();

                // A non-zero per-unit discount means the line's discount list was filled from
                // matching seqNo rows.
                if (purchaseModel.getDiscount() != 0) {
                    // 商品値引き
                    int detailPercentDiscount = 0;
                    String discountName = "";
                    // The percentages of all the line's discounts are added up. One discount keeps
                    // its own name, and two or more print the combined label.
                    for (DiscountModel discount : purchaseModel.getDiscountList()) {
                        // 商品値引き
                        if (discount.getDiscountPercent() != null) {
                            detailPercentDiscount += Integer.parseInt(discount.getDiscountPercent());
                        }
                        // 商品値引き名称
                        if (StringUtils.isEmpty(discountName)) {
                            // 商品値引きが1つの場合
                            discountName = discount.getDiscountName();
                        } else {
                            // 商品値引きが複数の場合
                            discountName = "商品値引";
                        }
                    }
                    int maxLen = 19;
                    // When a percentage will print, the name is cut to 10 characters to make room;
                    // otherwise it may use 19.
                    if (detailPercentDiscount > 0) {
                        maxLen = 10;
                    }
                    discountName = ConvertStringUtil.substring(discountName, maxLen);
                    printer.sendText(discountName, 0);
                    if (detailPercentDiscount > 0) {
                        printer.sendText(StringUtils.leftPad(String.valueOf(detailPercentDiscount), 4) + "%", 1);
                    }
                    // Prints the line's whole discount as the per-unit value times the quantity,
                    // 33 × 3 = 99 in the example.
                    printer.sendText(StringUtils.leftPad("￥-" + CommaUtil.withComma(purchaseModel.getDiscount() * purchaseModel.getProductNum()), length), 2);
                    printer.newLine();
                }
            }
            // Flushes the item lines and refreshes the page before the totals section.
            printer.newLineAndFlush();
            printer.pageModeRefresh();
            // 小計
            // 値引前小計 ＝ 合計 - 外税 + 小計値引き + クーポン値引き
            int beforeSubtotal = bill.getTotalSaleAmount() - bill.getTaxOutAmount() + subtotalDiscount + couponDiscountAmount;
            // Without OM_FLG and STORES_USE_FLG, points are a price reduction, so they are added
            // back to get the amount before discounts. For example, total 1,000, out tax 0,
            // subtotal discount 100, coupon 50 and points 20 give 1,170.
            if (!PrefKey.OM_FLG.getBoolean(activity) && !PrefKey.STORES_USE_FLG.getBoolean(activity)) {
                beforeSubtotal += usePoint;
            }
            // 免税の場合
            if (bill.getTaxExemption() != 0 && subtotal - beforeSubtotal > 0) {
                // On a tax-exempt bill, a line sum above the rebuilt amount is printed as the
                // exemption deduction. Line sum 1,100 against 1,000 prints 免税 ￥-100 and 小計 1,000.
                printer.sendText("免税");
                printer.sendText("￥-" + CommaUtil.withComma(subtotal - beforeSubtotal), 2);
                printer.newLine();
            } else {
                // Otherwise the printed 小計 is the sum of the lines.
                beforeSubtotal = subtotal;
            }

            printer.sendText("小計");
            printer.sendText(StringUtils.leftPad("￥" + CommaUtil.withComma(beforeSubtotal), length), 2);
            printer.newLine();

            // 小計値引き
            if (subtotalDiscount != 0) {
                // The discount name gets 16 characters, or 10 when a summed percentage follows it.
                int maxLen = 16;
                if (subtotalDiscountRate > 0) {
                    maxLen = 10;
                }
                subtotalDiscountName = ConvertStringUtil.substring(subtotalDiscountName, maxLen);
                printer.sendText(subtotalDiscountName);
                if (subtotalDiscountRate > 0) {
                    printer.sendText(StringUtils.leftPad(String.valueOf(subtotalDiscountRate), 4) + "%", 1);
                }
                printer.sendText(StringUtils.leftPad("￥-" + CommaUtil.withComma(subtotalDiscount), length), 2);
                printer.newLine();
            }

            // 利用ポイント
            if (!PrefKey.OM_FLG.getBoolean(activity) && !PrefKey.STORES_USE_FLG.getBoolean(activity)) {
                // Points print here as a deduction only without OM_FLG and STORES_USE_FLG. The
                // amount shown is the bill's point-use amount, not the point count.
                if (usePoint > 0) {
                    printer.sendText("利用ポイント");
                    printer.sendText(StringUtils.leftPad("￥-" + CommaUtil.withComma(Math.abs(bill.getPointUseAmount())), length), 2);
                    printer.newLine();
                }else if((bill.getBillType() == PosBillType.CANCEL.getValue() && usePoint != 0) || (bill.getBillType() == PosBillType.RETURNED.getValue() && usePoint != 0)){
                    printer.sendText("利用ポイント");
                    printer.sendText(StringUtils.leftPad("￥-" + CommaUtil.withComma(Math.abs(bill.getPointUseAmount())), length), 2);
                    printer.newLine();
                }
            }

            // クーポン利用
            if (PrefKey.AMC_FLG.getBoolean(activity) && PrefKey.COUPON_USE_FLG.getBoolean(activity) == false) {
                // Here the coupon prints as a deduction, which happens only with AMC_FLG and
                // without COUPON_USE_FLG. With COUPON_USE_FLG it prints later as a tender.
                if (couponDiscountAmount != 0) {
                    printer.sendText("クーポン値引");
                    printer.sendText(StringUtils.leftPad("￥-" + CommaUtil.withComma(couponDiscountAmount), length), 2);
                    printer.newLine();
                }
            }

            // 外税
            if (bill.getTaxOutAmount() != null
                    && bill.getTaxOutAmount() != 0
                    && bill.getTaxExemption() == 0) {
                // Outside tax is shown only on non-exempt bills with a non-zero amount.
                printer.sendText("外税");
                printer.sendText(StringUtils.leftPad("￥" + CommaUtil.withComma(bill.getTaxOutAmount()), length), 2);
                printer.newLine();
            }

            // 合計
            printer.sendText("合計");
            // The item count is left-padded to three characters; printSum prints the total.
            printer.sendText(StringUtils.leftPad(CommaUtil.withComma(bill.getTotalItemCount()), numLength) + "点", 1);
            printer.printSum(StringUtils.leftPad("￥" + CommaUtil.withComma(bill.getTotalSaleAmount()), length));
            printer.newLine();

            // 軽減税率明細
            if (bill.getTaxExemption() == 0 && useReducedTax
                    && bill.getVersionNo() != null) {
                // The per-rate tax breakdown prints only for non-exempt bills with USE_REDUCED_TAX
                // on and a non-null versionNo. Otherwise a single inclusive-tax line prints for
                // non-exempt bills, and exempt bills print no tax line.
                printer.newLine();

                printer.sendText("消費税");
                printer.sendText(StringUtils.leftPad("￥" + CommaUtil.withComma(bill.getTaxAmount()), length), 2);
                printer.newLine();

                // 内消費税
                for (ReducedTaxReceiptModel model : taxList) {
                    if (model.getSalesInTax() != 0) {
                        // For in-tax rows the target shown includes the tax, for example sales
                        // 1,000 plus tax 80 gives 1,080. For out-tax rows only the pre-tax sales
                        // are shown.
                        final int AMOUNT = (int) (model.getSalesInTax() + model.getInTax());
                        // 税込みの税率明細表示
                        printReducedTaxList(model.getTaxRate(), AMOUNT, model.getInTax(), TaxType.IN_TAX);
                        printer.newLine();
                    }
                }

                // 外消費税
                for (ReducedTaxReceiptModel model : taxList) {
                    if (model.getSalesOutTax() != 0) {
                        final int AMOUNT = (int) model.getSalesOutTax();
                        // 税抜きの税率明細表示
                        printReducedTaxList(model.getTaxRate(), AMOUNT, model.getOutTax(), TaxType.OUT_TAX);
                        printer.newLine();
                    }
                }
            } else {
                if (bill.getTaxExemption() == 0) {
                    // (内消費税
                    printer.sendText("(内消費税");
                    // The single-rate line uses the bill's own tax rate, padded to four
                    // characters.
                    printer.sendText(StringUtils.leftPad(String.valueOf(bill.getTaxRate()), 4) + "%", 1);
                    printer.sendText(StringUtils.leftPad("￥" + CommaUtil.withComma(bill.getTaxAmount()) + ")", length), 2);
                }
            }
            // These blank lines separate the tax section from the tender section.
            printer.newLine();
            printer.newLine();


            // 利用ポイント（OM連携・STORES連携）
            if (PrefKey.OM_FLG.getBoolean(activity) || PrefKey.STORES_USE_FLG.getBoolean(activity)) {
                // Under OM_FLG or STORES_USE_FLG, points print after the tax lines as a positive
                // tender, matching the amount added to お預り.
                if (usePoint != 0) {
                    printer.sendText("利用ポイント");
                    printer.sendText(StringUtils.leftPad("￥" + CommaUtil.withComma(Math.abs(bill.getPointUseAmount())), length), 2);
                    printer.newLine();
                }
            }

            // クーポン利用
            if (PrefKey.COUPON_USE_FLG.getBoolean(activity)) {
                // With COUPON_USE_FLG the coupon prints as a positive tender. Its name gets 19
                // characters, or 10 when a rate follows.
                if (couponDiscountAmount != 0) {
                    // クーポン値引き
                    int maxLen = 19;
                    if (couponDiscountRate > 0) {
                        maxLen = 10;
                    }
                    couponName = ConvertStringUtil.substring(couponName, maxLen);
                    printer.sendText(couponName, 0);
                    if (couponDiscountRate > 0) {
                        printer.sendText(StringUtils.leftPad(String.valueOf(couponDiscountRate), 4) + "%", 1);
                    }
                    printer.sendText(StringUtils.leftPad("￥" + CommaUtil.withComma(couponDiscountAmount), length), 2);
                    printer.newLine();
                }
            }

            // 支払一覧
            for (PaymentTypeModel paymentTypeModel : paymentTypeList) {
                // Tenders whose text is "0" are skipped.
                if (paymentTypeModel.getMoney() != null && !paymentTypeModel.getMoney().equals("0")) {
                    printer.sendText(paymentTypeModel.getPaymentTypeName());
                    printer.sendText(StringUtils.leftPad("￥" + CommaUtil.withComma(paymentTypeModel.getMoney()), length), 2);
                    printer.newLine();
                }
            }
            // The double rule separates the tenders from the お預り and change lines.
            printer.printLine(PrinterLineType.DOUBLE_LINE);

            // お預り
            printer.sendText("お預り");
            // Includes cash-type tenders plus any points and coupon added during the load.
            printer.sendText(StringUtils.leftPad("￥" + CommaUtil.withComma(keepAmount), length), 2);
            printer.newLine();
            // お釣り
            printer.sendText("お釣り");
            // The change amount comes straight from the bill and is not recalculated from the
            // tenders.
            printer.sendText(StringUtils.leftPad("￥" + CommaUtil.withComma(bill.getTheChange()), length), 2);
            printer.newLine();

            // ポイント情報
            if (pApplicationEntity != null) {
                // Point details print only when the master row exists with useFlg 1 and the bill
                // has a card number that is not blank after spaces are removed.
                if (pApplicationEntity.getUseFlg() == 1) {
                    String cardNo = bill.getCustCardNo();
                    // The OM block also needs OM_FLG and an OM link row. It is skipped entirely on
                    // vouchers.
                    if (PrefKey.OM_FLG.getBoolean(activity) && omInfo != null && cardNo != null && !cardNo.replace(" ", "").equals("")) {
                        if (voucherFlg == false) {    //領収書出力の場合出力しない
                            printer.newLine();
                            // カードNo
                            printer.sendText("カードNo");
                            printer.sendText(StringUtils.leftPad(bill.getCustCardNo(), length + 1), 2);
                            printer.newLine();

                            // ポイント有効期限
                            String limitDate = "―";
                            if (omInfo.getPointLimitDate() != null) {
                                // The limit date is stored as a yyyyMMdd number and reformatted
                                // with separators; a missing date prints a dash.
                                limitDate = DateUtil.convert(String.valueOf(omInfo.getPointLimitDate()), DateUtil.Format.FORMAT_YYYYMMDD, DateUtil.Format.FORMAT_YYYYMMDD_WITH_SEPARATE);
                            }
                            printer.sendText("ポイント有効期限");
                            printer.sendText(StringUtils.leftPad(limitDate, length + 1), 2);
                            printer.newLine();

                            // ポイント対象金額
                            int targetAmount = bill.getTotalSaleAmount() - bill.getTaxAmount() - subtotalDiscount;
                            
                            //付与ポイント合算
                            int omAddPointTotal = omInfo.getAddPointBase()+omInfo.getAddPointBonus();
                            
                            //ボーナスポイント
                            int omAddPointBonus =  omInfo.getAddPointBonus();
                            
                            // Replaces the bill-type sign with one from the OM row: OM bill types
                            // 0 and 3 give 1, and any other value gives -1.
                            ope = (omInfo.getBillType() == 0 || omInfo.getBillType() == 3) ? 1 : -1;
        
                            printer.sendText("ポイント対象金額");
                            // The point target is total minus tax minus subtotal discount: 1,100 -
                            // 100 - 50 = 950, shown negative when ope is -1.
                            printer.sendText(StringUtils.leftPad("￥" + CommaUtil.withComma(targetAmount * ope), length + 1), 2);
                            printer.newLine();

                            //前回累計ポイント
                            printer.sendText("前回累計ポイント");
                            printer.sendText(StringUtils.leftPad(CommaUtil.withComma(omInfo.getLastTotalPoint()) + "P", length + 1), 2);
                            printer.newLine();

                            //今回獲得ポイント←基本+ボーナス
                            printer.sendText("今回獲得ポイント");
                            // Earned points are base plus bonus from the OM row, with the OM sign
                            // applied.
                            printer.sendText(StringUtils.leftPad(CommaUtil.withComma(omAddPointTotal * ope) + "P", length + 1), 2);
                            printer.newLine();

                            // The bonus line prints only when the bonus is non-zero.
                            if(omAddPointBonus != 0){
                                printer.sendText("(ボーナスポイント");
                                printer.sendText(StringUtils.leftPad(CommaUtil.withComma(omAddPointBonus * ope) + "P)", length + 1), 2);
                                printer.newLine();
                            }
                            
                            //今回利用ポイント
                            printer.sendText("今回利用ポイント");
                            printer.sendText(StringUtils.leftPad(CommaUtil.withComma(usePoint) + "P", length + 1), 2);
                            printer.newLine();

                            //現在ポイント←全ての累計ポイント
                            printer.sendText("現在ポイント");
                            // Shows totalPointStr, which was set during the load according to bill
                            // type.
                            printer.sendText(StringUtils.leftPad(CommaUtil.withComma(totalPointStr) + "P", length + 1), 2);
                            printer.newLine();

                            // Quick-type OM customers get a fixed registration prompt and the
                            // onward drawable image. inScaled false keeps the image at its pixel
                            // size.
                            if (omInfo.getOmCustomerType() == OmCustomerType.QUICK.getType()) {
                                printer.newLine();
                                printer.sendText("サンプル会員にご登録いただくと、", 1);
                                printer.newLine();
                                printer.sendText("お持ちのポイントを", 1);
                                printer.newLine();
                                printer.sendText("お買い物時にご利用いただけます。", 1);
                                printer.newLine();
                                printer.sendText("https://mypage.example/members/add/", 1);
                                printer.newLine();
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inScaled = false;
                                Bitmap stamp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.onward, options);
                                printer.printImage(stamp, 1);
                            }
                        }
                    } else if (PrefKey.STORES_USE_FLG.getBoolean(activity) && cardNo != null && !cardNo.replace(" ", "").equals("")) {
                        // The STORES_USE_FLG block prints card number, target amount and points,
                        // and is not suppressed on vouchers.
                        printer.newLine();

                        printer.sendText("カードNo");
                        printer.sendText(StringUtils.leftPad(bill.getCustCardNo(), length + 1), 2);
                        printer.newLine();

                        // ポイント対象金額
                        long targetAmount = bill.getStoresTotalPrice() * ope;

                        // The target is the bill's STORES total price times ope, so it prints
                        // negative when ope is -1.
                        printer.sendText("ポイント対象金額");
                        printer.sendText(StringUtils.leftPad("￥" + CommaUtil.withComma(targetAmount), length + 1), 2);
                        printer.newLine();

                        //前回累計ポイント
                        int totalCarrret = CommaUtil.intValue(totalPointStr);
                        
                        printer.sendText("前回累計ポイント");
                        // Rebuilds the previous total by undoing this bill's use. A sale with a
                        // total of 500 and 100 used gives 500 - (100 × -1) = 600.
                        printer.sendText(StringUtils.leftPad(CommaUtil.withComma(totalCarrret - (usePoint * pointOpe)) + "P", length + 1), 2);
                        printer.newLine();

                        //今回利用ポイント
                        printer.sendText("今回利用ポイント");
                        printer.sendText(StringUtils.leftPad(CommaUtil.withComma(usePoint) + "P", length + 1), 2);
                        printer.newLine();

                    } else if (cardNo != null && !cardNo.replace(" ", "").equals("")) {
                        // Without OM_FLG or STORES_USE_FLG, any card bill shows its earned and
                        // total points.
                        printer.newLine();

                        // カードNo
                        printer.sendText("カードNo");
                        printer.sendText(StringUtils.leftPad(bill.getCustCardNo(), length + 1), 2);
                        printer.newLine();

                        // 付与ポイント
                        printer.sendText("付与ポイント");
                        if (addPoint.contains("-")) {
                            // Values carrying a minus sign are printed with an explicit leading
                            // minus.
                            printer.sendText(StringUtils.leftPad("-" + CommaUtil.withComma(addPoint) + "P", length + 1), 2);
                        } else {
                            printer.sendText(StringUtils.leftPad(CommaUtil.withComma(addPoint) + "P", length + 1), 2);
                        }
                        printer.newLine();

                        // 合計ポイント
                        printer.sendText("合計ポイント");
                        if (totalPointStr.contains("-")) {
                            printer.sendText(StringUtils.leftPad("-" + CommaUtil.withComma(totalPointStr) + "P", length + 1), 2);
                        } else {
                            printer.sendText(StringUtils.leftPad(CommaUtil.withComma(totalPointStr) + "P", length + 1), 2);
                        }
                        printer.newLine();
                    }
                }
            }

            // One blank line before the footnotes, which list the reduced-tax symbols in the same
            // descending order that numbered them.
            printer.newLine();

            // 軽減税率記号の添え書き印字
            for(final Integer taxRate : keys) {
                // There is one footnote per collected rate, so none print when no line had a
                // reduced rate.
                printer.sendText("注) " + taxMap.get(taxRate) + "印は軽減税率(" + taxRate + "%)適用商品");
                printer.newLine();
            }

            // QR codes print only when items exist and this is not a voucher.
            if (qrData != null && qrData.items != null && !qrData.items.isEmpty() && !voucherFlg) {

                List<QRCodePrintModel> printList = new ArrayList<>();
                QRCodePrintModel print = new QRCodePrintModel();
                boolean isLeft = true;
                // Items are paired into rows of two. Items A, B, C give rows (A, B) and (C,
                // empty).
                for (InstoreCodeModel m : qrData.items) {
                    if (isLeft) {
                        print = new QRCodePrintModel();
                        print.setLeft(m);
                    } else {
                        print.setRight(m);
                        printList.add(print);
                    }
                    // Flips between the left and right slot after each item.
                    isLeft = (!isLeft) ? true : false;
                }
                // A false isLeft after the loop means the last row has only a left item and has
                // not been added yet.
                if (!isLeft) {
                    printList.add(print);
                }

                printer.newLine();
                printer.newLine();
                // The description, if any, prints after the QR rows.
                printer.printQRCode(printList);
                if (StringUtils.isNotEmpty(qrData.description)) {
                    printer.sendText(qrData.description);
                    printer.newLine();
                }
            }

            printer.newLine();
            // ＜端末情報＞
            // レジ号機
            printer.sendText("レジ番号　" + PrefKey.REGISTER_NO.getString(activity));
            // The register employee line shows the display name and the employee code stored on
            // the bill.
            printer.newLine();
            // レジ打者
            printer.sendText("レジ担当者" + BlankType.DOWBLE_BLANK.getBlank() + registerEmp.getReceiptDispName() + BlankType.DOWBLE_BLANK.getBlank() + bill.getRegisterEmployeeCode());
            // The seller line prints only when RECEIPT_INCLUDE_SELLER_INFOS is on.
            if (PrefKey.RECEIPT_INCLUDE_SELLER_INFOS.getBoolean(activity)) {
                printer.newLine();
                String empName = sellerEmp.getReceiptDispName();
                printer.sendText("販売担当者" + BlankType.DOWBLE_BLANK.getBlank() + empName + BlankType.DOWBLE_BLANK.getBlank() + bill.getSellerCode());
            }

            // footerコメント
            if (!(footerComment == null) && !footerComment.isEmpty() && !voucherFlg) {
                printer.newLine();
                printer.newLine();
                // The footer is split on the platform line separator, and each piece prints on its
                // own line. It is skipped on vouchers.
                String[] str = footerComment.split(System.getProperty("line.separator"));
                for (String s : str) {
                    printer.sendText(s);
                    printer.newLine();
                }
            }

            // The voucher proviso section adds the 但 line with a rule under it.
            if (voucherFlg) {
                printer.newLine();
                printer.newLine();
                printer.newLine();
                // 但
                printer.sendText("但", 0);
                printer.newLine();
                printer.printLine(PrinterLineType.SINGLE_LINE);
                printer.newLine();

                // 但書き決定
                Calendar c = DateUtil.toCalendar(StringUtils.substring(receiptNo, 0, 8), DateUtil.Format.FORMAT_YYYYMMDD);
                // The date is read from the receipt number's first 8 characters as yyyyMMdd. Month
                // and day are left-padded to three characters, so month 3 prints as "  3".
                String msg = c.get(Calendar.YEAR) + "年" + StringUtils.leftPad(String.valueOf(c.get(Calendar.MONTH) + 1), 3) + "月" + StringUtils.leftPad(String.valueOf(c.get(Calendar.DAY_OF_MONTH)), 3) + "日" + " " + "上記の金額正に領収致しました。";

                printer.sendText(msg, 1);
                printer.newLine();
                printer.newLine();
            }
            printer.newLine();
            // 収入印紙の印刷
            RevenueManager revenueManager = new RevenueManager(activity);
            Map<String, Bitmap> revenueImg = null;
            // A stamp is looked up only for bill type 0. Other types leave revenueImg null and
            // print no stamp.
            if (bill.getBillType() == 0) {
                revenueImg = revenueManager.setRevenueStamp(revenueAmount, securitiesAmount, bill.getTotalSaleAmount(), bill.getTaxAmount());
            }

            // 収入印紙表示
            if (revenueImg != null) {
                // Only the revenueStampImg entry of the map is printed here, with the receipt
                // number.
                printer.printRevenueStamp(revenueImg.get("revenueStampImg"), receiptNo);
            }

            // The thermal-paper storage notice prints only on vouchers.
            if (voucherFlg) {
                // 保管上のお願い
                printer.sendText("*　保管上のお願い　*", 1);
                printer.newLine();
                printer.sendText("このレシートは感熱紙の為", 1);
                printer.newLine();
                printer.sendText("保管にはご注意下さい。　", 1);
                printer.newLine();
                printer.newLine();
            }

            printer.newLine();
            // Each copy ends with the receipt-number barcode, the end of page mode and a cut.
            printer.barcode(receiptNo);
            printer.endPageMode();
            printer.cut();
            isFirstPrint = false;
        }

        // The transaction spans all copies and ends only after the last cut.
        printer.endTransaction();
    }

    /**
     * Prints the revenue-stamp side slip for a receipt through printSide and then cuts. It does
     * not connect or start a transaction itself. Shop details, totals, registration number,
     * discrete payment lines and per-rate amounts are collected into a PrintSideModel.
     */
    public void receiptExport(String receiptNo) throws PosPrinterException {
        AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(activity));

        // 収入印紙に必要なデータをモデルに入れておく

        PrintSideModel model = new PrintSideModel();

        model.setReceiptNo(receiptNo);

        // 収入印紙金額
        int revenueAmount = 0;
        int securitiesAmount = 0;
        // Starts from the TAX_RATE preference and is then replaced by the bill's own rate.
        int taxRate = PrefKey.TAX_RATE.getInt(activity);

        try {
            // 店舗マスタ
            Dao<MShop, Integer> shopDao = DaoManager.createDao(connectionSource, MShop.class);
            Where<MShop, Integer> shopWhere = shopDao.queryBuilder().where();
            shopWhere.eq("shopCode", PrefKey.SHOP_CODE.getString(activity));
            MShop shop = shopDao.queryForFirst(shopWhere.prepare());

            // A missing shop row leaves the shop fields unset instead of stopping the export.
            if (shop != null) {
                // 店舗
                model.setShopReceiptDispName1(shop.getShopName());
                if (shop.getShopReceiptDispName2() != null) {
                    // 店舗表示名2
                    model.setShopReceiptDispName2(shop.getShopReceiptDispName2());
                }
                // 郵便番号
                if (shop.getShopZipCode1() != null) {
                    model.setZipcode(shop.getShopZipCode1() + "-" + shop.getShopZipCode2());
                }
                // 住所
                // 住所1
                if (shop.getShopAddress1() != null) {
                    model.setAddress1(shop.getShopAddress1());
                }
                // 住所2
                if (shop.getShopAddress2() != null) {
                    model.setAddress2(shop.getShopAddress2());
                }
                // TEL
                if (shop.getTel() != null) {
                    model.setTel(shop.getTel());
                }
            }

            // configマスタ(収入印紙用)
            Dao<MConfig, Integer> configDao = DaoManager.createDao(connectionSource, MConfig.class);
            Where<MConfig, Integer> configWhere = configDao.queryBuilder().where();
            configWhere.eq("id", "REVENEU");
            MConfig configEntity = configDao.queryForFirst(configWhere.prepare());
            if (configEntity != null) {
                revenueAmount = Integer.valueOf(configEntity.getValue());
            }

            // 売上伝票情報
            Dao<TBill, Integer> billDao = DaoManager.createDao(connectionSource, TBill.class);
            Where<TBill, Integer> billWhere = billDao.queryBuilder().where();
            billWhere.eq("receiptNo", receiptNo);
            TBill bill = billDao.queryForFirst(billWhere.prepare());

            // Total and tax are stored as text and turned back into ints with NumberUtils.toInt.
            // If the load stopped before this point, they are null and become 0.
            model.setTotal(String.valueOf(bill.getTotalSaleAmount()));
            model.setTax(String.valueOf(bill.getTaxAmount()));

            taxRate = bill.getTaxRate();

            Dao<MRegistrationNo, Integer> noDao = DaoManager.createDao(connectionSource, MRegistrationNo.class);
            // The registration number is looked up only when the shop row and its registration id
            // are present.
            if (shop != null && shop.getRegistrationId() != null) {
                Where<MRegistrationNo, Integer> noWhere = noDao.queryBuilder().where();
                noWhere.eq("registrationId", shop.getRegistrationId());
                MRegistrationNo no = noDao.queryForFirst(noWhere.prepare());
                if (no != null) model.setRegistrationNo(no.getRegistrationNo());
            }

            // 支払明細情報
            Dao<TPayment, Integer> tPaymentDao = DaoManager.createDao(connectionSource, TPayment.class);
            // 支払方法マスタ
            Dao<MPaymentType, Integer> paymentDao = DaoManager.createDao(connectionSource, MPaymentType.class);

            // 支払情報（昇順）
            Where<TPayment, Integer> paymentWhere = tPaymentDao.queryBuilder().orderBy("paymentTypeId", true).where();
            paymentWhere.eq("receiptNo", receiptNo);
            // Payments are read in ascending paymentTypeId order, which is the order the discrete
            // lines print in.
            List<TPayment> tPaymentList = tPaymentDao.query(paymentWhere.prepare());

            // 印刷する情報をプールするリスト
            List<PaymentTypeModel> printDiscreteList = new ArrayList<>();

            for (TPayment payment : tPaymentList) {
                MPaymentType type = paymentDao.queryBuilder().where().eq("paymentTypeId", payment.getPaymentTypeId()).queryForFirst();

                // 有価証券の場合、有価証券分の金額を合算
                if (type.getSecuritiesFlg() == 1) {
                    // Securities-type payments are added up for the stamp decision, as in
                    // receiptPrint.
                    securitiesAmount += payment.getAmount();
                }

                // レシート印刷細分化設定
                if (PrefKey.RECEIPT_PRINT_DISCRETE_FLG.getBoolean(activity)) {
                    // レシート印刷細分化オプションがtrue && mpaymenttypeのreceiptPrintDiscreteTypeフラグが1(支払方法細分化)
                    if (type.getReceiptPrintDiscreteType() == 1 && type.getDelFlg() == 0 && payment.getAmount() != 0) {
                        // With RECEIPT_PRINT_DISCRETE_FLG on, a payment is listed only if its type
                        // has receiptPrintDiscreteType 1 and delFlg 0 and the payment amount is
                        // not zero.
                        PaymentTypeModel paymentModel = new PaymentTypeModel();
                        paymentModel.setPaymentTypeName(type.getPaymentTypeName());
                        paymentModel.setAmount(payment.getAmount());
                        printDiscreteList.add(paymentModel);
                    }
                }
            }
            model.setPaymentList(printDiscreteList);

            List<ReducedTaxReceiptModel> list = new ArrayList<>();
            // In TAX_RATE subtotal-discount mode, an exempt bill becomes a single 0% row carrying
            // the whole total.
            if (PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(activity) == SubtotalDiscountType.TAX_RATE.getType()) {
                if (bill.getTaxExemption() != 0) {
                    ReducedTaxReceiptModel m = new ReducedTaxReceiptModel();
                    m.setTaxRate(0);
                    m.setTotalPrice(bill.getTotalSaleAmount().longValue());
                    list.add(m);
                } else {
                    List<TBillCalculate> calculateList = DaoManager.createDao(connectionSource, TBillCalculate.class).queryBuilder().where().eq("receiptNo", receiptNo).query();

                    for (TBillCalculate entity : calculateList) {
                        if (entity.getTaxRate() != 0) {
                            // A rate row's total is sales plus tax on both the inclusive and
                            // exclusive sides; rows totalling zero are dropped.
                            long amount = entity.getTaxInSalesAmount() + entity.getTaxInAmount() + entity.getTaxOutSalesAmount() + entity.getTaxOutAmount();
                            if (amount != 0) {
                                ReducedTaxReceiptModel m = new ReducedTaxReceiptModel();
                                m.setTaxRate(entity.getTaxRate());
                                m.setTotalPrice(amount);
                                m.setSalesOutTax(entity.getTaxOutSalesAmount());
                                m.setOutTax(entity.getTaxOutAmount());
                                m.setSalesInTax(entity.getTaxInSalesAmount());
                                m.setInTax(entity.getTaxInAmount());
                                list.add(m);
                            }
                        }
                    }
                    // Tax-free lines are summed into an extra 0% row.
                    List<TBillDetail> detailList = DaoManager.createDao(connectionSource, TBillDetail.class).queryBuilder().where().eq("receiptNo", receiptNo).and().eq("taxType", TaxType.TAX_FREE.getValue()).query();
                    if (!detailList.isEmpty()) {
                        long amount = 0;
                        for (TBillDetail detail : detailList) {
                            amount += detail.getSellAmount();
                        }
                        // The tax-free sum is capped at total minus tax. With total 1,100 and tax
                        // 100, a sum of 700 is kept, but 1,200 becomes 1,000.
                        if (amount > bill.getTotalSaleAmount() - bill.getTaxAmount()) {
                            amount = bill.getTotalSaleAmount() - bill.getTaxAmount();
                        }
                        ReducedTaxReceiptModel m = new ReducedTaxReceiptModel();
                        m.setTaxRate(0);
                        m.setTotalPrice(amount);
                        list.add(m);
                    }
                }
            } else {
                // In other modes every non-zero calculation row is listed, including rate-0 rows,
                // so no separate tax-free row is built.
                List<TBillCalculate> calculateList = DaoManager.createDao(connectionSource, TBillCalculate.class).queryBuilder().where().eq("receiptNo", receiptNo).query();
                for (TBillCalculate entity : calculateList) {
                    long amount = entity.getTaxInSalesAmount() + entity.getTaxInAmount() + entity.getTaxOutSalesAmount() + entity.getTaxOutAmount();
                    if (amount != 0) {
                        ReducedTaxReceiptModel m = new ReducedTaxReceiptModel();
                        m.setTaxRate(entity.getTaxRate());
                        m.setTotalPrice(amount);
                        m.setSalesOutTax(entity.getTaxOutSalesAmount());
                        m.setOutTax(entity.getTaxOutAmount());
                        m.setSalesInTax(entity.getTaxInSalesAmount());
                        m.setInTax(entity.getTaxInAmount());
                        list.add(m);
                    }
                }
            }
            model.setReducedTaxList(list);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        // 収入印紙の金額取得
        // 合計金額の取得
        RevenueManager revenueManager = new RevenueManager(activity);
        // Runs even after a failed load; missing totals then reach RevenueManager as 0.
        Map<String, Bitmap> revenueImg = revenueManager.setRevenueStamp(revenueAmount, securitiesAmount, NumberUtils.toInt(model.getTotal()), NumberUtils.toInt(model.getTax()));

        model.setSecuritiesAmount(String.valueOf(securitiesAmount));
        // Both the revenue stamp and the stamp image from the map are placed on the side slip.
        if (revenueImg != null) {
            model.setRevenueStampImg(revenueImg.get("revenueStampImg"));
            model.setStampImg(revenueImg.get("stampImg"));
        }
        printer.printSide(model);
        printer.cut();
    }

    /**
     * QRコードのみレシート印刷
     *
     * @param model QRデータ
     * @throws PosPrinterException
     */
    public void printQRCodeReceipt(QRCodeItemResultJsonModel model) throws PosPrinterException {
        // The transaction starts before the shop load, and no failure path ends it early; a
        // SQLException only leaves the shop fields empty.
        printer.beginTransaction();

        String shopZipCode = "";
        String shopAddress1 = "";
        String shopAddress2 = "";
        String shopTel = "";
        String shopName = "";
        String shopReceiptDispName2 = "";
        // Raw image bytes from the shop row. They are decoded only when the app data has no cached
        // logo.
        byte[] shopLogo = null;

        try {
            AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(activity));

            // 店舗
            Dao<MShop, Integer> shopDao = DaoManager.createDao(connectionSource, MShop.class);
            QueryBuilder<MShop, Integer> shopQB = shopDao.queryBuilder();
            Where<MShop, Integer> shopWhere = shopQB.where();
            shopWhere.eq("shopCode", PrefKey.SHOP_CODE.getString(activity));
            MShop shop = shopDao.queryForFirst(shopWhere.prepare());

            // 登録番号取得
            if (shop.getRegistrationId() != null) {
                Dao<MRegistrationNo, Integer> noDao = DaoManager.createDao(connectionSource, MRegistrationNo.class);
                Where<MRegistrationNo, Integer> noWhere = noDao.queryBuilder().where();
                noWhere.eq("registrationId", shop.getRegistrationId());
                MRegistrationNo no = noDao.queryForFirst(noWhere.prepare());
            }

            if (shop.getShopZipCode1() != null) {
                shopZipCode = shop.getShopZipCode1() + "-" + shop.getShopZipCode2();
            }
            if (shop.getShopAddress1() != null) {
                shopAddress1 = shop.getShopAddress1();
            }
            if (shop.getShopAddress2() != null) {
                shopAddress2 = shop.getShopAddress2();
            }
            shopTel = shop.getTel();
            shopName = shop.getSearchName();
            if (shop.getShopReceiptDispName2() != null) {
                shopReceiptDispName2 = shop.getShopReceiptDispName2();
            }
            // Unlike receiptPrint, which uses the search name, this method reads the logo bytes
            // straight from the shop row.
            shopLogo = shop.getReceiptImg();
            DaoManager.unregisterDao(connectionSource, shopDao);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (shopLogo != null) {
            ByteArrayInputStream inputStream = null;
            try {
                // The logo cached in app data is reused; otherwise the bytes are decoded, printed
                // and stored in the cache for later prints.
                Bitmap logo = activity.getAppData().getLogo();
                if (logo == null) {
                    inputStream = new ByteArrayInputStream(shopLogo);
                    logo = BitmapFactory.decodeStream(inputStream);
                    printer.printImage(logo);
                    activity.getAppData().setLogo(logo);
                } else {
                    printer.printImage(logo);
                }
            } finally {
                // The input stream exists only on the decode path and is closed whether or not
                // printing threw.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            printer.feed(60);
        }

        printer.beginPageMode();

        // 店舗
        printer.sendText(shopName);
        printer.newLine();
        // 店舗表示名2
        if (!shopReceiptDispName2.equals("")) {
            printer.sendText(shopReceiptDispName2);
            printer.newLine();
        }
        // 郵便番号
        if (!shopZipCode.equals("")) {
            printer.sendText("〒" + shopZipCode);
            printer.newLine();
        }
        // 住所
        // 住所1
        if (!shopAddress1.equals("")) {
            printer.sendText(shopAddress1);
            printer.newLine();
        }
        // 住所2
        if (!shopAddress2.equals("")) {
            printer.sendText(shopAddress2);
            printer.newLine();
        }
        // TEL
        if (shopTel != null) {
            printer.sendText("TEL " + shopTel);
            printer.newLine();
        }
        printer.newLine();
        printer.newLine();

        // QR印刷
        List<QRCodePrintModel> printList = new ArrayList<>();
        QRCodePrintModel print = new QRCodePrintModel();
        boolean isLeft = true;
        // Pairs the QR items into two-column rows, as on the main receipt; the last row keeps only
        // a left item when the count is odd.
        for (InstoreCodeModel m : model.items) {
            if (isLeft) {
                print = new QRCodePrintModel();
                print.setLeft(m);
            } else {
                print.setRight(m);
                printList.add(print);
            }
            isLeft = (!isLeft) ? true : false;
        }
        if (!isLeft) {
            printList.add(print);
        }

        printer.printQRCode(printList);
        if (StringUtils.isNotEmpty(model.description)) {
            printer.sendText(model.description);
            printer.newLine();
            printer.newLine();
        }

        // ログインユーザー名(レジ担当者)
        String dispName = activity.getAppData().getRegisterEmployee().getReceiptDispName();

        // ユーザーコード
        String code = activity.getAppData().getRegisterEmployee().getEmployeeCode();

        // The staff line uses the logged-in register employee from app data, not an employee from
        // any bill.
        printer.sendText("販売担当者　" + dispName + "　" + code);
        printer.newLine();

        printer.newLine();

        printer.endPageMode();
        printer.cut();
        printer.endTransaction();
    }

    /**
     * 実績ジャーナル印刷
     *
     * @param outputList データ
     * @throws PosPrinterException
     */
    public void printJournal(List<JournalModel> outputList) throws PosPrinterException, TaxTypeException {

        String startServiceDateStr;
        // The journal covers the selected date when one is set, and the service start date
        // otherwise. That date also decides which reduced rates are listed.
        if (activity.getAppData().getSelectedDate() != null) {
            //選択された日付を取得
            startServiceDateStr = activity.getAppData().getSelectedDate();
        } else {
            //サービス開始日を取得
            startServiceDateStr = PrefKey.START_SERVICE_DATE.getString(activity);
        }
        // 対象日(サービス開始日or選択された日付)
        Date date = DateUtil.toDate(startServiceDateStr, DateUtil.Format.FORMAT_YYYYMMDD);

        boolean useReducedTax = PrefKey.USE_REDUCED_TAX.getBoolean(activity);
        // 軽減税率記号
        String symbol = PrefKey.SYMBOL_OF_REDUCED_TAX.getString(activity);
        // 軽減税率リスト
        List<Map<String, Integer>> reducedTaxList = new ArrayList<Map<String, Integer>>();
        int counter = 1;
        // Reduced-rate footnotes are built only when USE_REDUCED_TAX is on. A SQLException leaves
        // the list empty and the journal still prints.
        if (useReducedTax) {
            try {
                AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(activity));
                Dao<MReducedTax, Integer> reducedTaxDao = DaoManager.createDao(connectionSource, MReducedTax.class);
                QueryBuilder<MReducedTax, Integer> reducedTaxQB = reducedTaxDao.queryBuilder().orderBy("taxRate", false);
                Where<MReducedTax, Integer> reducedTaxWhere = reducedTaxQB.where();
                // Active rates on the target date are those with a null end date or one on or
                // after the date, a start date on or before it, and delFlg 0.
                reducedTaxWhere.or(reducedTaxWhere.isNull("endDate"), reducedTaxWhere.ge("endDate", date.getTime()))
                        .and()
                        .le("startDate", date.getTime())
                        .and()
                        .eq("delFlg", 0);
                List<MReducedTax> mReducedTaxList = reducedTaxDao.query(reducedTaxWhere.prepare());
                for (MReducedTax entity : mReducedTaxList) {
                    // 軽減税率記号に連番を付ける
                    Map<String, Integer> map = new HashMap<String, Integer>();
                    // Rates arrive highest first, so the highest gets symbol number 1, matching
                    // the numbering on receipts.
                    map.put(symbol + counter, entity.getTaxRate());
                    reducedTaxList.add(map);
                    counter++;
                }
                DaoManager.unregisterDao(connectionSource, reducedTaxDao);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // The result of CheckBasisDateUtil for the target date against NEW_CALC_START_DATE;
        // together with the journal's oldBill flag it decides whether per-rate tax lines print.
        boolean newCalcFlg = CheckBasisDateUtil.checkBasisDate(startServiceDateStr, PrefKey.NEW_CALC_START_DATE.getString(activity));
        printer.beginTransaction();

        final int numLength = 3;
        final int length = 13;

        // ヘッダ行の出力
        printJournalHeader();

        // 軽減税率記号の添え書き
        for (Map<String, Integer> map : reducedTaxList) {
            for (String key : map.keySet()) {
                printer.sendText("注) " + key + "印は軽減税率(" + map.get(key) + "%)適用商品");
                printer.newLine();
            }
        }

        // ジャーナル内容の出力
        printer.newLine();
        // A banner of asterisks separates the header and footnotes from the bill entries.
        printer.sendText(StringUtils.repeat("*", 17) + " ジャーナル " + StringUtils.repeat("*", 17));
        printer.newLine();

        boolean taxfree = false;
        for (JournalModel journal: outputList) {
            // Bill types 0, 1 and 2 print as sale, return and cancel; any other value prints no
            // label.
            if (journal.getBillType() == 0) {
                printer.sendText("売上");
            } else if (journal.getBillType() == 1) {
                printer.sendText("返品");
            } else if (journal.getBillType() == 2) {
                printer.sendText("取消");
            }

            // A tax-free journal entry suppresses the reduced-tax symbols on its lines.
            taxfree = journal.taxFree;

            // Each bill starts with a page refresh, so an entry does not carry over the previous
            // entry's page state.
            printer.pageModeRefresh();
            printer.sendText(" 担当者 " + journal.getReceiptDispName() + " (" + journal.sellerCode + ")");
            printer.newLine();
            printer.sendText(journal.getReceiptDate());
            printer.newLine();
            printer.sendText(" No." + journal.getReceiptNo());
            printer.newLine();
            printer.newLine();
            for (BillDetailModel detail: journal.billDetailList) {
                if (detail.getJanCode() != null) {
                    // JANコード
                    printer.sendText(String.valueOf(detail.getJanCode()));
                } else {
                    // JANコードなし
                    printer.sendText(StringUtils.repeat("*", 13));
                }
                // 個数
                printer.sendText(StringUtils.leftPad(CommaUtil.withComma(detail.getItemCount()), numLength) + "点", 1);
                // In-tax lines show the precomputed tax-inclusive unit price from the detail
                // model.
                if (detail.getTaxType() == TaxType.IN_TAX.getValue().intValue()) {
                    // 単価(税込)
                    printer.sendText("@" + CommaUtil.withComma(detail.getUnitPriceWithInTax()), 2);
                } else if (detail.getTaxType() == TaxType.OUT_TAX.getValue().intValue()) {
                    // 単価(税抜)
                    printer.sendText("@" + CommaUtil.withComma(detail.getUnitPrice()), 2);
                } else {
                    // 単価(非課税)
                    printer.sendText("@" + CommaUtil.withComma(detail.getUnitPrice()), 2);
                }
                printer.newLine();

                // Two characters are kept free for the reduced-tax symbol, as on receipts.
                final int PRODUCT_NAME_MAX_LENGTH;
                // 軽減税率記号の分だけ商品名を短くする
                PRODUCT_NAME_MAX_LENGTH = (detail.getReducedTaxId() == null) ? 13 : 11;

                if (detail.getProductName().length() > PRODUCT_NAME_MAX_LENGTH) {
                    // 商品名
                    printer.sendText(detail.getProductName().substring(0, PRODUCT_NAME_MAX_LENGTH));
                } else {
                    printer.sendText(detail.getProductName());
                }

                Long reducedTaxId = detail.getReducedTaxId();
                if (reducedTaxId != null && !taxfree) {
                    // Prints the symbol the detail model already carries, not one computed from
                    // this method's footnote list.
                    printer.sendText(detail.getSymbol(), 1);
                }

                if (detail.getTaxType() == TaxType.IN_TAX.getValue().intValue()) {
                    printer.setShiftedCentering();
                    printer.sendText("内", 1);
                } else if (detail.getTaxType() == TaxType.OUT_TAX.getValue().intValue()) {
                    printer.setShiftedCentering();
                    printer.sendText("外", 1);
                } else if (detail.getTaxType() == TaxType.TAX_FREE.getValue().intValue()){
                    printer.setShiftedCentering();
                    printer.sendText("非", 1);
                }else{
                    // An unknown tax type stops the journal with a TaxTypeException. The product
                    // name replaces the productName placeholder in the message resource.
                    String errorMessage = activity.getString(R.string.toast_tax_type_error).replace("productName", "[ "+detail.getProductName()+" ]");
                    throw new TaxTypeException(errorMessage);
                }

                // 合計
                printer.sendText("￥" + CommaUtil.withComma(detail.getSellAmount()), 2);
                printer.newLine();

                if (detail.getDiscountAmount() != 0) {
                    // 商品値引き
                    int maxLen = 19;
                    String discountName  = ConvertStringUtil.substring(detail.getDiscountName(), maxLen);
                    printer.sendText(discountName, 0);
                    // The per-unit discount is multiplied by the quantity, as on receipts.
                    printer.sendText("￥-" + CommaUtil.withComma(detail.getDiscountAmount() * detail.getItemCount()), 2);
                    printer.newLine();
                }
            }

            // 小計は売上伝票に計算済
            int subtotal = journal.subtotalAmount;
            // 値引前小計 = 合計 - 外税 + 小計値引き + クーポン値引き
            int beforeSubtotal = CommaUtil.intValue(journal.getTotalSaleAmount()) - journal.taxoutAmount + journal.subtotalDiscount + journal.couponDiscount;
            // Uses the entry's stored subtotal and rebuilds the pre-discount amount the same way
            // receiptPrint does. Points are added back only without OM_FLG and STORES_USE_FLG and
            // when a point-use amount is present.
            if (!PrefKey.OM_FLG.getBoolean(activity) && !PrefKey.STORES_USE_FLG.getBoolean(activity) && StringUtils.isNotEmpty(journal.getPointUseAmount())) {
                beforeSubtotal += CommaUtil.intValue(journal.getPointUseAmount());
            }
            // 免税の場合
            if (CommaUtil.intValue(journal.getTaxExemption()) != 0 && (subtotal - beforeSubtotal) > 0) {
                // On an exempt entry, a subtotal above the rebuilt amount prints as the exemption
                // deduction; otherwise the stored subtotal is shown.
                printer.sendText("免税");
                printer.sendText("￥-" + CommaUtil.withComma(subtotal - beforeSubtotal), 2);
                printer.newLine();
            } else {
                beforeSubtotal = subtotal;
            }

            printer.sendText("小計");
            printer.sendText(StringUtils.leftPad("￥" + CommaUtil.withComma(beforeSubtotal), length), 2);
            printer.newLine();

            if (journal.subtotalDiscount != 0) {
                // 小計値引き
                int maxLen = 16;
                // The journal always cuts the subtotal discount name to 16 characters and prints
                // no percentage.
                String discountName  = ConvertStringUtil.substring(journal.subtotalDiscountName, maxLen);
                printer.sendText(discountName);
                printer.sendText(StringUtils.leftPad("￥-" + CommaUtil.withComma(journal.subtotalDiscount), length), 2);
                printer.newLine();
            }

            // 利用ポイント
            if (journal.getUsePoint() != null && !PrefKey.OM_FLG.getBoolean(activity) && !PrefKey.STORES_USE_FLG.getBoolean(activity)) {
                // Points print here as a deduction only without OM_FLG and STORES_USE_FLG.
                printer.sendText("利用ポイント");
                printer.sendText(StringUtils.leftPad("￥-" + CommaUtil.withComma(journal.getUsePoint()), length),  2);
                printer.newLine();
            }

            // クーポン利用
            if (journal.couponDiscount != 0 && PrefKey.AMC_FLG.getBoolean(activity) == true) {
                // The coupon deduction depends only on AMC_FLG here, unlike the receipt, which
                // also checks COUPON_USE_FLG.
                printer.sendText("クーポン値引");
                printer.sendText(StringUtils.leftPad("￥-" + CommaUtil.withComma(journal.couponDiscount), length), 2);
                printer.newLine();
            }

            // 外税
            if (journal.taxoutAmount != 0) {
                printer.sendText("外税");
                printer.sendText(StringUtils.leftPad("￥" + CommaUtil.withComma(journal.taxoutAmount), length), 2);
                printer.newLine();
            }

            // 合計
            printer.sendText("合計");
            printer.sendText(StringUtils.leftPad(CommaUtil.withComma(journal.getTotalItemCount()), numLength) + "点", 1);
            printer.sendText(StringUtils.leftPad("￥" + CommaUtil.withComma(journal.getTotalSaleAmount()), length), 2);
            printer.newLine();

            // 旧伝票でなく、軽減税率を使用し、新計算の対象日の場合は税率ごとの明細を出力する
            if (!journal.oldBill && PrefKey.USE_REDUCED_TAX.getBoolean(activity) && newCalcFlg) {

                    // The per-rate breakdown needs a current bill, USE_REDUCED_TAX on, and a
                    // new-calculation date; otherwise the single-rate line is used.
                    printer.sendText("消費税");
                    printer.sendText(StringUtils.leftPad("￥" + CommaUtil.withComma(journal.taxAmount), length), 2);
                    printer.newLine();

                    // 内消費税
                    if(journal.taxList != null){
                        for (ReducedTaxReceiptModel model : journal.taxList) {
                            if (model.getSalesInTax() != 0) {
                                final int AMOUNT = (int) (model.getSalesInTax() + model.getInTax());
                                // 税込みの税率明細表示
                                printReducedTaxList(model.getTaxRate(), AMOUNT, model.getInTax(), TaxType.IN_TAX);
                                printer.newLine();
                            }
                        }

                        // 外消費税
                        for (ReducedTaxReceiptModel model : journal.taxList) {
                            if (model.getSalesOutTax() != 0) {
                                final int AMOUNT = (int) model.getSalesOutTax();
                                // 税抜きの税率明細表示
                                printReducedTaxList(model.getTaxRate(), AMOUNT, model.getOutTax(), TaxType.OUT_TAX);
                                printer.newLine();
                            }
                        }
                    }
            } else {
                // 内消費税表示
                printer.sendText("(内消費税");
                // The fallback tax line pads the rate to three characters, not the four the
                // receipt uses.
                printer.sendText(StringUtils.leftPad(String.valueOf(journal.getTaxRate()), numLength) + "%", 1);
                printer.sendText(StringUtils.leftPad("￥" + CommaUtil.withComma(journal.taxAmount) + ")", length), 2);
                printer.newLine();
            }

            int point = 0;
            // 利用ポイント（OM連携・STORES連携）
            if (journal.getUsePoint() != null && (PrefKey.OM_FLG.getBoolean(activity) || PrefKey.STORES_USE_FLG.getBoolean(activity))) {
                // Under OM_FLG or STORES_USE_FLG, the absolute point value is kept so it can join
                // the お預り total.
                point = Math.abs(NumberUtils.toInt(journal.getUsePoint()));
                printer.sendText("利用ポイント");
                printer.sendText(StringUtils.leftPad("￥" + CommaUtil.withComma(journal.getUsePoint()), length), 2);
                printer.newLine();
            }

            // クーポン利用
            int coupon = 0;
            if (PrefKey.COUPON_USE_FLG.getBoolean(activity) && journal.couponList != null) {
                // Coupon tenders print per coupon row, and the entry's total coupon discount joins
                // お預り.
                coupon = Math.abs(journal.couponDiscount);
                for (CouponDataModel couponModel : journal.couponList) {
                    if (couponModel.getCouponDiscount() != 0) {
                        printer.sendText(couponModel.getCouponName());
                        printer.sendText(StringUtils.leftPad("￥" + CommaUtil.withComma(couponModel.getCouponDiscount()), length), 2);
                        printer.newLine();
                    }
                }
            }

            // 支払方法
            int changeAmount = 0;
            int keep = 0;
            // Each payment line's tendered amount is added to the お預り total.
            for (PaymentModel payment : journal.paymentList) {
                printer.sendText(payment.getPaymentName());
                printer.sendText(StringUtils.leftPad("￥" + CommaUtil.withComma(payment.getKeep()), length), 2);
                printer.newLine();
                keep += payment.getKeep();
                // 釣銭区分が2の場合、おつりを加算
                if (payment.getPaymentChangeType() == 2) {
                    // Change is summed only from payments with change type 2, as tendered minus
                    // amount: 1,000 tendered for 800 adds 200.
                    changeAmount += payment.getKeep() - payment.getAmount();
                }
            }
            // お預り金の合計額は、各支払いの合計額にポイント利用額とクーポン値引額を加算する
            printer.sendText("お預り");
            // お預り is tenders plus any tender-style points and coupon, matching how the receipt
            // builds keepAmount.
            printer.sendText(StringUtils.leftPad("￥" + CommaUtil.withComma(keep + point + coupon), length), 2);
            printer.newLine();
            // お釣り
            printer.sendText("お釣り");
            printer.sendText(StringUtils.leftPad("￥" + CommaUtil.withComma(changeAmount), length), 2);
            printer.newLine();

            // 顧客情報
            printCustomerInfo(journal);

            // A single rule closes each bill entry.
            printer.printLine(PrinterLineType.SINGLE_LINE);
        }

        // フッター行の出力
        printJournalFooter();

        printer.cut();
        printer.endTransaction();
    }

    /**
     * Prints the journal header: logo outside page mode, then page mode with registration number,
     * print time, target date, shop code, shop name and register number. printJournalFooter must
     * later end that page mode.
     */
    private void printJournalHeader() throws PosPrinterException {

        // ShopInfoModel is built from the activity and supplies the registration number, shop name
        // and second display name.
        ShopInfoModel shopInfo = new ShopInfoModel(activity);
        // ロゴ印刷
        Bitmap shopLogo = getShopLogo();
        if (shopLogo != null) {
            printer.printImage(shopLogo);
            printer.newLine();
        }

        printer.beginPageMode();

        // 登録番号
        if (PrefKey.USE_REDUCED_TAX.getBoolean(activity)) {
            printer.sendText("登録番号 " + shopInfo.getRegistrationNo());
            printer.newLine();
        }
        // 印刷日時
        printer.sendText(DateUtil.format(new Date(), DateUtil.Format.FORMAT_YYYYMMDDHHMMSS_WITH_SEPARATE));
        printer.newLine();
        // レジ売上ジャーナル
        printer.sendText("レジ売上ジャーナル");
        printer.newLine();
        Date date;
        // Shows the same target date that printJournal used to choose reduced rates, followed by
        // 分.
        if (activity.getAppData().getSelectedDate() != null) {
            // 選択された日付を表示する
            date = DateUtil.toDate(activity.getAppData().getSelectedDate(), DateUtil.Format.FORMAT_YYYYMMDD);
        } else {
            // サービス開始日を表示する
            final String DataStr = PrefKey.START_SERVICE_DATE.getString(activity);
            date = DateUtil.toDate(DataStr, DateUtil.Format.FORMAT_YYYYMMDD);
        }
        printer.sendText(DateUtil.format(date, DateUtil.Format.FORMAT_YYYYMMDD_WITH_HYPHEN_JP) + "分");
        printer.newLine();
        printer.newLine();
        // 店舗コード
        printer.sendText("店舗コード " + PrefKey.SHOP_CODE.getString(activity));
        printer.newLine();
        // 店舗名
        printer.sendText("店舗名 " + shopInfo.getShopName());
        printer.newLine();
        // The second display name prints indented under the shop name when present.
        if (shopInfo.getShopReceiptDispName2() != null) {
            printer.sendText("　　　 " + shopInfo.getShopReceiptDispName2());
            printer.newLine();
        }
        // レジ号機
        printer.sendText("レジ番号 " + PrefKey.REGISTER_NO.getString(activity));
        printer.newLine();
    }

    /**
     * Ends the page mode that printJournalHeader began; printJournal then cuts and ends the
     * transaction.
     */
    private void printJournalFooter() throws PosPrinterException {
        printer.endPageMode();
    }

    /**
     * クーポン利用票
     * @param receiptNo 選択レシート番号
     */
    public void printUseCouponVoteReceipt(String receiptNo) throws PosPrinterException {
        // Prints a coupon-use slip for a receipt, then logs a reissue when called from
        // BillDetailActivity. A SQLException during the lookups returns before any printing.
        AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(activity));

        MShop shop = new MShop();
        TBill bill = new TBill();
        TCoupon coupon = new TCoupon();

        // The shop is found through the bill's shopId, so the slip shows the shop that made the
        // sale.
        try {
            Dao<MShop, Integer> shopDao = DaoManager.createDao(connectionSource, MShop.class);
            Dao<TBill, Integer> billDao = DaoManager.createDao(connectionSource, TBill.class);
            Dao<TCoupon, Integer> couponDao = DaoManager.createDao(connectionSource, TCoupon.class);

            // 売上伝票
            bill = billDao.queryBuilder().where().eq("receiptNo", receiptNo).queryForFirst();

            // 店舗情報
            shop = shopDao.queryBuilder().where().eq("shopId", bill.getShopId()).queryForFirst();

            // クーポン情報
            coupon = couponDao.queryBuilder().where().eq("receiptNo", receiptNo).queryForFirst();

            DaoManager.unregisterDao(connectionSource, shopDao);
            DaoManager.unregisterDao(connectionSource, billDao);
            DaoManager.unregisterDao(connectionSource, couponDao);
        } catch (SQLException e) {
            e.getCause();
            e.printStackTrace();
            return;
        }

        // ロゴ印刷
        Bitmap shopLogo = null;
        if (shop.getReceiptImg() != null) {
            // BitmapUtil decodes the stored logo bytes; this slip does not use the cached app-data
            // logo.
            shopLogo = BitmapUtil.toBitmap(shop.getReceiptImg());
        }

        printer.beginTransaction();
        if (shopLogo != null) {
            printer.printImage(shopLogo);
            printer.feed(60);
        }
        printer.beginPageMode();

        // With OM_FLG on, the COMPANY_NAME preference heads the slip.
        if (PrefKey.OM_FLG.getBoolean(activity)) {
            // 会社名
            printer.sendText(PrefKey.COMPANY_NAME.getString(activity));
            printer.newLine();
        }

        // 発行No
        printer.sendText("発行No. " + receiptNo, 2);
        printer.newLine();

        // 発行日(売上日時)
        printer.sendText("発行日" + BlankType.QUADRUPLE_BLANK.getBlank() + BlankType.QUADRUPLE_BLANK.getBlank() + DateUtil.format(bill.getBillDatetime(), DateUtil.Format.FORMAT_YYYYMMDDEHHMM_WITH_HYPHEN_JP));
        printer.newLine();

        // 発行ショップ
        printer.sendText("発行ショップ" + BlankType.DOWBLE_BLANK.getBlank() + shop.getShopName());
        printer.newLine();

        // 担当者(TBILLから取得)
        printer.sendText("担当者" + BlankType.QUADRUPLE_BLANK.getBlank() + BlankType.QUADRUPLE_BLANK.getBlank() + bill.getSeller());
        printer.newLine();
        printer.newLine();

        // 印字文字列
        printer.printBold("お取引先様提出用クーポン利用票", 1);
        printer.newLine();
        printer.newLine();

        // クーポン値引額（売上以外はマイナス表示）
        if (bill.getBillType() == PosBillType.SALE.getValue()) {
            // The absolute discount amount is printed bold and double height; it has no minus for
            // a sale and a minus for any other bill type.
            printer.printBold("￥" + CommaUtil.withComma(Math.abs(coupon.getDiscountAmount())), 1, 2);
        } else {
            printer.printBold("￥-" + CommaUtil.withComma(Math.abs(coupon.getDiscountAmount())), 1, 2);
        }
        printer.newLine();

        printer.printLine(PrinterLineType.SINGLE_LINE);

        // スタンプ画像
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        // The stamp drawable is decoded unscaled so it prints at its pixel size.
        Bitmap stamp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.onward_stamp, options);
        printer.printImage(stamp, 2);
        printer.newLine();

        printer.endPageMode();
        printer.cut();
        printer.endTransaction();

        // 操作履歴登録
        try {
            OperationLogManager opeLogManager = new OperationLogManager(activity, connectionSource);
            // Only a print started from BillDetailActivity counts as a reissue and is logged, with
            // the receipt number as JSON.
            boolean reissue = activity instanceof BillDetailActivity;
            if(reissue){
                int type = OperationType.REISSUE_COUPON_VOTE_RECEIPT.getValue();
                String message = JsonUtil.toJson(receiptNo);
                opeLogManager.registerLog(type, message, true);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * ポイント利用票
     * @param receiptNo 選択レシート番号
     */
    public void printUsePointVoteReceipt(String receiptNo) throws PosPrinterException {
        // Prints a point-use slip laid out like the coupon slip, with the bill's used points as
        // the amount. Reissues from BillDetailActivity are logged.
        AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(activity));

        MShop shop = new MShop();
        TBill bill = new TBill();

        try {
            Dao<MShop, Integer> shopDao = DaoManager.createDao(connectionSource, MShop.class);
            Dao<TBill, Integer> billDao = DaoManager.createDao(connectionSource, TBill.class);

            // 売上伝票
            bill = billDao.queryBuilder().where().eq("receiptNo", receiptNo).queryForFirst();

            // 店舗情報
            shop = shopDao.queryBuilder().where().eq("shopId", bill.getShopId()).queryForFirst();

            DaoManager.unregisterDao(connectionSource, shopDao);
            DaoManager.unregisterDao(connectionSource, billDao);

        } catch (SQLException e) {
            e.getCause();
            e.printStackTrace();
            return;
        }

        // ロゴ印刷
        Bitmap shopLogo = null;
        if (shop.getReceiptImg() != null) {
            shopLogo = BitmapUtil.toBitmap(shop.getReceiptImg());
        }

        // The transaction begins only after the data load has succeeded.
        printer.beginTransaction();
        if (shopLogo != null) {
            printer.printImage(shopLogo);
            printer.feed(60);
        }
        printer.beginPageMode();

        if (PrefKey.OM_FLG.getBoolean(activity)) {
            // 会社名
            printer.sendText(PrefKey.COMPANY_NAME.getString(activity));
            printer.newLine();
        }

        // 発行No
        printer.sendText("発行No. " + receiptNo, 2);
        printer.newLine();

        // 発行日(売上日時)
        printer.sendText("発行日" + BlankType.QUADRUPLE_BLANK.getBlank() + BlankType.QUADRUPLE_BLANK.getBlank() + DateUtil.format(bill.getBillDatetime(), DateUtil.Format.FORMAT_YYYYMMDDEHHMM_WITH_HYPHEN_JP));
        printer.newLine();

        // 発行ショップ
        printer.sendText("発行ショップ" + BlankType.DOWBLE_BLANK.getBlank() + shop.getShopName());
        printer.newLine();

        // 担当者(TBILLから取得)
        printer.sendText("担当者" + BlankType.QUADRUPLE_BLANK.getBlank() + BlankType.QUADRUPLE_BLANK.getBlank() + bill.getSeller());
        printer.newLine();
        printer.newLine();

        // 印字文字列
        printer.printBold("お取引先様提出用 NCポイント", 1);
        printer.newLine();
        printer.printBold("ポイント利用票", 1);
        printer.newLine();
        printer.newLine();

        // ポイント利用額（売上以外はマイナス表示）
        if (bill.getBillType() == PosBillType.SALE.getValue()) {
            // The absolute used points are printed with no minus for a sale and with a minus for
            // any other bill type.
            printer.printBold("￥" + CommaUtil.withComma(Math.abs(bill.getUsePoint())), 1, 2);
        } else {
            printer.printBold("￥-" + CommaUtil.withComma(Math.abs(bill.getUsePoint())), 1, 2);
        }
        printer.newLine();

        printer.printLine(PrinterLineType.SINGLE_LINE);

        // スタンプ画像
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap stamp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.onward_stamp, options);
        printer.printImage(stamp, 2);
        printer.newLine();

        printer.endPageMode();
        printer.cut();
        printer.endTransaction();

        // 操作履歴登録
        try {
            OperationLogManager opeLogManager = new OperationLogManager(activity, connectionSource);
            // A reissue is logged only when the activity is a BillDetailActivity.
            boolean reissue = activity instanceof BillDetailActivity;
            if(reissue){
                int type = OperationType.REISSUE_POINT_VOTE_RECEIPT.getValue();
                String message = JsonUtil.toJson(receiptNo);
                opeLogManager.registerLog(type, message, true);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the card number for a journal entry with customer data. The earned and total points
     * follow unless STORES_USE_FLG is on.
     */
    private void printCustomerInfo(JournalModel journal) throws PosPrinterException {
        if (journal.custModel != null) {
            // カードNo
            printer.sendText("カードNo");
            printer.sendText(StringUtils.leftPad(journal.custModel.getCardNo(), 14), 2);
            printer.newLine();

            if (!PrefKey.STORES_USE_FLG.getBoolean(activity)) {
                // 付与ポイント
                if (journal.getAddPoint() != null) {
                    printer.sendText("付与ポイント");
                    // Earned points above zero print as they are; zero or negative values get a
                    // leading minus sign.
                    if (Integer.parseInt(journal.getAddPoint()) > 0) {
                        printer.sendText(StringUtils.leftPad(CommaUtil.withComma(journal.getAddPoint()) + "P", 14), 2);
                    } else {
                        printer.sendText(StringUtils.leftPad("-" + CommaUtil.withComma(journal.getAddPoint()) + "P", 14), 2);
                    }
                    printer.newLine();
                }
                // 合計ポイント
                printer.sendText("合計ポイント");
                // The total is the customer model's point balance, right-aligned in fourteen
                // characters.
                printer.sendText(StringUtils.leftPad(CommaUtil.withComma(journal.custModel.getPoint()) + "P", 14), 2);
                printer.newLine();
            }
        }
    }

    /**
     * 軽減税率ごとの消費税を印字
     *
     * @param rate 軽減税率
     * @param taxTargetAmount 消費税対象額
     * @param tax 消費税
     * @param type 税率区分
     */
    private void printReducedTaxList(int rate, int taxTargetAmount, int tax, TaxType type) throws PosPrinterException {
        // Prints one line per rate: the rate padded to two characters after the tax type's
        // description, the target amount padded to ten, and the tax padded to eight. Rate 8 with
        // target 1,080 and tax 80 shows " 8%対象", "￥1,080" and "￥80".
        final String taxRate = StringUtils.leftPad(String.valueOf(rate), 2);
        final String pref = type.getDescription();
        printer.sendText("(" + pref + taxRate + "%対象  " + StringUtils.leftPad("￥" + CommaUtil.withComma(taxTargetAmount), 10), 0);
        printer.sendText("消費税  " + StringUtils.leftPad("￥" + CommaUtil.withComma(tax), 8) + ")", 2);
    }

    // 操作履歴登録
    public void addDetailReceiptCount(String receiptNo){
        // Logs every detail-receipt print as a reissue, with the receipt number as JSON. A
        // SQLException is only printed.
        OperationLogManager opeLogManager = new OperationLogManager(activity);
        String message = JsonUtil.toJson(receiptNo);
        try {
            opeLogManager.registerLog(OperationType.REISSUE_DETAIL_RECEIPT.getValue(), message);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** レシート再発行記録に登録する
     *
     * @param receiptNo
     */
    public void addReceiptCount(String receiptNo){
        // 印刷回数
        ReceiptIssueCountManager countManager = new ReceiptIssueCountManager(activity);
        // Increments the stored print count for the receipt. Only a count above one, which is any
        // print after the first, is logged as a reissue.
        int printCnt = countManager.addReceiptCount(receiptNo);
        if (printCnt > 1) {
            // レシート再発行時に操作履歴を登録する
            OperationLogManager opeLogManager = new OperationLogManager(activity);
            String message = JsonUtil.toJson(receiptNo);
            try {
                opeLogManager.registerLog(OperationType.REISSUE_RECEIPT.getValue(), message);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private Bitmap getShopLogo() {
        // Uses a fresh connection source for callers that have none, such as the journal header.
        AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(activity));
        return getShopLogo(connectionSource);
    }

    private Bitmap getShopLogo(AndroidConnectionSource connectionSource) {
        // Tries the logo from ShopManager first. Only when that returns null is the shop row read
        // by SHOP_CODE and its image decoded.
        Bitmap shopLogo = new ShopManager(activity).loadShopLogo();
        if (shopLogo == null) {
            try {
                // 店舗情報
                Dao<MShop, Integer> shopDao = DaoManager.createDao(connectionSource, MShop.class);
                Where<MShop, Integer> shopWhere = shopDao.queryBuilder().where();
                shopWhere.eq("shopCode", PrefKey.SHOP_CODE.getString(activity));
                MShop shop = shopDao.queryForFirst(shopWhere.prepare());
                if (shop.getReceiptImg() != null) {
                    shopLogo = BitmapUtil.toBitmap(shop.getReceiptImg());
                    // A freshly decoded logo is stored in app data, so later prints can find it.
                    activity.getAppData().setLogo(shopLogo);
                }
                DaoManager.unregisterDao(connectionSource, shopDao);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (shopLogo == null) {
            shopLogo = null;
        }
        // Returns null when neither source has an image, and the callers then skip the logo.
        return shopLogo;
    }

}
