package jp.co.nordalio.pos.activity;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.misc.TransactionManager;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.ProductDto;
import jp.co.nordalio.pos.activity.dto.SubtotalDto;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.CustomerDisplayActivity;
import jp.co.nordalio.pos.common.constant.OperationType;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.constant.SubtotalBtnType;
import jp.co.nordalio.pos.common.constant.SubtotalDiscountType;
import jp.co.nordalio.pos.common.constant.TaxType;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.common.util.JsonUtil;
import jp.co.nordalio.pos.entity.MDivision;
import jp.co.nordalio.pos.entity.MProduct;
import jp.co.nordalio.pos.entity.MShop;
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
import jp.co.nordalio.pos.entity.TPointReceipt;
import jp.co.nordalio.pos.manager.OperationLogManager;
import jp.co.nordalio.pos.manager.ReceiptCreateManager;
import jp.co.nordalio.pos.manager.ReducedTaxCalcManager;
import jp.co.nordalio.pos.model.CampaignModel;
import jp.co.nordalio.pos.model.CouponModel;
import jp.co.nordalio.pos.model.CustomerModel;
import jp.co.nordalio.pos.model.DiscountModel;
import jp.co.nordalio.pos.model.OmCampaignModel;
import jp.co.nordalio.pos.model.OperationLogModel;
import jp.co.nordalio.pos.model.PaymentTypeListModel;
import jp.co.nordalio.pos.model.PaymentTypeModel;
import jp.co.nordalio.pos.model.PicModel;
import jp.co.nordalio.pos.model.PointTargetModel;
import jp.co.nordalio.pos.model.PurchaseListModel;
import jp.co.nordalio.pos.model.PurchaseModel;
import jp.co.nordalio.pos.model.ReducedTaxReceiptModel;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

public class SubtotalActivity extends CustomerDisplayActivity implements DialogInterface.OnDismissListener {

	/** 商品入力画面からの一部項目引継ぎ用 */
	protected PosBillType mode;
	/** 顧客情報 */
	protected CustomerModel customerModel;
	/**
	 * When null, the OM default campaign is recorded.
	 */
	protected CampaignModel campaignModel;
	/**
	 * Read only when the coupon feature setting is on.
	 */
	protected CouponModel couponModel;
	/** 会計用 */
	protected PurchaseListModel purchaseListModel;
	protected List<DiscountModel> discountList;
	/**
	 * Per-line discounts; reassigned for each purchase line during registration.
	 */
	protected List<DiscountModel> detailDiscountList;
	protected PaymentTypeListModel paymentTypeListModel;
	/** 店員 */
	protected PicModel sellerModel = new PicModel();
	/** その他計算 */
	protected PointTargetModel pointTargetModel;
	/** データベース用 */
	protected AndroidConnectionSource connectionSource;
	/**
	 * Name of the data currently being written; only used in the failure message.
	 */
	protected String tableName;
	/** お釣りなし支払方法の超過分 */
	protected int overNoChange = 0;
	/** 項目数のカウント用 */
	protected int sum = 0;
	/** 合計金額用 */
	protected int totalText = 0;
	/** 小計値引き用 */
	protected int subtotalDiscount = 0;
	/** 非課税表示用 */
	protected int taxFree = 0;
	/** 内税用 */
	protected int taxInAmount = 0;
	/** 外税用 */
	protected int taxOutAmount = 0;
	/** 獲得ポイント用 */
	protected int addPoint = 0;
	/** 使用ポイント用 */
	protected int usePoint = 0;
	/** 失効ポイント用 */
	protected int lossPoint = 0;
	/** ポイント換算レート用 */
	protected int rate = 0;
	/** ポイント換算額 */
	protected int convertedPrice = 0;
	/** プロパー商品のポイント対象額 */
	protected int proper = 0;
	/** セール商品のポイント対象額 */
	protected int sale = 0;
	/** 税金計算で使用 */
	protected static int taxRate;
	/** ポイントの倍率用 **/
	protected int pointUp = 1;
	/** 非課税ボタン有無フラグ */
	protected int taxFreeBtnStatus = 0;
	/** 会計日付用 */
	protected Date billDatetime;

	/**
	 * Saves one finished sale in a single ORMLite transaction: detail, tax, discount, payment,
	 * bill, OM, point, intermediate tax, coupon and point-receipt rows all share one receipt
	 * number. If call() throws, everything written in it is rolled back. Exceptions that are not
	 * SQL exceptions come back wrapped as SQLException and reach the catch below. The receipt
	 * number is returned in both cases; billRegisterError() is the only failure signal here.
	 */
	public String registerBillingData() {
		ReceiptCreateManager receiptManager = new ReceiptCreateManager(this, connectionSource);
		final String receiptNo = receiptManager.createReceiptNo();
		try {
			TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					Dao<TBill, Integer> billDao = DaoManager.createDao(connectionSource, TBill.class);
					Dao<TBillDetail, Integer> billDetailDao = DaoManager.createDao(connectionSource, TBillDetail.class);
					Dao<TPayment, Integer> paymentDao = DaoManager.createDao(connectionSource, TPayment.class);
					Dao<TDiscount, Integer> discountDao = DaoManager.createDao(connectionSource, TDiscount.class);
					Dao<TDetailDiscount, Integer> discountDetailDao = DaoManager.createDao(connectionSource, TDetailDiscount.class);
					Dao<TCoupon, Integer> couponDao = DaoManager.createDao(connectionSource, TCoupon.class);
					Dao<TDetailTax, Integer> taxDao = DaoManager.createDao(connectionSource, TDetailTax.class);
					Dao<TPointReceipt, Integer> pointReceiptDao = DaoManager.createDao(connectionSource, TPointReceipt.class);
					Dao<TBillCalculate, Integer> billCalculateDao = DaoManager.createDao(connectionSource,
							TBillCalculate.class);
					Dao<TBillOmInfo, Integer> omDao = DaoManager.createDao(
							connectionSource, TBillOmInfo.class);
					Dao<TBillOmCampaign, Integer> omCampaignDao = DaoManager.createDao(connectionSource,
							TBillOmCampaign.class);

					Dao<TBillStoresDetail, Integer> storesDetailDao = DaoManager.createDao(connectionSource,
							TBillStoresDetail.class);

					Dao<MShop, Integer> shopDao = DaoManager.createDao(connectionSource, MShop.class);
					// A missing shop or division row makes get(0) throw, which rolls back the
					// whole sale.
					MShop shop = shopDao.queryForEq("shopCode", PrefKey.SHOP_CODE.getString(SubtotalActivity.this)).get(0);

					int seqNo = 0;
					boolean priceModFlg = false; // 単価変更したかどうか
					PurchaseListModel listModel = getAppData().getPurchaseListModel();
					int taxoutAmountBfr = 0;
					int maxSize = listModel.purchaseList.size();

					List<TBillDetail> detailList = new ArrayList<>();

					tableName = "会計明細データ";
					for (int i = 0; i < maxSize; i++) {
						TBillDetail detail = new TBillDetail();
						detail.setReceiptNo(receiptNo);
						detail.setSeqNo((long) i);

						PurchaseModel model = listModel.purchaseList.get(i);
						int itemPrice = 0;
						int salePrice = 0;
						int salePriceWithTax = 0;
						int productNum = model.getProductNum();
						int discount = model.getDiscount();

						detail.setDiscountAmount(discount * productNum);
						/** 単価取得 **/
						itemPrice = acquireUnitPrice(model);
						// salePrice and salePriceWithTax are still 0 at this point, so both
						// amounts start at 0. Detail rows are kept in detailList and only written
						// after the OM/STORES amount steps below, so those steps can still
						// overwrite these values.
						detail.setSubtotalDiscountedAmountTaxout(salePrice * productNum);
						detail.setSubtotalDiscountedAmount(salePriceWithTax * productNum);

						detail.setItemCount(productNum);
						detail.setPs(model.getPs());
						int payTax = productNum;
						int taxPrice = 0;
						// Tax is added to the line only for taxable items when the tax-free button
						// is off. Example: 2 × (1000 + 100) = 2200.
						if (model.getTaxType() != TaxType.TAX_FREE.getValue() && taxFreeBtnStatus == 0) {
							taxPrice = model.getTaxPrice();
						}
						payTax = payTax * (itemPrice + taxPrice);
						detail.setSellAmount(payTax);

						if (model.getProductId() != null) {
							MProduct mProuduct = new MProduct();
							mProuduct.setProductId(model.getProductId());
							mProuduct.setInstoreCode(model.getInstoreCode());
							detail.setMProduct(mProuduct);
						}
						detail.setJanCode(model.getJanCode());
						detail.setProductName(model.getProductName());

						// 商品単価変更されたかどうか
						if (model.getModificationPrice() != -1) {
							detail.setPrice(model.getModificationPrice());
							if (mode != PosBillType.CANCEL) {
								priceModFlg = true; // 単価変更操作有り
							}
						} else {
							detail.setPrice(model.getUnitPrice());
						}
						detail.setUnitPrice(model.getUnitPrice());
						detail.setSalesEmployeeId(model.getSalesEmployeeId());
						detail.setTaxType(model.getTaxType());
						detail.setRegisterUser(String.valueOf(getAppData().getRegisterEmployee().getEmployeeId()));
						detail.setDivisionId(model.getDivisionId());

						Dao<MDivision, Integer> divisionDao = DaoManager.createDao(connectionSource, MDivision.class);
						MDivision division = divisionDao.queryForEq("divisionId", model.getDivisionId()).get(0);
						detail.setDivisionName(division.getName());
						detail.setSalesFlg(division.getSalesFlg());

						detail.setEmployeeCode(getAppData().getRegisterEmployee().getEmployeeCode());
						detail.setEmployeeName(getAppData().getRegisterEmployee().getEmployeeName());
						detail.setReceiptDispName(getAppData().getRegisterEmployee().getReceiptDispName());
						detail.setPriceSegment(model.getPriceSegment());
						detail.setReducedTaxId(model.getReducedTaxId());
						detail.setDiscountType(model.getDiscountType());
						detail.setCategoryName(model.getCategoryName());
						detail.setColor(model.getColor());
						detail.setSize(model.getSize());
						detail.setExPointTargetType(model.getExPointTargetType());
						detail.setPointTargetFlg(model.getPointTargetFlg());
						detailList.add(detail);

						// 会計通常配分で利用するので
						model.setSalesFlg(division.getSalesFlg());

						// 税情報
						TDetailTax tax = new TDetailTax();
						tax.setReceiptNo(receiptNo);
						tax.setSeqNo(detail.getSeqNo());
						tax.setDiscountType(model.getDiscountType());
						// With the tax-free button on, the charged tax is 0, but the tax before
						// the exemption is still kept.
						if (taxFreeBtnStatus == 0) {
							tax.setTaxSellPrice(model.getTaxPrice());
							tax.setTaxPrice(model.getTaxUnitPrice());
							tax.setBeforeTaxSellPrice(model.getTaxPrice());
							tax.setBeforeTaxPrice(model.getTaxUnitPrice());
							tax.setTaxUnitPrice(model.getTaxMasterPrice());
						} else {
							tax.setTaxSellPrice(0);
							tax.setTaxPrice(0);
							tax.setBeforeTaxSellPrice(model.getTaxPrice());
							tax.setBeforeTaxPrice(model.getTaxUnitPrice());
							tax.setTaxUnitPrice(model.getTaxMasterPrice());
						}
						tax.setRegisterDatetime(System.currentTimeMillis());
						tax.setRegisterUser(detail.getRegisterUser());
						taxDao.create(tax);

						// sum is a field and is not reset in this method; it keeps adding item
						// counts to its current value.
						sum += model.getProductNum();

						completeInsert(tableName);

						// 割引き処理
						if (mode != PosBillType.CANCEL && model.getDiscountList() != null) {
							// This field is overwritten for every line, so afterwards it holds the
							// last line's list.
							detailDiscountList = model.getDiscountList();
							OperationLogModel opeLogModel = new OperationLogModel();
							for (DiscountModel disModel : detailDiscountList) {
								opeLogModel.setReceiptNo(receiptNo);
								opeLogModel.setSellerName(sellerModel.getName());
								int discountAmount = Integer.valueOf(disModel.getDiscountPrice());
								if (discountAmount != 0) {
									// 明細単位
									tableName = "割引明細データ";
									TDetailDiscount tDdiscount = new TDetailDiscount();
									tDdiscount.setAmount(disModel.getDiscountPercent() == null ? 0 : Integer.valueOf(disModel.getDiscountPercent()));
									tDdiscount.setCalcResultAmount(discountAmount * model.getProductNum());
									tDdiscount.setDiscountId(Long.valueOf(disModel.getDiscountId()));
									tDdiscount.setReceiptNo(receiptNo);
									tDdiscount.setRegisterDatetime(new Timestamp(new Date().getTime()));
									tDdiscount.setRegisterUser(String.valueOf(getAppData().getRegisterEmployee().getEmployeeId()));
									tDdiscount.setSeqNo((long) i);
									tDdiscount.setDiscountName(disModel.getDiscountName());
									discountDetailDao.create(tDdiscount);
									completeInsert(tableName);
								}
							}
							if (opeLogModel.getReceiptNo() != null) {
								OperationLogManager opeLogManager = new OperationLogManager(SubtotalActivity.this, connectionSource);
								opeLogModel.setDiscountList(detailDiscountList);
								opeLogModel.setProductDto(getAppData().getProductDto());
								String json = JsonUtil.toJson(opeLogModel);
								opeLogManager.registerLog(OperationType.PRODUCT_DISCOUNT.getValue(), json, false);
							}
						}
					}

					// Tax-free mode zeroes both tax totals before they are passed to calcAmount.
					// The same reset is repeated before the bill header is filled.
					if (taxFreeBtnStatus == 1) {
						taxInAmount = 0;
						taxOutAmount = 0;
					}

					// STORES合計。会計でのポイント対象外も区別して出力。
					long storesTotalPrice = 0L;
					long storesNaTotalPrice = 0L;
					if (PrefKey.OM_FLG.getBoolean(SubtotalActivity.this)) {
						if (subtotalDiscount != 0) { // 小計取り引き対象がある時は別の計算方法を行う
							calcAmount(detailList, CommaUtil.intValue(q.id(R.id.totalText).getText().toString()), taxOutAmount, taxInAmount);
						} else {
							for (TBillDetail t : detailList) {
								//税抜き
								t.setSubtotalDiscountedAmountTaxout(t.getPrice() * t.getItemCount() - t.getDiscountAmount());
							}
						}
					} else { // OM未使用
						// OM未使用時かつ、STORES設定ONの時
						// STORES会計明細レコードを作成
						if (PrefKey.STORES_USE_FLG.getBoolean(SubtotalActivity.this)) {
							// 案分金額計算後にする。
							calcAmount(detailList, CommaUtil.intValue(q.id(R.id.totalText).getText().toString()), taxOutAmount, taxInAmount, SubtotalDiscountType.PRORATED.getType());
							tableName = "STORES会計明細データ";

							for (TBillDetail t : detailList) {
								// 会計明細データ参照
								if (t.getExPointTargetType() != 2) {
									// ポイント対象品分
									if (t.getPointTargetFlg() == 1) {
										storesTotalPrice += t.getSubtotalDiscountedAmount();
										// ポイント対象外（マスタ）分
									} else if (t.getPointTargetFlg() == 0 && t.getExPointTargetType() == 1) {
										storesNaTotalPrice += t.getSubtotalDiscountedAmount();
									}

									TBillStoresDetail detail = new TBillStoresDetail();
									detail.setReceiptNo(receiptNo);
									// STORES rows are numbered from 1, while the bill detail seqNo
									// is the 0-based list index.
									detail.setSeqNo(t.getSeqNo() + 1L);
									detail.setProductId(t.getMProduct() != null ? t.getMProduct().getProductId().longValue() : 0L);
									detail.setJanCode(t.getJanCode());
									detail.setProductName(t.getProductName());
									// The unit price is the discounted line amount divided by the
									// count, truncated. Example: 1000 for 3 items gives 333. A
									// count of 0 would throw.
									detail.setPrice(t.getSubtotalDiscountedAmount() / t.getItemCount());
									detail.setItemCount(t.getItemCount());
									detail.setCategoryName(t.getCategoryName());
									detail.setSku1(t.getColor());
									detail.setSku2(t.getSize());
									detail.setSku3(t.getJanCode());
									detail.setSku4(t.getMProduct() != null ?
											t.getMProduct().getInstoreCode() : "");
									detail.setRegisterDatetime(System.currentTimeMillis());
									detail.setRegisterUser(t.getRegisterUser());
									storesDetailDao.create(detail);
								}
							}
							completeInsert(tableName);
						}
						// This runs in every non-OM case. When STORES is on, it runs after the
						// STORES rows were already written from the prorated call above.
						calcAmount(detailList, CommaUtil.intValue(q.id(R.id.totalText).getText().toString()), taxOutAmount, taxInAmount);
					}

					tableName = "会計明細データ";
					for (TBillDetail t : detailList) {
						billDetailDao.create(t);
					}

					if (priceModFlg) {
						OperationLogManager opeLogManager = new OperationLogManager(SubtotalActivity.this, connectionSource);
						OperationLogModel opeLogModel = new OperationLogModel();
						opeLogModel.setReceiptNo(receiptNo);
						opeLogModel.setSellerName(sellerModel.getName());
						opeLogModel.setProductDto(getAppData().getProductDto());
						String json = JsonUtil.toJson(opeLogModel);
						opeLogManager.registerLog(OperationType.MODIFIED_PRICE.getValue(), json, false);
					}

					tableName = "支払明細データ";

					int addedPointConverted = 0;
					// Points only reduce the payment rest when OM or STORES is on. Math.abs makes
					// a negative converted price reduce the rest too.
					if (PrefKey.OM_FLG.getBoolean(SubtotalActivity.this) || PrefKey.STORES_USE_FLG.getBoolean(SubtotalActivity.this)) {
						addedPointConverted = Math.abs(convertedPrice);
					}

					int couponDiscount = 0;
					if (PrefKey.COUPON_USE_FLG.getBoolean(SubtotalActivity.this) && couponModel != null) {
						couponDiscount = couponModel.getCoupon_discount();
					}

					// ポイント・クーポン分を除いた支払残額
					int payRest = CommaUtil.intValue(q.id(R.id.totalText).getText().toString()) - addedPointConverted - couponDiscount;

					List<PaymentTypeModel> nonDue = new ArrayList<PaymentTypeModel>();
					List<PaymentTypeModel> due = new ArrayList<PaymentTypeModel>();
					List<PaymentTypeModel> cash = new ArrayList<PaymentTypeModel>();
					List<PaymentTypeModel> card = new ArrayList<PaymentTypeModel>();
					for (int i = 0; i < paymentTypeListModel.paymentTypeList.size(); i++) {
						PaymentTypeModel model = paymentTypeListModel.paymentTypeList.get(i);
						// Entries with cash type 99, or with no money entered (0 after removing
						// spaces and commas), get no payment row.
						if (model.getCashType() == 99) {
							continue;
						} else if (model.getMoney().replaceAll(" ", "").replace(",", "") == null
								|| model.getMoney().replaceAll(" ", "").replace(",", "").equals("0")) {
							continue;
						}
						// 現金の場合（CASHTYPEを支払方法IDより先に判定する）
						if (model.getCashType() == 2) {
							cash.add(model);
							// クレジットの場合
						} else if (model.getPaymentTypeId() == 2) {
							card.add(model);
							// (お釣りなし)支払方法
						} else if (model.getPaymentChangeType() == 1) {
							nonDue.add(model);
							// (お釣りあり)支払方法
						} else if (model.getPaymentChangeType() == 2) {
							due.add(model);
						}
					}

					// クレジットカード処理
					if (card.size() > 0) {
						TPayment payment;
						for (PaymentTypeModel model : card) {
							payment = new TPayment();
							payment.setReceiptNo(receiptNo);
							payment.setSeqNo(seqNo);
							payment.setPaymentId(model.getPaymentId());
							payment.setPaymentTypeId(model.getPaymentTypeId());
							payment.setPaymentName(model.getPaymentTypeName());
							payment.setAdjustment(0);
							payment.setPaymentChangeType(model.getPaymentChangeType());
							payment.setRegisterDatetime(new Timestamp(new Date().getTime()));
							payment.setRegisterUser(String.valueOf(getAppData().getRegisterEmployee().getEmployeeId()));

							// Money is parsed after removing spaces and commas. Text that is not a
							// number throws here and rolls back the whole sale.
							int keepTarget = Integer.valueOf(model.getMoney().replaceAll(" ", "").replace(",", ""));
							payment.setKeep(keepTarget);

							if (payRest >= 0) {
								// お釣りが発生するかどうかの判断
								if (payRest > keepTarget) {
									payment.setAmount(keepTarget);
									model.setAmount(keepTarget);
									// おつりが発生する際
								} else {
									payment.setAmount(payRest);
									model.setAmount(payRest);
									// Card cannot give change, so the part above the rest is
									// counted in overNoChange. Example: rest 1000, card 1200 gives
									// amount 1000 and overNoChange 200.
									overNoChange += (keepTarget - payRest);
								}
								payRest = payRest - keepTarget;
							} else {
								payment.setAmount(0);
								model.setAmount(0);
								overNoChange += keepTarget;
							}
							paymentDao.create(payment);
							seqNo++;
						}
					}

					// 現金ではない、お釣りが発生しない支払方法
					if (nonDue.size() != 0) {
						TPayment tPayment;
						for (PaymentTypeModel model : nonDue) {
							tPayment = new TPayment();
							tPayment.setReceiptNo(receiptNo);
							tPayment.setSeqNo(seqNo);
							tPayment.setPaymentId(model.getPaymentId());
							tPayment.setPaymentTypeId(model.getPaymentTypeId());
							tPayment.setPaymentName(model.getPaymentTypeName());
							tPayment.setAdjustment(0);
							tPayment.setPaymentChangeType(model.getPaymentChangeType());
							tPayment.setRegisterDatetime(new Timestamp(new Date().getTime()));
							tPayment.setRegisterUser(String.valueOf(getAppData().getRegisterEmployee().getEmployeeId()));
							int keep = Integer.valueOf(model.getMoney().replaceAll(" ", "").replace(",", ""));
							tPayment.setKeep(keep);
							if (payRest >= 0) {
								// お釣りが発生するかどうかの判断
								if (payRest > keep) {
									tPayment.setAmount(keep);
									model.setAmount(keep);
									// おつりが発生する際
								} else {
									tPayment.setAmount(payRest);
									model.setAmount(payRest);
									overNoChange += (keep - payRest);
								}
								payRest = payRest - keep;
							} else {
								tPayment.setAmount(0);
								model.setAmount(0);
								overNoChange += keep;
							}
							paymentDao.create(tPayment);
							seqNo++;
						}
					}

					// 現金ではない、お釣りが発生する支払方法
					if (due.size() != 0) {
						TPayment tPayment;
						for (PaymentTypeModel model : due) {
							tPayment = new TPayment();
							tPayment.setReceiptNo(receiptNo);
							tPayment.setSeqNo(seqNo);
							tPayment.setPaymentId(model.getPaymentId());
							tPayment.setPaymentTypeId(model.getPaymentTypeId());
							tPayment.setPaymentName(model.getPaymentTypeName());
							tPayment.setAdjustment(0);
							tPayment.setPaymentChangeType(model.getPaymentChangeType());
							tPayment.setRegisterDatetime(new Timestamp(new Date().getTime()));
							tPayment.setRegisterUser(String.valueOf(getAppData().getRegisterEmployee().getEmployeeId()));
							int keep = CommaUtil.intValue(model.getMoney());
							tPayment.setKeep(keep);
							if (payRest >= 0) {
								// お釣りが発生するかどうかの判断
								if (payRest > keep) {
									tPayment.setAmount(keep);
									model.setAmount(keep);
									// おつりが発生する際
								} else {
									tPayment.setAmount(payRest);
									model.setAmount(payRest);
								}
								payRest = payRest - keep;
							} else {
								tPayment.setAmount(0);
								model.setAmount(0);
							}
							paymentDao.create(tPayment);
							seqNo++;
						}
					}

					// 現金処理
					if (cash.size() != 0) {
						TPayment tPayment;
						for (PaymentTypeModel model : cash) {
							tPayment = new TPayment();
							tPayment.setReceiptNo(receiptNo);
							tPayment.setSeqNo(seqNo);
							tPayment.setPaymentId(model.getPaymentId());
							tPayment.setPaymentTypeId(model.getPaymentTypeId());
							tPayment.setPaymentName(model.getPaymentTypeName());
							tPayment.setAdjustment(0);
							tPayment.setPaymentChangeType(model.getPaymentChangeType());
							tPayment.setRegisterDatetime(new Timestamp(new Date().getTime()));
							tPayment.setRegisterUser(String.valueOf(getAppData().getRegisterEmployee().getEmployeeId()));
							int keep = CommaUtil.intValue(model.getMoney());
							tPayment.setKeep(keep);
							if (payRest >= 0) {
								// お釣りが発生するかどうかの判断
								if (payRest > keep) {
									tPayment.setAmount(keep);
									model.setAmount(keep);
									// おつりが発生する際
								} else {
									tPayment.setAmount(payRest);
									model.setAmount(payRest);
								}
								payRest = payRest - keep;
							} else {
								tPayment.setAmount(0);
								model.setAmount(0);
							}
							paymentDao.create(tPayment);
							seqNo++;
						}
					}

					completeInsert(tableName);

					int price = CommaUtil.intValue(q.id(R.id.totalText).getText().toString());
					// Change is what was handed over minus the total minus the overpay on
					// no-change methods. Example: keep shows 1200, total 1000, card 1200 gave
					// overNoChange 200, so change is 1200 - 1000 - 200 = 0.
					int change = CommaUtil.intValue(q.id(R.id.keep).getText().toString()) - price - overNoChange;
					// 税率変更操作ログ
					if (!StringUtils.equals(PrefKey.TAX_RATE_TMP.getString(SubtotalActivity.this), "null")) {
						OperationLogManager reduManager = new OperationLogManager(SubtotalActivity.this, connectionSource);
						OperationLogModel opeLogModel = new OperationLogModel();
						opeLogModel.setReceiptNo(receiptNo);
						opeLogModel.setSellerName(sellerModel.getName());
						opeLogModel.setProductDto(getAppData().getProductDto());
						String json = JsonUtil.toJson(opeLogModel);
						reduManager.registerLog(OperationType.TAX_RATE_CHANGE.getValue(), json, false);
					}

					tableName = "会計データ";
					TBill bill = new TBill();
					bill.setReceiptNo(receiptNo);
					bill.setTotalItemCount(sum);
					bill.setTotalSaleAmount(CommaUtil.intValue(q.id(R.id.totalText).getText().toString()));
					// 開局日（設定から取得、YYYYMMDDをDateに変換）
					String startDateStr = PrefKey.START_SERVICE_DATE.getString(SubtotalActivity.this);
					Date startDate = DateUtil.toDate(startDateStr, DateUtil.Format.FORMAT_YYYYMMDD);
					billDatetime = new Date();
					bill.setBillDatetime(new Timestamp(billDatetime.getTime()));
					bill.setReceiptDate(startDate);
					bill.setTaxRate(PrefKey.TAX_RATE.getInt(SubtotalActivity.this));
					bill.setTaxAmount(CommaUtil.intValue(q.id(R.id.exciseText).getText().toString()));
					bill.setTaxOutAmountBfr(taxoutAmountBfr); // 現状は常に0
					bill.setTaxExemption(taxFree);
					bill.setPointUseFlg(BooleanUtils.toInteger(PrefKey.POINT_USE_FLG.getBoolean(SubtotalActivity.this)));
					bill.setSellerId(sellerModel.getEmloyeeId());
					bill.setSellerCode(sellerModel.getCode());
					bill.setSeller(sellerModel.getName());
					bill.setReceiptDispName(sellerModel.getReceiptDispName());
					if (taxFreeBtnStatus == 1) {
						taxInAmount = 0;
						taxOutAmount = 0;
					}
					bill.setTaxInAmount(taxInAmount);
					bill.setTaxOutAmount(taxOutAmount);
					bill.setTheChange(change);
					bill.setStoresId(PrefKey.STORES_ID.getLong(SubtotalActivity.this));
					bill.setStoresFlg(BooleanUtils.toInteger(PrefKey.STORES_USE_FLG.getBoolean(SubtotalActivity.this)));
					if (customerModel != null) {
						bill.setCustCardNo(customerModel.getCardNo());
						// 全国mc連携登録の場合
						if (PrefKey.AMC_FLG.getBoolean(SubtotalActivity.this)) {
							SubtotalDto subtotalDto = getTransitionDto(SubtotalDto.class);
							if (subtotalDto != null && subtotalDto.isCustomerViewpayFlg()) {
								addPoint = subtotalDto.getAddPoint();
							} else {
								addPoint = CommaUtil.intValue(q.id(R.id.addPointTextView).getText().toString());
							}
							// In the nationwide-link case, the point values are recorded only when
							// addPoint is not negative.
							if (addPoint >= 0) {
								bill.setAddPoint(addPoint);
								bill.setPointRate(pointUp);
							}
						}
						// 以外の場合
						else if (addPoint != 0) {
							bill.setAddPoint(Math.abs(addPoint));
							bill.setPointRate(pointUp);
						}
						if (usePoint > 0) {
							if (SubtotalActivity.this.mode == PosBillType.SALE) {
								bill.setPointUseAmount(CommaUtil.intValue(q.id(getPointConvertedTextId()).getText().toString()));
							} else if (SubtotalActivity.this.mode == PosBillType.RETURNED) {
								// 返品会計なら使用ポイントを負とする
								usePoint = -usePoint;
								bill.setPointUseAmount(-CommaUtil.intValue(q.id(getPointConvertedTextId()).getText().toString()));
							}
							bill.setUsePoint(usePoint);
							if (PrefKey.STORES_USE_FLG.getBoolean(SubtotalActivity.this)) {
								// Only point use above the point-excluded (master) STORES amount
								// reduces storesTotalPrice. Example: 300 used, 100 excluded, total
								// reduced by 200.
								long usePointAmout = Math.abs(bill.getPointUseAmount());
								// 使用ポイント換算からポイント対象外商品分を引く
								usePointAmout -= storesNaTotalPrice;
								if (usePointAmout > 0) {
									// STORES預かり金からポイント利用分を引く
									storesTotalPrice -= usePointAmout;
								}
							}
						}
						// On returns, added points are taken back and the negative usePoint adds
						// the used points back. Example: balance 500, addPoint 30, usePoint -100,
						// lossPoint 0 gives 500 - 30 + 100 = 570.
						if (SubtotalActivity.this.mode == PosBillType.RETURNED) {
							bill.setTotalPoint(customerModel.getPoint() - Math.abs(addPoint) - usePoint - lossPoint);
						} else {
							bill.setTotalPoint(customerModel.getPoint() + Math.abs(addPoint) - usePoint - lossPoint);
						}
					} else {
						// 現時点で預かりポイントは0以上しか設定されていないのでnullが入る可能性は未考慮
						// 返品の場合に注意する必要あり
						if (SubtotalActivity.this.mode == PosBillType.SALE) {
							bill.setDepositPoint(addPoint);
						}
					}
					bill.setStoresTotalPrice(storesTotalPrice);
					bill.setReceiptCount(0);
					// Bill type priority: a non-sale mode from the product screen, then the
					// subtotal screen's mode when this screen is not in sale mode, otherwise 0.
					if (getTransitionDto(ProductDto.class) != null
							&& getTransitionDto(ProductDto.class).getMode() != PosBillType.SALE) {
						bill.setBillType(getTransitionDto(ProductDto.class).getMode().getValue());
					} else if (SubtotalActivity.this.mode != PosBillType.SALE) {
						bill.setBillType(getTransitionDto(SubtotalDto.class).getMode());
					} else {
						bill.setBillType(0);
					}
					bill.setRegisterEmployeeId(getAppData().getRegisterEmployee().getEmployeeId().longValue());
					bill.setRegisterEmployeeCode(getAppData().getRegisterEmployee().getEmployeeCode());
					bill.setRegisterEmployeeName(getAppData().getRegisterEmployee().getEmployeeName());
					bill.setSendServer(0);
					bill.setRegisterUser(String.valueOf(getAppData().getRegisterEmployee().getEmployeeId()));

					bill.setShopId(shop.getShopId());
					bill.setShopCode(shop.getShopCode());
					bill.setShopName(shop.getShopName());
					bill.setRegisterNo(PrefKey.REGISTER_NO.getString(SubtotalActivity.this));
					PackageInfo versionInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					bill.setVersionNo(versionInfo.versionName);
					bill.setRegisterDatetime(new Timestamp(System.currentTimeMillis()));

					// 会計データ作成
					billDao.create(bill);
					completeInsert(tableName);

					// OM会計情報作成
					if (PrefKey.OM_FLG.getBoolean(SubtotalActivity.this)) {
						tableName = "OM会計情報データ";
						String transactionNo = receiptManager.createTransactionNo(receiptNo);
						String transactionKey = transactionNo.substring(0, transactionNo.length()
								- 4)
								+ receiptNo.substring(receiptNo.length() - 4);
						System.out.println("transactionNo:" + transactionNo);
						System.out.println("transactionKey:" + transactionKey);
						int amountWithTax = CommaUtil.intValue(q.id(R.id.totalText).getText().toString());
						// Point-excluded product amounts are removed from the taxed target. In
						// tax-free mode their tax is added back.
						amountWithTax = amountWithTax - pointTargetModel.getPointNaProductPriceAmount();
						if (taxFreeBtnStatus == 1) {
							amountWithTax += pointTargetModel.getPointNaProductPriceTaxAmount();
						}

						TBillOmInfo tBillOmInfo = new TBillOmInfo();
						tBillOmInfo.setReceiptNo(receiptNo);
						// 取引番号は下4桁を格納
						tBillOmInfo.setTransactionKey(transactionNo);
						// Only the last four characters are stored, so the transaction number must
						// be at least four long.
						tBillOmInfo.setTransactionNo(transactionNo.substring(
								transactionNo.length() - 4, transactionNo.length()));
						tBillOmInfo.setOmShopCode(PrefKey.OM_SHOP_CODE.getString(SubtotalActivity.this));
						tBillOmInfo.setBillType(bill.getBillType());
						tBillOmInfo.setPointTargetAmount(proper + sale);
						tBillOmInfo.setPointTargetAmountWithTax(amountWithTax);
						if(customerModel != null) {
							tBillOmInfo.setRankId(customerModel.getOmInfo().getRankId());
							tBillOmInfo.setOmCustomerType(customerModel.getOmInfo().getType());
							tBillOmInfo.setLastTotalPoint(customerModel.getPoint());
							tBillOmInfo.setAddPointBase(customerModel.getOmInfo().getAddPointBase());
							tBillOmInfo.setAddPointBonus(customerModel.getOmInfo().getAddPointBonus());
							tBillOmInfo.setPointLimitDate(customerModel.getOmInfo().getPointLimitDate());
						} else {
							tBillOmInfo.setRankId(null);
							tBillOmInfo.setOmCustomerType(null);
							tBillOmInfo.setLastTotalPoint(0);
							tBillOmInfo.setAddPointBase(0);
							tBillOmInfo.setAddPointBonus(0);
							tBillOmInfo.setPointLimitDate(null);
						}
						tBillOmInfo.setPointCalcDate(getAppData().productDto.getOmPointCalcDate());
						if (campaignModel != null) {
							tBillOmInfo.setCampaignNo(campaignModel.getPlanningNo());
						} else {
							// With no campaign chosen, the OM default campaign from settings is
							// used.
							tBillOmInfo.setCampaignNo(PrefKey.OM_DEFAULT_CAMPAIGN.getString(SubtotalActivity.this));
						}
						tBillOmInfo.setPointUseFlg(BooleanUtils.toInteger(PrefKey.POINT_USE_FLG.getBoolean(SubtotalActivity.this)));
						tBillOmInfo.setRegisterDatetime(System.currentTimeMillis());
						tBillOmInfo.setRegisterUser(String.valueOf(getAppData().getRegisterEmployee().getEmployeeId()));
						omDao.create(tBillOmInfo);
						completeInsert(tableName);
						
						// Campaign Info
						if (customerModel != null) {
							List<OmCampaignModel> omCampaigns = customerModel.getOmInfo().getCampaign();
							if (omCampaigns != null && !omCampaigns.isEmpty()) {
								tableName = "OM会計キャンペーン情報データ";
								for (OmCampaignModel omCampaign : omCampaigns) {
									TBillOmCampaign tBillOmCampaign = new TBillOmCampaign();
									tBillOmCampaign.setReceiptNo(receiptNo);
									tBillOmCampaign.setCampaignNo(omCampaign.getCampaignNo());
									tBillOmCampaign.setAddPointBase(omCampaign.getProperBasePoint() + omCampaign.getSaleBasePoint());
									tBillOmCampaign.setAddPointBonus(omCampaign.getProperBonusPoint() + omCampaign.getSaleBonusPoint());
									tBillOmCampaign.setPointTargetAmount(omCampaign.getProperPointAmountTotal()
											+ omCampaign.getSalePointAmountTotal());
									tBillOmCampaign.setPointLimitDate(omCampaign.getPointLimitDate());
									tBillOmCampaign.setRegisterDatetime(System.currentTimeMillis());
									tBillOmCampaign.setRegisterUser(String.valueOf(getAppData().getRegisterEmployee().getEmployeeId()));
									omCampaignDao.create(tBillOmCampaign);
								}
								completeInsert(tableName);
							}
						}
					}

					// 単体の時に行う。全国MC連携時は行わない。
					if (!PrefKey.AMC_FLG.getBoolean(SubtotalActivity.this) && customerModel != null) {
						tableName = "ポイント履歴データ";

						registerPoint(receiptNo);

						completeInsert(tableName);
					}

					tableName = "会計中間計算データ";

					ReducedTaxCalcManager manager = new ReducedTaxCalcManager(SubtotalActivity.this, taxRate);
					List<ReducedTaxReceiptModel> children = null;
					int couponAmount = CommaUtil.intValue(q.id(R.id.couponDiscountTextView).getText().toString());
					// The point deduction is given as a positive amount whatever the sign of
					// usePoint. Example: usePoint -100 at rate 2 gives 200.
					children = manager.calcAll(listModel.purchaseList, subtotalDiscount, Math.abs(usePoint * rate), couponAmount, taxFreeBtnStatus == 1).getAll();

					// Intermediate tax rows are numbered from 1 in the order calcAll returns them.
					int tSeq = 1;
					for (ReducedTaxReceiptModel child : children) {
						TBillCalculate billCalculate = new TBillCalculate();
						billCalculate.setReceiptNo(receiptNo);
						billCalculate.setSeqNo(tSeq);
						billCalculate.setTaxRate(child.getTaxRate());
						billCalculate.setTaxOutSalesAmount((int) child.getSalesOutTax());
						billCalculate.setTaxOutAmount(child.getOutTax());
						billCalculate.setTaxInSalesAmount((int) child.getSalesInTax());
						billCalculate.setTaxInAmount(child.getInTax());
						billCalculate.setExcludeSalesAmount(child.getExcludeSalesAmount());
						billCalculate.setExcludeTaxAmount(child.getExcludeTaxAmount());
						billCalculate.setRegisterUser(String.valueOf(getAppData().getRegisterEmployee().getEmployeeId()));
						billCalculate.setRegisterDatetime(System.currentTimeMillis());
						tSeq++;
						billCalculateDao.create(billCalculate);
					}
					completeInsert(tableName);

					// 割り引き情報
					tableName = "割引データ";
					if ((mode == PosBillType.SALE || mode == PosBillType.RETURNED)
							&& discountList != null) {
						// A displayed subtotal discount of 0 skips all subtotal discount rows and
						// the log.
						int discountTotal = Integer.valueOf(q.id(R.id.subTotalDiscountText).getText().toString().replaceAll(" ", "").replace(",", ""));
						if(discountTotal !=0){
							OperationLogModel opeLogModel = new OperationLogModel();
							for (int i = 0; i < discountList.size(); i++) {
								opeLogModel.setReceiptNo(receiptNo);
								opeLogModel.setSellerName(sellerModel.getName());
								DiscountModel model = discountList.get(i);
								int discountAmount = Integer.valueOf(model.getDiscountPrice());
								if (discountAmount != 0) {
									// 小計単位
									TDiscount tDiscount = new TDiscount();
									tDiscount.setReceiptNo(receiptNo);
									tDiscount.setDiscountId((long) Integer.valueOf(model.getDiscountId()).intValue());
									tDiscount.setAmount(model.getDiscountPercent() == null ? 0 : Integer.valueOf(model.getDiscountPercent()));
									// calcType is 1 when a percent is set, otherwise 0.
									tDiscount.setCalcType(model.getDiscountPercent() == null ? 0 : 1);
									tDiscount.setCalcResultAmount(Integer.valueOf(model.getDiscountPrice()));
									tDiscount.setRegisterDatetime(new Timestamp(new Date().getTime()));
									tDiscount.setRegisterUser(String.valueOf(getAppData().getRegisterEmployee().getEmployeeId()));
									tDiscount.setDiscountName(model.getDiscountName());
									discountDao.create(tDiscount);
								}
							}
							completeInsert(tableName);
							if (opeLogModel.getReceiptNo() != null) {
								OperationLogManager opeLogManager = new OperationLogManager(SubtotalActivity.this, connectionSource);
								opeLogModel.setDiscountList(discountList);
								opeLogModel.setProductDto(getAppData().getProductDto());
								String json = JsonUtil.toJson(opeLogModel);
								opeLogManager.registerLog(OperationType.SUBTOTAL_DISCOUNT.getValue(), json, false);
							}
						}
					}

					// クーポン使用時
					if (PrefKey.AMC_FLG.getBoolean(SubtotalActivity.this) && !StringUtils.isEmpty(q.id(R.id.couponNoHidden).getText().toString())) {
						tableName = "クーポンデータ";
						TCoupon tCoupon = new TCoupon();
						tCoupon.setReceiptNo(receiptNo);
						tCoupon.setDiscountAmount(Integer.valueOf(CommaUtil.removeComma(q.id(R.id.couponDiscountTextView).getText().toString())));
						tCoupon.setDiscountRate(0);
						tCoupon.setCouponNo(q.id(R.id.couponNoHidden).getText().toString());
						tCoupon.setCouponName(q.id(R.id.couponNameText).getText().toString());
						tCoupon.setRegisterDatetime(new Timestamp(new Date().getTime()));
						tCoupon.setRegisterUser(String.valueOf(getAppData().getRegisterEmployee().getEmployeeId()));
						couponDao.create(tCoupon);
						completeInsert(tableName);
					}
					// クーポン機能利用の場合
					if (PrefKey.COUPON_USE_FLG.getBoolean(SubtotalActivity.this)) {
						if (couponModel != null) {
							tableName = "クーポンデータ";
							TCoupon tCoupon = new TCoupon();
							tCoupon.setReceiptNo(receiptNo);
							tCoupon.setCouponId(couponModel.getCoupon_id());
							tCoupon.setCouponNo(couponModel.getCoupon_no());
							tCoupon.setCouponName(couponModel.getCoupon_name());
							tCoupon.setDiscountAmount(couponModel.getCoupon_discount());
							tCoupon.setDiscountRate(couponModel.getCoupon_discount_rate());
							tCoupon.setRegisterDatetime(new Timestamp(new Date().getTime()));
							tCoupon.setRegisterUser(String.valueOf(getAppData().getRegisterEmployee().getEmployeeId()));
							couponDao.create(tCoupon);
							completeInsert(tableName);
						}
					}

					int viewFlgInt = PrefKey.CUSTOMER_VIEW_FLG.getInt(SubtotalActivity.this);
					boolean isCustomerView = (viewFlgInt == 1) ? true : false;
					boolean isAddPoint = PrefKey.ADD_POINT_VIEW_FLG.getBoolean(SubtotalActivity.this);
					String btnName = getResourceString(SubtotalBtnType.of(isCustomerView, isAddPoint)
							.getOnTextId());
					// A point receipt is made only when the button currently shows its "on" text.
					if (isAddPoint && StringUtils.equals(q.id(R.id.pr_btn).getText(), btnName)) {
						// ポイントレシート管理番号生成
						tableName = "ポイントレシートデータ";
						TPointReceipt pointRecepit = new TPointReceipt();
						pointRecepit.setPointReceiptNo(receiptManager.createPointReceiptNo());
						pointRecepit.setReceiptNo(receiptNo);
						pointRecepit.setReceiptDate(startDate);
						pointRecepit.setShopId(shop.getShopId());
						pointRecepit.setShopCode(shop.getShopCode());
						pointRecepit.setShopName(shop.getShopName());
						pointRecepit.setPointUp(pointUp);
						pointRecepit.setAddPoint(calcAddPoint(false));
						pointRecepit.setRegisterUser(String.valueOf(getAppData().getRegisterEmployee().getEmployeeId()));
						pointReceiptDao.create(pointRecepit);
						completeInsert(tableName);
					}

					// The DAO caches are cleared and every DAO made above is unregistered before
					// the transaction commits.
					DaoManager.clearDaoCache();
					DaoManager.clearCache();

					DaoManager.unregisterDao(connectionSource, billDao);
					DaoManager.unregisterDao(connectionSource, billDetailDao);
					DaoManager.unregisterDao(connectionSource, paymentDao);
					DaoManager.unregisterDao(connectionSource, discountDao);
					DaoManager.unregisterDao(connectionSource, discountDetailDao);
					DaoManager.unregisterDao(connectionSource, couponDao);
					DaoManager.unregisterDao(connectionSource, taxDao);
					DaoManager.unregisterDao(connectionSource, pointReceiptDao);
					DaoManager.unregisterDao(connectionSource, billCalculateDao);
					DaoManager.unregisterDao(connectionSource, omDao);
					DaoManager.unregisterDao(connectionSource, omCampaignDao);
					DaoManager.unregisterDao(connectionSource, storesDetailDao);

					return null;
				}
			});
		} catch (SQLException exception) {
			exception.getStackTrace();
			billRegisterError();
			System.out.println(tableName + "の登録に失敗");
		}
		return receiptNo;
	}

}
