/*
 * Converts stored sale records into the billing model objects: bill headers, line items, payments,
 * discounts, coupons, points, tax breakdowns, point-service, campaign and store detail rows. Every
 * method is static and holds no state. Each one allocates a fresh model, copies the entity's
 * getter values into it field by field and returns it, so rows can be mapped independently and in
 * any order. A few values are normalized rather than copied: some timestamps are rebuilt as
 * java.sql.Timestamp, a null point-use flag becomes 1, a null price segment becomes 0, and a line
 * with no linked product gets placeholder product data. No method checks its argument for null, so
 * a null entity fails at the first getter.
 */
package jp.co.nordalio.pos.manager;

import java.sql.Timestamp;

import jp.co.nordalio.pos.common.model.BillPaymentModel;
import jp.co.nordalio.pos.common.model.BillingCalculateModel;
import jp.co.nordalio.pos.common.model.BillingCouponModel;
import jp.co.nordalio.pos.common.model.BillingDetailModel;
import jp.co.nordalio.pos.common.model.BillingDetailTaxModel;
import jp.co.nordalio.pos.common.model.BillingDiscountModel;
import jp.co.nordalio.pos.common.model.BillingModel;
import jp.co.nordalio.pos.common.model.BillingOmCampaignModel;
import jp.co.nordalio.pos.common.model.BillingOmInfoModel;
import jp.co.nordalio.pos.common.model.BillingPointModel;
import jp.co.nordalio.pos.common.model.BillingStoresDetailModel;
import jp.co.nordalio.pos.common.model.PointReceiptModel;
import jp.co.nordalio.pos.entity.TBill;
import jp.co.nordalio.pos.entity.TBillCalculate;
import jp.co.nordalio.pos.entity.TBillDetail;
import jp.co.nordalio.pos.entity.TBillOmCampaign;
import jp.co.nordalio.pos.entity.TBillOmInfo;
import jp.co.nordalio.pos.entity.TBillStoresDetail;
import jp.co.nordalio.pos.entity.TCoupon;
import jp.co.nordalio.pos.entity.TDetailDiscount;
import jp.co.nordalio.pos.entity.TDetailTax;
import jp.co.nordalio.pos.entity.TDiscount;
import jp.co.nordalio.pos.entity.TPayment;
import jp.co.nordalio.pos.entity.TPointHistory;
import jp.co.nordalio.pos.entity.TPointReceipt;

import org.apache.commons.lang3.StringUtils;

public class BillSendManager {
	/**
	 * Copies a payment row field by field; amount, keep and paymentChangeType pass through
	 * unchanged, so the entity's sign and type conventions are kept as they are.
	 */
	public static BillPaymentModel toBillPaymentModel(TPayment tPayment) {
		BillPaymentModel billPaymentModel = new BillPaymentModel();
		billPaymentModel.amount = tPayment.getAmount();
		billPaymentModel.keep = tPayment.getKeep();
		billPaymentModel.paymentChangeType= tPayment.getPaymentChangeType();
		billPaymentModel.paymentTypeId = tPayment.getPaymentTypeId();
		billPaymentModel.paymentId = tPayment.getPaymentId();
		billPaymentModel.seqNo= tPayment.getSeqNo();
		billPaymentModel.receiptNo = tPayment.getReceiptNo();
		billPaymentModel.paymentName = tPayment.getPaymentName();
		billPaymentModel.registerUser = tPayment.getRegisterUser();
		return billPaymentModel;
	}

	/**
	 * Bill-level discounts and line-level discounts (the next method) fill the same
	 * BillingDiscountModel from the same five getters, so a change to one mapping usually needs
	 * the same change in the other.
	 */
	public static BillingDiscountModel toBillDiscountModel(TDiscount tDiscount) {
		BillingDiscountModel billingDiscountModel = new BillingDiscountModel();
		billingDiscountModel.amount = tDiscount.getAmount();
		billingDiscountModel.calcResultAmount = tDiscount.getCalcResultAmount();
		billingDiscountModel.discountId= (tDiscount.getDiscountId());
		billingDiscountModel.discountName= (tDiscount.getDiscountName());
		billingDiscountModel.registerUser = (tDiscount.getRegisterUser());
		return billingDiscountModel;
	}

	public static BillingDiscountModel toBillDetailDiscountModel(TDetailDiscount tDetailDiscount) {
		BillingDiscountModel billingDiscountModel = new BillingDiscountModel();
		billingDiscountModel.amount = tDetailDiscount.getAmount();
		billingDiscountModel.calcResultAmount = tDetailDiscount.getCalcResultAmount();
		billingDiscountModel.discountId= (tDetailDiscount.getDiscountId());
		billingDiscountModel.discountName= (tDetailDiscount.getDiscountName());
		billingDiscountModel.registerUser = (tDetailDiscount.getRegisterUser());
		return billingDiscountModel;
	}

	/**
	 * Maps one point history entry; the register datetime must be non-null because its millisecond
	 * value is read to build the new Timestamp.
	 */
	public static BillingPointModel toBillPointModel(TPointHistory tPointHistory) {
		BillingPointModel model = new BillingPointModel();
		model.custId = tPointHistory.getCustId();
		model.custCardNo= tPointHistory.getCustCardNo();
		model.updateType= tPointHistory.getUpdateType();
		model.point= tPointHistory.getPoint();
		// Wrapping getTime() in a new Timestamp gives the model a java.sql.Timestamp even when the
		// entity holds a plain java.util.Date, and the model gets its own object rather than the
		// entity's.
		model.registerDatetime= new Timestamp(tPointHistory.getRegisterDatetime().getTime());
		model.registerUser= tPointHistory.getRegisterUser();
		return model;
	}

	/**
	 * Copies coupon data, keeping discountAmount and discountRate as separate fields.
	 */
	public static BillingCouponModel toBillCouponModel(TCoupon tCoupon) {
		BillingCouponModel model = new BillingCouponModel();
		model.receiptNo = tCoupon.getReceiptNo();
		model.discountAmount = tCoupon.getDiscountAmount();
		model.discountRate = tCoupon.getDiscountRate();
		model.couponId = tCoupon.getCouponId();
		model.couponNo = tCoupon.getCouponNo();
		model.couponName = tCoupon.getCouponName();
		model.registerUser = tCoupon.getRegisterUser();
		return model;
	}

	/**
	 * Overload of toBillPointModel, chosen by argument type: a TPointReceipt yields a
	 * PointReceiptModel, not a BillingPointModel.
	 */
	public static PointReceiptModel toBillPointModel(TPointReceipt entity) {
		PointReceiptModel model = new PointReceiptModel();
		model.pointReceiptNo = entity.getPointReceiptNo();
		model.addPoint = entity.getAddPoint();
		model.pointUp = entity.getPointUp();
		model.registerUser = entity.getRegisterUser();
		return model;
	}

	/**
	 * Maps one per-tax-rate summary row keyed by receiptNo and seqNo; the tax-out, tax-in and
	 * excluded groups each keep their sales amount and tax amount separate.
	 */
	public static BillingCalculateModel toBillCalculateModel(TBillCalculate entity) {
		BillingCalculateModel model = new BillingCalculateModel();
		model.receiptNo = entity.getReceiptNo();
		model.seqNo = entity.getSeqNo();
		model.taxRate = entity.getTaxRate();
		model.taxOutSalesAmount = entity.getTaxOutSalesAmount();
		model.taxOutAmount = entity.getTaxOutAmount();
		model.taxInSalesAmount = entity.getTaxInSalesAmount();
		model.taxInAmount = entity.getTaxInAmount();
		model.excludeSalesAmount = entity.getExcludeSalesAmount();
		model.excludeTaxAmount = entity.getExcludeTaxAmount();

		model.registerUser = entity.getRegisterUser();

		return model;
	}

	/**
	 * Maps the per-receipt point-service record, including base and bonus points, target amounts
	 * with and without tax, and campaign data; registerDatetime is passed through without
	 * conversion, unlike in the point history mapping.
	 */
	public static BillingOmInfoModel toBillOmModel(TBillOmInfo entity) {

		BillingOmInfoModel model = new BillingOmInfoModel();
		model.receiptNo = entity.getReceiptNo();
		model.transactionKey=  entity.getTransactionKey();
		model.omShopCode=  entity.getOmShopCode();
		model.billType=  entity.getBillType();
		model.rankId=  entity.getRankId();
		model.transactionNo=  entity.getTransactionNo();
		model.omCustomerType=  entity.getOmCustomerType();
		model.lastTotalPoint =  entity.getLastTotalPoint();

		model.addPointBase = entity.getAddPointBase();
		model.addPointBonus = entity.getAddPointBonus();
		model.pointTargetAmount = entity.getPointTargetAmount();
		model.pointTargetAmountWithTax = entity.getPointTargetAmountWithTax();

		model.campaignNo=  entity.getCampaignNo();
		model.pointLimitDate=  entity.getPointLimitDate();
		// A null point-use flag defaults to 1, the same default toBillModel applies, so this model
		// field is never left null.
		model.pointUseFlg =  entity.getPointUseFlg()==null?1:entity.getPointUseFlg();
		model.registerDatetime=  entity.getRegisterDatetime();
    	model.registerUser =  entity.getRegisterUser();
    	
    	
		return model;
	}

	/**
	 * Same shape as the campaign part of toBillOmModel, but without pointTargetAmountWithTax or
	 * the transaction fields; one model is produced per campaign row.
	 */
	public static BillingOmCampaignModel toBillOmCampaignModel(TBillOmCampaign entity) {

		BillingOmCampaignModel model = new BillingOmCampaignModel();
		model.receiptNo = entity.getReceiptNo();
		model.addPointBase = entity.getAddPointBase();
		model.addPointBonus = entity.getAddPointBonus();
		model.pointTargetAmount = entity.getPointTargetAmount();
		model.campaignNo=  entity.getCampaignNo();
		model.pointLimitDate=  entity.getPointLimitDate();
		model.registerDatetime=  entity.getRegisterDatetime();
    	model.registerUser =  entity.getRegisterUser();
		return model;
	}
	
	/**
	 * Maps a bill line item; product id and JAN code come from the linked product when there is
	 * one, while the name always comes from the line's own stored productName, even when a product
	 * is linked.
	 */
	public static BillingDetailModel toBillDetailModel(TBillDetail tBillDetail) {
		BillingDetailModel model= new BillingDetailModel();
		model.discountAmount= tBillDetail.getDiscountAmount();
		model.subtotalDiscountedAmount= tBillDetail.getSubtotalDiscountedAmount();
		model.subtotalDiscountedAmountTaxout= tBillDetail.getSubtotalDiscountedAmountTaxout();
		model.itemCount= tBillDetail.getItemCount();
		if(tBillDetail.getMProduct()!=null){
			model.productId= tBillDetail.getMProduct().getProductId();
			model.janCode= tBillDetail.getMProduct().getJanCode();
			model.productName= tBillDetail.getProductName();
		}else{
			// With no linked product, the line gets product id 0 and a JAN code of 13 asterisks,
			// which keeps the field the width of a 13-digit JAN code.
			model.productId= 0L;
			model.janCode= StringUtils.repeat("*",13);
			model.productName= tBillDetail.getProductName();
		}
		model.ps = tBillDetail.getPs();
		model.productPrice= tBillDetail.getPrice();
		model.unitPrice= tBillDetail.getUnitPrice();
		model.salesEmployeeId= tBillDetail.getSalesEmployeeId();
		model.receiptDispName= tBillDetail.getReceiptDispName();
		// sellAmount is converted with longValue(), so the entity's value must be non-null.
		model.sellAmount= tBillDetail.getSellAmount().longValue();
		model.taxType= tBillDetail.getTaxType();
		model.reducedTaxId= tBillDetail.getReducedTaxId();
		model.receiptNo= tBillDetail.getReceiptNo();
		model.seqNo= tBillDetail.getSeqNo();
		model.divisionId= tBillDetail.getDivisionId();
		model.divisionName= tBillDetail.getDivisionName();
		model.salesFlg= tBillDetail.getSalesFlg();
		model.employeeCode= tBillDetail.getEmployeeCode();
		model.employeeName= tBillDetail.getEmployeeName();
    	model.registerUser =  tBillDetail.getRegisterUser();

		// A null price segment becomes 0, so the model always carries a numeric segment.
		if(tBillDetail.getPriceSegment()!=null){
			model.priceSegment= tBillDetail.getPriceSegment();
		}else{
			model.priceSegment=0;

		}
		return model;
	}
	/**
	 *  明細税のEntityからクライアントサイドのModelのデータに変換
	 * @return BillingDetailTaxModel
	 */
	public static BillingDetailTaxModel toBillDetailTaxModel(TDetailTax entity) {
		// Copies the tax-included and pre-tax figures for sell price, price and unit price one to
		// one; the entity's discount type goes into the snake_case field discount_type.
		BillingDetailTaxModel model = new BillingDetailTaxModel();
    	model.receiptNo = entity.getReceiptNo();
    	model.seqNo= entity.getSeqNo();
    	model.discount_type= entity.getDiscountType();
    	model.taxSellPrice = entity.getTaxSellPrice();
    	model.beforeTaxSellPrice = entity.getBeforeTaxSellPrice();
    	model.taxPrice = entity.getTaxPrice();
    	model.beforeTaxPrice = entity.getBeforeTaxPrice();
    	model.taxUnitPrice = entity.getTaxUnitPrice();
    	model.registerDatetime = entity.getRegisterDatetime();
    	model.registerUser = entity.getRegisterUser();
		return model;
	}

	/**
	 * テーブルのEntityからクライアントサイドのModelのデータに変換
	 * @param tBill 売上データ
	 */
	public static BillingModel toBillModel(TBill tBill, Long registerId) {
		// registerId comes from the argument, not from tBill, so the caller decides which register
		// the model is attributed to.
		BillingModel billModel = new BillingModel();
		// billDatetime must be non-null; as in the point history mapping, it is rebuilt as a new
		// Timestamp from its millisecond value.
		billModel.billDatetime = new Timestamp(tBill.getBillDatetime().getTime());
		billModel.billType = tBill.getBillType();
		billModel.receiptDate = tBill.getReceiptDate();
		billModel.receiptNo = tBill.getReceiptNo();
		billModel.registerEmployeeId = tBill.getRegisterEmployeeId();
		billModel.registerEmployeeCode = tBill.getRegisterEmployeeCode();
		billModel.registerEmployeeName = tBill.getRegisterEmployeeName();
		billModel.receipitDispName = tBill.getReceiptDispName();

		billModel.registerId = registerId;
		billModel.taxRate = tBill.getTaxRate();
		billModel.taxAmount = tBill.getTaxAmount();
		billModel.taxInAmount = tBill.getTaxInAmount();

		billModel.taxOutAmount = tBill.getTaxOutAmount();
		billModel.taxOutAmountBfr = tBill.getTaxOutAmountBfr();

		billModel.taxExemption = tBill.getTaxExemption();
		billModel.theChange = tBill.getTheChange();
		billModel.totalItemCount = tBill.getTotalItemCount();
		billModel.totalSaleAmount = tBill.getTotalSaleAmount();
		billModel.receiptCount = tBill.getReceiptCount();
		billModel.registerUser = tBill.getRegisterUser();

		// 取消、返品、訂正のレシートNO

		billModel.relatedReceiptNo= tBill.getRelatedReceiptNo();
		billModel.shopName = tBill.getShopName();
		billModel.registerNo = tBill.getRegisterNo();
		billModel.shopId = tBill.getShopId();
		billModel.shopCode = tBill.getShopCode();
		billModel.sellerId = tBill.getSellerId();
		billModel.sellerCode = tBill.getSellerCode();
		billModel.seller = tBill.getSeller();
		billModel.custCardNo = tBill.getCustCardNo();

		billModel.addPoint = tBill.getAddPoint();
		billModel.usePoint = tBill.getUsePoint();
		billModel.totalPoint = tBill.getTotalPoint();
		billModel.depositPoint = tBill.getDepositPoint();
		billModel.lossPoint = tBill.getLossPoint();
		billModel.pointUseAmount = tBill.getPointUseAmount();
		// The entity's versionNo is exposed as createVersionNo.
		billModel.createVersionNo = tBill.getVersionNo();

		billModel.pointReceiptNo = tBill.getPointReceiptNo();
		billModel.pointUseFlg = tBill.getPointUseFlg()==null?1:tBill.getPointUseFlg();

		billModel.storesId = tBill.getStoresId();
		billModel.storesFlg = tBill.getStoresFlg();
		billModel.storesTotalPrice = tBill.getStoresTotalPrice();

		return billModel;
	}

	/**
	 * Maps a store-side detail line; unlike toBillDetailModel, product id, JAN code and name are
	 * read straight from the row with no linked-product lookup or placeholders, and five SKU
	 * values are copied.
	 */
	public static BillingStoresDetailModel toBillStoresDetailModel(TBillStoresDetail tBillDetail) {

		BillingStoresDetailModel model = new BillingStoresDetailModel();

		model.receiptNo = tBillDetail.getReceiptNo();
		model.seqNo = tBillDetail.getSeqNo();
		model.productId = tBillDetail.getProductId();
		model.janCode = tBillDetail.getJanCode();
		model.productName = tBillDetail.getProductName();
		model.price = tBillDetail.getPrice();
		model.itemCount = tBillDetail.getItemCount();
		model.categoryName= tBillDetail.getCategoryName();
		model.sku1 = tBillDetail.getSku1();
		model.sku2 = tBillDetail.getSku2();
		model.sku3 = tBillDetail.getSku3();
		model.sku4 = tBillDetail.getSku4();
		model.sku5 = tBillDetail.getSku5();
		model.registerUser = tBillDetail.getRegisterUser();


		return model;
	}
}
