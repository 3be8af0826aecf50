package jp.co.nordalio.pos.activity;

import static jp.co.nordalio.pos.common.constant.PosBillType.CANCEL;
import static jp.co.nordalio.pos.common.constant.PosBillType.SALE;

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

public class ProductTouchSelectActivity extends CustomerDisplayActivity {

	private CustomerModel customerModel;
	private CouponModel couponModel;
 	private CampaignModel campaignModel;
	private AndroidConnectionSource connectionSource;

	/** お買上げ商品リストViewのアダプター */
	PurchaseAdapter purchaseAdapter;
	/** お買上げリスト情報Model */
	PurchaseListModel purchaseListModel;
	//領収書再発行、返品用
	PurchaseCancelModel purchaseCancelModel = new PurchaseCancelModel();
	/**
	 * SALE by default. CANCEL makes loadReceipt fill purchaseCancelModel for a return.
	 */
	PosBillType mode = SALE;

	/**
	 * While this is null, loaded lines get no reduced-tax name, colour or rate.
	 */
	private List<MReducedTax> mReducedTaxList = null;
	/**
	 * This is shared by all instances. It is the colour given to lines whose reduced-tax id has no
	 * master entry.
	 */
	private static String defaultHexColor;
	
/* ==============================================================

    	領収書読込（返品）処理

   ============================================================== */
	public void loadReceipt(String code) {

		//領収書番号
		q.id(R.id.receiptNoTextView).text(code);

		// Rebuilds the purchase list and, for returns, the data in purchaseCancelModel from the
		// receipt whose number is code. The cancel model is reset first so that nothing from an
		// earlier receipt mixes with the one being loaded.
		purchaseCancelModel.clear();

		// A previous sale in the list is dropped and the totals are recalculated, so the screen
		// never shows old lines while the receipt loads. An empty list skips this.
		if(purchaseListModel.purchaseList.size() != 0) {
			purchaseListModel.purchaseList.clear();
			purchaseListModel.purchaseLog.clear();
			purchaseAdapter.notifyDataSetChanged();
			calc();
		}

		try {
			Dao<TBill, Integer> billDao = DaoManager.createDao(connectionSource, TBill.class);
			Dao<TBillDetail, Integer> billDetailDao = DaoManager.createDao(connectionSource, TBillDetail.class);
			Dao<TPayment, Integer> paymentDao = DaoManager.createDao(connectionSource, TPayment.class);
			Dao<TDiscount, Integer> discountDao = DaoManager.createDao(connectionSource, TDiscount.class);
			Dao<TDetailDiscount, Integer> detailDiscountDao = DaoManager.createDao(connectionSource, TDetailDiscount.class);
			Dao<MEmployee, Integer> employeeDao = DaoManager.createDao(connectionSource, MEmployee.class);
			Dao<TPointHistory, Integer> pointDao = DaoManager.createDao(connectionSource, TPointHistory.class);
			Dao<TCoupon, Integer> couponDao = DaoManager.createDao(connectionSource, TCoupon.class);
			Dao<TDetailTax, Integer> detailTaxDao = DaoManager.createDao(connectionSource, TDetailTax.class);
			Dao<TBillCalculate, Integer> calculateDao = DaoManager.createDao(connectionSource, TBillCalculate.class);
			Dao<TBillOmInfo, Integer> omDao = DaoManager.createDao(connectionSource, TBillOmInfo.class);
			Dao<TBillOmCampaign, Integer> omCampaignDao = DaoManager.createDao(connectionSource, TBillOmCampaign.class);

			QueryBuilder<TBill, Integer> billQb = billDao.queryBuilder();
			Where<TBill, Integer> where = billQb.where();
			where.eq("receiptNo", code);
			QueryBuilder<TBillDetail, Integer> billDetailQb = billDetailDao.queryBuilder();
			Where<TBillDetail, Integer> billDetailWhere = billDetailQb.where();
			billDetailWhere.eq("receiptNo", code);
			QueryBuilder<TPayment, Integer> paymentQb = paymentDao.queryBuilder();
			Where<TPayment, Integer> paymentWhere = paymentQb.where();
			paymentWhere.eq("receiptNo", code);
			QueryBuilder<TDiscount, Integer> discountQb = discountDao.queryBuilder();
			Where<TDiscount, Integer> discountWhere = discountQb.where();
			discountWhere.eq("receiptNo", code);
			QueryBuilder<TDetailDiscount, Integer> detailDiscountQb = detailDiscountDao.queryBuilder();
			Where<TDetailDiscount, Integer> detailDiscountWhere = detailDiscountQb.where();
			detailDiscountWhere.eq("receiptNo", code);
			QueryBuilder<TCoupon, Integer> couponQb = couponDao.queryBuilder();
			Where<TCoupon, Integer> couponWhere = couponQb.where();
			couponWhere.eq("receiptNo", code);
			QueryBuilder<TDetailTax, Integer> taxQB = detailTaxDao.queryBuilder();
			Where<TDetailTax, Integer> taxWhere = taxQB.where();
			taxWhere.eq("receiptNo", code);
			QueryBuilder<TBillCalculate, Integer> calculateQb = calculateDao.queryBuilder();
			Where<TBillCalculate, Integer> calculateWhere = calculateQb.where();
			calculateWhere.eq("receiptNo", code);
			QueryBuilder<TBillOmInfo, Integer> omQB = omDao.queryBuilder();
			Where<TBillOmInfo, Integer> omWhere = omQB.where();
			omWhere.eq("receiptNo", code);

			TBill bill = billDao.queryForFirst(where.prepare());
			if (bill != null){

				// Only returns copy the bill header into purchaseCancelModel. In other modes, only
				// the line items, detail discounts, coupon and calculation rows are loaded.
				if (mode == CANCEL) {
					BillModel billModel = new BillModel();

					//税率が変更されていた時
					if (StringUtils.equals(PrefKey.TAX_RATE_TMP.getString(this), "null")
							&& PrefKey.TAX_RATE.getInt(this) != bill.getTaxRate()) {
						// Reached only when no rate is parked (TAX_RATE_TMP holds the string
						// "null") and the bill was taxed at a different rate. The current rate and
						// rounding option are saved in the _TMP keys, then TAX_RATE takes the
						// bill's rate. Once a rate is parked, loading another receipt does not
						// overwrite it.
						PrefKey.TAX_RATE_TMP.setString(this, PrefKey.TAX_RATE.getString(this));
						PrefKey.ROUND_OPT_TMP.setString(this, PrefKey.ROUND_OPT.getString(this));
						PrefKey.TAX_RATE.setInt(this, bill.getTaxRate());
					}

					//消費税変更時の軽減税率設定
					setReducedTax();

					billModel.setReceiptNo(bill.getReceiptNo());
					billModel.setTotalItemCount(bill.getTotalItemCount().toString());
					billModel.setTotalSaleAmount(bill.getTotalSaleAmount().toString());
					billModel.setTaxRate(bill.getTaxRate());
					billModel.setTaxAmount(bill.getTaxAmount().toString());
					billModel.setTaxInAmount(bill.getTaxInAmount());
					billModel.setTaxOutAmount(bill.getTaxOutAmount());
					billModel.setTaxOutAmountBfr(bill.getTaxOutAmountBfr());
					billModel.setTaxExemption(bill.getTaxExemption().toString());
					billModel.setTheChange(bill.getTheChange());
					billModel.setBillDatetimeDate(bill.getBillDatetime());
					billModel.setReceiptDateDate(bill.getReceiptDate());
					billModel.setRegisterEmployeeId(bill.getRegisterEmployeeId().toString());
					billModel.setRegisterEmployeeCode(bill.getRegisterEmployeeCode());
					billModel.setRegisterEmployeeName(bill.getRegisterEmployeeName());
					billModel.setReceiptDispName(bill.getReceiptDispName());
					billModel.setBillType(bill.getBillType());
					billModel.setRelatedReceiptNo(bill.getRelatedReceiptNo());
					billModel.setReceiptCount(bill.getReceiptCount());
					billModel.setShopId(bill.getShopId());
					billModel.setShopCode(bill.getShopCode());
					billModel.setShopName(bill.getShopName());
					billModel.setRegisterNo(bill.getRegisterNo());
					billModel.setSellerId(bill.getSellerId().toString());
					billModel.setSellerCode(bill.getSellerCode());
					billModel.setSeller(bill.getSeller());
					billModel.setPointRate(bill.getPointRate());
					billModel.setVersionNo(bill.getVersionNo());
					billModel.setPointUseFlg(bill.getPointUseFlg());
					billModel.setStoresId(bill.getStoresId());
					billModel.setStoresFlg(bill.getStoresFlg());
					billModel.setStoresTotalPrice(bill.getStoresTotalPrice());

					// Member data is copied only for bills that have a card number. A missing add
					// point becomes "0", while total point is expected to be present.
					if (bill.getCustCardNo() != null) {
						billModel.setCustCardNo(bill.getCustCardNo());

						if (bill.getAddPoint() != null) {
							billModel.setAddPoint(bill.getAddPoint().toString());
						} else {
							billModel.setAddPoint("0");
						}

						billModel.setTotalPoint(bill.getTotalPoint().toString());

					}

					// The point use amount is read only when use points were recorded on the bill.
					if (bill.getUsePoint() != null) {
						billModel.setUsePoint(bill.getUsePoint().toString());
						billModel.setPointUseAmount(bill.getPointUseAmount().toString());
					}
					if (bill.getDepositPoint() != null) {
						billModel.setDepositPoint(bill.getDepositPoint());
					}
					if (bill.getLossPoint() != null) {
						billModel.setLossPoint(bill.getLossPoint());
					}

					purchaseCancelModel.setBillModel(billModel);
				}

				//ポイント設定率
				purchaseListModel.setPointRate(bill.getPointRate());

				//加算されるポイント数（返品ありのためマイナス）
				purchaseListModel.setAddedPoint(bill.getAddPoint() != null ? -bill.getAddPoint() : 0);

				//会員情報
				if (mode == CANCEL) {
					// Customer lookup priority is Stores, then AMC, then BCP, then Om. Only when
					// none is enabled is a local customer built from the card number and total
					// point on the bill.
					if (bill.getCustCardNo() != null) {
						if (PrefKey.STORES_USE_FLG.getBoolean(this)) {
							//ストアーズ顧客情報参照
							findCustomerInfoStores(bill.getCustCardNo());
						} else if (PrefKey.AMC_FLG.getBoolean(this)) {
							//AMC顧客情報参照
							findCustomerInfoAMC(bill.getCustCardNo());
						} else {
							if (PrefKey.BCP_FLG.getBoolean(this)) {
								//BCP顧客情報参照
								findCustomerInfoBCP(bill.getCustCardNo());
							} else if (PrefKey.OM_FLG.getBoolean(this)) {
								//Om顧客情報参照
								findCustomerInfoOm(bill.getCustCardNo());
							} else {
								customerModel = new CustomerModel();
								customerModel.setCardNo(bill.getCustCardNo());
								customerModel.setPoint(bill.getTotalPoint());
								this.findCustomerInfo(customerModel);
							}

							// Point history is loaded only on the non-Stores, non-AMC path. It is
							// stored only when at least one history row exists for the receipt.
							QueryBuilder<TPointHistory, Integer> pointQb = pointDao.queryBuilder();
							Where<TPointHistory, Integer> pointWhere = pointQb.where();
							pointWhere.eq("receiptNo", code);

							//ポイント履歴
							TPointHistory point = pointDao.queryForFirst(pointWhere.prepare());
							List<TPointHistory> pointList = pointDao.query(pointWhere.prepare());
							if(mode == CANCEL && point != null){
								List<PointHistoryModel> pointHistoryList = new ArrayList<>();
								for (TPointHistory pointHistory : pointList){
									PointHistoryModel pointHistoryModel = new PointHistoryModel();

									pointHistoryModel.setCustId(pointHistory.getCustId());
									pointHistoryModel.setReceiptNo(pointHistory.getReceiptNo());
									pointHistoryModel.setCustCardNo(pointHistory.getCustCardNo());
									pointHistoryModel.setPoint(pointHistory.getPoint());
									pointHistoryModel.setUpdateType(pointHistory.getUpdateType());
									pointHistoryModel.setSeqNo(pointHistory.getSeqNo());

									pointHistoryList.add(pointHistoryModel);
								}
								purchaseCancelModel.setPointHistoryList(pointHistoryList);
							}
						}
					}
				}

				QueryBuilder<MEmployee, Integer> employeeQb = employeeDao.queryBuilder();

				List<TBillDetail> tBillDetail = billDetailDao.query(billDetailWhere.prepare());
				// A bill without detail lines leaves the list empty. Payments, taxes, discounts,
				// Om data and the related receipt number are then not set, but the coupon and
				// calculation rows below are still read.
				if (tBillDetail.size() != 0){
					List<BillDetailDataModel> billDetailDataModelList = new ArrayList<>();
					for (TBillDetail d : tBillDetail){
						BillDetailDataModel billDetailDataModel = new BillDetailDataModel();

						billDetailDataModel.setReceiptNo(d.getReceiptNo());
						billDetailDataModel.setSeqNo(d.getSeqNo());
						billDetailDataModel.setJanCode(d.getJanCode());
						billDetailDataModel.setProductName(d.getProductName());
						billDetailDataModel.setPrice(d.getPrice());
						billDetailDataModel.setUnitPrice(d.getUnitPrice());
						billDetailDataModel.setSellAmount(d.getSellAmount());
						billDetailDataModel.setItemCount(d.getItemCount());
						billDetailDataModel.setPs(d.getPs());
						billDetailDataModel.setDiscountAmount(d.getDiscountAmount());
						billDetailDataModel.setSubtotalDiscountedAmount(d.getSubtotalDiscountedAmount());
						billDetailDataModel.setSubtotalDiscountedAmountTaxout(d.getSubtotalDiscountedAmountTaxout());
						billDetailDataModel.setTaxType(d.getTaxType());
						billDetailDataModel.setReducedTaxId(d.getReducedTaxId());
						billDetailDataModel.setSalesEmployeeId(d.getSalesEmployeeId());
						billDetailDataModel.setReceiptDispName(d.getReceiptDispName());
						billDetailDataModel.setDivisionId(d.getDivisionId());
						billDetailDataModel.setDivisionName(d.getDivisionName());
						billDetailDataModel.setSalesFlg(d.getSalesFlg());
						billDetailDataModel.setEmployeeCode(d.getEmployeeCode());
						billDetailDataModel.setEmployeeName(d.getEmployeeName());
						billDetailDataModel.setPriceSegment(d.getPriceSegment());
						billDetailDataModel.setReducedTaxId(d.getReducedTaxId());

						billDetailDataModelList.add(billDetailDataModel);

						PurchaseModel p = new PurchaseModel();

						// Reduced-tax labels are applied only when the tax master list is loaded.
						// A line with no matching master keeps the default colour, the name "標準"
						// and a null rate.
						if (mReducedTaxList != null){
							String hexColor = defaultHexColor;
							String taxName = "標準";
							Integer taxRate = null;
                            for(MReducedTax mReducedTax : mReducedTaxList){
								if(mReducedTax.getReducedTaxId().equals(d.getReducedTaxId())){
									hexColor = mReducedTax.getHexColor();
									taxName = mReducedTax.getTaxName();
									taxRate = mReducedTax.getTaxRate();
									break;
								}
                            }
							p.setReducedTaxId(d.getReducedTaxId());
							p.setHexColor(hexColor);
							p.setReducedTaxRate(taxRate);
							p.setTaxName(taxName);
						}

						// A line whose product master is gone falls back to the name stored on the
						// bill line and discount type 1.
						MProduct mProduct = d.getMProduct();
						if (mProduct != null) {
							p.setProductName(mProduct.getProductName());
							p.setProductId(mProduct.getProductId());
							p.setJanCode(mProduct.getJanCode());
							p.setInstoreCode(mProduct.getInstoreCode());
							p.setDiscountType(mProduct.getDiscountType());
						} else {
							p.setProductName(d.getProductName());
							p.setDiscountType(1);
						}

						// The where clause is rebuilt for each line on a single employee query
						// builder.
						Where<MEmployee, Integer> employeeWhere = employeeQb.where();
						employeeWhere.eq("employeeId", d.getSalesEmployeeId());
						MEmployee employeeData = employeeDao.queryForFirst(employeeWhere.prepare());

						// Only the existence of the sales employee row is checked. The name and id
						// set here come from the register employee held in app data.
						if (employeeData != null) {
							p.setPic(getAppData().getRegisterEmployee().getEmployeeName());
							p.setSalesEmployeeId(getAppData().getRegisterEmployee().getEmployeeId());
						}

						p.setUnitPrice(d.getPrice());
						// This gives the per-unit discount. With integer amounts, a discount of
						// 100 over 3 items gives 33, and the remainder of 1 is dropped.
						p.setDiscount(d.getDiscountAmount() / d.getItemCount());
						// The discounted price is set only for lines that actually carry a
						// discount.
						if (p.getDiscount() != 0) {
							p.setDiscountPrice(d.getPrice() - p.getDiscount());
						}

						p.setProductNum(d.getItemCount());
						p.setPs(d.getPs());

						p.setTaxType(d.getTaxType());
						p.setPrice(d.getPrice());
						p.setDivisionId(d.getDivisionId());

						if (PrefKey.PRICE_SETTING_OPTION.getBoolean(this)) {
							p.setPriceSegment(d.getPriceSegment());
						}

						// Tax-free lines skip the tax detail lookup, so their tax prices stay
						// unset.
						if (p.getTaxType() != TaxType.TAX_FREE.getValue()) {
							QueryBuilder<TDetailTax, Integer> qb = detailTaxDao.queryBuilder();
							Where<TDetailTax, Integer> w = qb.where();
							// Each tax detail row is matched to a bill line by receipt number and
							// sequence number.
							w.eq("receiptNo", code).and().eq("seq_no", d.getSeqNo());

							TDetailTax detailTax = detailTaxDao.queryForFirst(w.prepare());

							if (detailTax != null) {
								p.setDiscountType(detailTax.getDiscountType());
								p.setTaxMasterPrice(detailTax.getTaxUnitPrice());
								// For a tax-exempt bill, the before-tax prices are shown in place
								// of the taxed ones.
								if (bill.getTaxExemption() != 0) {
									p.setTaxPrice(detailTax.getBeforeTaxSellPrice());
									p.setTaxUnitPrice(detailTax.getBeforeTaxPrice());
								} else {
									p.setTaxPrice(detailTax.getTaxSellPrice());
									p.setTaxUnitPrice(detailTax.getTaxPrice());
								}

								// With a prorated subtotal discount on a tax-inclusive line, the
								// discounted price is reworked from the tax detail. For example,
								// price 1100 + tax price 100 - tax sell price 90 - discount 110
								// gives 1000.
								if (PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(this) == SubtotalDiscountType.PRORATED.getType() && p.getTaxType() == TaxType.IN_TAX.getValue() && p.getDiscount() != 0) {
									p.setDiscountPrice(d.getPrice() + detailTax.getTaxPrice() - detailTax.getTaxSellPrice() - p.getDiscount());
								}
							} else {
								// Without a tax detail row, the line falls back to discount type 1
								// and all tax prices are 0.
								p.setDiscountType(1);
								p.setTaxPrice(0);
								p.setTaxUnitPrice(0);
								p.setTaxMasterPrice(0);
							}
						}

						// Line discounts are looked up only when the stored discount amount is
						// neither null nor "0". All detail discounts of the receipt are read and
						// filtered by the line's sequence number.
						if (d.getDiscountAmount() != null && !d.getDiscountAmount().toString().equals("0")) {
							Where<TDetailDiscount, Integer> w = detailDiscountQb.where();
							w.eq("receiptNo", code);
							List<TDetailDiscount> list = detailDiscountDao.query(w.prepare());

							List<DiscountModel> discountList = new ArrayList<>();
							for (TDetailDiscount l : list) {
								if (d.getSeqNo().equals(l.getSeqNo())) {

									DiscountModel m = new DiscountModel();
									m.setDiscountId(String.valueOf(l.getDiscountId()));
									m.setDiscountName(l.getDiscountName());
									m.setDiscountPrice(String.valueOf(l.getCalcResultAmount()));
									m.setDiscountPercent(String.valueOf(l.getAmount()));
									m.setSeqNo(l.getSeqNo());

									discountList.add(m);
								}
							}
							p.setDiscountList(discountList);
						}
						purchaseListModel.purchaseList.add(p);
					}

					purchaseCancelModel.setBillDetailDataList(billDetailDataModelList);

					List<DiscountModel> discountModelList = new ArrayList<>();
					if (mode == CANCEL) {

						List<TDiscount> discountList = discountDao.query(discountWhere.prepare());
						for (TDiscount td : discountList){
							DiscountModel discountModel = new DiscountModel();

							discountModel.setDiscountId(String.valueOf(td.getDiscountId()));
							discountModel.setDiscountName(td.getDiscountName());
							discountModel.setDiscountPrice(String.valueOf(td.getCalcResultAmount()));
							discountModel.setDiscountPercent(String.valueOf(td.getAmount()));

							discountModelList.add(discountModel);
						}
						purchaseCancelModel.setDiscountList(discountModelList);
					}

					List<TDetailDiscount> detailDiscountList = detailDiscountDao.query(detailDiscountWhere.prepare());
					List<DiscountModel> discountModelList1 = new ArrayList<>();
					for (TDetailDiscount t : detailDiscountList){

						DiscountModel discountModel = new DiscountModel();
						discountModel.setDiscountId(String.valueOf(t.getDiscountId()));
						discountModel.setDiscountName(t.getDiscountName());
						discountModel.setDiscountPrice(String.valueOf(t.getCalcResultAmount()));
						discountModel.setDiscountPercent(String.valueOf(t.getAmount()));
						discountModel.setSeqNo(t.getSeqNo());

						discountModelList1.add(discountModel);
					}

					purchaseCancelModel.setDiscountDetailList(discountModelList1);

					if (mode == CANCEL) {

						List<TPayment> paymentList = paymentDao.query(paymentWhere.prepare());
						List<PaymentDataModel> paymentDataModelList = new ArrayList<>();
						for (TPayment t : paymentList) {
							PaymentDataModel paymentData = new PaymentDataModel();
							paymentData.setSeqNo(t.getSeqNo());
							paymentData.setPaymentTypeId(t.getPaymentTypeId());
							paymentData.setPaymentId(t.getPaymentId());
							paymentData.setAmount(t.getAmount());
							paymentData.setKeep(t.getKeep());
							paymentData.setChangeType(t.getPaymentChangeType());
							paymentData.setPaymentName(t.getPaymentName());

							paymentDataModelList.add(paymentData);
						}

						purchaseCancelModel.setPaymentDataList(paymentDataModelList);

						// The return subtotal is the sum of getUnitPrice × quantity over the lines
						// just loaded. For example, 500 × 3 plus 200 × 1 gives 1700.
						int subTotal = 0;
						for (PurchaseModel purchaseModel : purchaseListModel.getPurchaseList()) {
							subTotal += (getUnitPrice(purchaseModel) * purchaseModel.getProductNum());
						}

						purchaseCancelModel.setSubTotal(subTotal);
					}

					if (mode == CANCEL) {

						List<TDetailTax> list = detailTaxDao.query(taxWhere.prepare());

						List<DetailTaxModel> detailTaxList = new ArrayList<>();

						for (TDetailTax entity : list) {
							DetailTaxModel model = new DetailTaxModel();
							model.setSeqNo(entity.getSeqNo());
							model.setDiscountType(entity.getDiscountType());
							model.setTaxSellPrice(entity.getTaxSellPrice());
							model.setBeforeTaxSellPrice(entity.getBeforeTaxSellPrice());
							model.setTaxPrice(entity.getTaxPrice());
							model.setBeforeTaxPrice(entity.getBeforeTaxPrice());
							model.setTaxUnitPrice(entity.getTaxUnitPrice());

							detailTaxList.add(model);
						}

						purchaseCancelModel.setDetailTaxList(detailTaxList);
					}

					//Omキャンペーン
					if (mode == CANCEL && PrefKey.OM_FLG.getBoolean(this)) {

						TBillOmInfo entity = omDao.queryForFirst(omWhere.prepare());

						if (entity != null) {

							OmInfoModel model = new OmInfoModel();
							model.setTransactionKey(entity.getTransactionKey());
							model.setOmShopCode(entity.getOmShopCode());
							model.setBillType(entity.getBillType());
							model.setRankId(entity.getRankId());
							model.setTransactionNo(entity.getTransactionNo());
							model.setOmCustomerType(entity.getOmCustomerType());
							model.setLastTotalPoint(entity.getLastTotalPoint());
							model.setAddPointBase(entity.getAddPointBase());
							model.setAddPointBonus(entity.getAddPointBonus());
							model.setPointTargetAmount(entity.getPointTargetAmount());
							model.setPointTargetAmountWithTax(entity.getPointTargetAmountWithTax());
							model.setCampaignNo(entity.getCampaignNo());
							model.setPointLimitDate(entity.getPointLimitDate());
							model.setPointCalcDate(entity.getPointCalcDate());
							model.setPointUseFlg(entity.getPointUseFlg());
							model.setRegisterDatetime(entity.getRegisterDatetime());
							model.setRegisterUser(entity.getRegisterUser());

							Dao<MCampaign, Integer> dao = DaoManager.createDao(connectionSource, MCampaign.class);
							MCampaign campaign = dao.queryBuilder()
									.where()
									.eq("planningNo", entity.getCampaignNo())
									.queryForFirst();
							if (campaign != null) {
								campaignModel = new CampaignModel(campaign);
							}

							// The campaign DAO is created only for this lookup and is unregistered
							// straight after it.
							DaoManager.unregisterDao(connectionSource, dao);

							purchaseCancelModel.setOmInfoModel(model);
						}

						List<TBillOmCampaign> list = omCampaignDao.queryBuilder()
								.where()
								.eq("receiptNo", code)
								.query();

						// The Om campaign list is set only when the receipt has at least one
						// campaign row.
						if (list != null && !list.isEmpty()) {
							List<BillOmCampaignModel> result = new ArrayList<>();
							for (TBillOmCampaign e : list) {
								result.add(new BillOmCampaignModel(e));
							}
							purchaseCancelModel.setOmCampaignList(result);
						}
					}

					// The totals are recomputed from the newly added lines before the list view is
					// refreshed.
					purchaseCancelModel.setRelatedReceiptNo(code);
					calc();
					purchaseAdapter.notifyDataSetChanged();
				}

				//クーポン
				TCoupon coupon = couponDao.queryForFirst(couponQb.prepare());
				// The coupon is read in every mode. couponModel is replaced only when the receipt
				// used a coupon.
				if (coupon != null){
					couponModel = new CouponModel();

					couponModel.setCoupon_id(coupon.getCouponId());
					couponModel.setCoupon_no(coupon.getCouponNo());
					couponModel.setCoupon_name(coupon.getCouponName());
					couponModel.setCoupon_discount(coupon.getDiscountAmount());
					// A null discount rate becomes 0 for couponModel, while couponDataModel keeps
					// the null as stored.
					couponModel.setCoupon_discount_rate((coupon.getDiscountRate() != null) ? coupon.getDiscountRate() : 0);

					CouponDataModel couponDataModel = new CouponDataModel();
					couponDataModel.setReceiptNo(coupon.getReceiptNo());
					couponDataModel.setDiscountAmount(coupon.getDiscountAmount());
					couponDataModel.setDiscountRate(coupon.getDiscountRate());
					couponDataModel.setCouponId(coupon.getCouponId());
					couponDataModel.setCouponNo(coupon.getCouponNo());
					couponDataModel.setCouponName(coupon.getCouponName());
					couponDataModel.setCouponDiscount(coupon.getDiscountAmount());

					purchaseCancelModel.setCouponDataModel(couponDataModel);
				}

				List<TBillCalculate> calcList = calculateDao.query(calculateQb.prepare());

				if (calcList != null && calcList.size() > 0) {
					List<BillCalculateModel> list = new ArrayList<>();

					for (TBillCalculate calc : calcList) {
						BillCalculateModel model = new BillCalculateModel();
						model.setSeqNo(calc.getSeqNo());
						model.setTaxRate(calc.getTaxRate());
						model.setTaxOutSalesAmount(calc.getTaxOutSalesAmount());
						model.setTaxOutAmount(calc.getTaxOutAmount());
						model.setTaxInSalesAmount(calc.getTaxInSalesAmount());
						model.setTaxInAmount(calc.getTaxInAmount());
						model.setExcludeSalesAmount(calc.getExcludeSalesAmount());
						model.setExcludeTaxAmount(calc.getExcludeTaxAmount());

						list.add(model);
					}

					purchaseCancelModel.setCalcList(list);
				}

				// Caches are cleared and the DAOs unregistered only after a bill was found.
				DaoManager.clearDaoCache();
				DaoManager.clearCache();

				DaoManager.unregisterDao(connectionSource, billDao);
				DaoManager.unregisterDao(connectionSource, billDetailDao);
				DaoManager.unregisterDao(connectionSource, paymentDao);
				DaoManager.unregisterDao(connectionSource, discountDao);
				DaoManager.unregisterDao(connectionSource, detailDiscountDao);
				DaoManager.unregisterDao(connectionSource, employeeDao);
				DaoManager.unregisterDao(connectionSource, pointDao);
				DaoManager.unregisterDao(connectionSource, detailTaxDao);
 				DaoManager.unregisterDao(connectionSource, omDao);
				DaoManager.unregisterDao(connectionSource, calculateDao);
			}
		} catch (SQLException e) {
			// An SQL error is only printed. Lines already added to the list before the failure
			// stay in place.
			e.printStackTrace();
		}
	}

}
