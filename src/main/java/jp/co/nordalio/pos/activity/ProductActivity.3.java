package jp.co.nordalio.pos.activity;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.CustomerDisplayActivity;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.constant.SubtotalDiscountType;
import jp.co.nordalio.pos.common.constant.TaxType;
import jp.co.nordalio.pos.entity.MCampaign;
import jp.co.nordalio.pos.entity.MEmployee;
import jp.co.nordalio.pos.entity.MProduct;
import jp.co.nordalio.pos.entity.MReducedTax;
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
import jp.co.nordalio.pos.model.BillCalculateModel;
import jp.co.nordalio.pos.model.BillDetailDataModel;
import jp.co.nordalio.pos.model.BillModel;
import jp.co.nordalio.pos.model.BillOmCampaignModel;
import jp.co.nordalio.pos.model.CampaignModel;
import jp.co.nordalio.pos.model.CouponDataModel;
import jp.co.nordalio.pos.model.CouponModel;
import jp.co.nordalio.pos.model.CustomerModel;
import jp.co.nordalio.pos.model.DetailTaxModel;
import jp.co.nordalio.pos.model.DiscountModel;
import jp.co.nordalio.pos.model.OmInfoModel;
import jp.co.nordalio.pos.model.PaymentDataModel;
import jp.co.nordalio.pos.model.PointHistoryModel;
import jp.co.nordalio.pos.model.PurchaseCancelModel;
import jp.co.nordalio.pos.model.PurchaseListModel;
import jp.co.nordalio.pos.model.PurchaseModel;

import org.apache.commons.lang3.StringUtils;

public class ProductActivity extends CustomerDisplayActivity {

    /**
     * This is the colour given to lines whose reduced tax id has no master entry.
     */
    private static String defaultHexColor;
    private CampaignModel campaignModel;
    private AndroidConnectionSource connectionSource;
    private CouponModel couponModel;
    private CustomerModel customerModel;

    PurchaseAdapter purchaseAdapter;
    PurchaseListModel purchaseListModel;
    PurchaseCancelModel purchaseCancelModel = new PurchaseCancelModel();
    /**
     * Sale is the default. CANCEL makes loadReceipt also collect the data for reversing the bill.
     */
    PosBillType mode = PosBillType.SALE;

    /**
     * While null, receipt lines are loaded without reduced tax colour, name or rate.
     */
    private List<MReducedTax> mReducedTaxList = null;

    /**
     * Loads a stored receipt into the purchase list; in cancel mode the bill data
     * needed for the cancellation is also collected into purchaseCancelModel.
     */
    public void loadReceipt(String receiptNo) {
        // RECEIPT NO = receiptNo
        q.id(R.id.receiptNoTextView).text(receiptNo);
        // Cancel data is cleared on every load, in sale mode too, so nothing from an earlier
        // receipt carries over.
        purchaseCancelModel.clear();
        // Clearing and recalculating resets the shown totals before the new lines are added.
        if (purchaseListModel.purchaseList.size() != 0) {
            purchaseListModel.purchaseList.clear();
            purchaseListModel.purchaseLog.clear();
            purchaseAdapter.notifyDataSetChanged();
            calc();
        }

        try {
            final Dao<TBill, Integer> daoTBill = DaoManager.createDao(
                    connectionSource, TBill.class);
            Dao<MEmployee, Integer> daomEmployee = DaoManager.createDao(
                    connectionSource, MEmployee.class);

            final Dao<TBillDetail, Integer> daoTBillDetail = DaoManager
                    .createDao(connectionSource, TBillDetail.class);
            Dao<TPayment, Integer> daoTPayment = DaoManager.createDao(
                    connectionSource, TPayment.class);
            Dao<TDiscount, Integer> daoTDiscount = DaoManager.createDao(connectionSource, TDiscount.class);
            Dao<TDetailDiscount, Integer> daoTDetailDiscount = DaoManager.createDao(connectionSource, TDetailDiscount.class);
            Dao<TPointHistory, Integer> daoTPointHistory = DaoManager.createDao(connectionSource, TPointHistory.class);
            Dao<TCoupon, Integer> tCouponDao = DaoManager.createDao(connectionSource,
                    TCoupon.class);
            Dao<TDetailTax, Integer> daoTDetailTax = (Dao<TDetailTax, Integer>) DaoManager
                    .createDao(connectionSource, TDetailTax.class);
            Dao<TBillOmInfo, Integer> daoTBillOmInfo = DaoManager.createDao(connectionSource, TBillOmInfo.class);
            Dao<TBillOmCampaign, Integer> daoTBillOmCampaign = DaoManager.createDao(connectionSource, TBillOmCampaign.class);
            Dao<TBillCalculate, Integer> daoTBillCalculate = DaoManager.createDao(connectionSource, TBillCalculate.class);
            // Every query is filtered by the same receipt number. The builders are prepared here
            // and reused further down.
            QueryBuilder<TBill, Integer> qbb = daoTBill.queryBuilder();
            Where<TBill, Integer> whh = qbb.where();
            whh.eq("receiptNo", receiptNo);

            QueryBuilder<TBillDetail, Integer> qbb2 = daoTBillDetail
                    .queryBuilder();
            Where<TBillDetail, Integer> whh2 = qbb2.where();
            whh2.eq("receiptNo", receiptNo);

            QueryBuilder<TPayment, Integer> qbb3 = daoTPayment.queryBuilder();
            Where<TPayment, Integer> whh3 = qbb3.where();
            whh3.eq("receiptNo", receiptNo);

            QueryBuilder<TDiscount, Integer> qbb4 = daoTDiscount.queryBuilder();
            Where<TDiscount, Integer> whh4 = qbb4.where();
            whh4.eq("receiptNo", receiptNo);

            QueryBuilder<TDetailDiscount, Integer> qbb6 = daoTDetailDiscount.queryBuilder();
            Where<TDetailDiscount, Integer> whh6 = qbb6.where();
            whh6.eq("receiptNo", receiptNo);

            QueryBuilder<TCoupon, Integer> qbb7 = tCouponDao.queryBuilder();
            Where<TCoupon, Integer> whh7 = qbb7.where();
            whh7.eq("receiptNo", receiptNo);

            QueryBuilder<TDetailTax, Integer> qbb8 = daoTDetailTax.queryBuilder();
            Where<TDetailTax, Integer> whh8 = qbb8.where();
            whh8.eq("receiptNo", receiptNo);

            QueryBuilder<TBillCalculate, Integer> qbb9 = daoTBillCalculate.queryBuilder();
            Where<TBillCalculate, Integer> wh9 = qbb9.where();
            wh9.eq("receiptNo", receiptNo);

            QueryBuilder<TBillOmInfo, Integer> qbb10 = daoTBillOmInfo.queryBuilder();
            Where<TBillOmInfo, Integer> wh10 = qbb10.where();
            wh10.eq("receiptNo", receiptNo);

            // If no bill matches, nothing is loaded; the screen stays cleared and shows only the
            // receipt number.
            TBill tBill = daoTBill.queryForFirst(qbb.prepare());
            if (tBill != null) {
                // Only cancel mode captures the full bill header, because it is needed to reverse
                // the original bill.
                if (mode == PosBillType.CANCEL) {
                    BillModel billModel = new BillModel();
                    // The literal string "null" in TAX_RATE_TMP marks that no rate is parked yet.
                    // When the stored bill's rate differs from the current one, the current rate
                    // and rounding option are parked first and then TAX_RATE is switched to the
                    // bill's rate. Once parked, TMP is no longer "null", so a second cancel load
                    // never overwrites the saved originals.
                    if (StringUtils.equals(PrefKey.TAX_RATE_TMP.getString(this), "null") &&
                            PrefKey.TAX_RATE.getInt(this) != tBill.getTaxRate()) {
                        PrefKey.TAX_RATE_TMP.setString(this, PrefKey.TAX_RATE.getString(this));
                        PrefKey.ROUND_OPT_TMP.setString(this, PrefKey.ROUND_OPT.getString(this));
                        PrefKey.TAX_RATE.setInt(this, tBill.getTaxRate());
                    }
                    // Runs after any tax rate switch above, so the reduced tax data is set up
                    // while the bill's rate is in effect.
                    setReducedTax();

                    billModel.setReceiptNo(tBill.getReceiptNo());
                    billModel.setTotalItemCount(tBill.getTotalItemCount()
                            .toString());
					billModel.setTotalSaleAmount(tBill.getTotalSaleAmount()
							.toString());
					billModel.setTaxRate(tBill.getTaxRate());
					billModel.setTaxAmount(tBill.getTaxAmount()
							.toString());
					billModel.setTaxInAmount(tBill.getTaxInAmount());
					billModel.setTaxOutAmount(tBill.getTaxOutAmount());
					billModel.setTaxOutAmountBfr(tBill.getTaxOutAmountBfr());
					billModel.setTaxExemption(tBill.getTaxExemption()
							.toString());
					billModel.setTheChange(tBill.getTheChange());
					billModel.setBillDatetimeDate(tBill.getBillDatetime());
					billModel.setReceiptDateDate(tBill.getReceiptDate());
					billModel.setRegisterEmployeeId(tBill
							.getRegisterEmployeeId().toString());
					billModel.setRegisterEmployeeCode(tBill
							.getRegisterEmployeeCode());
					billModel.setRegisterEmployeeName(tBill
							.getRegisterEmployeeName());
                    billModel.setReceiptDispName(tBill.getReceiptDispName());
                    billModel.setBillType(tBill.getBillType());
                    billModel.setRelatedReceiptNo(tBill.getRelatedReceiptNo());
                    billModel.setReceiptCount(tBill.getReceiptCount());
                    billModel.setShopId(tBill.getShopId());
                    billModel.setShopCode(tBill.getShopCode());
                    billModel.setShopName(tBill.getShopName());
                    billModel.setRegisterNo(tBill.getRegisterNo());
                    billModel.setSellerId(tBill.getSellerId().toString());
                    billModel.setSellerCode(tBill.getSellerCode());
                    billModel.setSeller(tBill.getSeller());
					billModel.setPointRate(tBill.getPointRate());
					billModel.setVersionNo(tBill.getVersionNo());
					billModel.setPointUseFlg(tBill.getPointUseFlg());
					// stores table information
					billModel.setStoresId(tBill.getStoresId());
					billModel.setStoresFlg(tBill.getStoresFlg());
					billModel.setStoresTotalPrice(tBill.getStoresTotalPrice());
					// Card-linked point fields are copied only when a card number exists. A
					// missing addPoint becomes "0". totalPoint is expected to be present whenever
					// a card number is.
					if(tBill.getCustCardNo() != null){
						billModel.setCustCardNo(tBill.getCustCardNo());
						if(tBill.getAddPoint() != null){
							billModel.setAddPoint(tBill.getAddPoint().toString());
						}else{
							billModel.setAddPoint("0");
						}
						billModel.setTotalPoint(tBill.getTotalPoint().toString());
					}
					// A recorded usePoint is expected to come with its pointUseAmount.
					if(tBill.getUsePoint() != null){
						billModel.setUsePoint(tBill.getUsePoint().toString());
						billModel.setPointUseAmount(tBill.getPointUseAmount().toString());
					}
					if(tBill.getDepositPoint() != null){
						billModel.setDepositPoint(tBill.getDepositPoint());
					}
					if(tBill.getLossPoint() != null){
						billModel.setLossPoint(tBill.getLossPoint());
					}

                    purchaseCancelModel.setBillModel(billModel);
                }

				// Point rate and added points are set in both sale and cancel mode.
				purchaseListModel.setPointRate(tBill.getPointRate());
				// The bill's earned points are stored negated for the list. An addPoint of 15
				// becomes -15, and a null addPoint becomes 0.
				purchaseListModel.setAddedPoint(tBill.getAddPoint() != null ? -1 * tBill.getAddPoint() : 0);
                // The customer source is picked in a fixed priority: STORES, then AMC, then BCP,
                // then OM, then the local lookup. Point history is read only in the branch after
                // STORES and AMC, so those two never fill the point history list.
                if (mode == PosBillType.CANCEL && tBill.getCustCardNo() != null) {
                    if (PrefKey.STORES_USE_FLG.getBoolean(this)) {
                        findCustomerInfoStores(tBill.getCustCardNo());
                    } else if (PrefKey.AMC_FLG.getBoolean(this)) {
                        findCustomerInfoAMC(tBill.getCustCardNo());
                    } else {
                        if (PrefKey.BCP_FLG.getBoolean(this)) {
                            findCustomerInfoBCP(tBill.getCustCardNo());
                        } else if (PrefKey.OM_FLG.getBoolean(this)) {
                            findCustomerInfoOm(tBill.getCustCardNo());
                        } else {
                            // With no external customer service enabled, the customer is rebuilt
                            // from the card number and total point stored on the bill.
                            customerModel = new CustomerModel();
                            customerModel.setCardNo(tBill.getCustCardNo());
                            customerModel.setPoint(tBill.getTotalPoint());
                            findCustomerInfo(customerModel);
                        }

                        QueryBuilder<TPointHistory, Integer> qb = daoTPointHistory.queryBuilder();
                        Where<TPointHistory, Integer> wh = qb.where();
                        wh.eq("receiptNo", receiptNo);

                        // The first row only tests whether any history exists; the full list is
                        // what gets copied.
                        TPointHistory tPointHistory = daoTPointHistory.queryForFirst(wh.prepare());

                        List<TPointHistory> tPointHistoryList = daoTPointHistory.query(wh.prepare());
                        if (mode == PosBillType.CANCEL && tPointHistory != null) {
                            List<PointHistoryModel> lstPointHistory = new ArrayList<>();
                            for (TPointHistory tPoint: tPointHistoryList) {
                                PointHistoryModel mPointHistory = new PointHistoryModel();
                                mPointHistory.setCustId(tPoint.getCustId());
                                mPointHistory.setReceiptNo(tPoint.getReceiptNo());
                                mPointHistory.setCustCardNo(tPoint.getCustCardNo());
                                mPointHistory.setPoint(tPoint.getPoint());
                                mPointHistory.setUpdateType(tPoint.getUpdateType());
                                mPointHistory.setSeqNo(tPoint.getSeqNo());

                                lstPointHistory.add(mPointHistory);
                            }
                            purchaseCancelModel.setPointHistoryList(lstPointHistory);
                        }
                    }
                }

                // One employee query builder is shared by all detail lines.
                QueryBuilder<MEmployee, Integer> qbeID = daomEmployee
                        .queryBuilder();

                List<TBillDetail> tBillDetail = daoTBillDetail.query(whh2
                        .prepare());

                // A receipt without detail rows skips every per-line, discount, payment, tax and
                // OM step, and calc() is not rerun. Coupon and calculate rows below are still
                // read.
                if (tBillDetail.size() != 0) {
                    List<BillDetailDataModel> lstBillDetail = new ArrayList<>();
                    for (TBillDetail billDetail: tBillDetail) {
                        BillDetailDataModel detailDataModel = new BillDetailDataModel();
                        detailDataModel.setReceiptNo(billDetail.getReceiptNo());
                        detailDataModel.setSeqNo(billDetail.getSeqNo());
                        detailDataModel.setJanCode(billDetail.getJanCode());
                        detailDataModel.setProductName(billDetail.getProductName());
                        detailDataModel.setPrice(billDetail.getPrice());
                        detailDataModel.setUnitPrice(billDetail.getUnitPrice());
                        detailDataModel.setSellAmount(billDetail.getSellAmount());
                        detailDataModel.setItemCount(billDetail.getItemCount());
                        detailDataModel.setPs(billDetail.getPs());
                        detailDataModel.setDiscountAmount(billDetail.getDiscountAmount());
                        detailDataModel.setSubtotalDiscountedAmount(billDetail.getSubtotalDiscountedAmount());
                        detailDataModel.setSubtotalDiscountedAmountTaxout(billDetail.getSubtotalDiscountedAmountTaxout());
                        detailDataModel.setTaxType(billDetail.getTaxType());
                        detailDataModel.setReducedTaxId(billDetail.getReducedTaxId());
                        detailDataModel.setSalesEmployeeId(billDetail.getSalesEmployeeId());
                        detailDataModel.setReceiptDispName(billDetail.getReceiptDispName());
                        detailDataModel.setDivisionId(billDetail.getDivisionId());
                        detailDataModel.setDivisionName(billDetail.getDivisionName());
                        detailDataModel.setSalesFlg(billDetail.getSalesFlg());
                        detailDataModel.setEmployeeCode(billDetail.getEmployeeCode());
                        detailDataModel.setEmployeeName(billDetail.getEmployeeName());
                        detailDataModel.setPriceSegment(billDetail.getPriceSegment());
                        detailDataModel.setPointTargetFlg(billDetail.getPointTargetFlg());
                        lstBillDetail.add(detailDataModel);

                        PurchaseModel purchase = new PurchaseModel();
                        // Lines get reduced tax details only once the reduced tax list is loaded.
                        // While it is null, they carry no colour, tax name or reduced rate. A line
                        // whose reducedTaxId matches no entry keeps the default colour, the name
                        // "標準" and a null rate.
                        if( mReducedTaxList != null ) {
                            String strHexColor= defaultHexColor;
                            String taxName = "標準";
                            Integer taxRate=null;
                            for( MReducedTax mReducedTax: mReducedTaxList ){
                                if(mReducedTax.getReducedTaxId().equals(billDetail.getReducedTaxId())){
                                    strHexColor= mReducedTax.getHexColor();
                                    taxName = mReducedTax.getTaxName();
                                    taxRate=mReducedTax.getTaxRate();
                                    break;
                                }
                            }

                            purchase.setReducedTaxId(billDetail.getReducedTaxId());
                            purchase.setHexColor(strHexColor);
                            purchase.setReducedTaxRate(taxRate);
                            purchase.setTaxName(taxName);
                        }

                        // If the product no longer resolves, the line falls back to the name
                        // stored on the detail and discount type 1.
                        MProduct product = billDetail.getMProduct();
                        if (product != null) {
                            purchase.setProductName(product.getProductName());
                            purchase.setProductId(product.getProductId());
                            purchase.setJanCode(product.getJanCode());
                            purchase.setInstoreCode(product.getInstoreCode());
                            purchase.setDiscountType(product.getDiscountType());
                        } else {
                            purchase.setProductName(billDetail.getProductName());
                            purchase.setDiscountType(1);
                        }

                        // where() on a query builder replaces its previous condition. The single
                        // builder therefore queries only this line's sales employee on each pass.
                        Where<MEmployee, Integer> wheMEmployee = qbeID.where();
                        wheMEmployee.eq("employeeId",
                                billDetail.getSalesEmployeeId());
                        MEmployee mEmployee = daomEmployee
                                .queryForFirst(qbeID.prepare());
                        if (mEmployee != null) {
                            // The recorded sales employee must still exist in the master to set
                            // these. The name and id written here come from the current register
                            // employee in the app data.
                            purchase.setPic(getAppData().getRegisterEmployee().getEmployeeName());
                            purchase.setSalesEmployeeId(getAppData().getRegisterEmployee().getEmployeeId());
                        }
                        // This is the per-unit discount, using integer division that truncates. A
                        // discount amount of 100 on 3 items gives 33 per unit.
                        purchase.setDiscount(billDetail.getDiscountAmount()
                                .intValue() / billDetail.getItemCount());
                        purchase.setUnitPrice(billDetail.getPrice());
                        // 割引が発生のときだけ値入する。
                        if (purchase.getDiscount() != 0) {
                            // The discounted price is set only when there is a discount. With
                            // price 500 and discount 33 it is 467; otherwise it keeps its default.
                            purchase.setDiscountPrice(billDetail.getPrice() - purchase.getDiscount());
                        }
                        purchase.setProductNum(billDetail.getItemCount());
                        purchase.setPs(billDetail.getPs());
                        purchase.setTaxType(billDetail.getTaxType());
                        purchase.setPrice(billDetail.getPrice());
                        purchase.setDivisionId(billDetail.getDivisionId());
                        purchase.setSalesFlg(billDetail.getSalesFlg());
                        purchase.setPointTargetFlg(billDetail.getPointTargetFlg());
                        if (PrefKey.PRICE_SETTING_OPTION.getBoolean(this)) {
                            purchase.setPriceSegment(billDetail.getPriceSegment());
                        }
                        // Tax-free lines skip this block, so their tax prices stay unset and their
                        // discount type stays as set from the product above.
                        if (purchase.getTaxType() != TaxType.TAX_FREE.getValue()) {
                            QueryBuilder<TDetailTax, Integer> qbTax = daoTDetailTax.queryBuilder();
                            Where<TDetailTax, Integer> wheTDetailTax = qbTax
                                    .where();
                            // The detail tax row is matched by both receipt and line sequence
                            // number; a receipt holds one such row per line.
                            wheTDetailTax.eq("receiptNo", receiptNo).and().eq("seq_no", billDetail.getSeqNo());
                            TDetailTax tdetailTax = daoTDetailTax.queryForFirst(wheTDetailTax.prepare());
                            if (tdetailTax != null) {
                                purchase.setDiscountType(tdetailTax.getDiscountType());
                                purchase.setTaxMasterPrice(tdetailTax.getTaxUnitPrice());
                                // A nonzero tax exemption makes the line show the before-tax
                                // prices instead of the tax-inclusive ones.
                                if (tBill.getTaxExemption() != 0) {
                                    purchase.setTaxPrice(tdetailTax.getBeforeTaxSellPrice());
                                    purchase.setTaxUnitPrice(tdetailTax.getBeforeTaxPrice());
                                } else {
                                    purchase.setTaxPrice(tdetailTax.getTaxSellPrice());
                                    purchase.setTaxUnitPrice(tdetailTax.getTaxPrice());
                                }
                                // For prorated subtotal discounts on tax-inclusive lines, the
                                // discounted price is recomputed from the stored tax figures. With
                                // price 1000, taxPrice 100, taxSellPrice 90 and discount 50 it
                                // gives 1000 + 100 - 90 - 50 = 960. This replaces the value set
                                // just above.
                                if (PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(this) == SubtotalDiscountType.PRORATED.getType() &&
                                    purchase.getTaxType() == TaxType.IN_TAX.getValue() && purchase.getDiscount() != 0) {
                                    purchase.setDiscountPrice(billDetail.getPrice()+ tdetailTax.getTaxPrice()
                                        - tdetailTax.getTaxSellPrice()- purchase.getDiscount());
                                }
                            } else {
                                purchase.setDiscountType(1);
                                purchase.setTaxPrice(0);
                                purchase.setTaxUnitPrice(0);
                                purchase.setTaxMasterPrice(0);
                            }
                        }
                        if (billDetail.getDiscountAmount() != null && !billDetail.getDiscountAmount().toString().equals("0")) {
                        	// This resets qbb6's condition to the same receipt filter, so every
                        	// detail discount of the receipt is read for each discounted line. The
                        	// list is then narrowed to this line's seqNo in memory. Since the
                        	// condition is unchanged, the later whh6.prepare() still filters by
                        	// receipt.
                        	Where<TDetailDiscount, Integer> whh6a = qbb6.where();
                            whh6a.eq("receiptNo", receiptNo);
                            List<TDetailDiscount> detailDiscounts = daoTDetailDiscount.query(qbb6.prepare());
                            List<DiscountModel> discountList = new ArrayList<>();
                            for (TDetailDiscount detailDiscount: detailDiscounts) {
                                if (billDetail.getSeqNo().equals(detailDiscount.getSeqNo())) {
                                    DiscountModel discountModel = new DiscountModel();
                                    discountModel.setDiscountId(String.valueOf(detailDiscount.getDiscountId()));
                                    discountModel.setDiscountName(detailDiscount.getDiscountName());
                                    discountModel.setDiscountPrice(String.valueOf(detailDiscount.getCalcResultAmount()));
                                    discountModel.setDiscountPercent(String.valueOf(detailDiscount.getAmount()));
                                    discountModel.setSeqNo(detailDiscount.getSeqNo());
                                    discountList.add(discountModel);
                                }
                            }
                            purchase.setDiscountList(discountList);
                        }

                        purchaseListModel.purchaseList.add(purchase);
                    }
                    purchaseCancelModel.setBillDetailDataList(lstBillDetail);
                    List<DiscountModel> discounts = new ArrayList<>();
                    // Bill-level discounts are collected only in cancel mode. Line-level discounts
                    // below are collected in every mode.
                    if (mode == PosBillType.CANCEL) {
                        List<TDiscount> tDiscount = daoTDiscount.query(whh4.prepare());
                        for (TDiscount tDiscount2 : tDiscount) {
                            DiscountModel discountModel = new DiscountModel();
                            discountModel.setDiscountId(String.valueOf(tDiscount2.getDiscountId()));
                            discountModel.setDiscountName(tDiscount2.getDiscountName());
                            discountModel.setDiscountPrice(String.valueOf(tDiscount2.getCalcResultAmount()));
                            discountModel.setDiscountPercent(String.valueOf(tDiscount2.getAmount()));
                            discounts.add(discountModel);
                        }
                        purchaseCancelModel.setDiscountList(discounts);
                    }
                    List<TDetailDiscount> detailDiscount = daoTDetailDiscount.query(whh6.prepare());
                    List<DiscountModel> discounts2 = new ArrayList<>();
                    for (TDetailDiscount tDetailDiscount : detailDiscount) {
                        DiscountModel discountModel = new DiscountModel();
                        discountModel.setDiscountId(String.valueOf(tDetailDiscount.getDiscountId()));
                        discountModel.setDiscountName(tDetailDiscount.getDiscountName());
                        discountModel.setDiscountPrice(String.valueOf(tDetailDiscount.getCalcResultAmount()));
                        discountModel.setDiscountPercent(String.valueOf(tDetailDiscount.getAmount()));
                        discountModel.setSeqNo(tDetailDiscount.getSeqNo());
                        discounts2.add(discountModel);
                    }
                    purchaseCancelModel.setDiscountDetailList(discounts2);
                    if (mode == PosBillType.CANCEL) {
                        List<TPayment> tPayment = daoTPayment.query(whh3.prepare());
                        List<PaymentDataModel> paymentDataModelList = new ArrayList<>();
                        for (TPayment payment: tPayment) {
                            PaymentDataModel paymentDataModel = new PaymentDataModel();
                            paymentDataModel.setSeqNo(payment.getSeqNo());
                            paymentDataModel.setPaymentTypeId(payment.getPaymentTypeId());
                            paymentDataModel.setPaymentId(payment.getPaymentId());
                            paymentDataModel.setAmount(payment.getAmount());
                            paymentDataModel.setKeep(payment.getKeep());
                            paymentDataModel.setChangeType(payment.getPaymentChangeType());
                            paymentDataModel.setPaymentName(payment.getPaymentName());
                            paymentDataModelList.add(paymentDataModel);
                        }
                        purchaseCancelModel.setPaymentDataList(paymentDataModelList);

                        // The subtotal is the sum of each line's unit price times its quantity.
                        // Lines of 2 × 300 and 1 × 500 give 1100.
                        int subTotal = 0;
                        for (PurchaseModel purchaseModel: purchaseListModel.getPurchaseList()) {
                            subTotal += getUnitPrice(purchaseModel) * purchaseModel.getProductNum();
                        }
                        purchaseCancelModel.setSubTotal(subTotal);
                    }

                    if (mode == PosBillType.CANCEL) {
                        List<TDetailTax> tDetailTax = daoTDetailTax.query(whh8.prepare());
                        List<DetailTaxModel> purchaseCancelModelList = new ArrayList<>();
                        for (TDetailTax dataTax: tDetailTax) {
                            DetailTaxModel mDetailTax = new DetailTaxModel();
                            mDetailTax.setSeqNo(dataTax.getSeqNo());
                            mDetailTax.setDiscountType(dataTax.getDiscountType());
                            mDetailTax.setTaxSellPrice(dataTax.getTaxSellPrice());
                            mDetailTax.setBeforeTaxSellPrice(dataTax.getBeforeTaxSellPrice());
                            mDetailTax.setTaxPrice(dataTax.getTaxPrice());
                            mDetailTax.setBeforeTaxPrice(dataTax.getBeforeTaxPrice());
                            mDetailTax.setTaxUnitPrice(dataTax.getTaxUnitPrice());
                            purchaseCancelModelList.add(mDetailTax);
                        }
                        purchaseCancelModel.setDetailTaxList(purchaseCancelModelList);
                    }
                    // OM information is read only for cancels with the OM flag on.
                    if (mode == PosBillType.CANCEL && PrefKey.OM_FLG.getBoolean(this)) {
                        TBillOmInfo tBillOmInfo = daoTBillOmInfo.queryForFirst(wh10.prepare());
                        if (tBillOmInfo != null) {
                            OmInfoModel omInfoModel = new OmInfoModel();
                            omInfoModel.setTransactionKey(tBillOmInfo.getTransactionKey());
                            omInfoModel.setOmShopCode(tBillOmInfo.getOmShopCode());
                            omInfoModel.setBillType(tBillOmInfo.getBillType());
                            omInfoModel.setRankId(tBillOmInfo.getRankId());
                            omInfoModel.setTransactionNo(tBillOmInfo.getTransactionNo());
                            omInfoModel.setOmCustomerType(tBillOmInfo.getOmCustomerType());
                            omInfoModel.setLastTotalPoint(tBillOmInfo.getLastTotalPoint());
                            omInfoModel.setAddPointBase(tBillOmInfo.getAddPointBase());
                            omInfoModel.setAddPointBonus(tBillOmInfo.getAddPointBonus());
                            omInfoModel.setPointTargetAmount(tBillOmInfo.getPointTargetAmount());
                            omInfoModel.setPointTargetAmountWithTax(tBillOmInfo.getPointTargetAmountWithTax());
                            omInfoModel.setCampaignNo(tBillOmInfo.getCampaignNo());
                            omInfoModel.setPointLimitDate(tBillOmInfo.getPointLimitDate());
                            omInfoModel.setPointCalcDate(tBillOmInfo.getPointCalcDate());
                            omInfoModel.setPointUseFlg(tBillOmInfo.getPointUseFlg());
                            omInfoModel.setRegisterDatetime(tBillOmInfo.getRegisterDatetime());
                            omInfoModel.setRegisterUser(tBillOmInfo.getRegisterUser());

                            Dao<MCampaign, Integer> mCampaignDao = DaoManager.createDao(connectionSource, MCampaign.class);
                            // campaignModel is replaced only when the campaign exists; otherwise
                            // the earlier value stays.
                            MCampaign campaign = mCampaignDao.queryBuilder().where().eq("planningNo", tBillOmInfo.getCampaignNo()).queryForFirst();
                            if (campaign != null) {
                                campaignModel = new CampaignModel(campaign);
                            }
                            // This DAO is created and released within this block, separately from
                            // the shared cleanup below.
                            DaoManager.unregisterDao(connectionSource, mCampaignDao);
                            purchaseCancelModel.setOmInfoModel(omInfoModel);
                        }

                        List<TBillOmCampaign> lstBillOmCampaign = daoTBillOmCampaign.queryBuilder().where().eq("receiptNo", receiptNo).query();
                        if (lstBillOmCampaign != null && !lstBillOmCampaign.isEmpty()) {
                            List<BillOmCampaignModel> lstBillOmCampaignModel = new ArrayList<>();
                            for (TBillOmCampaign tCampaign: lstBillOmCampaign) {
                                lstBillOmCampaignModel.add(new BillOmCampaignModel(tCampaign));
                            }
                            purchaseCancelModel.setOmCampaignList(lstBillOmCampaignModel);

                        }
                    }

                    // The loaded receipt becomes the related receipt number of the cancel being
                    // built.
                    purchaseCancelModel.setRelatedReceiptNo(receiptNo);

                    // Totals are recalculated after all lines are added and before the list is
                    // redrawn.
                    calc();
                    purchaseAdapter.notifyDataSetChanged();
                }

                // Only the first coupon row of the receipt is used, in any mode. With no coupon,
                // couponModel keeps whatever it held before, since it is not reset here.
                TCoupon tCoupon = tCouponDao.queryForFirst(qbb7.prepare());
                if (tCoupon != null) {
                    couponModel = new CouponModel();
                    couponModel.setCoupon_id(tCoupon.getCouponId());
                    couponModel.setCoupon_no(tCoupon.getCouponNo());
                    couponModel.setCoupon_name(tCoupon.getCouponName());
                    couponModel.setCoupon_discount(tCoupon.getDiscountAmount());
                    // A null discount rate is taken as 0.
                    couponModel.setCoupon_discount_rate(tCoupon
                            .getDiscountRate() != null ? tCoupon
                            .getDiscountRate().intValue() : 0);

                    CouponDataModel couponDataModel = new CouponDataModel();
                    couponDataModel.setReceiptNo(tCoupon.getReceiptNo());
                    couponDataModel.setDiscountAmount(tCoupon.getDiscountAmount());
                    couponDataModel.setDiscountRate(tCoupon.getDiscountRate());
                    couponDataModel.setCouponId(tCoupon.getCouponId());
                    couponDataModel.setCouponNo(tCoupon.getCouponNo());
                    couponDataModel.setCouponName(tCoupon.getCouponName());
                    couponDataModel.setCouponDiscount(tCoupon.getDiscountAmount());
                    purchaseCancelModel.setCouponDataModel(couponDataModel);
                }

                // Calculation rows are collected whenever they exist, even for a receipt without
                // detail rows.
                List<TBillCalculate> tBillCalculates = daoTBillCalculate.query(qbb9.prepare());
                if (tBillCalculates != null && tBillCalculates.size() > 0) {
                    List<BillCalculateModel> lstcalculate = new ArrayList<>();
                    for (TBillCalculate tbillCalculate: tBillCalculates) {
                        BillCalculateModel mBillCalculate = new BillCalculateModel();
                        mBillCalculate.setSeqNo(tbillCalculate.getSeqNo());
                        mBillCalculate.setTaxRate(tbillCalculate.getTaxRate());
                        mBillCalculate.setTaxOutSalesAmount(tbillCalculate.getTaxOutSalesAmount());
                        mBillCalculate.setTaxOutAmount(tbillCalculate.getTaxOutAmount());
                        mBillCalculate.setTaxInSalesAmount(tbillCalculate.getTaxInSalesAmount());
                        mBillCalculate.setTaxInAmount(tbillCalculate.getTaxInAmount());
                        mBillCalculate.setExcludeSalesAmount(tbillCalculate.getExcludeSalesAmount());
                        mBillCalculate.setExcludeTaxAmount(tbillCalculate.getExcludeTaxAmount());
                        lstcalculate.add(mBillCalculate);
                    }
                    purchaseCancelModel.setCalcList(lstcalculate);

                }

                // Caches are cleared and the DAOs created above are unregistered, so the next load
                // creates them afresh.
                DaoManager.clearDaoCache();
                DaoManager.clearCache();
                DaoManager.unregisterDao(connectionSource, daoTBill);
                DaoManager.unregisterDao(connectionSource, daoTBillDetail);
                DaoManager.unregisterDao(connectionSource, daoTPayment);
                DaoManager.unregisterDao(connectionSource, daoTDiscount);
                DaoManager.unregisterDao(connectionSource, daoTDetailDiscount);
                DaoManager.unregisterDao(connectionSource, daomEmployee);
                DaoManager.unregisterDao(connectionSource, daoTPointHistory);
                DaoManager.unregisterDao(connectionSource, tCouponDao);
                DaoManager.unregisterDao(connectionSource, daoTDetailTax);
                DaoManager.unregisterDao(connectionSource, daoTBillCalculate);
                DaoManager.unregisterDao(connectionSource, daoTBillOmInfo);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
