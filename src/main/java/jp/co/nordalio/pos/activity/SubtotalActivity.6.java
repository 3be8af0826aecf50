package jp.co.nordalio.pos.activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import jp.co.nordalio.pos.activity.dto.ProductDto;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.CustomerDisplayActivity;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.entity.TBill;
import jp.co.nordalio.pos.entity.TBillCalculate;
import jp.co.nordalio.pos.entity.TBillDetail;
import jp.co.nordalio.pos.entity.TBillOmCampaign;
import jp.co.nordalio.pos.entity.TBillOmInfo;
import jp.co.nordalio.pos.entity.TCoupon;
import jp.co.nordalio.pos.entity.TDetailDiscount;
import jp.co.nordalio.pos.entity.TDetailTax;
import jp.co.nordalio.pos.entity.TDiscount;
import jp.co.nordalio.pos.entity.TPayment;
import jp.co.nordalio.pos.entity.TPointHistory;
import jp.co.nordalio.pos.manager.ReceiptCreateManager;
import jp.co.nordalio.pos.model.BillCalculateModel;
import jp.co.nordalio.pos.model.BillDetailDataModel;
import jp.co.nordalio.pos.model.BillModel;
import jp.co.nordalio.pos.model.BillOmCampaignModel;
import jp.co.nordalio.pos.model.CouponDataModel;
import jp.co.nordalio.pos.model.CustomerModel;
import jp.co.nordalio.pos.model.DetailTaxModel;
import jp.co.nordalio.pos.model.DiscountModel;
import jp.co.nordalio.pos.model.OmInfoModel;
import jp.co.nordalio.pos.model.PaymentDataModel;
import jp.co.nordalio.pos.model.PointHistoryModel;
import jp.co.nordalio.pos.model.PurchaseCancelModel;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Screen that records the cancellation of an earlier bill. The cancel rows are copied from the
 * PurchaseCancelModel carried in the transition ProductDto and written under a newly issued
 * receipt number.
 */
public class SubtotalActivity extends CustomerDisplayActivity implements DialogInterface.OnDismissListener {

    protected Date billDatetime;
    protected String tableName;

    protected AndroidConnectionSource connectionSource;

    protected CustomerModel customerModel;

    /**
     * Writes one cancel record per table for the bill in the PurchaseCancelModel and returns the
     * new receipt number. Each table step runs only when its source data is non-null. The number
     * is returned even when the insert fails, after billRegisterError() has been called.
     */
    protected String insertCancelData() {

        final ReceiptCreateManager receiptCreateManager = new ReceiptCreateManager(this, connectionSource);


        // The receipt number is issued before the transaction opens, so every table below shares
        // the same number.
        String receiptNo = receiptCreateManager.createReceiptNo();
        ProductDto productDto = getTransitionDto(ProductDto.class);
        final PurchaseCancelModel purchaseCancelModel = productDto.getPurchaseCancelModel();

        try {
            // All inserts run in one transaction. A failure in any step rolls back the rows
            // already written, so a partial cancellation is never kept.
            TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
                @Override
                public Void call() throws Exception {

                    // 各テーブルのDAOを生成
                    Dao<TBill, Integer> billDao = DaoManager.createDao(connectionSource, TBill.class);
                    Dao<TBillDetail, Integer> billDetailDao = DaoManager.createDao(connectionSource, TBillDetail.class);
                    Dao<TPayment, Integer> paymentDao = DaoManager.createDao(connectionSource, TPayment.class);
                    Dao<TDiscount, Integer> discountDao = DaoManager.createDao(connectionSource, TDiscount.class);
                    Dao<TDetailDiscount, Integer> discountDetailDao = DaoManager.createDao(connectionSource, TDetailDiscount.class);
                    Dao<TCoupon, Integer> couponDao = DaoManager.createDao(connectionSource, TCoupon.class);
                    Dao<TPointHistory, Integer> pointHistoryDao = DaoManager.createDao(connectionSource, TPointHistory.class);

                    Dao<TDetailTax, Integer> taxDao = DaoManager.createDao(connectionSource, TDetailTax.class);
                    Dao<TBillCalculate, Integer> calcDao = DaoManager.createDao(connectionSource, TBillCalculate.class);
                    Dao<TBillOmInfo, Integer> omDao = DaoManager.createDao(connectionSource, TBillOmInfo.class);
                    Dao<TBillOmCampaign, Integer> omCampaignDao = DaoManager.createDao(connectionSource, TBillOmCampaign.class);

                    BillModel billData = purchaseCancelModel.getBillModel();
                    List<BillDetailDataModel> billDetailDataList = purchaseCancelModel.getBillDetailDataList();
                    List<DetailTaxModel> detailTaxList = purchaseCancelModel.getDetailTaxList();
                    List<DiscountModel> discountDataList = purchaseCancelModel.getDiscountList();
                    List<DiscountModel> discountDetailDataList = purchaseCancelModel.getDiscountDetailList();
                    List<PaymentDataModel> paymentDataList = purchaseCancelModel.getPaymentDataList();
                    List<PointHistoryModel> pointHistoryDataList = purchaseCancelModel.getPointHistoryList();
                    CouponDataModel couponData = purchaseCancelModel.getCouponDataModel();
                    List<BillCalculateModel> calcDataList = purchaseCancelModel.getCalcList();
                    OmInfoModel omData = purchaseCancelModel.getOmInfoModel();
                    List<BillOmCampaignModel> omCampaignDataList = purchaseCancelModel.getOmCampaignList();

                    // The bill time is taken once per cancellation.
                    billDatetime = new Date();

                    // 会計データの登録
                    if (billData != null) {
                        // tableName is set before each step so that the failure message names the
                        // table whose insert was running.
                        tableName = "会計データ";
                        billDao.create(convertCancelBillData(billData, receiptNo));
                        completeInsert(tableName);
                    }

                    // 会計明細データの登録
                    if (billDetailDataList != null) {
                        tableName = "会計明細データ";
                        for (BillDetailDataModel model : billDetailDataList) {
                            // The detail DAO is passed in so the converter can look up the
                            // original detail rows.
                            billDetailDao.create(convertCancelBillDetailData(model ,receiptNo, billDetailDao));
                        }
                        completeInsert(tableName);
                    }

                    //明細消費税データの登録
                    if (detailTaxList != null) {

                        tableName = "明細消費税データ";
                        for (DetailTaxModel model : detailTaxList){
                            taxDao.create(convertCancelDetailTax(model, receiptNo));
                        }
                        completeInsert(tableName);
                    }

                    // 割引データの登録
                    if (discountDataList != null) {
                        tableName = "割引データ";
                        for (DiscountModel model : discountDataList) {
                            discountDao.create(convertCancelDiscountData(model, receiptNo));
                        }
                        completeInsert(tableName);
                    }

                    // 割引明細データの登録
                    if (discountDetailDataList != null) {
                        tableName = "割引明細データ";
                        for (DiscountModel model : discountDetailDataList) {
                            discountDetailDao.create(convertCancelDetailDiscountData(
                                    model, receiptNo));
                        }
                        completeInsert(tableName);
                    }

                    // 支払い明細データの登録
                    if (paymentDataList != null) {
                        tableName = "支払明細データ";
                        for (PaymentDataModel model : paymentDataList) {
                            paymentDao.create(convertCancelPaymentData(model, receiptNo));
                        }
                        completeInsert(tableName);
                    }

                    // ポイント履歴データの登録
                    if (!(PrefKey.AMC_FLG.getBoolean(SubtotalActivity.this)) && StringUtils.isNotBlank(billData.getCustCardNo()) && pointHistoryDataList != null) {
                        tableName = "ポイント履歴データ";
                        for (PointHistoryModel model : pointHistoryDataList) {
                            pointHistoryDao.create(convertCancelPointHistoryData(model, receiptNo));
                        }
                        completeInsert(tableName);
                    }

                    // クーポンデータの登録
                    if ((PrefKey.AMC_FLG.getBoolean(SubtotalActivity.this)
                         || PrefKey.COUPON_USE_FLG.getBoolean(SubtotalActivity.this))
                        && (couponData != null)) {

                        tableName = "クーポンデータ";
                        couponDao.create(convertCancelCouponData(couponData, receiptNo));
                        completeInsert(tableName);
                    }

                    // 会計計算データの登録
                    if(calcDataList != null){
                        tableName = "会計計算データ";
                        for (BillCalculateModel model : calcDataList){
                            calcDao.create(convertCancelCalcData(model, receiptNo));
                        }
                        completeInsert(tableName);
                    }

                    // OMデータの登録
                    if (PrefKey.OM_FLG.getBoolean(SubtotalActivity.this)
                            && omData != null) {
                        tableName = "OMデータ";

                        // The transaction key is derived from the new receipt number, not the
                        // original one.
                        String transactionKey = receiptCreateManager.createTransactionNo(receiptNo);

                        // An original bill type of 0 maps to 2, and any other value maps to 3.
                        int billType = billData.getBillType().intValue() == 0 ? 2 : 3;

                        omData.setBillType(billType);
                        omData.setTransactionKey(transactionKey);
                        // The transaction number is the last four characters of the key, so a key
                        // ending in "0123" gives "0123". The key must be at least four characters
                        // long.
                        omData.setTransactionNo(transactionKey.substring(transactionKey.length() - 4));

                        TBillOmInfo omInfo = convertCancelOmData(omData, receiptNo);
                        omDao.create(omInfo);
                        completeInsert(tableName);
                    }

                    //OMキャンペーンデータの登録
                    if (PrefKey.OM_FLG.getBoolean(SubtotalActivity.this) && omCampaignDataList != null){
                        tableName = "OMキャンペーンデータ";

                        for (BillOmCampaignModel model : omCampaignDataList){
                            TBillOmCampaign omCampaign = convertCancelOmCampaignData(model, receiptNo);
                            omCampaignDao.create(omCampaign);
                        }
                    completeInsert(tableName);
                }
                    // The DAO caches are cleared and each DAO is unregistered once every insert
                    // has run. The next use of this connection source then builds fresh DAOs.
                    DaoManager.clearDaoCache();
                    DaoManager.clearCache();
                    DaoManager.unregisterDao(connectionSource, billDao);
                    DaoManager.unregisterDao(connectionSource, billDetailDao);
                    DaoManager.unregisterDao(connectionSource, taxDao);
                    DaoManager.unregisterDao(connectionSource, paymentDao);
                    DaoManager.unregisterDao(connectionSource, discountDao);
                    DaoManager.unregisterDao(connectionSource, discountDetailDao);
                    DaoManager.unregisterDao(connectionSource, pointHistoryDao);
                    DaoManager.unregisterDao(connectionSource, couponDao);
                    DaoManager.unregisterDao(connectionSource, calcDao);
                    DaoManager.unregisterDao(connectionSource, omDao);
                    DaoManager.unregisterDao(connectionSource, omCampaignDao);

                    return null;
                }
            });

        } catch (SQLException e) {
            e.getStackTrace();
            billRegisterError();
            System.out.println(tableName + "の登録に失敗");
        }
        return receiptNo;
    }
    /**
     * Builds the cancel bill header. Bill type is CANCEL, and relatedReceiptNo points back to the
     * original receipt. The send and receipt counters start at 0.
     */
    private TBill convertCancelBillData(BillModel billData, String receiptNo) {
        TBill bill = new TBill();
        bill.setReceiptNo(receiptNo);

        // NumberUtils.toInt gives 0 for a null or non-numeric value, so missing totals are stored
        // as 0.
        bill.setTotalItemCount(NumberUtils.toInt(billData.getTotalItemCount()));
        bill.setTotalSaleAmount(NumberUtils.toInt(billData.getTotalSaleAmount()));
        bill.setTaxRate(billData.getTaxRate());
        bill.setTaxAmount(NumberUtils.toInt(billData.getTaxAmount()));
        bill.setTaxInAmount(billData.getTaxInAmount());
        bill.setTaxOutAmount(billData.getTaxOutAmount());
        bill.setTaxOutAmountBfr(billData.getTaxOutAmountBfr());
        bill.setTaxExemption(NumberUtils.toInt(billData.getTaxExemption()));

        bill.setBillDatetime(new Date());

        // The receipt date is the business date held in START_SERVICE_DATE (yyyyMMdd), not today's
        // date.
        String dateStr = PrefKey.START_SERVICE_DATE.getString(this);
        Date date = DateUtil.toDate(dateStr, DateUtil.Format.FORMAT_YYYYMMDD);
        bill.setReceiptDate(date);

        bill.setRegisterEmployeeId(getAppData().getRegisterEmployee().getEmployeeId());
        bill.setRegisterEmployeeCode(getAppData().getRegisterEmployee().getEmployeeCode());
        bill.setRegisterEmployeeName(getAppData().getRegisterEmployee().getEmployeeName());
        bill.setReceiptDispName(getAppData().getRegisterEmployee().getReceiptDispName());

        bill.setSellerId(NumberUtils.toLong(billData.getSellerId()));
        bill.setSellerCode(billData.getSellerCode());
        bill.setSeller(billData.getSeller());
        bill.setBillType(PosBillType.CANCEL.getValue());
        bill.setRelatedReceiptNo(billData.getReceiptNo());
        bill.setDetailReceiptCount(0);
        bill.setReceiptCount(0);

        bill.setShopId(billData.getShopId());
        bill.setShopCode(billData.getShopCode());
        bill.setShopName(billData.getShopName());
        bill.setRegisterNo(billData.getRegisterNo());
        bill.setCustCardNo(billData.getCustCardNo());

        // Point fields are set only when the original bill has a card number. Otherwise they are
        // left unset.
        if (billData.getCustCardNo() != null) {
            if (billData.getTotalPoint() != null) {
                // The total is the customer's current point balance from customerModel, not the
                // total stored on the original bill. It is set only when the original bill had a
                // total.
                bill.setTotalPoint(customerModel.getPoint());
            }
            // For an original SALE, added points, used points and point-use amount are negated so
            // the cancel offsets them. For example, 50 added points become -50. For any other bill
            // type the values are copied unchanged.
            if (billData.getBillType().intValue() == PosBillType.SALE.getValue()) {
                if (billData.getAddPoint() != null) {
                    bill.setAddPoint(-NumberUtils.toInt(billData.getAddPoint()));
                }
                if (billData.getUsePoint() != null) {
                    bill.setUsePoint(-NumberUtils.toInt(billData.getUsePoint()));
                }
                if (billData.getPointUseAmount() != null) {
                    bill.setPointUseAmount(-NumberUtils.toInt(billData.getPointUseAmount()));
                }

            } else {

                if (billData.getAddPoint() != null) {
                    bill.setAddPoint(NumberUtils.toInt(billData.getAddPoint()));
                }
                if (billData.getUsePoint() != null) {
                    bill.setUsePoint(NumberUtils.toInt(billData.getUsePoint()));
                }
                if (billData.getPointUseAmount() != null) {
                    bill.setPointUseAmount(NumberUtils.toInt(billData.getPointUseAmount()));
                }
            }
        }
        // Deposit and loss points are copied without a sign change, whatever the bill type.
        bill.setDepositPoint(billData.getDepositPoint());
        bill.setLossPoint(billData.getLossPoint());

        bill.setPointRate(billData.getPointRate());
        bill.setTheChange(billData.getTheChange());
        bill.setPointUseFlg(billData.getPointUseFlg());

        bill.setSendServer(0);
        bill.setRegisterUser(String.valueOf(getAppData().getRegisterEmployee().getEmployeeId()));
        bill.setRegisterDatetime(new Date().getTime());
        // The current app versionName is stored only when the original bill had a version. If the
        // package lookup fails, the version stays unset.
        if (billData.getVersionNo() != null) {
            try {
                bill.setVersionNo(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            bill.setVersionNo(null);
        }
        bill.setStoresId(billData.getStoresId());
        bill.setStoresFlg(billData.getStoresFlg());
        bill.setStoresTotalPrice(billData.getStoresTotalPrice());

        return bill;
    }

    /**
     * Builds a cancel detail row. Amounts and counts are copied unchanged; only the receipt
     * number, register user and register time are new.
     */
    private TBillDetail convertCancelBillDetailData(BillDetailDataModel billDetailData, String receiptNo,
                                              Dao<TBillDetail, Integer> billDetailDao) throws SQLException {

        TBillDetail billDetail = new TBillDetail();

        billDetail.setReceiptNo(receiptNo);
        billDetail.setSeqNo(billDetailData.getSeqNo());
        billDetail.setJanCode(billDetailData.getJanCode());
        billDetail.setProductName(billDetailData.getProductName());
        billDetail.setPrice(billDetailData.getPrice());
        billDetail.setUnitPrice(billDetailData.getUnitPrice());
        billDetail.setSellAmount(billDetailData.getSellAmount());
        billDetail.setItemCount(billDetailData.getItemCount());
        billDetail.setPs(billDetailData.getPs());
        billDetail.setDiscountAmount(billDetailData.getDiscountAmount());
        billDetail.setSubtotalDiscountedAmount(billDetailData.getSubtotalDiscountedAmount());
        billDetail.setSubtotalDiscountedAmountTaxout(billDetailData.getSubtotalDiscountedAmountTaxout());
        billDetail.setTaxType(billDetailData.getTaxType());
        billDetail.setSalesEmployeeId(billDetailData.getSalesEmployeeId());
        billDetail.setReceiptDispName(billDetailData.getReceiptDispName());
        billDetail.setDivisionId(billDetailData.getDivisionId());
        billDetail.setDivisionName(billDetailData.getDivisionName());
        billDetail.setSalesFlg(billDetailData.getSalesFlg());
        billDetail.setEmployeeCode(billDetailData.getEmployeeCode());
        billDetail.setEmployeeName(billDetailData.getEmployeeName());
        billDetail.setPriceSegment(billDetailData.getPriceSegment());
        billDetail.setRegisterUser(String.valueOf(getAppData().getRegisterEmployee().getEmployeeId()));
        billDetail.setRegisterDatetime(new Date().getTime());
        billDetail.setReducedTaxId(billDetailData.getReducedTaxId());
        billDetail.setPointTargetFlg(billDetailData.getPointTargetFlg());

        // 元の会計明細から商品マスタを引き継ぐ
        QueryBuilder<TBillDetail, Integer> billDetailQb = billDetailDao.queryBuilder();
        Where<TBillDetail, Integer> billDetailWhere = billDetailQb.where();
        // Finds the original detail by original receipt number and JAN code. When the same JAN
        // appears on several lines, the first row returned is used.
        billDetailWhere.eq("receiptNo", billDetailData.getReceiptNo())
                .and().eq("janCode", billDetailData.getJanCode());
        TBillDetail detail = billDetailDao.queryForFirst(billDetailWhere.prepare());
        // Requires a matching original row. The product master reference is copied from it rather
        // than from the model.
        billDetail.setMProduct(detail.getMProduct());

        return billDetail;
    }


    /**
     * Copies a detail tax row under the new receipt number, with the current employee and time as
     * register data. The tax amounts are copied unchanged.
     */
    private TDetailTax convertCancelDetailTax(DetailTaxModel model, String receiptNo) {
        TDetailTax entity = new TDetailTax();
        entity.setReceiptNo(receiptNo);
        entity.setSeqNo(model.getSeqNo());
        entity.setDiscountType(model.getDiscountType());
        entity.setTaxSellPrice(model.getTaxSellPrice());
        entity.setBeforeTaxSellPrice(model.getBeforeTaxSellPrice());
        entity.setTaxPrice(model.getTaxPrice());
        entity.setBeforeTaxPrice(model.getBeforeTaxPrice());
        entity.setTaxUnitPrice(model.getTaxUnitPrice());
        entity.setRegisterUser(String.valueOf(
                this.getAppData().getRegisterEmployee().getEmployeeId()));
        entity.setRegisterDatetime(System.currentTimeMillis());
        return entity;
    }

}
