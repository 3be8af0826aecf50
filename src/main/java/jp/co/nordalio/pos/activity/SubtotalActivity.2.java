package jp.co.nordalio.pos.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.androidquery.AQuery;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.ProductDto;
import jp.co.nordalio.pos.activity.dto.SubtotalDto;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.CustomerDisplayActivity;
import jp.co.nordalio.pos.common.constant.AnimationType;
import jp.co.nordalio.pos.common.constant.KaiinStatusType;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.constant.SubtotalBtnType;
import jp.co.nordalio.pos.common.constant.SubtotalDiscountType;
import jp.co.nordalio.pos.common.util.CalculationTaxUtil;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.entity.MConfig;
import jp.co.nordalio.pos.model.CampaignModel;
import jp.co.nordalio.pos.model.CouponModel;
import jp.co.nordalio.pos.model.CustomerModel;
import jp.co.nordalio.pos.model.DiscountModel;
import jp.co.nordalio.pos.model.OmPointDetailReceiptModel;
import jp.co.nordalio.pos.model.PaymentModel;
import jp.co.nordalio.pos.model.PaymentTypeListModel;
import jp.co.nordalio.pos.model.PaymentTypeModel;
import jp.co.nordalio.pos.model.PicModel;
import jp.co.nordalio.pos.model.PointTargetModel;
import jp.co.nordalio.pos.model.PurchaseCancelModel;
import jp.co.nordalio.pos.model.PurchaseListModel;
import jp.co.nordalio.pos.model.PurchaseModel;
import jp.co.nordalio.pos.model.PurchaseResultModel;
import jp.co.nordalio.pos.view.DsToast;
import jp.co.nordalio.pos.view.popup.SellerSelectPopup;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class SubtotalActivity extends CustomerDisplayActivity implements DialogInterface.OnDismissListener {

	protected static ProductDto pDto = null;
	protected PosBillType mode = null; // 会計種別

	protected List<DiscountModel> discountList; // 割引内容
	protected static Boolean isTaxCalcPerProduct;
	protected static int roundOpt;
	protected static int taxRate;

	protected PicModel sellerModel = new PicModel();

	protected PurchaseListModel purchaseListModel;
	protected PurchaseResultModel resultModel;

	protected int viewModeFlg;

	protected SellerSelectPopup pop;

	protected CampaignModel campaignModel;
	protected CustomerModel customerModel;
	protected PointTargetModel pointTargetModel;
	protected CouponModel couponModel;
	protected OmPointDetailReceiptModel omPointDetailReceiptModel;
	protected PaymentTypeListModel paymentTypeListModel;

	protected AlertDialog couponDialog = null;

	protected int discountPossible = 0;
	protected int discountImpossible = 0;
	protected boolean billingEnd = false;

	protected int totalText = 0;
	protected int subtotalDiscount = 0;
	protected int taxFree = 0;
	protected int taxInAmount = 0;
	protected int taxOutAmount = 0;

	protected int addPoint = 0;
	protected int usePoint = 0;
	protected int lossPoint = 0;

	protected int rate = 0;
	protected int convertedPrice = 0;

	protected int couponDiscount = 0;
	protected int pointUp = 1;
	protected int receiptBtnBtnStatus = 0; //0=OFF
	protected int taxFreeBtnStatus = 0;   //0=OFF
	protected int paymentKeepMoney = 0;
	protected int paymentTotalAmount = 0;
	protected boolean isExeCustomerView = false;

	protected int baseWithOutTax = 0;

	//外税計算対応
	private int baseInTax = 0;
	protected AndroidConnectionSource connectionSource;

	// クーポンスキャン
	protected boolean scanCouponFlg = false;

	protected Toast limitedToast = null;
	private CustomTenKeyListener tenKeyListener;
	/**
	 * 多重リクエスト防止フラグ <br>
	 * 会計ボタン押下時、このフラグをtrueにする。
	 */
	protected boolean isProcessing = false;
	//緑ポイント金額
	private int greenPointDiff = 0;


	/**
	 * クーポン用Adapter.
	 */
	private class CouponAdapter extends ArrayAdapter<CouponModel> {

		/** LayoutInflater. */
		private LayoutInflater layoutInflater;

		/**
		 * コンストラクタ.
		 *
		 * @param context
		 *            Context
		 * @param resId
		 *            resId
		 * @param list
		 *            クーポンリスト
		 */
		private CouponAdapter(Context context, int resId, List<CouponModel> list) {
			super(context, resId, list);

			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			CouponModel couponModel;

			// A recycled row view is reused; a new one is inflated only when none is given.
			if (view == null) {
				view = layoutInflater.inflate(R.layout.view_list_coupon, null);
			}

			couponModel = getItem(position);
			if (couponModel != null) {
				AQuery aq = new AQuery(view);// Viewを扱うライブラリ。ここではViewをUIとしてみなすのに使用する。

				// couponNoHidden carries the coupon number; the discount, point and checkout
				// handlers read it back from the view.
				aq.id(R.id.couponNoHidden).text(couponModel.getCoupon_no());
				aq.id(R.id.couponNameTextView).text(couponModel.getCoupon_name());

			}

			return view;
		}
	}

	/**
	 * 小計画面の表示データとボタン操作を設定する.
	 */
	protected void setCommonData() {
		// The first block handles entry from the product screen through pDto. The second runs when
		// returning with a SubtotalDto and overwrites the amounts set by the first.
		getAppData().setSelectedDate(null);
		if (pDto != null && pDto.purchaseListModel.purchaseList != null) {
			purchaseListModel = pDto.purchaseListModel;
			resultModel = CalculationTaxUtil.calcTotalPurchase(purchaseListModel.purchaseList, taxRate, roundOpt,
					isTaxCalcPerProduct, PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(this));
			calcTaxAmount();

			/** 会計種別 */
			mode = pDto.mode;

			/** 取消、返品の場合はお会計ボタンを無効にする */
			if (mode == PosBillType.CANCEL || mode == PosBillType.RETURNED) {
				// Cancel and return bills cannot be settled from this screen.
				q.id(R.id.confirm).enabled(false);
			}

			viewModeFlg = pDto.viewModeFlg;

			customerModel = pDto.customerModel;

			if (PrefKey.OM_FLG.getBoolean(this)) {
				if (pDto.campaignModel != null) {
					campaignModel = pDto.campaignModel;

				}
			}
			couponModel = pDto.getCouponModel();

			// A missing point rate counts as 1.
			pointUp = purchaseListModel.pointRate != null ? purchaseListModel.pointRate.intValue() : 1;

			if (PrefKey.CUSTOMER_MANAGEMENT.getBoolean(this)) {
				initPointData();
			} else {
				pointTargetModel = new PointTargetModel();
			}

			discountImpossible = resultModel.discountImpossible;
			discountPossible = resultModel.discountPossible;
			totalText = resultModel.getSubTotal();

			/** 消費税 */
			q.id(R.id.exciseText).text(CommaUtil.withComma(calcTotalTax()));

			//外税計算対応
			//1.税抜き合計金額を取得
			baseWithOutTax = resultModel.getSubTotal() - resultModel.getTaxOutAmount() - resultModel.getTaxInAmount();
			// The subtotal shown is the pre-tax amount plus inclusive tax; exclusive tax appears
			// only in the excise line. Example: subTotal 1100, taxOut 100, taxIn 0 gives a pre-tax
			// base of 1000, and 1000 is shown.
			baseInTax = resultModel.getTaxInAmount();
			/** 小計 */
			q.id(R.id.subtotalText).text(CommaUtil.withComma(baseWithOutTax + baseInTax));

			/** 合計 */
			q.id(R.id.totalText).text(CommaUtil.withComma(totalText));

			/** 合計ポイント */
			if (mode != PosBillType.CANCEL && customerModel != null) {
				// The customer's point balance is not shown for a cancel.
				q.id(getTotalPointTextId()).text(CommaUtil.withComma(customerModel.point));
			}

			// The return path reads the purchase list from AppData rather than pDto, so it must be
			// stored here.
			getAppData().purchaseListModel = purchaseListModel;
			getAppData().productDto = pDto;

		}

		if (getTransitionDto(SubtotalDto.class) != null) {
			List<PurchaseModel> purchaseList = getAppData().getPurchaseListModel().purchaseList;

			SubtotalDto subtotalDto = getTransitionDto(SubtotalDto.class);
			subtotalDiscount = getTransitionDto(SubtotalDto.class).getDiscount();
			taxFreeBtnStatus = getTransitionDto(SubtotalDto.class).getTaxfreeBtnStatus();
			taxFree = getTransitionDto(SubtotalDto.class).getTaxFree();
			// With tax-free on and prorated discounts, the total is computed with a zero discount
			// and the subtotal discount is then taken off subTotal directly. That keeps the
			// discount out of the per-product tax spread.
			if (taxFreeBtnStatus == 1
					&& PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(this) == SubtotalDiscountType.PRORATED.getType()) {
				resultModel = CalculationTaxUtil.calcTotalPurchase(purchaseList, taxRate, roundOpt,
						isTaxCalcPerProduct, 0, PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(this));
				resultModel.subTotal = resultModel.subTotal - subtotalDiscount;

			} else {
				resultModel = CalculationTaxUtil.calcTotalPurchase(purchaseList, taxRate, roundOpt,
						isTaxCalcPerProduct, subtotalDiscount, PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(this));
			}
			calcTaxAmount();

			// getDiscountPrice holds the amount left after the subtotal discount, so adding the
			// discount back restores the full discountable amount. Example: 800 + 200 = 1000.
			// Integer.valueOf throws NumberFormatException on non-numeric text.
			int total = Integer.valueOf(getTransitionDto(SubtotalDto.class).getDiscountPrice());
			receiptBtnBtnStatus = getTransitionDto(SubtotalDto.class).getReceiptBtnBtnStatus();
			discountPossible = subtotalDiscount + total;

			discountImpossible = getTransitionDto(SubtotalDto.class).getDiscountImpossible();

			viewModeFlg = getTransitionDto(SubtotalDto.class).getViewModeFlg();
			mode = PosBillType.of(getTransitionDto(SubtotalDto.class).getMode());
			discountList = getTransitionDto(SubtotalDto.class).getDiscountList();

			/** ポイント対象データ  */
			pointTargetModel = getTransitionDto(SubtotalDto.class).getPointTargetModel();

			totalText = resultModel.getSubTotal();

			/** 合計 */
			q.id(R.id.totalText).text(CommaUtil.withComma(totalText));
			// 消費税表示
			q.id(R.id.exciseText).text(CommaUtil.withComma(calcTotalTax()));

			//外税計算対応
			//1.税抜き合計金額を取得
			PurchaseResultModel calc = CalculationTaxUtil.calcTotalPurchase(purchaseList, taxRate, roundOpt,
					isTaxCalcPerProduct, PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(this));
			// This uses the overload without the subtotal discount, so the subtotal line shows the
			// pre-discount amount while the total above includes the discount.
			baseWithOutTax = calc.getSubTotal() - calc.getTaxOutAmount() - calc.getTaxInAmount();
			baseInTax = calc.getTaxInAmount();

			/** 小計 */
			q.id(R.id.subtotalText).text(CommaUtil.withComma(baseWithOutTax + baseInTax));
			/** 割引金額 */
			if (subtotalDiscount != 0) {
				// A non-zero discount is shown in the discount color with a leading "-".
				q.id(R.id.subTotalDiscountText).getTextView().setTextColor(getResources().getColor(R.color.discountTextColor));
				q.id(R.id.subTotalDiscountText).text("-" + CommaUtil.withComma(subtotalDiscount));
			} else {
				q.id(R.id.subTotalDiscountText).text(CommaUtil.withComma(subtotalDiscount));
			}

			/** レシートボタン */
			if (receiptBtnBtnStatus == 1) {
				((ToggleButton) q.id(R.id.receiptBtn).getView()).setChecked(true);
			}

			/** 免税チェックボタン */
			if (taxFreeBtnStatus == 1) {
				((ToggleButton) q.id(R.id.tax_freeBtn).getView()).setChecked(true);
				//外税計算対応
				q.id(R.id.subtotalText).text(
						CommaUtil.withComma(baseWithOutTax));
				totalText = calcSubtotal();

				q.id(R.id.totalText).text(CommaUtil.withComma(totalText));
				// taxFree is read back from the excise text set a few lines above, so it must be
				// read before that text is cleared to "0". Spaces and commas are stripped; any
				// other character makes parseInt throw.
				taxFree = Integer.parseInt(q.id(R.id.exciseText).getText()
						.toString().replaceAll(" ", "").replace(",", ""));
				q.id(R.id.exciseText).text("0");
			}

			customerModel = getTransitionDto(SubtotalDto.class).getCustomerModel();
			campaignModel = getTransitionDto(SubtotalDto.class).getCampaignModel();

			if (PrefKey.CUSTOMER_MANAGEMENT.getBoolean(this)) {
				initPointData();
			}

			/** 合計ポイント */
			if (mode != PosBillType.CANCEL && customerModel != null) {
				q.id(getTotalPointTextId()).text(CommaUtil.withComma(customerModel.getPoint()));
			}

			couponModel = getTransitionDto(SubtotalDto.class).getCouponModel();
			if (couponModel != null && PrefKey.AMC_FLG.getBoolean(this)) {
				q.id(R.id.couponNoHidden).text(couponModel.getCoupon_no());
				if (!couponModel.getCoupon_name().isEmpty()) {
					q.id(R.id.couponNameText).text(couponModel.getCoupon_name());
					couponDiscount = couponModel.getCoupon_discount();
					q.id(R.id.couponDiscountTextView).text(CommaUtil.withComma(couponDiscount));
					// Totals and remainder are recomputed only when the coupon has a name; a blank
					// name just shows the default label.
					calcTotalAmount(subtotalDiscount, convertedPrice, couponDiscount);
					calcRemainder();
				} else {
					q.id(R.id.couponNameText).text(R.string.subtotal_coupon_default_name);
				}
			}

			if (subtotalDto.getUsePoint() != 0) {
				rate = PrefKey.APPLY_UNIT_PRICE.getInt(this);
				// Example: 300 points at rate 2 give convertedPrice 600. The shown value comes
				// from the DTO, and the amount comes from the usePoint field.
				convertedPrice = usePoint * rate;
				q.id(getUsePointViewId()).text(CommaUtil.withComma(subtotalDto.getUsePoint()));
			}

			//ポイント領収書チェックボックス
			if (subtotalDto.isPointReceiptFlg()) {
				((ToggleButton) q.id(R.id.pr_btn).getView()).setChecked(true);
			}

		}

		/*************** 取消時 ****************/
		if (mode == PosBillType.CANCEL) {
			// In cancel mode the ProductDto transition must carry a cancel model. The local
			// subtotalDiscount shadows the field and is copied to it only when non-zero.
			PurchaseCancelModel cancelModel = getTransitionDto(ProductDto.class).getPurchaseCancelModel();

			int subtotalDiscount = 0;
			int usedPoint = 0;
			for (DiscountModel discount : cancelModel.getDiscountList()) {
				// Integer.valueOf throws on a non-numeric discount price, whereas the used points
				// below fall back to 0 through NumberUtils.toInt.
				subtotalDiscount += Integer.valueOf(discount.getDiscountPrice());
			}

			/** 割引金額 */
			if (subtotalDiscount != 0) {
				q.id(R.id.subTotalDiscountText).getTextView().setTextColor(getResources().getColor(R.color.discountTextColor));
				q.id(R.id.subTotalDiscountText).text("-" + CommaUtil.withComma(subtotalDiscount));
				this.subtotalDiscount = subtotalDiscount;
			} else {
				q.id(R.id.subTotalDiscountText).text(CommaUtil.withComma(subtotalDiscount));
			}

			if (couponModel != null && PrefKey.AMC_FLG.getBoolean(this)) {
				q.id(R.id.couponNoHidden).text(couponModel.getCoupon_no());
				q.id(R.id.couponNameText).text(couponModel.getCoupon_name());
				q.id(R.id.couponDiscountTextView).text(CommaUtil.withComma(couponModel.getCoupon_discount()));
			}

			if (cancelModel.getBillModel().getUsePoint() != null) {
				rate = PrefKey.APPLY_UNIT_PRICE.getInt(this);
				// Unparsable point text becomes 0 rather than failing. Example: 300 points at rate
				// 1 convert to 300 yen.
				usedPoint = NumberUtils.toInt(cancelModel.getBillModel().getUsePoint());
				usePoint = usedPoint;
				convertedPrice = usePoint * rate;
			}

			q.id(R.id.subtotalText).text(CommaUtil.withComma(cancelModel.getSubTotal().intValue()));
			q.id(getUsePointViewId()).text(CommaUtil.withComma(usedPoint));
			q.id(R.id.totalText).text(CommaUtil.withComma(cancelModel.getBillModel().getTotalSaleAmount()));
			q.id(R.id.exciseText).text(CommaUtil.withComma(cancelModel.getBillModel().getTaxAmount()));
			if (cancelModel.getBillModel().getTheChange() != null) {
				q.id(R.id.change).text(CommaUtil.withComma(cancelModel.getBillModel().getTheChange().intValue()));
			}

			// 免税
			if (cancelModel.getBillModel().getTaxExemption() != null)
				if (NumberUtils.toInt(cancelModel.getBillModel().getTaxExemption()) > 0) {
					taxFreeBtnStatus = 1;
					taxFree = taxInAmount + taxOutAmount;
					((ToggleButton) q.id(R.id.tax_freeBtn).getView()).setChecked(true);
				}
		}

		// Runs after every branch has settled the amounts, so the keep figure uses the final
		// totals.
		calcKeep();

		if (PrefKey.OM_FLG.getBoolean(this)) {
			omPointDetailReceiptModel = new OmPointDetailReceiptModel();
			setOmView();
		}

		// 外部連携の場合は通常のポイントとクーポンの表示を外部連携用に切り替える。
		if (PrefKey.STORES_USE_FLG.getBoolean(this)) {
			q.id(R.id.pointLinearLayout).gone();
			q.id(R.id.usePointBoaderTextView).gone();
			q.id(R.id.omPointLinearLayout).visible();
			q.id(R.id.omUsePointBorderTextView).visible();

			q.id(R.id.addPointLinearLayout).gone();
			q.id(R.id.addPointBoaderTextView).gone();
			q.id(R.id.couponNameLinearLayout).gone();
			q.id(R.id.couponNameBorderBottom).gone();
			q.id(R.id.couponDiscountLinearLayout).gone();
			q.id(R.id.couponDiscountBorderBottom).gone();
		}

		/** 割引金額 */
		q.id(R.id.subTotalDiscountText).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				// After billing ends, during customer view, or in cancel mode, the screen ignores
				// edits.
				if (mode == PosBillType.CANCEL || billingEnd || isExeCustomerView) {
					return;
				}

				if (discountPossible == 0) {
					DsToast.makeText(getApplicationContext(),
							R.string.toast_no_applicable_discountAmount_error, Toast.LENGTH_LONG,
							20).show();
				} else {
					// Set before leaving so a repeated tap is not handled twice.
					isProcessing = true;
					SubtotalDto subtotalDto = new SubtotalDto();
					subtotalDto.setSubtotal(
							Integer.parseInt(CommaUtil.removeComma(q.id(R.id.subtotalText).getText().toString())));
					subtotalDto.setSubtotalWithOut(baseWithOutTax);
					subtotalDto.setDiscountPrice(String.valueOf(discountPossible));
					subtotalDto.setPrice(calcSubtotal());
					subtotalDto.setProductDiscount(resultModel.getDiscount());
					subtotalDto.setDiscount(CommaUtil.intValue(q.id(R.id.subTotalDiscountText).getText().toString()));

					subtotalDto.setExcise(CommaUtil.intValue(q.id(R.id.exciseText).getText().toString()));
					subtotalDto.setMode(mode.getValue());
					subtotalDto.setViewModeFlg(viewModeFlg);

					List<PurchaseModel> list;
					if (getTransitionDto(SubtotalDto.class) != null) {
						subtotalDto.setDiscountList(getTransitionDto(SubtotalDto.class).getDiscountList());
						list = getAppData().getPurchaseListModel().purchaseList;
					} else {
						list = purchaseListModel.purchaseList;
					}
					subtotalDto.setPurchase(list);
					subtotalDto.setReceiptBtnBtnStatus(receiptBtnBtnStatus);
					subtotalDto.setTaxfreeBtnStatus(taxFreeBtnStatus);
					subtotalDto.setDiscountImpossible(discountImpossible);
					subtotalDto.setTaxFree(taxFree);
					subtotalDto.setCustomerModel(customerModel);
					subtotalDto.setPointTargetModel(pointTargetModel);
					subtotalDto.setCampaignModel(campaignModel);

					if (PrefKey.AMC_FLG.getBoolean(SubtotalActivity.this)) {
						couponModel.setCoupon_no(
								q.id(R.id.couponNoHidden).getText().toString());
						couponModel.setCoupon_name(
								q.id(R.id.couponNameText).getText().toString());
						subtotalDto.setCouponModel(couponModel);
					}

					next(SubtotalDiscountActivity.class, subtotalDto, AnimationType.SLIDE_UP);
				}
			}
		});

		if (PrefKey.AMC_FLG.getBoolean(this)) {
			if (couponModel == null) {
				couponModel = new CouponModel();
			}

			// クーポンスキャンボタン
			q.id(R.id.couponScan).clicked(new View.OnClickListener() {
				public void onClick(View v) {
					if (mode == PosBillType.CANCEL || billingEnd || isExeCustomerView || customerModel == null) {
						return;
					}

					// scanCouponFlg still holds the state before this tap, so true here means
					// scanning is being switched off.
					if (scanCouponFlg) {
						// スキャンOFF
						q.id(R.id.couponScan).background(R.drawable.button_coupon_default_selector);
					} else {
						q.id(R.id.couponScan).background(R.drawable.button_coupon_press_selector);
						if (limitedToast != null) {
							limitedToast.cancel();
						}
						limitedToast = DsToast.makeText(SubtotalActivity.this,
								R.string.toast_coupon_scan, Toast.LENGTH_LONG, 20);
						limitedToast.setGravity(Gravity.CENTER, 0, 0);
						limitedToast.show();

					}
					q.id(R.id.couponScan).getButton().setTextSize(15.0f);
					q.id(R.id.couponScan).getButton().setPadding(1, 1, 5, 1);
					//ONOFF切り替え
					scanCouponFlg = !scanCouponFlg;
				}
			});

			// CouponNameText
			q.id(R.id.couponNameText).clicked(new View.OnClickListener() {
				public void onClick(View v) {
					if (mode == PosBillType.CANCEL || billingEnd || isExeCustomerView) {
						return;
					}

					if (!PrefKey.USE_BOTH_POINT_COUPON.getBoolean(SubtotalActivity.this) && !q.id(getUsePointViewId()).getText().toString().equals("0")) {
						DsToast.makeText(SubtotalActivity.this,
								R.string.toast_discount_combination_error, Toast.LENGTH_LONG,
								20).show();
					} else if (customerModel != null && !customerModel.coupon_list.isEmpty()) {
						final List<CouponModel> couponList = customerModel.coupon_list;

						ListView ListView1 = new ListView(SubtotalActivity.this);
						ListView1.setAdapter(new CouponAdapter(SubtotalActivity.this, 0, couponList));
						ListView1.setScrollingCacheEnabled(false);
						ListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

								q.id(R.id.couponNoHidden).text(couponList.get(position).getCoupon_no());
								q.id(R.id.couponNameText).text(couponList.get(position).getCoupon_name());

								// couponDialog is assigned below before show, so it is set
								// whenever an item can be tapped.
								couponDialog.dismiss();
								calcKeep();
							}
						});

						couponDialog = new AlertDialog.Builder(SubtotalActivity.this)
								.setTitle("クーポンを選択")
								.setPositiveButton(R.string.button_cancel, null)
								.setView(ListView1).create();
						couponDialog.show();
					} else {
						AlertDialog.Builder alert = new AlertDialog.Builder(SubtotalActivity.this);
						alert.setTitle(R.string.alert_none_couponData_error_title);
						alert.setMessage(R.string.alert_none_couponData_error_message);
						alert.setPositiveButton(R.string.button_ok, null);
						alert.setCancelable(false);
						alert.create().show();
					}
				}
			});

			q.id(R.id.couponCancelButton).clicked(new View.OnClickListener() {
				public void onClick(View view) {
					if (mode == PosBillType.CANCEL || billingEnd || isExeCustomerView) {
						return;
					}

					q.id(R.id.couponNameText).text(R.string.subtotal_coupon_default_name);
					// Clearing the hidden number too keeps a removed coupon from being sent on.
					q.id(R.id.couponNoHidden).text("");
					calcKeep();
				}
			});
		} else {
			q.id(R.id.couponNameLinearLayout).visibility(View.GONE);
			q.id(R.id.couponNameBorderBottom).visibility(View.GONE);
			q.id(R.id.couponDiscountLinearLayout).visibility(View.GONE);
			q.id(R.id.couponDiscountBorderBottom).visibility(View.GONE);
		}

		/** 返品か取消の場合はレシートボタンを非アクティブにする */
		if (mode == PosBillType.RETURNED || mode == PosBillType.CANCEL) {
			q.id(R.id.receiptBtn).enabled(false);
		}

		/** 取消は免税ボタンも非アクティブ */
		if (mode == PosBillType.CANCEL) {
			q.id(R.id.tax_freeBtn).enabled(false);
		}

		q.id(R.id.receiptBtn).clicked(new View.OnClickListener() {
			public void onClick(View view) {
				if (billingEnd || isExeCustomerView) {
					return;
				}

				if (receiptBtnBtnStatus == 0) {
					receiptBtnBtnStatus = 1;
				} else {
					receiptBtnBtnStatus = 0;
				}
			}
		});

		//免税ボタン
		q.id(R.id.tax_freeBtn)
				.clicked(new View.OnClickListener() {
					public void onClick(View view) {
						if (mode == PosBillType.CANCEL || isExeCustomerView) {
							return;
						}

						// Switching tax-free after returning with a subtotal discount drops that
						// discount and recomputes without it, so the tax base and the discount
						// stay consistent.
						if (getTransitionDto(SubtotalDto.class) != null && subtotalDiscount != 0) {
							subtotalDiscount = 0;
							q.id(R.id.subTotalDiscountText).text("0");

							purchaseListModel = getAppData().getPurchaseListModel();
							resultModel = CalculationTaxUtil.calcTotalPurchase(purchaseListModel.purchaseList, taxRate,
									roundOpt, isTaxCalcPerProduct, PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(SubtotalActivity.this));
							calcTotalAmount(subtotalDiscount, convertedPrice, couponDiscount);
							calcTaxAmount();
							pointTargetModel.setPointAddTarget(1);

							DsToast.makeText(SubtotalActivity.this.getApplicationContext(),
									R.string.toast_reset_discountAmount_alert, Toast.LENGTH_LONG,
									20).show();
						}

						// Used points are cleared only under OM or external-link stores, because
						// the usable amount there depends on the tax figures.
						if (usePoint > 0 && (PrefKey.OM_FLG.getBoolean(SubtotalActivity.this) || PrefKey.STORES_USE_FLG.getBoolean(SubtotalActivity.this))) {
							usePoint = 0;
							q.id(getUsePointViewId()).text(CommaUtil.withComma(usePoint));
							calcKeep();
							DsToast.makeText(SubtotalActivity.this.getApplicationContext(),
									R.string.toast_reset_use_point_alert, Toast.LENGTH_LONG,
									20).show();
						}

						/** 免税チェックボタン */
						int lowerLimitOfTaxFree = 0;
						// If the query fails, the limit stays 0 and the lower-limit check is
						// skipped. The row must exist with a numeric value, or getValue or
						// parseInt fails.
						try {
							Dao<MConfig, Integer> configDao = DaoManager.createDao(connectionSource, MConfig.class);
							QueryBuilder<MConfig, Integer> configQb = configDao.queryBuilder();
							MConfig configTmp = configDao.queryForFirst(configQb.where()
									.eq("id", "LOWER_LIMIT_OF_TAX_FREE").and().eq("delFlg", 0)
									.prepare());
							lowerLimitOfTaxFree = Integer.parseInt(configTmp.getValue());

						} catch (SQLException e) {
							e.printStackTrace();
						}
						int tmpSubtotal = CommaUtil.intValue(q.id(R.id.subtotalText).getText()
								.toString());
						// Confirmation is asked only when switching on, with a positive lower
						// limit and a subtotal below it. Example: limit 5000, subtotal 4800. A
						// limit of 0 skips the check.
						if (taxFreeBtnStatus == 0 && lowerLimitOfTaxFree > 0 && tmpSubtotal < lowerLimitOfTaxFree) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									SubtotalActivity.this);
							builder.setTitle("免税可能金額");
							builder.setMessage("免税可能金額の下限未満です\n免税をONにしますか？");
							builder.setPositiveButton(
									R.string.button_ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// 免税をONにする
											taxFreeBtnStatus = 1;
											// The excise text must be captured into taxFree before
											// it is overwritten with "0"; the same order applies
											// in the branch below.
											taxFree = CommaUtil.intValue(q.id(R.id.exciseText)
													.getText().toString());
											q.id(R.id.exciseText).text("0");
											showAccountTexts();
											// ポイントを再計算
											updateAmcPoint();
										}
									});

							builder.setNegativeButton(
									R.string.button_cancel,
									new DialogInterface.OnClickListener() {
										// The ToggleButton has already flipped on the tap, so
										// declining must uncheck it; taxFreeBtnStatus was never
										// changed and stays 0.
										public void onClick(
												DialogInterface dialog,
												int which) {
											// チェックボタンを外す
											((ToggleButton) q.id(R.id.tax_freeBtn).getView()).setChecked(false);
											// ポイントを再計算
											updateAmcPoint();
										}
									});
							builder.show();
						} else if (taxFreeBtnStatus == 0) {
							// 免税外す -> 免税つける
							taxFreeBtnStatus = 1;
							taxFree = CommaUtil.intValue(q.id(R.id.exciseText)
									.getText().toString());
							q.id(R.id.exciseText).text("0");
							showAccountTexts();
							// ポイントを再計算
							updateAmcPoint();
						} else {
							// 免税ON->OFF
							taxFreeBtnStatus = 0;
							taxFree = 0;
							//外税計算対応

							q.id(R.id.exciseText).text(
									CommaUtil.withComma(calcTotalTax()));
							//アカウント更新
							showAccountTexts();
							updateAmcPoint();
						}
					}
				});

		/** ポイントに関する操作 */
		if (PrefKey.CUSTOMER_MANAGEMENT.getBoolean(this)) {

			// Point buttons are disabled only for a known customer who may not use points; with no
			// customer they stay enabled, but their handlers return early.
			boolean isDisable = customerModel != null && !customerModel.isUsePointFlg();
			/** 入れた分ボタン */
			q.id(getPointJustButtonId()).enabled(!isDisable).clicked(new View.OnClickListener() {
				public void onClick(View v) {
					if (customerModel == null || mode == PosBillType.CANCEL || billingEnd || isExeCustomerView) {
						return;
					}

					if (!PrefKey.AMC_FLG.getBoolean(SubtotalActivity.this) && !PrefKey.POINT_USE_FLG.getBoolean(SubtotalActivity.this)) {
						DsToast.makeText(SubtotalActivity.this, R.string.toast_point_not_use, Toast.LENGTH_LONG, 20).show();
					} else if (PrefKey.OM_FLG.getBoolean(SubtotalActivity.this) && customerModel.getOmInfo().getPointLimitDate() == null) {
						DsToast.makeText(SubtotalActivity.this, R.string.common_not_use_point, Toast.LENGTH_LONG, 20).show();
					} else if (PrefKey.OM_FLG.getBoolean(SubtotalActivity.this) && customerModel.getOmInfo().getStatus() != KaiinStatusType.REGISTERED.getIntValue()) {
						DsToast.makeText(SubtotalActivity.this, R.string.toast_om_point_not_use_error, Toast.LENGTH_LONG, 20).show();
					} else {
						//ポイント使用数
						int totalPoint = Integer.valueOf(CommaUtil.removeComma(q.id(getTotalPointTextId()).getText().toString()));

						if (totalPoint > 0) {
							//クーポンとポイントの併用不可の場合
							if (!PrefKey.USE_BOTH_POINT_COUPON.getBoolean(SubtotalActivity.this) &&
									!q.id(R.id.couponNameText).getText().toString().equals(getString(R.string.subtotal_coupon_default_name))) {
								DsToast.makeText(SubtotalActivity.this,
										R.string.toast_discount_combination_error, Toast.LENGTH_LONG,
										20).show();
							} else if (PrefKey.ILND_FLG.getBoolean(SubtotalActivity.this) &&
									(pointTargetModel.getPointAddTarget() == 3 ||
											(pointTargetModel.getPointAddTarget() == 1 && pointTargetModel.getProper() == 0))) {
								DsToast.makeText(SubtotalActivity.this,
										R.string.toast_sale_product_usePoint_error, Toast.LENGTH_LONG,
										20).show();
								return;
							} else {

								int rate = PrefKey.APPLY_UNIT_PRICE.getInt(SubtotalActivity.this);
								usePoint = CommaUtil.intValue(q.id(getUsePointViewId()).getText().toString());

								// Amount still open to point use is the discountable amount less
								// the subtotal discount. Example: 1000 - 200 = 800.
								int remainder = discountPossible - subtotalDiscount;

								if (PrefKey.OM_FLG.getBoolean(SubtotalActivity.this) || PrefKey.STORES_USE_FLG.getBoolean(SubtotalActivity.this)) {
									// For OM or external-link stores, the remainder is rebuilt
									// from the screen: total minus keep plus what the current
									// points already cover. Example: total 1000, keep 300, points
									// worth 100 gives 800.
									remainder = CommaUtil.intValue(q.id(R.id.totalText).getText().toString())
											- CommaUtil.intValue(q.id(R.id.keep).getText().toString())
											+ CommaUtil.intValue(q.id(getPointConvertedTextId()).getText().toString());

									// ポイント対象外商品の金額を除く
									if (PrefKey.STORES_USE_FLG.getBoolean(SubtotalActivity.this)) {
										remainder = remainder - pointTargetModel.getPointNaProductPriceAmount()
												+ pointTargetModel.getExPointNaProductPriceAmount();
									} else {
										remainder = remainder - pointTargetModel.getPointNaProductPriceAmount();
									}

									// 免税チェック
									if (taxFreeBtnStatus == 1) {
										if (PrefKey.STORES_USE_FLG.getBoolean(SubtotalActivity.this)) {
											remainder = remainder + pointTargetModel.getPointNaProductPriceTaxAmount()
													- pointTargetModel.getExPointNaProductPriceTaxAmount();
										} else {
											remainder = remainder + pointTargetModel.getPointNaProductPriceTaxAmount();
										}
									}
									if (taxFreeBtnStatus == 1) {
										remainder += pointTargetModel.getPointNaProductPriceTaxAmount();
									}
								}

								if (remainder > 0) {
									int point = customerModel.getPoint();

									// 緑ポイント差異を減算
									if (PrefKey.OM_FLG.getBoolean(SubtotalActivity.this) && PrefKey.OM_GREEN_CAMPAIGN_FLG.getBoolean(SubtotalActivity.this) && greenPointDiff > 0) {
										point -= greenPointDiff;
									}

									// Every conversion divides by rate, so APPLY_UNIT_PRICE must
									// be non-zero; int division and BigDecimal.divide both throw
									// ArithmeticException on zero. If the remainder is more than
									// all points are worth (and this is not a return), every point
									// is used. Otherwise the remainder is divided by rate and
									// rounded up. Example with rate 2: remainder 801 needs 401
									// points; with only 300 points (worth 600), 300 are used.
									int pointConvertedMoney = point * rate;
									if (remainder > pointConvertedMoney && mode != PosBillType.RETURNED) {
										usePoint = checkUsePoint(pointConvertedMoney / rate);
									} else {
										usePoint = checkUsePoint(
												new BigDecimal(remainder).divide(new BigDecimal(rate), 0, RoundingMode.UP).intValue());
									}

									q.id(getUsePointViewId()).text(CommaUtil.withComma(usePoint));
									calcKeep();
								}
							}
						}
					}
				}
			});
			if (isDisable) {
				q.id(getUsePointViewId()).background(0);
			}

			/** 使用ポイントTextView */
			q.id(getUsePointViewId()).enabled(!isDisable).clicked(new View.OnClickListener() {
				public void onClick(View v) {
					if (customerModel == null || mode == PosBillType.CANCEL || billingEnd || isExeCustomerView) {
						return;
					}

					if (!PrefKey.AMC_FLG.getBoolean(SubtotalActivity.this) && !PrefKey.POINT_USE_FLG.getBoolean(SubtotalActivity.this)) {
						DsToast.makeText(SubtotalActivity.this, R.string.toast_point_not_use, Toast.LENGTH_LONG, 20).show();
					} else if (PrefKey.OM_FLG.getBoolean(SubtotalActivity.this) && customerModel.getOmInfo().getPointLimitDate() == null) {
						DsToast.makeText(SubtotalActivity.this, R.string.common_not_use_point, Toast.LENGTH_LONG, 20).show();
					} else if (PrefKey.OM_FLG.getBoolean(SubtotalActivity.this) && customerModel.getOmInfo().getStatus() != KaiinStatusType.REGISTERED.getIntValue()) {
						DsToast.makeText(SubtotalActivity.this, R.string.toast_om_point_not_use_error, Toast.LENGTH_LONG, 20).show();
					} else {

						//ポイント使用数
						int totalPoint = Integer.valueOf(CommaUtil.removeComma(q.id(getTotalPointTextId()).getText().toString()));

						// Outside a sale, the point screen opens even when the customer holds no
						// points.
						if (totalPoint > 0 || mode != PosBillType.SALE) {
							//クーポンとポイントの併用不可の場合
							if (!PrefKey.USE_BOTH_POINT_COUPON.getBoolean(SubtotalActivity.this) &&
									!q.id(R.id.couponNameText).getText().toString().equals(getString(R.string.subtotal_coupon_default_name))) {
								DsToast.makeText(SubtotalActivity.this,
										R.string.toast_discount_combination_error, Toast.LENGTH_LONG,
										20).show();
							} else if (PrefKey.ILND_FLG.getBoolean(SubtotalActivity.this) &&
									(pointTargetModel.getPointAddTarget() == 3 ||
											(pointTargetModel.getPointAddTarget() == 1 && pointTargetModel.getProper() == 0))) {
								DsToast.makeText(SubtotalActivity.this,
										R.string.toast_sale_product_usePoint_error, Toast.LENGTH_LONG,
										20).show();
								return;
							} else if (PrefKey.STORES_USE_FLG.getBoolean(SubtotalActivity.this) && calcPrice() == 0 && mode == PosBillType.SALE) {
								DsToast.makeText(SubtotalActivity.this, R.string.toast_not_use_point, Toast.LENGTH_LONG, 20).show();
							} else if (PrefKey.OM_FLG.getBoolean(SubtotalActivity.this) && PrefKey.OM_GREEN_CAMPAIGN_FLG.getBoolean(SubtotalActivity.this) && totalPoint == greenPointDiff && mode == PosBillType.SALE) {
								DsToast.makeText(SubtotalActivity.this, R.string.toast_not_use_point, Toast.LENGTH_LONG, 20).show();
							} else {
								isProcessing = true;

								SubtotalDto subtotalDto = new SubtotalDto();
								subtotalDto.setSubtotal(
										Integer.parseInt(CommaUtil.removeComma(q.id(R.id.subtotalText).getText().toString())));
								subtotalDto.setSubtotalWithOut(baseWithOutTax);
								subtotalDto.setDiscountPrice(String.valueOf(checkUsePoint(discountPossible - subtotalDiscount)));
								subtotalDto.setPrice(calcSubtotal());
								subtotalDto.setProductDiscount(resultModel.getDiscount());
								subtotalDto.setDiscount(CommaUtil.intValue(q.id(R.id.subTotalDiscountText).getText().toString()));

								subtotalDto.setExcise(CommaUtil.intValue(q.id(R.id.exciseText).getText().toString()));
								subtotalDto.setMode(mode.getValue());
								subtotalDto.setViewModeFlg(viewModeFlg);

								subtotalDto.setReceiptBtnBtnStatus(receiptBtnBtnStatus);
								subtotalDto.setTaxfreeBtnStatus(taxFreeBtnStatus);
								subtotalDto.setDiscountImpossible(discountImpossible);
								subtotalDto.setTaxFree(taxFree);
								subtotalDto.setCustomerModel(customerModel);
								subtotalDto.setPointTargetModel(pointTargetModel);
								subtotalDto.setUsePoint(CommaUtil.intValue(q.id(getUsePointViewId()).getText().toString()));
								subtotalDto.setCampaignModel(campaignModel);
								subtotalDto.setGreenPointDiff(greenPointDiff);
								if (getTransitionDto(SubtotalDto.class) != null) {
									subtotalDto.setDiscountList(getTransitionDto(SubtotalDto.class).getDiscountList());
								}

								if (PrefKey.AMC_FLG.getBoolean(SubtotalActivity.this)) {
									couponModel.setCoupon_no(
											q.id(R.id.couponNoHidden).getText().toString());
									couponModel.setCoupon_name(
											q.id(R.id.couponNameText).getText().toString());
									subtotalDto.setCouponModel(couponModel);
								}

								next(PointDiscountActivity.class, subtotalDto, AnimationType.SLIDE_UP);
							}
						}
					}
				}
			});

			// The rate is read again after the handlers are set, so the field holds the current
			// setting.
			rate = PrefKey.APPLY_UNIT_PRICE.getInt(this);

		} else {
			q.id(R.id.pointLinearLayout).invisible().height(0);
			q.id(R.id.usePointBoaderTextView).invisible().height(0);
			q.id(R.id.addPointLinearLayout).invisible().height(0);
			q.id(R.id.addPointBoaderTextView).invisible().height(0);
		}

		/** お会計終了ボタン */
		q.id(R.id.endBtn).enabled(false).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				endBill();
			}
		});

		/** お会計ボタン */
		q.id(R.id.confirm).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				if (checkErrorMessage() || isExeCustomerView) {
					return;
				}

				long customerViewPaymentId = PrefKey.CUSTOMER_VIEW_PAYMENT_ID.getLong(SubtotalActivity.this);
				PaymentTypeModel payment = paymentTypeListModel.getPaymentById(customerViewPaymentId);

				// 支払い金額が合計金額より低いとき、現金以外の支払いでエラーを表示
				if (paymentKeepMoney < paymentTotalAmount && payment.getPaymentId() != customerViewPaymentId && !payment.getMoney().equals("0")) {
					showPaymentErrDialog();
				} else {
					isProcessing = true;

					SubtotalDto subtotalDto = new SubtotalDto();

					if (PrefKey.CUSTOMER_MANAGEMENT.getBoolean(SubtotalActivity.this)) {
						subtotalDto.setDiscountPrice(String.valueOf(checkUsePoint(discountPossible - subtotalDiscount)));
						subtotalDto.setPointUp(pointUp);
						subtotalDto.setUsePoint(CommaUtil.intValue(q.id(getUsePointViewId()).getText().toString()));
						subtotalDto.setLossPont(lossPoint);

						addPoint = CommaUtil.intValue(q.id(R.id.addPointTextView).getText());
						if (addPoint == 0 && !PrefKey.AMC_FLG.getBoolean(SubtotalActivity.this)) {
							// 0円選択のお会計ボタン押下時の処理
							int paymentTypeIndex = paymentTypeListModel.indexOfById(customerViewPaymentId);
							// For a zero-yen payment, the payment entry is filled from the
							// configured method only long enough to run justButton with its index.
							// It is then reset to the unselected values (id 0, money "0").
							if (payment.getMoney().equals("0")) {
								PaymentModel paymentModel = payment.getPayment(customerViewPaymentId);

								payment.setPaymentTypeName(paymentModel.getPaymentName());
								payment.setPaymentId(paymentModel.getPaymentId());
								payment.setPaymentName(paymentModel.getPaymentTypeName());
								payment.setPaymentChangeType(paymentModel.getPaymentChangeType());
								payment.setCashType(paymentModel.getCashType());
								tenKeyListener.justButton(null, null, paymentTypeIndex);
								payment.setPaymentTypeName(paymentModel.getPaymentTypeName());
								payment.setPaymentId(0L);
								payment.setPaymentName(null);
								payment.setPaymentChangeType(0);
								payment.setCashType(0);
								payment.setMoney("0");
							}
						}
						subtotalDto.setAddPoint(addPoint);
					} else {
						subtotalDto.setDiscountPrice(String.valueOf(discountPossible));
					}

					subtotalDto.setPrice(calcSubtotal());
					subtotalDto.setProductDiscount(resultModel.getDiscount());
					subtotalDto.setSubtotal(
							Integer.parseInt(CommaUtil.removeComma(q.id(R.id.subtotalText).getText().toString())));
					subtotalDto.setDiscount(
							CommaUtil.intValue(q.id(R.id.subTotalDiscountText).getText().toString()));
					subtotalDto.setExcise(CommaUtil.intValue(q.id(R.id.exciseText).getText().toString()));
					subtotalDto.setMode(mode.getValue());
					subtotalDto.setViewModeFlg(viewModeFlg);
					subtotalDto.setPaymentTypeListModel(paymentTypeListModel);

					List<PurchaseModel> list;
					if (getTransitionDto(SubtotalDto.class) != null) {
						subtotalDto.setDiscountList(getTransitionDto(SubtotalDto.class).getDiscountList());
						list = getAppData().getPurchaseListModel().purchaseList;
					} else {
						list = purchaseListModel.purchaseList;
					}
					subtotalDto.setPurchase(list);

					subtotalDto.setReceiptBtnBtnStatus(receiptBtnBtnStatus);
					subtotalDto.setTaxfreeBtnStatus(taxFreeBtnStatus);
					subtotalDto.setSubtotalWithOut(baseWithOutTax);
					subtotalDto.setDiscountImpossible(discountImpossible);
					subtotalDto.setTaxFree(taxFree);
					subtotalDto.setCustomerModel(customerModel);
					subtotalDto.setCampaignModel(campaignModel);
					subtotalDto.setPointTargetModel(pointTargetModel);
					subtotalDto.setSellerModel(sellerModel);

					// ポイント領収書
					boolean prFlg = PrefKey.ADD_POINT_VIEW_FLG.getBoolean(SubtotalActivity.this);
					// The point-receipt flag is true when the button text equals the ON label for
					// the current customer-view setting.
					if (prFlg) {
						boolean customerViewFlg = PrefKey.CUSTOMER_VIEW_FLG.getInt(SubtotalActivity.this) == 1;
						String target = getResourceString(SubtotalBtnType.of(customerViewFlg, true).getOnTextId());
						subtotalDto.setPointReceiptFlg(StringUtils.equals(q.id(R.id.pr_btn).getText(), target));
					}

					if (getTransitionDto(SubtotalDto.class) != null) {
						subtotalDto.setDiscountList(getTransitionDto(SubtotalDto.class).getDiscountList());
					}

					if (PrefKey.AMC_FLG.getBoolean(SubtotalActivity.this)) {
						couponModel.setCoupon_no(
								q.id(R.id.couponNoHidden).getText().toString());
						couponModel.setCoupon_name(
								q.id(R.id.couponNameText).getText().toString());
						couponModel.setCoupon_discount(couponDiscount);

						subtotalDto.setCouponModel(couponModel);
					}

					if (PrefKey.COUPON_USE_FLG.getBoolean(SubtotalActivity.this)) {
						subtotalDto.setCouponModel(couponModel);
					}

					next(CustomerViewActivity.class, subtotalDto);
				}
			}
		});

		/** 会計担当者ボタン */
		if (mode == PosBillType.CANCEL) {
			// For a cancel, the seller is taken from the original bill and cannot be changed.
			PurchaseCancelModel model = getTransitionDto(ProductDto.class).getPurchaseCancelModel();
			sellerModel.setEmployeeId(NumberUtils.toLong(model.getBillModel().getSellerId()));
			sellerModel.setName(model.getBillModel().getSeller());
			sellerModel.setCode(model.getBillModel().getSellerCode());
			sellerModel.setReceiptDispName(model.getBillModel().getReceiptDispName());

			q.id(R.id.sellerTextView).text(sellerModel.getName());

		} else if (!PrefKey.SELLER_SELECT.getBoolean(this)) {
			// Without seller selection, a seller carried back in the DTO is kept; otherwise the
			// register employee becomes the seller.
			if (getTransitionDto(SubtotalDto.class) != null && getTransitionDto(SubtotalDto.class).getSellerModel() != null) {
				sellerModel = getTransitionDto(SubtotalDto.class).getSellerModel();
				if (sellerModel.getChangedEmployeeName() != null) {
					q.id(R.id.sellerTextView).text(sellerModel.getChangedEmployeeName());
				} else {
					q.id(R.id.sellerTextView).text(sellerModel.getName());
				}
			} else {
				// レジ担当者を会計担当者にセット
				sellerModel.setEmployeeId(getAppData().getRegisterEmployee().getEmployeeId());
				sellerModel.setName(getAppData().getRegisterEmployee().getEmployeeName());
				sellerModel.setCode(getAppData().getRegisterEmployee().getEmployeeCode());
				sellerModel.setReceiptDispName(getAppData().getRegisterEmployee().getReceiptDispName());

				q.id(R.id.sellerTextView).text(getAppData().getRegisterEmployee().getEmployeeName());
			}
		} else {
			// With seller selection, the seller is restored only when returning from customer-view
			// payment.
			if (getTransitionDto(SubtotalDto.class) != null && getTransitionDto(SubtotalDto.class).isCustomerViewpayFlg()) {
				sellerModel = getTransitionDto(SubtotalDto.class).getSellerModel();
				q.id(R.id.sellerTextView).text(sellerModel.getName());
			}
		}

		q.id(R.id.sellerLinearLayout).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				if (billingEnd || mode == PosBillType.CANCEL || isExeCustomerView) {
					return;
				}

				// Only one seller popup is kept open at a time.
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
				}

				pop = new SellerSelectPopup(getApplicationContext(), SubtotalActivity.this);
				pop.setOutsideTouchable(true);
				pop.showPopupTenKey(v);
			}
		});

		refreshBackGroundColor();
	}

}
