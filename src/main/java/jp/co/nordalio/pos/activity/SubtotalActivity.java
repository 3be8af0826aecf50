/*
 * Runs the register's subtotal and payment screen. Totals are rebuilt from the product screen's
 * DTO, from a SubtotalDto returned by the discount, point or customer-view screens, or from a bill
 * being cancelled, and the cashier enters tender per payment row through CustomTenKeyListener.
 * Every edit funnels into calcKeep, which sums the rows, recalculates points locally or through
 * the OM and AMC APIs, and enables checkout. Enter checks the tender and calls bill, which writes
 * everything in one ORMLite transaction, prints and updates the customer display. Fields such as
 * totalText, usePoint and taxFreeBtnStatus are shared by nearly every method, and several values
 * are read back from screen labels.
 */
package jp.co.nordalio.pos.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.EmployeeDto;
import jp.co.nordalio.pos.activity.dto.ProductBarcodeDto;
import jp.co.nordalio.pos.activity.dto.ProductDto;
import jp.co.nordalio.pos.activity.dto.SubtotalDto;
import jp.co.nordalio.pos.common.JsonCallback;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.CustomerDisplayActivity;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.AnimationType;
import jp.co.nordalio.pos.common.constant.KaiinStatusType;
import jp.co.nordalio.pos.common.constant.OperationType;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.constant.ResultCode;
import jp.co.nordalio.pos.common.constant.SubtotalBtnType;
import jp.co.nordalio.pos.common.constant.SubtotalDiscountType;
import jp.co.nordalio.pos.common.constant.TaxType;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.listener.ApiResultListener;
import jp.co.nordalio.pos.common.listener.TenKeyListener;
import jp.co.nordalio.pos.common.model.DataTransferJsonModel;
import jp.co.nordalio.pos.common.model.om.OmCampaignInfoResponseModel;
import jp.co.nordalio.pos.common.model.om.json.OmCalcPointResultJsonModel;
import jp.co.nordalio.pos.common.util.CalculationDiscountUtil;
import jp.co.nordalio.pos.common.util.CalculationTaxUtil;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.common.util.JsonUtil;
import jp.co.nordalio.pos.common.util.LinkedMultiValueMap;
import jp.co.nordalio.pos.common.util.MultiValueMap;
import jp.co.nordalio.pos.dao.ReducedTaxDao;
import jp.co.nordalio.pos.entity.MCampaign;
import jp.co.nordalio.pos.entity.MConfig;
import jp.co.nordalio.pos.entity.MCoupon;
import jp.co.nordalio.pos.entity.MDivision;
import jp.co.nordalio.pos.entity.MEmployee;
import jp.co.nordalio.pos.entity.MOmGreenCampaign;
import jp.co.nordalio.pos.entity.MPayment;
import jp.co.nordalio.pos.entity.MPaymentType;
import jp.co.nordalio.pos.entity.MPointCampaign;
import jp.co.nordalio.pos.entity.MPointDetailPayment;
import jp.co.nordalio.pos.entity.MPointNaProduct;
import jp.co.nordalio.pos.entity.MProduct;
import jp.co.nordalio.pos.entity.MReducedTax;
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
import jp.co.nordalio.pos.entity.TPointHistory;
import jp.co.nordalio.pos.entity.TPointReceipt;
import jp.co.nordalio.pos.manager.ApiManager;
import jp.co.nordalio.pos.manager.CustomTenKeyManager;
import jp.co.nordalio.pos.manager.EmployeeManager;
import jp.co.nordalio.pos.manager.OmManager;
import jp.co.nordalio.pos.manager.OnwardReceiptPrintManager;
import jp.co.nordalio.pos.manager.OperationLogManager;
import jp.co.nordalio.pos.manager.PointReceiptPrintManager;
import jp.co.nordalio.pos.manager.ReceiptCreateManager;
import jp.co.nordalio.pos.manager.ReceiptIssueCountManager;
import jp.co.nordalio.pos.manager.ReceiptPrintManager;
import jp.co.nordalio.pos.manager.ReducedTaxCalcManager;
import jp.co.nordalio.pos.manager.SendDataManager;
import jp.co.nordalio.pos.manager.TenKeyManager;
import jp.co.nordalio.pos.model.AdditionalPointReferenceResultJsonModel;
import jp.co.nordalio.pos.model.ApiResultModel;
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
import jp.co.nordalio.pos.model.MerchandiseModel;
import jp.co.nordalio.pos.model.OmCampaignModel;
import jp.co.nordalio.pos.model.OmInfoModel;
import jp.co.nordalio.pos.model.OmPointDetailReceiptModel;
import jp.co.nordalio.pos.model.OperationLogModel;
import jp.co.nordalio.pos.model.PaymentDataModel;
import jp.co.nordalio.pos.model.PaymentModel;
import jp.co.nordalio.pos.model.PaymentTypeListModel;
import jp.co.nordalio.pos.model.PaymentTypeModel;
import jp.co.nordalio.pos.model.PicModel;
import jp.co.nordalio.pos.model.PointHistoryModel;
import jp.co.nordalio.pos.model.PointTargetModel;
import jp.co.nordalio.pos.model.PurchaseCancelModel;
import jp.co.nordalio.pos.model.PurchaseListModel;
import jp.co.nordalio.pos.model.PurchaseModel;
import jp.co.nordalio.pos.model.PurchaseResultModel;
import jp.co.nordalio.pos.model.QRCodeItemResultJsonModel;
import jp.co.nordalio.pos.model.ReducedTaxReceiptListModel;
import jp.co.nordalio.pos.model.ReducedTaxReceiptModel;
import jp.co.nordalio.pos.model.SubtotalDiscountCompareModel;
import jp.co.nordalio.pos.printer.PosPrinter;
import jp.co.nordalio.pos.printer.PosPrinterException;
import jp.co.nordalio.pos.printer.PrinterConnectionHelper;
import jp.co.nordalio.pos.printer.PrinterType;
import jp.co.nordalio.pos.printer.process.ProcessWaitingDialog;
import jp.co.nordalio.pos.view.CustomProgressDialog;
import jp.co.nordalio.pos.view.DsToast;
import jp.co.nordalio.pos.view.adapter.CampaignAdapter;
import jp.co.nordalio.pos.view.listener.CustomOnClickListener;
import jp.co.nordalio.pos.view.listener.ResultListener;
import jp.co.nordalio.pos.view.popup.CouponScanPopup;
import jp.co.nordalio.pos.view.popup.CouponScanResultPopup;
import jp.co.nordalio.pos.view.popup.CustomerInfoPopup;
import jp.co.nordalio.pos.view.popup.OmCampaignInfoPopup;
import jp.co.nordalio.pos.view.popup.SellerSelectPopup;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class SubtotalActivity extends CustomerDisplayActivity implements DialogInterface.OnDismissListener {
	/* 画面項目設定 */
	// クーポンモデル
	protected CouponModel couponModel;
	// キャンペーンモデル
	protected CampaignModel campaignModel;
	// ポイント対象モデル
	protected PointTargetModel pointTargetModel;
	// 商品購入結果
	protected PurchaseResultModel resultModel;
	// 売上伝票モデル
	protected PurchaseListModel purchaseListModel;
	// 顧客モデル
	protected CustomerModel customerModel;
	// リスト（小計割引時使用）
	protected List<DiscountModel> discountList;
	// リスト（明細割引時使用）
	protected List<DiscountModel> detailDiscountList;
	// 決済タイプリスト(Cashtype含み）
	protected PaymentTypeListModel paymentTypeListModel;
	// OMポイント情報
	protected OmPointDetailReceiptModel omPointDetailReceiptModel;
	/**
	 * Scan popup opened from the coupon payment row by showCouponScanPopup. While it is showing,
	 * onKey hands each Enter-terminated code to its searchCode instead of the normal barcode and
	 * seller handling.
	 */
	protected CouponScanPopup couponScanPopup = null;

	/**
	 * Built in init over databaseHelper and passed to every DAO, ReceiptCreateManager,
	 * OperationLogManager and ReducedTaxDao in this class, so nothing that touches the database
	 * may run before init. onDestroy closes it quietly.
	 */
	protected AndroidConnectionSource connectionSource;
	/**
	 * Owned by this activity: init closes a previous helper before creating a new one, and
	 * onDestroy closes the current one after the connection source.
	 */
	private DatabaseHelper databaseHelper;

	/** 販売員POPUP */
	protected SellerSelectPopup pop;
	/** 販売員情報Model */
	protected PicModel sellerModel = new PicModel();
	/** 会計Model用paymentTypeアダプタ */
	private PaymentTypeAdapter paymenttypeadapter;
	/** 設定Dialog */
	protected AlertDialog paymentDialog = null;
	/** 設定Dialog */
	protected AlertDialog couponDialog = null;

	// テーブル名
	protected String tableName;
	/**
	 * Tender that is not paid out as change. registerBillingData adds to it when a card or
	 * no-change payment row exceeds what is still due, and both the stored change and changeCalc
	 * subtract it. Example: a total of 1,000 paid with 1,200 on a no-change row adds 200 here and
	 * leaves change at 0.
	 */
	protected int overNoChange = 0;
	/**
	 * Amount that a subtotal discount or point use may apply to. It comes from the purchase
	 * totals, is rebuilt from a returning SubtotalDto as applied discount plus the carried amount,
	 * and showAccountTexts resets it to the pre-tax subtotal. At 0 the discount row refuses with a
	 * toast, and the ten-key caps typed points at this value minus subtotalDiscount.
	 */
	protected int discountPossible = 0;
	/**
	 * Carried unchanged from the purchase totals or from the returning DTO and handed on to the
	 * discount, point and customer-view screens.
	 */
	protected int discountImpossible = 0;
	/** 精算終了フラグ */
	protected boolean billingEnd = false;
	/** 選択中の決済タイプ */
	protected int choicePosition = 0;

	/*
	 * 以下、計算用変数(金額・ポイント)
	 */
	/** 小計 */
	protected int sum = 0;
	/** 合計 */
	protected int totalText = 0;
	/** 小計割引 */
	protected int subtotalDiscount = 0;
	/** 対象外（非課税）金額 */
	protected int taxFree = 0;
	/** 対象内（税込）金額 */
	protected int taxInAmount = 0;
	/** 対象内（税抜）金額 */
	protected int taxOutAmount = 0;
	/* 付与 */
	/** 獲得ポイント */
	protected int addPoint = 0;
	/* 利用 */
	/** 利用ポイント */
	protected int usePoint = 0;

	// ロスポイントを管理
	protected int lossPoint = 0;
	/** レート */
	protected int rate = 0;
	/** ポイント換算額 */
	protected int convertedPrice = 0;
	/** クーポン割引 */
	protected int couponDiscount = 0;
	/** 預かり金 */
	protected int keepAmount = 0;
	/** 使用ポイントの変更フラグ（false ＝ 変更なし/true = 変更あり） */
	protected boolean pointChanged = false;
	/** 定値（ポイント利用時数値を戻すために使用） */
	protected int proper = 0;
	/** ポイント変更後の数値（ポイント利用時数値を代入） */
	protected int sale = 0;
	/** ポイント変更後の数値（ポイント利用時数値を戻すために使用） */
	protected int exProper = 0;

	/** ポイントの付与倍率 */
	protected int pointUp = 1;
	/** ポイント付与倍率の最大値 */
	protected int POINT_UP_MAX = 3;

	/** レシートボタン状態 */
	protected int receiptBtnBtnStatus = 0;
	/** 非課税ボタン状態 */
	protected int taxFreeBtnStatus = 0;
	/** 受取金額 */
	protected int paymentKeepMoney = 0;
	/** 支払い合計金額 */
	protected int paymentTotalAmount = 0;

	/**
	 * Receives every ten-key press and remembers the row or view being edited; created in init and
	 * also driven directly by onCreate, the checkout button and the row adapter.
	 */
	private CustomTenKeyListener tenKeyListener;
	private TenKeyManager tenKeyManager;

	/**
	 * Key under which calcAmcPoint stores the AMC error. calcAmcPoint removes it at the start of
	 * each request, so it blocks checkout through checkErrorMessage until a later request
	 * succeeds.
	 */
	protected static final String NOT_AMC_ERROR = "notAmcError";
	/**
	 * Key for the missing-seller message, which checkErrorMessage removes and adds again on every
	 * check.
	 */
	protected static final String INPUT_SELLER_ERROR = "inputSellerError"; // 選択なし時POP
	/**
	 * Key for the tender-shortage message that onEnter adds; checkErrorMessage removes it before
	 * each check so an old shortage does not block a later attempt.
	 */
	protected static final String TOTAL_KEEP_SHORTAGE_ERROR = "totalKeepShortageError"; // 精算時不足計算
	protected static final int ADD_POINT = 0; // OMポイント付与用
	protected static final int USE_POINT = 1; // OMポイント利用用

	/**
	 * Static, so the product DTO, tax rate, rounding option and per-product tax flag set in init
	 * are shared by every instance of this class and its subclasses until init runs again.
	 */
	protected static ProductDto pDto = null;
	protected static int taxRate;
	protected static int roundOpt;
	protected static Boolean isTaxCalcPerProduct;

	/** エラーメッセージ */
	protected HashMap<String, String> errorMap = new HashMap<String, String>();

	/**
	 * Time of the bill written by registerBillingData or insertCancelData.
	 */
	protected Date billDatetime;

	/** 伝票種別 */
	protected PosBillType mode = null; // 会計種別
	/** 印刷クラス */
	protected PosPrinter printer;

	/**
	 * Cleared by the point-multiplier button and by justButton before they recalculate.
	 */
	protected boolean sendToDisplayFlg = true;

	/**
	 * True while the screen is being rebuilt after the customer-view payment screen and the
	 * automatic Enter is still pending. Nearly every click handler and ten-key action returns
	 * early while it is set; it is cleared once the point recalculation or the automatic Enter has
	 * been scheduled.
	 */
	protected boolean isExeCustomerView = false;

	/**
	 * Pre-tax part of the undiscounted subtotal, computed as subtotal minus outside and inside
	 * tax; shown alone as the subtotal when the tax-exempt toggle is on.
	 */
	protected int baseWithOutTax = 0;
	/**
	 * Inside tax of the undiscounted totals, added to baseWithOutTax for the displayed subtotal
	 * unless the tax-exempt toggle is on. Example: a subtotal of 1,100 holding 100 outside tax and
	 * no inside tax is shown as 1,000.
	 */
	private int baseInTax = 0;

	/**
	 * Rounding option used by CalculationDiscountUtil when point targets and line prices are
	 * scaled by a discount rate.
	 */
	protected int discountRoundOpt;
	/**
	 * Point-add type from preferences; when it equals the tax-out resource value, initPointData
	 * strips tax from the point target amounts.
	 */
	protected int pointAddType;

	/**
	 * Which product screen to return to: 1 opens ProductActivity, 2 opens
	 * ProductTouchSelectActivity, and any other value leaves the screen in place. Taken from the
	 * product or subtotal DTO.
	 */
	protected int viewModeFlg;

	/**
	 * Set before moving to another screen so that a queued ten-key Enter cannot start billing;
	 * onEnter returns while it is true.
	 */
	protected boolean isProcessing = false;
	/**
	 * Points the customer holds beyond what the green campaign lets this bill use. The fill-points
	 * button subtracts it from held points, and the use-point screen is refused in a sale when it
	 * equals all held points.
	 */
	private int greenPointDiff = 0;

	/** クーポンスキャンフラグ */
	protected boolean scanCouponFlg = false;

	protected CouponScanResultPopup couponScanResultPopup = null;
	protected Toast limitedToast = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_subtotal);

		// The button strip depends on two settings, customer view (stored as 1 when on) and the
		// add-point receipt flag; SubtotalBtnType.of maps the pair to a layout, and the same pair
		// later selects the toggle's on-text that is used to read its state.
		boolean cvFlg = false;
		if (PrefKey.CUSTOMER_VIEW_FLG.getInt(this) == 1) {
			cvFlg = true;
		}
		boolean prFlg = PrefKey.ADD_POINT_VIEW_FLG.getBoolean(this);

		LinearLayout layout = (LinearLayout) findViewById(R.id.controlReceiptBtnLayout);
		// Cleared first so that only the inflated strip remains in the container.
		layout.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		LinearLayout buttonLayout = (LinearLayout) inflater.inflate(SubtotalBtnType.of(cvFlg, prFlg).getLayoutId(), null);
		layout.addView(buttonLayout);

		//レシート印刷フラグがfalseのとき
		if (!PrefKey.RECEIPT_PRINT_FLG.getBoolean(this)) {
			//ボタンを無効にする
			q.id(R.id.receiptBtn).enabled(false);
		}

		// Rounding option used when point targets and line prices are scaled by a discount rate.
		discountRoundOpt = PrefKey.DISCOUNT_ROUND_OPT.getInt(this);


		//画面タイトルをセットする。
		setPosTitle(R.string.subtotal_title);

		// init comes first: it loads the static tax settings, opens the connection source and
		// creates the ten-key listener that setPayment, setCommonData and the customer-view block
		// below all use.
		init();

		// Payment rows must exist before setCommonData, because its calcKeep sums their amounts.
		setPayment();

		final LinearLayout billInfoLayout = (LinearLayout) findViewById(R.id.billInfoLinearLayout);
		ViewTreeObserver viewTreeObserver = billInfoLayout.getViewTreeObserver();
		// Runs on every layout pass; if fewer than 221 pixels of display height remain beside the
		// bill info block, it is switched to height 0 with weight 1 so it shrinks into the space
		// left instead of pushing the rest of the screen off.
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// 画面の高さに対して伝票情報欄が大きい場合、残りの領域に収まるようにする
				WindowManager wm = (WindowManager) SubtotalActivity.this.getSystemService(WINDOW_SERVICE);
				Display disp = wm.getDefaultDisplay();

				Point point = new Point();
				disp.getSize(point);
				if (point.y - billInfoLayout.getHeight() < 221) {
					int width = LinearLayout.LayoutParams.WRAP_CONTENT;
					int height = 0;
					float weight = 1.0f;
					ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(width, height, weight);
					billInfoLayout.setLayoutParams(params);
				}
			}
		});
		// 共通データをセットする。
		setCommonData();

		// Only a SubtotalDto coming back from the customer-view payment screen with its flag set
		// turns this on; the block below then completes checkout without cashier input.
		isExeCustomerView = (getTransitionDto(SubtotalDto.class) != null && getTransitionDto(SubtotalDto.class).isCustomerViewpayFlg());

		//顧客表示フラグがONの場合
		if (isExeCustomerView && tenKeyListener != null) {
			//合計金額計算
			calcTotalAmount(subtotalDiscount, convertedPrice, couponDiscount);

			//受取金額が支払い金額より少ない場合
			if (paymentKeepMoney < paymentTotalAmount) {

				// 顧客表示用の決済IDで決済タイプを選択する
				long paymentTypeId = PrefKey.CUSTOMER_VIEW_PAYMENT_ID.getLong(this);
				// Selects the row configured for customer-view payment, copies that PaymentModel's
				// id, names, change type and cash type into the row the same way the payment
				// chooser does, and then justButton fills the row with the outstanding amount so
				// the keep covers the total.
				int index = paymentTypeListModel.indexOfById(paymentTypeId);
				PaymentTypeModel ptModel = paymentTypeListModel.getPaymentById(paymentTypeId);
				PaymentModel paymentModel = ptModel.getPayment(paymentTypeId);
				ptModel.setPaymentTypeName(paymentModel.getPaymentName());
				ptModel.setPaymentId(paymentModel.getPaymentId());
				ptModel.setPaymentName(paymentModel.getPaymentTypeName());
				ptModel.setPaymentChangeType(paymentModel.getPaymentChangeType());
				ptModel.setCashType(paymentModel.getCashType());
				tenKeyListener.justButton(null, null, index);
			}

			//ポイント受取フラグがONの場合、ポイント受取ボタンをチェックする
			if (getTransitionDto(SubtotalDto.class).isPointReceiptFlg()) {
				// Restores the point-receipt toggle that was on when the cashier left for the
				// customer view.
				final ToggleButton btn = (ToggleButton) q.id(R.id.pr_btn).getView();
				btn.setChecked(true);
			}

			// With OM and a customer the point recalculation must finish before the automatic
			// Enter. The post waits until the layout is attached so the blocking progress dialog
			// can show, and the network call runs on a worker thread because exeSyncOmCalcPointApi
			// blocks.
			final CustomProgressDialog dialog = new CustomProgressDialog(SubtotalActivity.this);
			if (PrefKey.OM_FLG.getBoolean(this) && customerModel != null) {
				q.id(R.id.mainLayout).getView().post(new Runnable() {
					@Override
					public void run() {
						dialog.setCancelable(false);
						dialog.show();

						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								PurchaseCancelModel purchaseCancelModel = null;

								// Only a cancellation carries the earlier bill's OM data, which
								// decides below whether points are recalculated at all.
								if (mode == PosBillType.CANCEL) {
									//返品時
									purchaseCancelModel = getTransitionDto(ProductDto.class).getPurchaseCancelModel();
								}

								//返品でポイント期限日がなく、顧客が未登録・登録済以外の場合はポイント計算を行わない
								if (purchaseCancelModel != null
										&& (purchaseCancelModel.getOmInfoModel() == null
										|| purchaseCancelModel.getOmInfoModel().getPointLimitDate() == null)
										&& customerModel.getOmInfo().getStatus() != KaiinStatusType.UNREGISTERED.getIntValue()
										&& customerModel.getOmInfo().getStatus() != KaiinStatusType.REGISTERED.getIntValue()) {
									// A cancellation without a point limit date, for a member
									// whose status is neither unregistered nor registered, skips
									// point calculation and goes straight to Enter on the UI
									// thread.
									isExeCustomerView = false;
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											tenKeyOnEnter();
										}
									});
								} else {
									// On success this posts tenKeyOnEnter itself; on failure it
									// shows an error and recomputes the keep without entering,
									// leaving checkout to the cashier.
									exeSyncOmCalcPointApi();
								}

								dialog.dismiss();
								// Cleared after the call returns so the screen accepts input again
								// even when the API failed.
								isExeCustomerView = false;
							}
						});
						thread.start();

					}
				});
			} else {
				// Without OM or a customer nothing needs recalculating, so Enter is queued at
				// once; the flag is cleared first because onEnter ignores input while it is set.
				isExeCustomerView = false;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tenKeyOnEnter();
					}
				});

			}
		}

		//顧客指定ありまたは販売以外の場合、ポイント受取ボタンを無効にする
		if (PrefKey.ADD_POINT_VIEW_FLG.getBoolean(this)) {
			// The point-receipt toggle is usable only for an anonymous sale; it is disabled when a
			// customer is chosen and for returns and cancellations.
			if (customerModel != null || mode != PosBillType.SALE) {
				q.id(R.id.pr_btn).enabled(false);
			}
		}

	}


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
			// Reuses the recycled row when one is given; the coupon number goes into a hidden view
			// beside the shown coupon name.
			View view = convertView;
			CouponModel couponModel;

			if (view == null) {
				view = layoutInflater.inflate(R.layout.view_list_coupon, null);
			}

			couponModel = getItem(position);
			if (couponModel != null) {
				AQuery aq = new AQuery(view);// Viewを扱うライブラリ。ここではViewをUIとしてみなすのに使用する。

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
		// Rebuilds totals and widgets from three sources in turn: the product screen's DTO on a
		// first visit, a returning SubtotalDto after the discount, point or customer-view screens,
		// and the stored figures of a bill being cancelled; it then wires every click handler.
		// Later blocks overwrite fields set by earlier ones, so the order of the three blocks
		// matters.
		getAppData().setSelectedDate(null);
		if (pDto != null && pDto.purchaseListModel.purchaseList != null) {
			purchaseListModel = pDto.purchaseListModel;
			// Undiscounted totals for the fresh cart; calcTaxAmount then copies its inside and
			// outside tax into the fields used when the bill is written.
			resultModel = CalculationTaxUtil.calcTotalPurchase(purchaseListModel.purchaseList, taxRate, roundOpt,
					isTaxCalcPerProduct, PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(this));
			calcTaxAmount();

			/** 会計種別 */
			mode = pDto.mode;

			/** 取消、返品の場合はお会計ボタンを無効にする */
			if (mode == PosBillType.CANCEL || mode == PosBillType.RETURNED) {
				// Cancellations and returns cannot use the customer-view checkout button.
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

			// Point multiplier carried on the cart, 1 when none was set.
			pointUp = purchaseListModel.pointRate != null ? purchaseListModel.pointRate.intValue() : 1;

			if (PrefKey.CUSTOMER_MANAGEMENT.getBoolean(this)) {
				// initPointData relies on mode and customerModel set above. Without customer
				// management an empty PointTargetModel is installed so that calcPrice, the OM code
				// and the DTO snapshots can still read it.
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
			baseInTax = resultModel.getTaxInAmount();
			/** 小計 */
			q.id(R.id.subtotalText).text(CommaUtil.withComma(baseWithOutTax + baseInTax));

			/** 合計 */
			q.id(R.id.totalText).text(CommaUtil.withComma(totalText));

			/** 合計ポイント */
			if (mode != PosBillType.CANCEL && customerModel != null) {
				q.id(getTotalPointTextId()).text(CommaUtil.withComma(customerModel.point));
			}

			// Stored in the shared app data because returning screens, calcTotalAmount and
			// registerBillingData read the cart from there rather than from pDto.
			getAppData().purchaseListModel = purchaseListModel;
			getAppData().productDto = pDto;

		}

		// Returning from a sub-screen: the cart comes from app data, while the discount,
		// tax-exempt state, point targets, customer and coupon come from the DTO.
		if (getTransitionDto(SubtotalDto.class) != null) {
			List<PurchaseModel> purchaseList = getAppData().getPurchaseListModel().purchaseList;

			SubtotalDto subtotalDto = getTransitionDto(SubtotalDto.class);
			subtotalDiscount = getTransitionDto(SubtotalDto.class).getDiscount();
			taxFreeBtnStatus = getTransitionDto(SubtotalDto.class).getTaxfreeBtnStatus();
			taxFree = getTransitionDto(SubtotalDto.class).getTaxFree();
			// With the tax-exempt toggle on and the prorated discount type, totals are computed
			// without the discount and the discount is then taken straight off the subtotal;
			// otherwise the discount is passed into the tax calculation.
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

			// discountPossible is rebuilt as the applied discount plus the amount carried in
			// discountPrice, restoring the base the discount was taken from.
			int total = Integer.valueOf(getTransitionDto(SubtotalDto.class).getDiscountPrice());
			receiptBtnBtnStatus = getTransitionDto(SubtotalDto.class).getReceiptBtnBtnStatus();
			discountPossible = subtotalDiscount + total;

			discountImpossible = getTransitionDto(SubtotalDto.class).getDiscountImpossible();

			viewModeFlg = getTransitionDto(SubtotalDto.class).getViewModeFlg();
			mode = PosBillType.of(getTransitionDto(SubtotalDto.class).getMode());
			discountList = getTransitionDto(SubtotalDto.class).getDiscountList();

			/** ポイント対象データ  */
			pointTargetModel = getTransitionDto(SubtotalDto.class).getPointTargetModel();

			// The total reflects the discount, while the subtotal line below is recomputed without
			// it.
			totalText = resultModel.getSubTotal();

			/** 合計 */
			q.id(R.id.totalText).text(CommaUtil.withComma(totalText));
			// 消費税表示
			q.id(R.id.exciseText).text(CommaUtil.withComma(calcTotalTax()));

			//外税計算対応
			//1.税抜き合計金額を取得
			PurchaseResultModel calc = CalculationTaxUtil.calcTotalPurchase(purchaseList, taxRate, roundOpt,
					isTaxCalcPerProduct, PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(this));
			// A second, undiscounted calculation feeds the subtotal line so it keeps showing the
			// amount before the subtotal discount.
			baseWithOutTax = calc.getSubTotal() - calc.getTaxOutAmount() - calc.getTaxInAmount();
			baseInTax = calc.getTaxInAmount();

			/** 小計 */
			q.id(R.id.subtotalText).text(CommaUtil.withComma(baseWithOutTax + baseInTax));
			/** 割引金額 */
			if (subtotalDiscount != 0) {
				// A nonzero discount is shown in the discount colour with a leading minus sign.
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
				// Exempt: the total becomes the pre-tax amount, and the tax currently shown is
				// captured into taxFree before the tax label is set to 0, so reading the label
				// must come before zeroing it.
				totalText = calcSubtotal();

				q.id(R.id.totalText).text(CommaUtil.withComma(totalText));
				taxFree = Integer.parseInt(q.id(R.id.exciseText).getText()
						.toString().replaceAll(" ", "").replace(",", ""));
				q.id(R.id.exciseText).text("0");
			}

			// Customer, campaign and coupon come back from the DTO; initPointData then runs again
			// with them and restores pointUp from the DTO.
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
			// With AMC a restored coupon that has a name also restores its discount and recomputes
			// total and remainder; one with an empty name shows the default label.
			if (couponModel != null && PrefKey.AMC_FLG.getBoolean(this)) {
				q.id(R.id.couponNoHidden).text(couponModel.getCoupon_no());
				if (!couponModel.getCoupon_name().isEmpty()) {
					q.id(R.id.couponNameText).text(couponModel.getCoupon_name());
					couponDiscount = couponModel.getCoupon_discount();
					q.id(R.id.couponDiscountTextView).text(CommaUtil.withComma(couponDiscount));
					calcTotalAmount(subtotalDiscount, convertedPrice, couponDiscount);
					calcRemainder();
				} else {
					q.id(R.id.couponNameText).text(R.string.subtotal_coupon_default_name);
				}
			}

			// Shows the points chosen on the point screen; calcKeep below reads usePoint back from
			// this view.
			if (subtotalDto.getUsePoint() != 0) {
				rate = PrefKey.APPLY_UNIT_PRICE.getInt(this);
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
			// A cancellation shows the stored bill's figures instead of recomputing them:
			// discounts are summed from its discount list, used points, total, tax and change come
			// from the bill, and the field subtotalDiscount is replaced only when that sum is
			// nonzero.
			PurchaseCancelModel cancelModel = getTransitionDto(ProductDto.class).getPurchaseCancelModel();

			int subtotalDiscount = 0;
			int usedPoint = 0;
			for (DiscountModel discount : cancelModel.getDiscountList()) {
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

			// Used points and their yen value come from the stored bill, with the rate taken from
			// preferences.
			if (cancelModel.getBillModel().getUsePoint() != null) {
				rate = PrefKey.APPLY_UNIT_PRICE.getInt(this);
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
					// A stored tax exemption above zero turns the toggle on, and taxFree is
					// rebuilt from the inside and outside tax fields.
					taxFreeBtnStatus = 1;
					taxFree = taxInAmount + taxOutAmount;
					((ToggleButton) q.id(R.id.tax_freeBtn).getView()).setChecked(true);
				}
		}

		// First full recalculation of keep, points and remainder, once all the fields above are
		// settled.
		calcKeep();

		if (PrefKey.OM_FLG.getBoolean(this)) {
			// Fresh detail-receipt model before setOmView; the customer info popup and bill() fill
			// it later.
			omPointDetailReceiptModel = new OmPointDetailReceiptModel();
			setOmView();
		}

		// 外部連携の場合は通常のポイントとクーポンの表示を外部連携用に切り替える。
		if (PrefKey.STORES_USE_FLG.getBoolean(this)) {
			// With STORES_USE_FLG the same point area as OM is used: the OM point rows are shown
			// and the plain point, add-point and coupon rows hidden, matching the view ids picked
			// by getUsePointViewId and its sibling getters.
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
				// Discount entry is closed for cancellations, after billing and during the
				// customer-view replay.
				if (mode == PosBillType.CANCEL || billingEnd || isExeCustomerView) {
					return;
				}

				if (discountPossible == 0) {
					DsToast.makeText(getApplicationContext(),
							R.string.toast_no_applicable_discountAmount_error, Toast.LENGTH_LONG,
							20).show();
				} else {
					// isProcessing stops a queued Enter from billing while the discount screen
					// opens. The DTO snapshots every value that the SubtotalDto block above reads
					// back when the screen returns.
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
					// Once a SubtotalDto exists the live cart is the one in app data; on a first
					// visit it is the product screen's list.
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

					// The coupon currently shown on screen is copied into couponModel so the
					// discount screen can hand it back.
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
					// Scanning needs a customer because onKey matches scanned codes against that
					// customer's coupon list.
					if (mode == PosBillType.CANCEL || billingEnd || isExeCustomerView || customerModel == null) {
						return;
					}

					// The background shows the new state; a previous hint toast is cancelled
					// before the new one is shown so they do not stack.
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

					// Points and coupons cannot be combined unless USE_BOTH_POINT_COUPON is on;
					// any use-point text other than 0 blocks choosing a coupon.
					if (!PrefKey.USE_BOTH_POINT_COUPON.getBoolean(SubtotalActivity.this) && !q.id(getUsePointViewId()).getText().toString().equals("0")) {
						DsToast.makeText(SubtotalActivity.this,
								R.string.toast_discount_combination_error, Toast.LENGTH_LONG,
								20).show();
					} else if (customerModel != null && !customerModel.coupon_list.isEmpty()) {
						// Lists the customer's coupons. Choosing one writes its number and name
						// and calls calcKeep, which with customer management on recomputes points
						// and, for AMC, posts the new coupon number to the point API.
						final List<CouponModel> couponList = customerModel.coupon_list;

						ListView ListView1 = new ListView(SubtotalActivity.this);
						ListView1.setAdapter(new CouponAdapter(SubtotalActivity.this, 0, couponList));
						ListView1.setScrollingCacheEnabled(false);
						ListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

								q.id(R.id.couponNoHidden).text(couponList.get(position).getCoupon_no());
								q.id(R.id.couponNameText).text(couponList.get(position).getCoupon_name());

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
						// No customer or an empty coupon list gives an error alert instead.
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

					// Clearing restores the default label and empties the hidden number, which
					// calcAmcPoint sends as the coupon number.
					q.id(R.id.couponNameText).text(R.string.subtotal_coupon_default_name);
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

		// Flips receiptBtnBtnStatus between 0 and 1; at 1 printReceipt prints or exports an extra
		// receipt and the receipt count is raised.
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

						// A subtotal discount brought back from the discount screen is dropped on
						// every toggle: totals are rebuilt without it, the point add target is
						// reset to 1, and a toast tells the cashier.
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

						// With OM or STORES_USE_FLG, points already in use are reset to 0 and
						// calcKeep recomputes keep and points, with a toast.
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
						// Reads the minimum subtotal for exemption from MConfig; a value of 0
						// turns the check off.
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
						// ToggleButton has already switched its checked state when onClick runs.
						// Turning exemption on below the minimum asks first; cancelling unchecks
						// the toggle and leaves taxFreeBtnStatus at 0.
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
											// Turning on: the tax shown now becomes the exempted
											// amount in taxFree, the label goes to 0, and
											// showAccountTexts redraws subtotal and total without
											// tax.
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
							// Turning off clears the exempted amount and shows the recomputed tax
							// again before the totals are redrawn.
							taxFree = 0;
							//外税計算対応

							q.id(R.id.exciseText).text(
									CommaUtil.withComma(calcTotalTax()));
							//アカウント更新
							showAccountTexts();
							// updateAmcPoint asks the AMC API again only when a coupon is
							// selected.
							updateAmcPoint();
						}
					}
				});

		/** ポイントに関する操作 */
		if (PrefKey.CUSTOMER_MANAGEMENT.getBoolean(this)) {

			// Point controls are disabled when the customer may not use points; without a customer
			// they stay enabled but each handler returns early.
			boolean isDisable = customerModel != null && !customerModel.isUsePointFlg();
			/** 入れた分ボタン */
			q.id(getPointJustButtonId()).enabled(!isDisable).clicked(new View.OnClickListener() {
				public void onClick(View v) {
					if (customerModel == null || mode == PosBillType.CANCEL || billingEnd || isExeCustomerView) {
						return;
					}

					// Checks in order: point use enabled at all, an OM point limit date, and OM
					// registered status; each failure has its own toast.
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
								// With ILND_FLG on, point use is refused when every item is a sale
								// item (add target 3) or when add target 1 leaves no proper
								// amount.
								DsToast.makeText(SubtotalActivity.this,
										R.string.toast_sale_product_usePoint_error, Toast.LENGTH_LONG,
										20).show();
								return;
							} else {

								// Fills the largest allowed use. The base remainder is the
								// discountable amount not yet discounted; with OM or
								// STORES_USE_FLG it becomes the unpaid total plus the yen already
								// covered by points, minus products excluded from points, plus
								// their tax back when exempt, with STORES_USE_FLG also netting the
								// excluded amounts already counted.
								int rate = PrefKey.APPLY_UNIT_PRICE.getInt(SubtotalActivity.this);
								usePoint = CommaUtil.intValue(q.id(getUsePointViewId()).getText().toString());

								int remainder = discountPossible - subtotalDiscount;

								if (PrefKey.OM_FLG.getBoolean(SubtotalActivity.this) || PrefKey.STORES_USE_FLG.getBoolean(SubtotalActivity.this)) {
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
								}

								if (remainder > 0) {
									// Green surplus points are not spendable, so they come off the
									// held points before converting to yen.
									int point = customerModel.getPoint();

									// 緑ポイント差異を減算
									if (PrefKey.OM_FLG.getBoolean(SubtotalActivity.this) && PrefKey.OM_GREEN_CAMPAIGN_FLG.getBoolean(SubtotalActivity.this) && greenPointDiff > 0) {
										point -= greenPointDiff;
									}

									int pointConvertedMoney = point * rate;
									// If the remainder exceeds what all held points are worth, all
									// points are used (except in returns); otherwise the remainder
									// is divided by the rate, rounding up. Example: rate 1,
									// remainder 1,234, 5,000 points held, 100-point units and
									// enough eligible amount: 1,234 is requested and checkUsePoint
									// trims it to 1,200.
									if (remainder > pointConvertedMoney && mode != PosBillType.RETURNED) {
										usePoint = checkUsePoint(pointConvertedMoney / rate);
									} else {
										usePoint = checkUsePoint(
												new BigDecimal(remainder).divide(new BigDecimal(rate), 0, RoundingMode.UP).intValue());
									}

									// The view holds the value: calcKeep reads usePoint back from
									// it.
									q.id(getUsePointViewId()).text(CommaUtil.withComma(usePoint));
									calcKeep();
								}
							}
						}
					}
				}
			});
			if (isDisable) {
				// Removes the tap-area background so the disabled field does not look editable.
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

						// Returns and cancellations may open the point screen even when the
						// customer holds no points.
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
								// Snapshot for PointDiscountActivity, including greenPointDiff;
								// discountPrice is the still-discountable amount trimmed by
								// checkUsePoint.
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

			// rate is loaded after the listeners are attached; the handlers read it when clicked.
			rate = PrefKey.APPLY_UNIT_PRICE.getInt(this);

		} else {
			// Without customer management all point rows are hidden and collapsed to zero height.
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

		/** 戻るボタン */
		q.id(R.id.backBtn).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});

		/** お会計ボタン */
		q.id(R.id.confirm).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				// Blocked while errors remain in errorMap or the customer-view replay runs.
				if (checkErrorMessage() || isExeCustomerView) {
					return;
				}

				long customerViewPaymentId = PrefKey.CUSTOMER_VIEW_PAYMENT_ID.getLong(SubtotalActivity.this);
				PaymentTypeModel payment = paymentTypeListModel.getPaymentById(customerViewPaymentId);

				// 支払い金額が合計金額より低いとき、現金以外の支払いでエラーを表示
				if (paymentKeepMoney < paymentTotalAmount && payment.getPaymentId() != customerViewPaymentId && !payment.getMoney().equals("0")) {
					showPaymentErrDialog();
				} else {
					// Otherwise the state is snapshotted for CustomerViewActivity; a SubtotalDto
					// coming back with customerViewpayFlg set is what onCreate uses to fill the
					// configured row and press Enter automatically.
					isProcessing = true;

					SubtotalDto subtotalDto = new SubtotalDto();

					if (PrefKey.CUSTOMER_MANAGEMENT.getBoolean(SubtotalActivity.this)) {
						subtotalDto.setDiscountPrice(String.valueOf(checkUsePoint(discountPossible - subtotalDiscount)));
						subtotalDto.setPointUp(pointUp);
						subtotalDto.setUsePoint(CommaUtil.intValue(q.id(getUsePointViewId()).getText().toString()));
						subtotalDto.setLossPont(lossPoint);

						// addPoint is read from the label because OM and AMC results are written
						// there.
						addPoint = CommaUtil.intValue(q.id(R.id.addPointTextView).getText());
						if (addPoint == 0 && !PrefKey.AMC_FLG.getBoolean(SubtotalActivity.this)) {
							// 0円選択のお会計ボタン押下時の処理
							int paymentTypeIndex = paymentTypeListModel.indexOfById(customerViewPaymentId);
							// With no points to add, a row still at 0 is briefly switched to the
							// configured payment and filled by justButton, which runs
							// calcKeep(false) and so refreshes keep and total; the row's selection
							// and amount are then put back to an empty state before the payment
							// list is copied into the DTO.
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
					// The toggle's state is read from its text, compared with the on-text for the
					// current button layout.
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

					// With COUPON_USE_FLG the current couponModel, possibly null, replaces
					// whatever the AMC branch set.
					if (PrefKey.COUPON_USE_FLG.getBoolean(SubtotalActivity.this)) {
						subtotalDto.setCouponModel(couponModel);
					}

					next(CustomerViewActivity.class, subtotalDto);
				}
			}
		});

		/** 会計担当者ボタン */
		if (mode == PosBillType.CANCEL) {
			// A cancellation keeps the seller of the bill being cancelled.
			PurchaseCancelModel model = getTransitionDto(ProductDto.class).getPurchaseCancelModel();
			sellerModel.setEmployeeId(NumberUtils.toLong(model.getBillModel().getSellerId()));
			sellerModel.setName(model.getBillModel().getSeller());
			sellerModel.setCode(model.getBillModel().getSellerCode());
			sellerModel.setReceiptDispName(model.getBillModel().getReceiptDispName());

			q.id(R.id.sellerTextView).text(sellerModel.getName());

		} else if (!PrefKey.SELLER_SELECT.getBoolean(this)) {
			// Without seller selection, a seller returned in the DTO wins, showing a changed name
			// when one was picked; otherwise the register employee becomes the seller.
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
			// With seller selection on, only the customer-view replay restores a seller; otherwise
			// sellerModel stays empty and checkErrorMessage reports the missing seller at
			// checkout.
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

				// An open popup is dismissed before a new one is created, so two are not shown at
				// once.
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
				}

				pop = new SellerSelectPopup(getApplicationContext(), SubtotalActivity.this);
				pop.setOutsideTouchable(true);
				pop.showPopupTenKey(v);
			}
		});

		// The background is set last, once mode is final.
		refreshBackGroundColor();
	}

	/**
	 * OM用View設定
	 */
	private void setOmView() {
		((PosQuery) q.id(R.id.pointLinearLayout)).gone(); // OM未使用時のポイント情報
		((PosQuery) q.id(R.id.usePointBoaderTextView)).gone(); // OM未使用時のポイント情報
		((PosQuery) q.id(R.id.omPointLinearLayout)).visible(); // OM使用時のポイント情報
		((PosQuery) q.id(R.id.omUsePointBorderTextView)).visible(); // OM使用時のポイント情報
		((PosQuery) q.id(R.id.campaignTextView)).visible(); // OM使用時のキャンペーン情報
		((PosQuery) q.id(R.id.infoButton)).visible(); // OM使用時のキャンペーン情報取得ボタン
		((PosQuery) q.id(R.id.doublePointButton)).gone(); // ダブルポイント時切替用の背景

		// Switches the point area to its OM layout and, with a customer, starts the asynchronous
		// point calculation. For a sale, calcKeep has already run calcAddPoint, which set the
		// proper and sale fields that exeOmCalcPointApi sends; calcPoint skips cancellations, so
		// calcAddPoint(false) is called here explicitly for them.
		if (customerModel != null) {
			PurchaseCancelModel purchaseCancelModel = null;

			if (mode == PosBillType.CANCEL) {
				purchaseCancelModel = getTransitionDto(ProductDto.class).getPurchaseCancelModel();

				calcAddPoint(false);
			}

			// The customer-view replay runs its own synchronous calculation in onCreate, so the
			// asynchronous one is skipped then.
			boolean exeCustomerView = false;
			// キャッシャーディスプレイへの表示の場合は計算させない
			if (getTransitionDto(SubtotalDto.class) != null && getTransitionDto(SubtotalDto.class).isCustomerViewpayFlg()) {
				exeCustomerView = true;
			}

			// 取消でない場合、取消でも使用ポイントの有効期限がある場合、
			// または会員状態が未登録・登録済の場合にポイント算出処理を走らせる
			if (!exeCustomerView
					&& (purchaseCancelModel == null  ||
							(purchaseCancelModel.getOmInfoModel() != null &&
									purchaseCancelModel.getOmInfoModel().getPointLimitDate() != null)||
									(customerModel.getOmInfo().getStatus() == KaiinStatusType.UNREGISTERED.getIntValue()) ||
									(customerModel.getOmInfo().getStatus() == KaiinStatusType.REGISTERED.getIntValue()))) {

				// Runs when not replaying and either this is not a cancellation, the cancelled
				// bill had a point limit date, or the member is unregistered or registered.
				exeOmCalcPointApi();
			}

			((PosQuery) q.id(R.id.customerInfoBtn).visible()).clicked(new CustomOnClickListener(customerModel) {
				@Override
				public void onClick(View v) {
					// キャッシャービューへの表示処理中は情報を見れないようにする
					if (!isExeCustomerView) {
						// The customer passed to the listener at setup is read back from getArgs,
						// and the current total and tax texts are copied into the receipt model
						// the popup shows.
						CustomerModel customerModelTemp = (CustomerModel) getArgs()[0];

						omPointDetailReceiptModel.setCustomerModel(customerModelTemp);
						omPointDetailReceiptModel
								.setTotalText(((PosQuery) q
										.id(R.id.totalText)).getText()
										.toString());
						omPointDetailReceiptModel
								.setTax(((PosQuery) q.id(R.id.exciseText))
										.getText().toString());

						CustomerInfoPopup customerInfoPopup = new CustomerInfoPopup(
								SubtotalActivity.this,
								omPointDetailReceiptModel);
						customerInfoPopup.showPopupTenKey(v);
					}
				}
			});

			// Green campaign limit: usable green points are the eligible amount (total minus
			// point-excluded products, plus their tax when exempt) divided by the configured spend
			// unit, times the configured points per unit, with the division truncating first.
			// Example: 2,500 eligible, unit 1,000 and 100 per unit give 200; holding 350 sets
			// greenPointDiff to 150. Returns skip this.
			if(PrefKey.OM_GREEN_CAMPAIGN_FLG.getBoolean(this) && mode != PosBillType.RETURNED){
				try {
					// Green用にポイント減算部計算
					Dao<MOmGreenCampaign, Integer> dao = DaoManager.createDao(connectionSource, MOmGreenCampaign.class);
					List<MOmGreenCampaign> campaignList = dao.queryBuilder().where()
							.eq("delFlg", "0").query();

					int disCount = CommaUtil.intValue(q.id(R.id.totalText).getText().toString());

					disCount = disCount - pointTargetModel.getPointNaProductPriceAmount();

					if(taxFreeBtnStatus == 1){
						disCount = disCount + pointTargetModel.getPointNaProductPriceTaxAmount();
					}
					int pointUseGetConfVal = PrefKey.OM_GREEN_CAMPAIGN_POINT_USE_MONEY
							.getInt(this);
					pointUseGetConfVal = disCount / pointUseGetConfVal
							* PrefKey.OM_GREEN_CAMPAIGN_POINT_USABLE
							.getInt(this);

					int greenPointDefaultTru = OmManager.getGreenPoint(customerModel, campaignList);
					// お客が保持しているGreenのポイント数が使用可能な数を超過した場合は、その差分を保持する
					if(greenPointDefaultTru > pointUseGetConfVal){
						greenPointDiff = greenPointDefaultTru - pointUseGetConfVal;
					}

				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		// A chosen campaign with id 0 shows the default label; with none chosen, the currently
		// valid campaign whose planning number matches the OM default preference is shown.
		if (campaignModel != null) {
			if (campaignModel.getCampaignId() != 0) {
				((PosQuery) q.id(R.id.campaignTextView)).text(campaignModel.getCampaignDispName());
			} else {
				((PosQuery) q.id(R.id.campaignTextView)).text(R.string.subtotal_campaign_default);
			}
		} else {
			List<CampaignModel> campaignList = getCampaignList();

			if (!campaignList.isEmpty()) {
				// 未選択の場合、デフォルトキャンペーンを表示する
				String defaultPlanningNo = PrefKey.OM_DEFAULT_CAMPAIGN.getString(this);

				for (CampaignModel model:campaignList) {
					if (StringUtils.equals(defaultPlanningNo, model.getPlanningNo())) {
						// prefから取得したプランニングNoと一致する場合、デフォルトキャンペーン情報を設定
						((PosQuery) q.id(R.id.campaignTextView)).text(model.getCampaignDispName());
						break;
					}
				}
			}
		}

		((PosQuery) q.id(R.id.infoButton).enabled(PrefKey.POINT_USE_FLG.getBoolean(this) && !isExeCustomerView && customerModel != null)).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The no-OM marker is shown after a failed calculation, so the button then retries
				// the calculation instead of showing campaign details.
				if (((PosQuery) q.id(R.id.noOm)).getView().getVisibility() == View.VISIBLE) {
					// OM未接続時はポイント算出を再実行
					exeOmCalcPointApi();
				} else {
					OmCampaignInfoPopup omCampaignInfoPopup = new OmCampaignInfoPopup(SubtotalActivity.this, customerModel.getOmInfo().getCampaign());
					omCampaignInfoPopup.showPopup(v);
				}
			}
		});

		((PosQuery) q.id(R.id.campaignTextView)).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mode != PosBillType.CANCEL && !billingEnd && !isExeCustomerView) {
					if (!PrefKey.POINT_USE_FLG.getBoolean(SubtotalActivity.this)) {
						DsToast.makeText(SubtotalActivity.this, R.string.toast_point_not_add, Toast.LENGTH_LONG, 20.0F).show();
					} else {
						long selectedCampaignId = 0;

						if (campaignModel != null) {
							selectedCampaignId = campaignModel.getCampaignId();
						}

						// Current campaigns; the one matching the default planning number is
						// preselected when nothing is chosen, and a none entry with id 0 is put
						// first only when no default exists.
						final List<CampaignModel> campaignList = getCampaignList();

						boolean hasDefault = false;

						String defaultPlanningNo = PrefKey.OM_DEFAULT_CAMPAIGN.getString(SubtotalActivity.this);

						// デフォルトキャンペーンの有無を確認
						for (CampaignModel model:campaignList) {
							if (StringUtils.equals(defaultPlanningNo, model.getPlanningNo())) {
								hasDefault = true;

								if (selectedCampaignId == 0) {
									selectedCampaignId = model.getCampaignId();
								}
							}
						}

						// 該当キャンペーンがない場合は先頭に選択なしを追加する
						if (!hasDefault) {
							campaignList.add(0, new CampaignModel(0, "選択しない"));
						}

						final CampaignAdapter adapter = new CampaignAdapter(SubtotalActivity.this, campaignList, selectedCampaignId);
						AlertDialog.Builder builder = new AlertDialog.Builder(SubtotalActivity.this);
						builder.setTitle("キャンペーン選択");
						builder.setAdapter(adapter, null);
						builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Id 0 means no campaign. For unregistered or registered members
								// the choice is stored on the customer's OM info and points are
								// recalculated.
								CampaignModel campaignModel = adapter.getSelectedItem();

								if (campaignModel.getCampaignId() != 0) {
									SubtotalActivity.this.campaignModel = campaignModel;
									((PosQuery) q.id(R.id.campaignTextView)).text(campaignModel.getCampaignDispName());
								} else {
									SubtotalActivity.this.campaignModel = null;
									((PosQuery) q.id(R.id.campaignTextView)).text(R.string.subtotal_campaign_default);
								}

								// 会員状態が未登録・登録済の場合はポイントを再計算
								if (customerModel != null &&
										((customerModel.getOmInfo().getStatus() == KaiinStatusType.UNREGISTERED.getIntValue()) ||
										(customerModel.getOmInfo().getStatus() == KaiinStatusType.REGISTERED.getIntValue()))) {
									customerModel.getOmInfo().setSelectCampaign(SubtotalActivity.this.campaignModel);

									exeOmCalcPointApi();
								}
							}
						});
						builder.setNegativeButton(R.string.cancel, null);
						builder.show();
					}
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Reconnects to the customer display whenever no socket is open when the screen starts.
		if (getAppData().getSocket() == null) {
			connectToDisplay(this);
		}
	}

	@Override
	protected void onDestroy() {
		// The connection source is closed before its helper.
		if (connectionSource != null) {
			connectionSource.closeQuietly();
		}
		if (databaseHelper != null) {
			databaseHelper.close();
		}
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Coming back from a sub-screen redraws the payment rows and marks the ten-key as started,
		// which lets the adapter highlight the chosen row again.
		if (paymenttypeadapter != null) {
			// 画面復帰時に決済手段リストも更新させる
			paymentDataSetChanged();

			tenKeyListener.start();
		}
	}

	/**
	 * 会計終了処理
	 */
	protected void endBill() {
		// 終了フラグ出力
		outputEndFlg();

		// 次画面へ遷移
		if (viewModeFlg == 1) {
			// Tells the display the sale ended, then opens a fresh product screen without a DTO,
			// so the next sale starts empty.
			next(ProductActivity.class);
		} else if (viewModeFlg == 2) {
			next(ProductTouchSelectActivity.class);
		}
	}

	/**
	 * 初期化処理
	 */
	protected void init() {
		// pDto is static, so this assignment is seen by every instance; it is null when the screen
		// was entered without a ProductDto.
		pDto = getTransitionDto(ProductDto.class);

		// 消費税率
		taxRate = PrefKey.TAX_RATE.getInt(this);

		// 端数処理設定
		roundOpt = PrefKey.ROUND_OPT.getInt(this);

		// 税額計算方式設定
		isTaxCalcPerProduct = PrefKey.TAX_CLAC_UNIT.getBoolean(this);

		// DB接続Source取得(SubtotalForSmallActivityでは2回呼ばれるため、前回分を閉じる)
		if (databaseHelper != null) {
			databaseHelper.close();
		}
		databaseHelper = new DatabaseHelper(this);
		connectionSource = new AndroidConnectionSource(databaseHelper);

		// 10キー処理
		tenKeyListener = new CustomTenKeyListener();
		// The manager's keypad view is inserted first in the ten-key area, and every key goes to
		// CustomTenKeyListener.
		tenKeyManager = new CustomTenKeyManager(this, tenKeyListener);
		addViewFirst(R.id.controlTenkeyLayout, tenKeyManager.getView(), -1);

		// 会計ボタンテキスト設定
		((PosQuery) q.id(R.id.noConfirmBtn)).text("会　計");

		// 接続で使用するプリンタータイプを取得
		int printerType = PrefKey.PRINTER_TYPE.getInt(this);

		// プリンター接続
		if (printerType != PrinterType.NOT_USE.getValue()) {
			// A printer already connected in app data is reused; otherwise a new connection is
			// opened for the configured type.
			if (getAppData().getPosPrinter() == null) {
				PrinterConnectionHelper connHelper = new PrinterConnectionHelper(this, PrinterType.of(PrefKey.PRINTER_TYPE.getInt(this)));
				connHelper.connect();
				printer = connHelper.getPosPrinter();
			} else {
				printer = getAppData().getPosPrinter();
			}
		} else {
			// プリンター不使用時領収書ボタン非表示
			((PosQuery) q.id(R.id.receiptBtn)).visibility(View.INVISIBLE);
			
			// 加算ポイント表示設定時はプリントボタンも非表示にする
			if (PrefKey.ADD_POINT_VIEW_FLG.getBoolean(this)) {
				((PosQuery) q.id(R.id.pr_btn)).visibility(View.INVISIBLE);
			}
		}
	}

	protected void setPayment() {
		// Rows are loaded before the adapter that wraps their list.
		setPaymentList();
		setPaymentAdapter();
	}

	/**
	 * 会計テキスト表示
	 */
	private void showAccountTexts() {
		// 値引き可能額
		discountPossible = calcSubtotal();

		// 小計
		int subtotal = baseWithOutTax;

		// Redraws subtotal and total after the exempt toggle changes: discountPossible becomes the
		// pre-tax subtotal, the subtotal line adds inside tax only when not exempt, and the total
		// adds tax only when not exempt; paymentTotalAmount follows the total so onEnter compares
		// against it.
		if (taxFreeBtnStatus == 0) {
			subtotal += baseInTax;
		}

		((PosQuery) q.id(R.id.subtotalText)).text(CommaUtil
				.withComma(subtotal));

		totalText = calcSubtotal();

		// 非課税ボタン処理
		if (taxFreeBtnStatus == 0) {
			totalText += calcTotalTax();
		}

		paymentTotalAmount = totalText;

		((PosQuery) q.id(R.id.totalText)).text(CommaUtil
				.withComma(totalText));

		// Same green-campaign surplus calculation as in setOmView, redone against the new total.
		if(PrefKey.OM_GREEN_CAMPAIGN_FLG.getBoolean(this) && mode != PosBillType.RETURNED){
			try {
				// Green用にポイント減算部計算
				Dao<MOmGreenCampaign, Integer> dao = DaoManager.createDao(connectionSource, MOmGreenCampaign.class);
				List<MOmGreenCampaign> campaignList = dao.queryBuilder().where()
						.eq("delFlg", "0").query();

				int disCount = CommaUtil.intValue(q.id(R.id.totalText).getText().toString());

				disCount = disCount - pointTargetModel.getPointNaProductPriceAmount();

				if(taxFreeBtnStatus == 1){
					disCount = disCount + pointTargetModel.getPointNaProductPriceTaxAmount();
				}
				int pointUseGetConfVal = PrefKey.OM_GREEN_CAMPAIGN_POINT_USE_MONEY
						.getInt(this);
				pointUseGetConfVal = disCount / pointUseGetConfVal
						* PrefKey.OM_GREEN_CAMPAIGN_POINT_USABLE
						.getInt(this);

				int greenPointDefaultTru = OmManager.getGreenPoint(customerModel, campaignList);
				// お客が保持しているGreenのポイント数が使用可能な数を超過した場合は、その差分を保持する
				if(greenPointDefaultTru > pointUseGetConfVal){
					greenPointDiff = greenPointDefaultTru - pointUseGetConfVal;
				}

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		// おつり
		calcRemainder();

		// 返品モードに応じて転記処理を実行
		outputByBillCondition();
	}

	/**
	 * 決済種別を取得する
	 */
	protected void setPaymentList() {
		// Builds the payment rows from MPaymentType and its MPayment children, both sorted by
		// sortNo. The resulting row list is shared by the adapter, the ten-key listener, calcKeep,
		// the point calculation and registerBillingData.
		try {
			/** 決済種別を抽出 */
			Dao<MPaymentType, Integer> dao = DaoManager.createDao(connectionSource, MPaymentType.class);
			/** 決済メイン情報を抽出 */
			Dao<MPayment, Integer> payment = DaoManager.createDao(connectionSource, MPayment.class);

			List<MPaymentType> mPaymentTypeList;
			List<MPayment> mPaymentList;

			boolean cancelFlg = false;

			// A cancellation also loads deleted types and payments, so the payments of the bill
			// being cancelled can still be matched.
			if ((pDto != null && pDto.mode == PosBillType.CANCEL)
					|| (getTransitionDto(SubtotalDto.class) != null && PosBillType.of(getTransitionDto(SubtotalDto.class).getMode()) == PosBillType.CANCEL)) {
				cancelFlg = true;
			}

			if (cancelFlg) {
				mPaymentTypeList = dao.queryBuilder().orderBy("sortNo", true).query();
			} else {
				QueryBuilder<MPaymentType, Integer> paymentTypeQb = dao.queryBuilder().orderBy("sortNo", true);
				Where<MPaymentType, Integer> paymentTypeWhere = paymentTypeQb.where();
				paymentTypeWhere.eq("delFlg", 0);
				mPaymentTypeList = dao.query(paymentTypeWhere.prepare());
			}

			if (cancelFlg) {
				mPaymentList = payment.queryBuilder().orderBy("sortNo", true).query();
			} else {
				QueryBuilder<MPayment, Integer> paymentQb = payment.queryBuilder().orderBy("sortNo", true);
				Where<MPayment, Integer> paymentWhere = paymentQb.where();
				paymentWhere.eq("delFlg", 0);
				mPaymentList = payment.query(paymentWhere.prepare());
			}

			/** 取得したデータをModelにセット */
			PaymentTypeListModel paymentTypeListModel = new PaymentTypeListModel();
			paymentTypeListModel.paymentTypeList = new ArrayList<PaymentTypeModel>();

			// The coupon row, when enabled, is put first with cash type 99 and type id 0; the
			// payment and Enter code recognise it by cash type 99 and skip it.
			if (this.checkCoupon()) {
				PaymentTypeModel c = new PaymentTypeModel();
				c.paymentList = new ArrayList<PaymentModel>();

				c.setPaymentTypeName("クーポン");
				c.setPaymentTypeId(0L);
				c.setCashType(99);

				// Its name and discount come from the product DTO for a cancellation and, when
				// present, from the returning SubtotalDto instead.
				CouponModel couponModel = null;
				if (cancelFlg) {
					couponModel = pDto.getCouponModel();
				}

				SubtotalDto dto = getTransitionDto(SubtotalDto.class);
				if(dto != null) {
					couponModel = dto.getCouponModel();
				}

				if (couponModel != null) {
					c.setPaymentTypeName(couponModel.getCoupon_name());
					c.setMoney(CommaUtil.withComma(couponModel.getCoupon_discount()));
				}

				paymentTypeListModel.paymentTypeList.add(c);
			}

			for (MPaymentType mpt : mPaymentTypeList) {
				PaymentTypeModel paymentType = new PaymentTypeModel();
				paymentType.paymentList = new ArrayList<PaymentModel>();
				paymentType.setPaymentTypeName(mpt.getPaymentTypeName());
				paymentType.setPaymentTypeId(mpt.getPaymentTypeId());
				paymentType.setReceiptPrintDiscreteType(mpt.getReceiptPrintDiscreteType());
				// デフォルト釣銭発生可
				paymentType.setPaymentId(0L);
				// Payment id 0 marks a row whose detail payment is not yet chosen, so justButton
				// and the adapter open a chooser for it; change type 1 is the default until a
				// detail payment is chosen.
				paymentType.setPaymentChangeType(1);

				for (MPayment mp : mPaymentList) {
					if (mp.getPaymentTypeId() == mpt.getPaymentTypeId()) {
						PaymentModel paymentList = new PaymentModel();

						paymentList.setPaymentName(mp.getPaymentName());
						paymentList.setPaymentTypeName(mpt.getPaymentTypeName());
						paymentList.setPaymentId(mp.getPaymentId());
						paymentList.setPaymentChangeType(mp.getPaymentChangeType());
						paymentList.setCashType(mp.getCashType());

						paymentType.paymentList.add(paymentList);

						// With a product DTO, amounts from its cancel model's payments are
						// prefilled into the matching rows and that payment becomes the row's
						// selection; a later match overwrites an earlier one in the same row.
						if (pDto != null) {
							for (PaymentDataModel paymentData : pDto.getPurchaseCancelModel().getPaymentDataList()) {
								if (mp.getPaymentId().longValue() == paymentData.getPaymentId()) {
									paymentType.setPaymentTypeName(mp.getPaymentName());
									paymentType.setMoney(CommaUtil.withComma(paymentData.getKeep()));
									paymentType.setCashType(mp.getCashType());
									paymentType.setPaymentChangeType(mp.getPaymentChangeType());
									paymentType.setPaymentId(mp.getPaymentId());
								}
							}
						}
					}
				}

				// 決済種別に１つしか決済情報がない場合、決済種別は表示せず、決済情報だけ表示
				if (paymentType.paymentList.size() == 1) {
					// A type with exactly one payment is selected up front, so the chooser is not
					// opened for it.
					paymentType.setPaymentId(paymentType.paymentList.get(0).getPaymentId());
					paymentType.setPaymentChangeType(paymentType.paymentList.get(0).getPaymentChangeType());
					paymentType.setCashType(paymentType.paymentList.get(0).getCashType());
				}

				paymentTypeListModel.paymentTypeList.add(paymentType);
			}

			// 決済種別と決済情報を内包するModelを設定
			this.paymentTypeListModel = paymentTypeListModel;

			// Rows carried back in a SubtotalDto replace the fresh ones, keeping amounts typed
			// before leaving the screen.
			if (getTransitionDto(SubtotalDto.class) != null && getTransitionDto(SubtotalDto.class).getPaymentTypeListModel() != null) {
				this.paymentTypeListModel = getTransitionDto(SubtotalDto.class).getPaymentTypeListModel();
			}

			// Cached DAOs are dropped after use.
			DaoManager.clearDaoCache();
			DaoManager.clearCache();
			DaoManager.unregisterDao(connectionSource, dao);
			DaoManager.unregisterDao(connectionSource, payment);
		/** エラーキャッチ */
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Viewに決済リストをセットする
	 */
	private void setPaymentAdapter() {
		// レイアウトに決済種別内包リストをセット
		this.paymenttypeadapter = new PaymentTypeAdapter(this, 0, this.paymentTypeListModel.paymentTypeList);

		// レイアウトに決済内包リストをセット
		ListView listView = q.id(R.id.paymentType).getListView();
		// Attaches the row adapter; the post refreshes the rows after the first layout pass.
		listView.setAdapter(paymenttypeadapter);
		listView.post(new Runnable() {
			@Override
			public void run() {
				if (paymenttypeadapter != null) {
					paymentDataSetChanged();
				}
			}
		});
		// Any scroll marks the ten-key as started so recreated rows highlight the chosen one.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				tenKeyListener.start();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// Outside cancellations, the ten-key first targets the first amount field found, with row
		// index 1 when a coupon row occupies index 0.
		if (getTransitionDto(ProductDto.class) == null || getTransitionDto(ProductDto.class).getMode() != PosBillType.CANCEL) {
			// テンキーの初期化
			listView.post(new Runnable() {
				@Override
				public void run() {
					int i = checkCoupon() ? 1 : 0;
					tenKeyListener.setId(q.id(R.id.money).getView().getId(), i, q.id(R.id.money).getView());
				}
			});
		}
	}

	/**
	 * ポイント情報取得処理
	 */
	private void initPointData() {

		pointAddType = PrefKey.POINT_ADD_TYPE.getInt(this);

		// On a first visit the point targets come from the product DTO and, for the tax-out point
		// type, have their tax removed; on a return the same model comes back in the DTO already
		// reduced, so it is not reduced again and only pointUp is restored.
		if (getTransitionDto(SubtotalDto.class) == null) {
			pointTargetModel = getTransitionDto(ProductDto.class).getPointTargetModel();
			// 外税の場合はポイントターゲットから税を引く
			if (pointAddType == getResources().getInteger(R.integer.point_add_type_taxout)) {
				pointTargetModel.setProper(pointTargetModel.getProper() - pointTargetModel.getProperTaxAmount());
				pointTargetModel.setSale(pointTargetModel.getSale() - pointTargetModel.getSaleTaxAmount());
				pointTargetModel.setExProper(pointTargetModel.getExProper() - pointTargetModel.getExProperTaxAmount());
			}
		} else {
			this.pointUp = getTransitionDto(SubtotalDto.class).getPointUp();
		}

		// Looks up the shop's point campaign valid on the service start date; its rate type
		// becomes the highest multiplier, and a rate type of 0 forces the multiplier to 0. A query
		// error leaves the defaults.
		try {
			/** ﾎﾟｲﾝﾄｷｬﾝﾍﾟｰﾝ情報を抽出 */
			Dao<MPointCampaign, Integer> dao = DaoManager.createDao(this.connectionSource, MPointCampaign.class);

			Date startServiceDate = DateUtil.toDate(PrefKey.START_SERVICE_DATE.getString(this), DateUtil.Format.FORMAT_YYYYMMDD);
			/** ﾎﾟｲﾝﾄｷｬﾝﾍﾟｰﾝ情報を取得 */
			MPointCampaign entity = dao.queryBuilder().where()
					.eq("shopCode", PrefKey.SHOP_CODE.getString(this)).and()
					.le("startDate", startServiceDate).and()
					.ge("endDate", DateUtil.addTime(startServiceDate, Calendar.SECOND, -1)).and()
					.eq("delFlg", 0)
					.queryForFirst();

			boolean insertFlg = false;
			if (dao.queryBuilder().where()
					.eq("shopCode", PrefKey.SHOP_CODE.getString(this)).and()
					.eq("delFlg", 0)
					.countOf() > 0) {
				insertFlg = true;
			}

			if (entity != null) {
				this.POINT_UP_MAX = entity.getPointRateType();
				if (POINT_UP_MAX == 0) {
					pointUp = 0;
				}
			} else {
				// No valid campaign: the maximum is 1 when the shop has campaigns for other
				// periods and 3 when it has none; returns always allow up to 3.
				if (insertFlg) {
					this.POINT_UP_MAX = 1;
				} else {
					this.POINT_UP_MAX = 3;
				}
			}

			if (mode == PosBillType.RETURNED) {
				this.POINT_UP_MAX = 3;
			}

			DaoManager.unregisterDao(this.connectionSource, dao);
		/** エラーをキャッチ */
		} catch (SQLException e) {

		}

		// With AMC the multiplier button is hidden.
		if (PrefKey.AMC_FLG.getBoolean(this)) {
			q.id(R.id.doublePointButton).invisible();
		}

		// ボタンの初期化
		(q.id(R.id.doublePointButton)).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Outside cancellations, after billing and with OM, each click steps the
				// multiplier up to POINT_UP_MAX and then back to 0, redrawing the button and
				// recalculating points. Example with maximum 3: 1, 2, 3, 0, 1.
				if (mode != PosBillType.CANCEL && !billingEnd && !PrefKey.OM_FLG.getBoolean(SubtotalActivity.this)) {
					if (pointUp < POINT_UP_MAX) {
						pointUp++;
					} else {
						pointUp = 0;
					}
					sendToDisplayFlg = false;
					setPointUpButton();
					calcPoint();
				}
			}
		});

		// The points carried on the cart are shown; a cancellation of a sale shows them negative,
		// a cancellation of any other bill type positive.
		if (purchaseListModel != null) {
			addPoint = purchaseListModel.getAddedPoint();
		}

		if (mode != PosBillType.CANCEL) {
			((PosQuery) q.id(R.id.addPointTextView))
				.text(CommaUtil.withComma(addPoint));
		} else {
			if (getTransitionDto(ProductDto.class).getPurchaseCancelModel().getBillModel().getBillType() == PosBillType.SALE.getValue()) {
				((PosQuery) q.id(R.id.addPointTextView))
					.text(CommaUtil.withComma(-Math.abs(addPoint)));
			} else {
				((PosQuery) q.id(R.id.addPointTextView))
					.text(CommaUtil.withComma(Math.abs(addPoint)));
			}
		}

		setPointUpButton();
	}

	/**
	 * ポイントボタンの外観設定処理
	 */
	private void setPointUpButton() {
		// ポイント倍率ボタンのレイアウト設定
		Button btn = q.id(R.id.doublePointButton).getButton();

		// Only multipliers 0 to 3 change the button; any other value leaves its previous look.
		switch (pointUp) {
		case 0:
			btn.setBackgroundResource(R.drawable.nothing_btn_selector);
			btn.setText("× 0");
			break;
		case 1:
			btn.setBackgroundResource(R.drawable.btn_selector);
			btn.setText("× 1");
			break;
		case 2:
			btn.setBackgroundResource(R.drawable.double_btn_selector);
			btn.setText("× 2");
			break;
		case 3:
			btn.setBackgroundResource(R.drawable.triple_btn_selector);
			btn.setText("× 3");
			break;
		}
	}

	public String registerBillingData() {
		// Writes the whole sale or return in one ORMLite transaction: details with their tax and
		// line discounts, amount allocation, STORES details, payments, the bill, OM data, point
		// history, the tax breakdown, subtotal discounts, coupons and the point receipt. An
		// exception rolls every insert back; the receipt number is created beforehand and returned
		// either way.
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
					// The shop row for the configured shop code must exist.
					MShop shop = shopDao.queryForEq("shopCode", PrefKey.SHOP_CODE.getString(SubtotalActivity.this)).get(0);

					int seqNo = 0;
					boolean priceModFlg = false; // 単価変更したかどうか
					PurchaseListModel listModel = getAppData().getPurchaseListModel();
					int taxoutAmountBfr = 0;
					// Lines come from the shared cart; details are kept in memory and written
					// after amount allocation, while their tax rows are written straight away.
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

						// Line discount per unit times quantity.
						detail.setDiscountAmount(discount * productNum);
						/** 単価取得 **/
						itemPrice = acquireUnitPrice(model);
						detail.setSubtotalDiscountedAmountTaxout(salePrice * productNum);
						detail.setSubtotalDiscountedAmount(salePriceWithTax * productNum);

						detail.setItemCount(productNum);
						detail.setPs(model.getPs());
						int payTax = productNum;
						int taxPrice = 0;
						// Sell amount is quantity times unit price plus per-unit tax, with tax
						// left out for tax-free items or an exempt bill. Example: 2 × (500 + 50) =
						// 1,100.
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
							// A modification price other than -1 replaces the price and, outside
							// cancellations, triggers a price-change log entry after the details
							// are written.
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
						// The division must exist; its name and sales flag go on the detail and
						// are also copied back onto the cart line for later calculations.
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
						// An exempt bill stores zero current tax but keeps the pre-exemption tax
						// in the before fields.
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

						// sum accumulates item quantities for the bill's total count.
						sum += model.getProductNum();

						completeInsert(tableName);

						// 割引き処理
						if (mode != PosBillType.CANCEL && model.getDiscountList() != null) {
							// Each nonzero line discount is stored per line as amount times
							// quantity with the line's seq number; one operation log entry follows
							// per discounted line.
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

					// Exemption zeroes the tax totals before allocation uses them.
					if (taxFreeBtnStatus == 1) {
						taxInAmount = 0;
						taxOutAmount = 0;
					}

					// STORES合計。会計でのポイント対象外も区別して出力。
					long storesTotalPrice = 0L;
					long storesNaTotalPrice = 0L;
					if (PrefKey.OM_FLG.getBoolean(SubtotalActivity.this)) {
						// With OM only a subtotal discount needs proportional allocation; without
						// one each line's pre-tax amount is price times quantity minus its line
						// discount.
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
							// STORES_USE_FLG first runs a prorated allocation to fill the STORES
							// detail rows, summing point-target and master-excluded amounts;
							// calcAmount then runs again with the configured discount type, and
							// those second results are what the bill details store.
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

									// Lines with excluded type 2 are left out; seq numbers start
									// at 1, and the unit price is the allocated amount divided by
									// quantity with integer division.
									TBillStoresDetail detail = new TBillStoresDetail();
									detail.setReceiptNo(receiptNo);
									detail.setSeqNo(t.getSeqNo() + 1L);
									detail.setProductId(t.getMProduct() != null ? t.getMProduct().getProductId().longValue() : 0L);
									detail.setJanCode(t.getJanCode());
									detail.setProductName(t.getProductName());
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
						calcAmount(detailList, CommaUtil.intValue(q.id(R.id.totalText).getText().toString()), taxOutAmount, taxInAmount);
					}

					tableName = "会計明細データ";
					for (TBillDetail t : detailList) {
						// Details are inserted only after allocation has set their discounted
						// amounts.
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
					// OM and STORES_USE_FLG points, and COUPON_USE_FLG coupons, act as tender, so
					// they come off the amount the payment rows must cover.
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
					// Rows are grouped, skipping the coupon row and rows at 0: cash type 2 goes to
					// cash, else type id 2 to card, else change type 1 to nonDue and change type 2
					// to due. They are applied in the order card, nonDue, due, cash, each taking
					// what is still due.
					for (int i = 0; i < paymentTypeListModel.paymentTypeList.size(); i++) {
						PaymentTypeModel model = paymentTypeListModel.paymentTypeList.get(i);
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

							int keepTarget = Integer.valueOf(model.getMoney().replaceAll(" ", "").replace(",", ""));
							payment.setKeep(keepTarget);

							// A row records the lesser of its tender and the rest due, and the
							// excess of card and nonDue rows is added to overNoChange so it is not
							// paid out as change. Example: total 1,000, card 600, cash 1,000: the
							// card records 600, cash 400, and the change is 600.
							if (payRest >= 0) {
								// お釣りが発生するかどうかの判断
								if (payRest > keepTarget) {
									payment.setAmount(keepTarget);
									model.setAmount(keepTarget);
									// おつりが発生する際
								} else {
									payment.setAmount(payRest);
									model.setAmount(payRest);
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
							// Due and cash rows also record at most what is due, but their excess
							// stays in the change.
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
					// Change is keep minus total minus the unreturnable excess; keep includes
					// point yen for OM and STORES_USE_FLG, matching the deduction from payRest
					// above.
					int change = CommaUtil.intValue(q.id(R.id.keep).getText().toString()) - price - overNoChange;
					// 税率変更操作ログ
					if (!StringUtils.equals(PrefKey.TAX_RATE_TMP.getString(SubtotalActivity.this), "null")) {
						// A pending tax-rate change is logged against this receipt; bill() applies
						// it afterwards.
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
					// The receipt date is the business start date from preferences, while
					// billDatetime is the current time.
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
							// With AMC, added points come from the customer-view DTO when
							// replaying, else from the label, and are stored only when not
							// negative; other modes store the absolute value when nonzero.
							SubtotalDto subtotalDto = getTransitionDto(SubtotalDto.class);
							if (subtotalDto != null && subtotalDto.isCustomerViewpayFlg()) {
								addPoint = subtotalDto.getAddPoint();
							} else {
								addPoint = CommaUtil.intValue(q.id(R.id.addPointTextView).getText().toString());
							}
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
						// For a return, usePoint is made negative here and stays negative for
						// registerPoint and the balance below.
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
								// With STORES_USE_FLG, the yen paid by points beyond the excluded
								// products' amount is taken off the STORES point-target total.
								long usePointAmout = Math.abs(bill.getPointUseAmount());
								// 使用ポイント換算からポイント対象外商品分を引く
								usePointAmout -= storesNaTotalPrice;
								if (usePointAmout > 0) {
									// STORES預かり金からポイント利用分を引く
									storesTotalPrice -= usePointAmout;
								}
							}
						}
						// New balance: held points plus or minus added points, minus used and lost
						// points. Example sale: 1,000 + 50 − 200 = 850; a return with 200 used:
						// 1,000 − 50 − (−200) = 1,150.
						if (SubtotalActivity.this.mode == PosBillType.RETURNED) {
							bill.setTotalPoint(customerModel.getPoint() - Math.abs(addPoint) - usePoint - lossPoint);
						} else {
							bill.setTotalPoint(customerModel.getPoint() + Math.abs(addPoint) - usePoint - lossPoint);
						}
					} else {
						// 現時点で預かりポイントは0以上しか設定されていないのでnullが入る可能性は未考慮
						// 返品の場合に注意する必要あり
						if (SubtotalActivity.this.mode == PosBillType.SALE) {
							// Without a customer a sale records its added points as deposit
							// points.
							bill.setDepositPoint(addPoint);
						}
					}
					bill.setStoresTotalPrice(storesTotalPrice);
					bill.setReceiptCount(0);
					// Bill type: the product DTO's mode if it is not a sale, else the subtotal
					// DTO's mode if this is not a sale, else 0.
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
					// Version name of the installed app package.
					PackageInfo versionInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					bill.setVersionNo(versionInfo.versionName);
					bill.setRegisterDatetime(new Timestamp(System.currentTimeMillis()));

					// 会計データ作成
					billDao.create(bill);
					completeInsert(tableName);

					// OM会計情報作成
					if (PrefKey.OM_FLG.getBoolean(SubtotalActivity.this)) {
						tableName = "OM会計情報データ";
						// The stored transaction number is the last four characters of the
						// generated one.
						String transactionNo = receiptManager.createTransactionNo(receiptNo);
						String transactionKey = transactionNo.substring(0, transactionNo.length()
								- 4)
								+ receiptNo.substring(receiptNo.length() - 4);
						System.out.println("transactionNo:" + transactionNo);
						System.out.println("transactionKey:" + transactionKey);
						// Point-target total with tax: the total less point-excluded products,
						// with their tax added back when exempt.
						int amountWithTax = CommaUtil.intValue(q.id(R.id.totalText).getText().toString());
						amountWithTax = amountWithTax - pointTargetModel.getPointNaProductPriceAmount();
						if (taxFreeBtnStatus == 1) {
							amountWithTax += pointTargetModel.getPointNaProductPriceTaxAmount();
						}

						TBillOmInfo tBillOmInfo = new TBillOmInfo();
						tBillOmInfo.setReceiptNo(receiptNo);
						// 取引番号は下4桁を格納
						tBillOmInfo.setTransactionKey(transactionNo);
						tBillOmInfo.setTransactionNo(transactionNo.substring(
								transactionNo.length() - 4, transactionNo.length()));
						tBillOmInfo.setOmShopCode(PrefKey.OM_SHOP_CODE.getString(SubtotalActivity.this));
						tBillOmInfo.setBillType(bill.getBillType());
						// proper and sale are the fields last set by calcAddPoint.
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
						// Point calc date from the product DTO; the campaign number is the chosen
						// campaign's planning number, else the OM default.
						tBillOmInfo.setPointCalcDate(getAppData().productDto.getOmPointCalcDate());
						if (campaignModel != null) {
							tBillOmInfo.setCampaignNo(campaignModel.getPlanningNo());
						} else {
							tBillOmInfo.setCampaignNo(PrefKey.OM_DEFAULT_CAMPAIGN.getString(SubtotalActivity.this));
						}
						tBillOmInfo.setPointUseFlg(BooleanUtils.toInteger(PrefKey.POINT_USE_FLG.getBoolean(SubtotalActivity.this)));
						tBillOmInfo.setRegisterDatetime(System.currentTimeMillis());
						tBillOmInfo.setRegisterUser(String.valueOf(getAppData().getRegisterEmployee().getEmployeeId()));
						omDao.create(tBillOmInfo);
						completeInsert(tableName);
						
						// Campaign Info
						if (customerModel != null) {
							// One row per OM campaign from the last calculation result, with
							// proper and sale points summed.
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
						// Point history is written here only without AMC and with a customer.
						tableName = "ポイント履歴データ";

						registerPoint(receiptNo);

						completeInsert(tableName);
					}

					tableName = "会計中間計算データ";

					// Per-tax-rate breakdown from ReducedTaxCalcManager using the subtotal
					// discount, point yen, the coupon label amount and exemption; seq numbers
					// start at 1.
					ReducedTaxCalcManager manager = new ReducedTaxCalcManager(SubtotalActivity.this, taxRate);
					List<ReducedTaxReceiptModel> children = null;
					int couponAmount = CommaUtil.intValue(q.id(R.id.couponDiscountTextView).getText().toString());
					children = manager.calcAll(listModel.purchaseList, subtotalDiscount, Math.abs(usePoint * rate), couponAmount, taxFreeBtnStatus == 1).getAll();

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
					// Subtotal discounts for sales and returns when the discount label is nonzero;
					// calcType is 1 when a percent is set, else 0, and one log entry covers the
					// whole list.
					if ((mode == PosBillType.SALE || mode == PosBillType.RETURNED)
							&& discountList != null) {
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
						// AMC stores the coupon shown on screen when its hidden number is not
						// empty; COUPON_USE_FLG separately stores couponModel.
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
					if (isAddPoint && StringUtils.equals(q.id(R.id.pr_btn).getText(), btnName)) {
						// ポイントレシート管理番号生成
						tableName = "ポイントレシートデータ";
						// A point receipt row is written when the toggle shows its on-text; its
						// points are recomputed through calcAddPoint(false).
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
			// billRegisterError's only button leaves for the home screen and ends the process.
			billRegisterError();
			System.out.println(tableName + "の登録に失敗");
		}
		return receiptNo;
	}

    protected String insertCancelData() {

        // Writes a cancellation as copies of the stored bill's rows under a new receipt number,
        // converted by the convertCancel helpers, in one transaction; each table is written only
        // when its list is present.
        final ReceiptCreateManager receiptCreateManager = new ReceiptCreateManager(this, connectionSource);


        String receiptNo = receiptCreateManager.createReceiptNo();
        ProductDto productDto = getTransitionDto(ProductDto.class);
        final PurchaseCancelModel purchaseCancelModel = productDto.getPurchaseCancelModel();

        try {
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

                    billDatetime = new Date();

                    // 会計データの登録
                    if (billData != null) {
                        tableName = "会計データ";
                        billDao.create(convertCancelBillData(billData, receiptNo));
                        completeInsert(tableName);
                    }

                    // 会計明細データの登録
                    if (billDetailDataList != null) {
                        tableName = "会計明細データ";
                        for (BillDetailDataModel model : billDetailDataList) {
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
                        // Point history only without AMC, when the bill had a customer card and
                        // history exists; the converter negates its points.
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

                        // A new transaction number is generated; stored bill type 0 maps to 2 and
                        // any other to 3 for the OM row.
                        String transactionKey = receiptCreateManager.createTransactionNo(receiptNo);

                        int billType = billData.getBillType().intValue() == 0 ? 2 : 3;

                        omData.setBillType(billType);
                        omData.setTransactionKey(transactionKey);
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
    private TBill convertCancelBillData(BillModel billData, String receiptNo) {
        // Copies the stored bill's amounts unchanged and marks the copy as a cancellation linked
        // back through relatedReceiptNo; times and register employee are current.
        TBill bill = new TBill();
        bill.setReceiptNo(receiptNo);

        bill.setTotalItemCount(NumberUtils.toInt(billData.getTotalItemCount()));
        bill.setTotalSaleAmount(NumberUtils.toInt(billData.getTotalSaleAmount()));
        bill.setTaxRate(billData.getTaxRate());
        bill.setTaxAmount(NumberUtils.toInt(billData.getTaxAmount()));
        bill.setTaxInAmount(billData.getTaxInAmount());
        bill.setTaxOutAmount(billData.getTaxOutAmount());
        bill.setTaxOutAmountBfr(billData.getTaxOutAmountBfr());
        bill.setTaxExemption(NumberUtils.toInt(billData.getTaxExemption()));

        bill.setBillDatetime(new Date());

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

        // With a customer card the balance is the customer's current points; for a cancelled sale
        // added, used and yen points are negated, for other bill types copied as stored.
        if (billData.getCustCardNo() != null) {
            if (billData.getTotalPoint() != null) {
                bill.setTotalPoint(customerModel.getPoint());
            }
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
        bill.setDepositPoint(billData.getDepositPoint());
        bill.setLossPoint(billData.getLossPoint());

        bill.setPointRate(billData.getPointRate());
        bill.setTheChange(billData.getTheChange());
        bill.setPointUseFlg(billData.getPointUseFlg());

        bill.setSendServer(0);
        bill.setRegisterUser(String.valueOf(getAppData().getRegisterEmployee().getEmployeeId()));
        bill.setRegisterDatetime(new Date().getTime());
        // The version is the current app version, written only when the stored bill has one.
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

    private TBillDetail convertCancelBillDetailData(BillDetailDataModel billDetailData, String receiptNo,
                                              Dao<TBillDetail, Integer> billDetailDao) throws SQLException {

        // Copies the stored detail; the product link comes from the first stored detail with the
        // same receipt number and JAN code.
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
        billDetailWhere.eq("receiptNo", billDetailData.getReceiptNo())
                .and().eq("janCode", billDetailData.getJanCode());
        TBillDetail detail = billDetailDao.queryForFirst(billDetailWhere.prepare());
        billDetail.setMProduct(detail.getMProduct());

        return billDetail;
    }


    private TDetailTax convertCancelDetailTax(DetailTaxModel model, String receiptNo) {
        // Copies the detail tax row with the current register employee and time.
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

    /**
     * 伝票の割引登録情報を返金用取消データに変換.
     *
     * @param discountData 伝票の割引登録情報
     * @param receiptNo    レシート番号
     * @return TDiscountテーブルのEntity
     */
    private TDiscount convertCancelDiscountData(
            final DiscountModel discountData,
            final String receiptNo
    ) {
        // NumberUtils.toLong and toInt return 0 for null or non-numeric text, so a discount
        // without a percent stores amount 0.
        final TDiscount data = new TDiscount();
        data.setReceiptNo(receiptNo);
        data.setDiscountId(NumberUtils.toLong(discountData.getDiscountId()));
        data.setDiscountName(discountData.getDiscountName());
        data.setCalcResultAmount(NumberUtils.toInt(discountData.getDiscountPrice()));
        data.setAmount(NumberUtils.toInt(discountData.getDiscountPercent()));
        data.setCalcType(discountData.getCalcType());
        data.setRegisterUser(String.valueOf(getAppData().getRegisterEmployee().getEmployeeId()));
        data.setRegisterDatetime(new Date().getTime());
        return data;
    }

    /**
     * 個別商品の割引登録情報を返金用取消データに変換.
     *
     * @param detailDiscountData 個別商品の割引登録情報
     * @param receiptNo          レシート番号
     * @return TDetailDiscountテーブルのEntity
     */
    private TDetailDiscount convertCancelDetailDiscountData(
            final DiscountModel detailDiscountData,
            final String receiptNo
    ) {
        // Same conversion for a line discount, keeping its seq number.
        final TDetailDiscount data = new TDetailDiscount();
        data.setReceiptNo(receiptNo);
        data.setSeqNo(detailDiscountData.getSeqNo());
        data.setDiscountId(NumberUtils.toLong(detailDiscountData.getDiscountId()));
        data.setDiscountName(detailDiscountData.getDiscountName());
        data.setCalcResultAmount(NumberUtils.toInt(detailDiscountData.getDiscountPrice()));
        data.setAmount(NumberUtils.toInt(detailDiscountData.getDiscountPercent()));
        data.setRegisterUser(String.valueOf(getAppData().getRegisterEmployee().getEmployeeId()));
        data.setRegisterDatetime(new Date().getTime());
        return data;
    }

    /**
     * 支払い情報を返金用取消データに変換.
     *
     * @param paymentData 支払い方法の登録情報
     * @param receiptNo   レシート番号
     * @return TPaymentテーブルのEntity
     */
    private TPayment convertCancelPaymentData(
            final PaymentDataModel paymentData,
            final String receiptNo
    ) {
        // Copies the payment row with adjustment 0.
        final TPayment data = new TPayment();
        data.setReceiptNo(receiptNo);
        data.setSeqNo(paymentData.getSeqNo());
        data.setPaymentTypeId(paymentData.getPaymentTypeId());
        data.setPaymentId(paymentData.getPaymentId());
        data.setAmount(paymentData.getAmount());
        data.setKeep(paymentData.getKeep());
        data.setPaymentChangeType(paymentData.getChangeType());
        data.setPaymentName(paymentData.getPaymentName());
        data.setAdjustment(0);
        data.setRegisterUser(String.valueOf(getAppData().getRegisterEmployee().getEmployeeId()));
        data.setRegisterDatetime(new Date().getTime());
        return data;
    }

    /**
     * ポイント履歴情報を返金用取消データに変換.
     *
     * @param pointHistoryData ポイント履歴情報
     * @param receiptNo        レシート番号
     * @return TPointHistoryテーブルのEntity
     */
    private TPointHistory convertCancelPointHistoryData(
            final PointHistoryModel pointHistoryData,
            final String receiptNo
    ) {
        // Negates the points so the history offsets the cancelled bill.
        final TPointHistory data = new TPointHistory();
        data.setReceiptNo(receiptNo);
        data.setCustId(pointHistoryData.getCustId());
        data.setSeqNo(pointHistoryData.getSeqNo());
        data.setCustCardNo(pointHistoryData.getCustCardNo());
        data.setPoint(-pointHistoryData.getPoint().intValue());
        data.setUpdateType(pointHistoryData.getUpdateType());
        data.setRegisterUser(String.valueOf(getAppData().getRegisterEmployee().getEmployeeId()));
        data.setRegisterDatetime(new Timestamp(new Date().getTime()));
        return data;
    }

    /**
     * クーポン情報を返金用取消データに変換.
     *
     * @param couponData クーポン情報
     * @param receiptNo  レシート番号
     * @return TCouponテーブルのEntity
     */
    private TCoupon convertCancelCouponData(
            final CouponDataModel couponData,
            final String receiptNo
    ) {
        // Copies the coupon row with the current register employee and time.
        final TCoupon data = new TCoupon();
        data.setReceiptNo(receiptNo);
        data.setDiscountAmount(couponData.getDiscountAmount());
        data.setDiscountRate(couponData.getDiscountRate());
        data.setCouponId(couponData.getCouponId());
        data.setCouponNo(couponData.getCouponNo());
        data.setCouponName(couponData.getCouponName());
        data.setRegisterUser(String.valueOf(getAppData().getRegisterEmployee().getEmployeeId()));
        data.setRegisterDatetime(new Timestamp(new Date().getTime()));
        return data;
    }

    /**
     * 消費税計算情報を返金用取消データに変換.
     *
     * @param model     消費税計算情報
     * @param receiptNo レシート番号
     * @return TBillCalculateテーブルのEntity
     */
    private TBillCalculate convertCancelCalcData(
            final BillCalculateModel model,
            final String receiptNo
    ) {
        // Copies the tax breakdown row with the current register employee and time.
        final TBillCalculate entity = new TBillCalculate();
        entity.setReceiptNo(receiptNo);
        entity.setSeqNo(model.getSeqNo());
        entity.setTaxRate(model.getTaxRate());
        entity.setTaxOutSalesAmount(model.getTaxOutSalesAmount());
        entity.setTaxOutAmount(model.getTaxOutAmount());
        entity.setTaxInSalesAmount(model.getTaxInSalesAmount());
        entity.setTaxInAmount(model.getTaxInAmount());
        entity.setExcludeSalesAmount(model.getExcludeSalesAmount());
        entity.setExcludeTaxAmount(model.getExcludeTaxAmount());
        entity.setRegisterUser(String.valueOf(getAppData().getRegisterEmployee().getEmployeeId()));
        entity.setRegisterDatetime(new Date().getTime());
        return entity;
    }

    /**
     * OM伝票情報を返金取消データに変換
     *
     * @param model     OM伝票情報
     * @param receiptNo レシート番号
     * @return TBillOmInfoテーブルのEntity
     */
    private TBillOmInfo convertCancelOmData(
            final OmInfoModel model,
            final String receiptNo
    ) {
        // Copies the OM row including its stored register time and user; the caller sets bill type
        // and transaction fields before calling.
        final TBillOmInfo entity = new TBillOmInfo();
        entity.setReceiptNo(receiptNo);
        entity.setTransactionKey(model.getTransactionKey());
        entity.setOmShopCode(model.getOmShopCode());
        entity.setBillType(model.getBillType());
        entity.setRankId(model.getRankId());
        entity.setTransactionNo(model.getTransactionNo());
        entity.setOmCustomerType(model.getOmCustomerType());
        entity.setLastTotalPoint(model.getLastTotalPoint());
        entity.setAddPointBase(model.getAddPointBase());
        entity.setAddPointBonus(model.getAddPointBonus());
        entity.setPointTargetAmount(model.getPointTargetAmount());
        entity.setPointTargetAmountWithTax(model.getPointTargetAmountWithTax());
        entity.setCampaignNo(model.getCampaignNo());
        entity.setPointLimitDate(model.getPointLimitDate());
        entity.setPointCalcDate(model.getPointCalcDate());
        entity.setPointUseFlg(model.getPointUseFlg());
        entity.setRegisterDatetime(model.getRegisterDatetime());
        entity.setRegisterUser(model.getRegisterUser());
        return entity;
    }

    /**
     * OMキャンペーンのポイントを返金取消データに変換
     *
     * @param model     OMキャンペーンのポイント
     * @param receiptNo レシート番号
     * @return TBillOmCampaignテーブルのEntity
     */
    private TBillOmCampaign convertCancelOmCampaignData(
            final BillOmCampaignModel model,
            final String receiptNo
    ) {
        // Copies the OM campaign row including its stored register time and user.
        final TBillOmCampaign entity = new TBillOmCampaign();
        entity.setReceiptNo(receiptNo);
        entity.setAddPointBase(model.getAddPointBase());
        entity.setAddPointBonus(model.getAddPointBonus());
        entity.setPointTargetAmount(model.getPointTargetAmount());
        entity.setCampaignNo(model.getCampaignNo());
        entity.setPointLimitDate(model.getPointLimitDate());
        entity.setRegisterDatetime(model.getRegisterDatetime());
        entity.setRegisterUser(model.getRegisterUser());
        return entity;
    }

    /**
     * 会計処理でエラーが発生した場合のアラーム.
     *
     */
    private void billRegisterError() {
        // Non-cancellable alert whose OK opens the home screen and then ends this process.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("会計処理エラー");
        alert.setMessage("会計処理にエラーが発生しました\nアプリを再起動してください");
        //OKボタンを設置
        alert.setPositiveButton(
                R.string.button_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        System.out.println("アプリ終了");
                        // ホーム画面へ戻してからアプリ終了
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        );
                        startActivity(intent);

                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
        alert.setCancelable(false);
        alert.create().show();
    }

    /**
     * 利用ポイント・付与ポイントをポイント履歴に登録.
     *
     * @param receiptNo レシート番号
     */
    private void registerPoint(final String receiptNo) {
        // 通常会計のときは、ポイント登録を判定
        int seqNo = 0;

        // Sales record only positive values, use (type 1) before add (type 0); other modes record
        // any nonzero value, add before use. seqNo advances only after a row is written. Example:
        // a sale using 200 and adding 30 writes seq 0 with 200 used and seq 1 with 30 added.
        if (mode == PosBillType.SALE) {
            if (usePoint > 0) {
                this.registerPointHistory(receiptNo, seqNo, usePoint, 1);
                seqNo++;
            }

            if (addPoint > 0) {
                this.registerPointHistory(receiptNo, seqNo, addPoint, 0);
            }
            // 通常会計以外
        } else {

            if (addPoint != 0) {
                this.registerPointHistory(receiptNo, seqNo, addPoint, 0);
                seqNo++;
            }

            if (usePoint != 0) {
                this.registerPointHistory(receiptNo, seqNo, usePoint, 1);
            }
        }
    }

    /**
     * ポイント利用額制限チェック.
     *
     * @param usePointAmount 利用要望ポイント
     * @return 利用ポイント制限後ポイント
     */
    protected int checkUsePoint(int usePointAmount) {
        int useAblePointEach = PrefKey.USEABLE_POINT_EACH.getInt(this);

        // STORES_USE_FLG has its own point unit.
        if (PrefKey.STORES_USE_FLG.getBoolean(this)) {
            useAblePointEach = PrefKey.USEABLE_POINT_EACH_STORES.getInt(this);
        }

        // The request is capped at the point-eligible amount from calcPrice; if that amount is not
        // above the points already entered, the entered value is kept instead, and the result is
        // cut to whole units. Example: unit 100, eligible 5,000, nothing entered, request 1,234
        // gives 1,200; eligible 800 gives 800.
        int proper = calcPrice();
        int usePoint = CommaUtil.intValue(q.id(getUsePointViewId()).getText().toString());

        if (proper < usePointAmount) {
            usePointAmount = proper;
        }
        if (proper <= usePoint) {
            usePointAmount = usePoint;
        }
        // 利用単位に満たない端数は切り捨て
        return usePointAmount - (usePointAmount % useAblePointEach);
    }

    /**
     * ポイント情報利用可能金額を計算する.
     *
     * @return ポイント利用可能金額
     */
    public int calcPrice() {
        // Point-usable yen. Without SALE_POINT_USE only proper amounts count and add target 3
        // gives 0; with it proper plus sale count. OM and STORES_USE_FLG add the matching tax, add
        // target 2 adds exProper, and STORES_USE_FLG adds the excluded-product amount.
        int proper;

        // セール分のポイント利用なしの場合
        if (!PrefKey.SALE_POINT_USE.getBoolean(this)) {

            if (pointTargetModel.getPointAddTarget() == 3) {
                return 0;
            }

            proper = pointTargetModel.getProper();

            // OM伝送ありの場合は税込金額もポイント計算対象になる
            if (PrefKey.OM_FLG.getBoolean(this) || PrefKey.STORES_USE_FLG.getBoolean(this)) {
                proper = proper + pointTargetModel.getProperTaxAmount();
            }
        } else {
            // セール分のポイントも処理
            proper = pointTargetModel.getProper() + pointTargetModel.getSale();

            // OM伝送ありの場合は税込金額もポイント計算対象になる
            if (PrefKey.OM_FLG.getBoolean(this) || PrefKey.STORES_USE_FLG.getBoolean(this)) {
                proper = proper + pointTargetModel.getProperTaxAmount();
                proper = proper + pointTargetModel.getSaleTaxAmount();
            }
        }

        if (pointTargetModel.getPointAddTarget() == 2) {
            proper = proper + pointTargetModel.getExProper();
        }

        if (PrefKey.STORES_USE_FLG.getBoolean(this)) {
            proper = proper + pointTargetModel.getExPointNaProductPriceAmount();
        }

        return proper;
    }

    /**
     * POINT_HISTORY テーブルへ登録.
     *
     * @param receiptNo  レシートNo
     * @param seqNo      シーケンスNo
     * @param point      ポイント
     * @param updateType 更新タイプ 1:利用、0:付与
     */
    private void registerPointHistory(
            final String receiptNo,
            final int seqNo,
            final int point,
            final int updateType
    ) {
        // Writes one history row for the current customer; a failure is printed and not thrown.
        try {
            Dao<TPointHistory, Integer> pointDao =
                    DaoManager.createDao(this.connectionSource, TPointHistory.class);
            TPointHistory pointEnt = new TPointHistory();
            pointEnt.setCustId(customerModel.getId());
            pointEnt.setCustCardNo(customerModel.getCardNo());
            pointEnt.setReceiptNo(receiptNo);
            pointEnt.setSeqNo(seqNo);
            pointEnt.setUpdateType(updateType);
            pointEnt.setPoint(point);
            pointEnt.setRegisterDatetime(new Timestamp(new Date().getTime()));
            pointEnt.setRegisterUser(String.valueOf(
                    getAppData().getRegisterEmployee().getEmployeeId()
            ));
            pointDao.create(pointEnt);

            DaoManager.clearDaoCache();
            DaoManager.clearCache();
            DaoManager.unregisterDao(this.connectionSource, pointDao);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * テーブルのインサート処理完了.
     *
     * @param table テーブル名
     */
    private void completeInsert(final String table) {
        // Logs a successful insert to standard output only.
        System.out.println(table + "の登録成功");
    }

    /***
     * 伝票の印刷（AMC利用時は商品紹介情報を取得してから印刷）.
     * @param receiptNo レシート番号
     */
    protected void checkPrintAmcBill(final String receiptNo) {
        // For AMC sales outside STORES_USE_FLG the QR product info is fetched first; printing goes
        // ahead without it on failure, and a cancelled request prints nothing.
        if (PrefKey.AMC_FLG.getBoolean(this) && mode == PosBillType.SALE
                && !PrefKey.STORES_USE_FLG.getBoolean(this)) {
            String cardNo = null;
            if (customerModel != null) {
                cardNo = customerModel.getCardNo();
            }
            ApiManager.findAmcBillQRData(
                    cardNo,
                    receiptNo,
                    getAppData().getPurchaseListModel().getPurchaseList(),
                    this,
                    new ApiResultListener<QRCodeItemResultJsonModel>() {
                        @Override
                        public void onSuccess(final QRCodeItemResultJsonModel model) {
                            printStart(receiptNo, model);
                        }

                        @Override
                        public void onFailed(final ApiResultModel<QRCodeItemResultJsonModel> model) {
                            DsToast.makeText(
                                    SubtotalActivity.this,
                                    "商品紹介情報の取得に失敗しました",
                                    Toast.LENGTH_LONG
                            ).show();
                            printStart(receiptNo,null);
                        }

                        @Override
                        public void onCancel() {
                        }
                    }
            );
        } else {
            printStart(receiptNo,null);
        }
    }

    /***
     * 待機ダイアログを表示し、別スレッドでレシート印刷を開始.
     * @param receiptNo レシート番号
     * @param model AMC伝票商品紹介（QR）情報
     */
    protected void printStart(final String receiptNo,final QRCodeItemResultJsonModel model){
        // Shows the waiting dialog and prints on a worker thread; printer errors become a toast on
        // the UI thread. On the customer-view path endBill runs after printing.
        final ProcessWaitingDialog dialog = new ProcessWaitingDialog(this);
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    printReceipt(receiptNo, model);
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DsToast.makeText(
                                    getApplicationContext(),
                                    R.string.toast_printer_output_error,
                                    Toast.LENGTH_LONG, 20.0F).show();
                        }
                    });
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (getTransitionDto(SubtotalDto.class) != null && (getTransitionDto(SubtotalDto.class)).isCustomerViewpayFlg()){
                    endBill();
                }
            }
        }).start();
    }

    /**
     * レシートデータを印刷.
     *
     * @param receiptNo レシート番号
     * @param qrData AMC伝票商品紹介（QR）情報
     * @throws PosPrinterException プリンター例外
     */
    protected void printReceipt(final String receiptNo, final QRCodeItemResultJsonModel qrData) throws PosPrinterException {

        // レシート印刷フラグ
        if (PrefKey.RECEIPT_PRINT_FLG.getBoolean(this)) {

            // Prints size copies, 2 with TWO_RECEIPT_PRINT; with the receipt toggle on it exports
            // or prints an extra receipt depending on VOUCHER_PRINT_TYPE. The point receipt and
            // the OM, STORES and coupon slips follow, then the drawer opens and issue counts are
            // added.
            int size = 1;

            // 伝票2枚印刷設定確認
            if (PrefKey.TWO_RECEIPT_PRINT.getBoolean(this)) {
                size = 2;
            }

            // プリンター監視開始
            printer.beginTransaction();

            // 印刷
            ReceiptPrintManager manager = new ReceiptPrintManager(this, printer);
            manager.connect();
            manager.receiptPrint(receiptNo, qrData,size,false);
            // The printer type compared here needs a 1.5 second pause before the next job.
            if (PrefKey.PRINTER_TYPE.getInt(this) == PrinterType.SUNMI.getValue()){
                // Sunmiプリンターのみ、続けて印刷するための待ちが必要
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (receiptBtnBtnStatus == 1){
                ReceiptPrintManager printManager = new ReceiptPrintManager(this, printer);
                printManager.connect();
                if (PrefKey.VOUCHER_PRINT_TYPE.getInt(this) == 2) {
                    printManager.receiptExport(receiptNo);
                } else {
                    manager.receiptPrint(receiptNo, qrData,true);
                    if (PrefKey.PRINTER_TYPE.getInt(this) == PrinterType.SUNMI.getValue()){
                        // Sunmiプリンターのみ、続けて印刷するための待ちが必要
                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // 顧客表示/ポイント付与表示
        boolean customerViewFlg = PrefKey.CUSTOMER_VIEW_FLG.getInt(this) == 1;
        final boolean prFlg = PrefKey.ADD_POINT_VIEW_FLG.getBoolean(this);

        String target = getResourceString(
                SubtotalBtnType.of(customerViewFlg, prFlg).getOnTextId());

        // The point receipt is printed when the toggle shows its on-text.
        if (prFlg
                && StringUtils.equals(q.id(R.id.pr_btn).getText(), target)) {
            // ポイントレシートを印刷
            PointReceiptPrintManager pointReceiptManager =
                    new PointReceiptPrintManager(this, printer);
            pointReceiptManager.printPointReceipt(receiptNo);
        }

        // OM 利用時に、ポイント関連の伝票を印刷
        if (PrefKey.OM_FLG.getBoolean(this)) {
            if (customerModel != null) {
                OnwardReceiptPrintManager onwardReceiptPrintManager =
                        new OnwardReceiptPrintManager(this, printer);

                // ポイントの利用が０の場合 は印刷しない
                if (PrefKey.OM_POINT_VOTE_RECEIPT.getBoolean(this)
                        && customerViewFlg
                        && Math.abs(usePoint) > 0) {
                    // The use-point slip is printed only with customer view on and a nonzero point
                    // use.
                    onwardReceiptPrintManager.printUsePointVoteReceipt(receiptNo);
                }
                if (PrefKey.OM_POINT_DETAIL_RECEIPT.getBoolean(this)) {
                    onwardReceiptPrintManager.printPointDetailReceipt(receiptNo, customerModel);
                }

            }
        }
        // STORES 利用時に、ポイント利用伝票を印刷
        if (PrefKey.STORES_USE_FLG.getBoolean(this)) {
            if (customerModel != null) {
                // ポイントの利用が０の場合 は印刷しない
                if (PrefKey.POINT_VOTE_RECEIPT.getBoolean(this)
                        && customerViewFlg
                        && Math.abs(usePoint) > 0) {

                    ReceiptPrintManager manager = new ReceiptPrintManager(this, printer);
                    manager.connect();
                    manager.printUsePointVoteReceipt(receiptNo);
                }
            }
        }

        // クーポンを利用した場合のみクーポン利用伝票を印刷
        if (PrefKey.COUPON_USE_FLG.getBoolean(this)
                && PrefKey.OM_FLG.getBoolean(this)
                && customerViewFlg
                && couponModel != null) {

            // 伝票印刷（お客様）
            if (PrefKey.COUPON_VOTE_RECEIPT.getBoolean(this)) {
                ReceiptPrintManager manager = new ReceiptPrintManager(this, printer);
                manager.connect();
                manager.printUseCouponVoteReceipt(receiptNo);
            }
        }

        // プリンター監視終了
        printer.endTransaction();

        // ドロワーを開ける
        printer.openDrawer();

        // プリンターを閉じる
        printer.close();

        // 明細レシートの発行枚数を加算
        ReceiptIssueCountManager countManager = new ReceiptIssueCountManager(this);
        countManager.addDetailReceiptCount(receiptNo);

        // レシートボタンが押されている場合
        if (receiptBtnBtnStatus == 1){
            // レシートの発行枚数を加算
            countManager.addReceiptCount(receiptNo);
        }
    }

    @Override
    public void back() {
        // After billing, back starts a new sale with no cart; before billing it returns to the
        // product screen with the same product DTO so the cart survives, logs the action,
        // reconnects the display and sends the cart total.
        if (billingEnd) {
            // 会計確定後
            outputEndFlg();

            if(viewModeFlg == 1){
            	next(ProductActivity.class);
    		}else if(viewModeFlg == 2){
    			next(ProductTouchSelectActivity.class);
    		}

        } else {

        	isProcessing = true;

        	// Outside cancellations with OM, the customer's campaign results are cleared before
        	// leaving.
        	if (mode != PosBillType.CANCEL && PrefKey.OM_FLG.getBoolean(this)) { // OM ONのとき会計情報クリア
        		if(customerModel != null) {
        			customerModel.getOmInfo().setCampaign(null);
        		}
			}

            OperationLogManager opeLogManager = new OperationLogManager(this);
            String message = JsonUtil.toJson(getAppData().getProductDto());
            try {
				opeLogManager.registerLog(OperationType.BACK.getValue(), message);
			} catch (SQLException e) {
				e.printStackTrace();
			}

            if(viewModeFlg == 1){
            	next(ProductActivity.class, getAppData().getProductDto());
    		}else if(viewModeFlg == 2){
    			next(ProductTouchSelectActivity.class, getAppData().getProductDto());
    		}

            //戻るボタンが押されたときに小計画面同様接続する
    		if(getAppData().getSocket() == null){
    			connectToDisplay(this);
    		}

            outputBack();
       }
    }

    private void bill() {
        // Runs once tender has been accepted: locks every control except the end button, finalises
        // points without the AMC call, writes the bill, prints, updates the display and sends
        // data. A pending error in errorMap stops it before anything changes.
        if (!checkErrorMessage()) {
            billingEnd = true;

            tenKeyManager.disable();

            // [会計確定]ボタンのみ押下可
            q.id(R.id.endBtn).getView().setEnabled(true);

            // [戻る][会計確定以外]ボタンは押下不可に
            ((PosQuery)q.id(R.id.backBtn)).visibility(View.INVISIBLE);
            ((PosQuery)q.id(R.id.receiptBtn)).enabled(false);
            ((PosQuery)q.id(R.id.tax_freeBtn)).enabled(false);
            ((PosQuery)q.id(R.id.confirm)).enabled(false);
            ((PosQuery)q.id(R.id.couponScan)).enabled(false);
            if (PrefKey.ADD_POINT_VIEW_FLG.getBoolean(this)) {
                ((PosQuery)q.id(R.id.pr_btn)).enabled(false);
            }

            // usePoint is read from the view, and exemption zeroes the tax fields before they are
            // written.
            usePoint = CommaUtil.intValue(q.id(getUsePointViewId()).getText().toString());

            // 未税ボタンがONになっているか否か
            if (taxFreeBtnStatus == 1) {
                taxInAmount = 0;
                taxOutAmount = 0;
            }

            // Final point calculation, without the AMC API call.
            calcPoint(false);

            String receiptNo;
            if (mode != PosBillType.CANCEL) {
                // Cancellations copy the stored bill; other modes write a new one.
                receiptNo = registerBillingData();
            } else {
                receiptNo = insertCancelData();
            }

            if (PrefKey.OM_FLG.getBoolean(this)) {
                omPointDetailReceiptModel.setBillingEnd(billingEnd);
                omPointDetailReceiptModel.setReceiptNo(receiptNo);

            }

            if (mode != PosBillType.CANCEL) {
                // Change is shown for sales and returns only.
                changeCalc();
            }

            // 取消か返品 もしくは、追加ポイント変更の場合はログ登録する
            if (mode == PosBillType.CANCEL || mode == PosBillType.RETURNED || pointUp > 1 || pointUp == 0) {
                // One log entry: cancellation and return take precedence over a changed
                // multiplier; the final addPoint is then saved on the cart.
                OperationLogManager opeLogManager = new OperationLogManager(this);
                OperationLogModel operationLog = new OperationLogModel();
                operationLog.setReceiptNo(receiptNo);
                operationLog.setSellerName(sellerModel.getName());
                operationLog.setProductDto(getAppData().getProductDto());
                String message = JsonUtil.toJson(operationLog);
                int actionType = 0;
                if (mode == PosBillType.CANCEL) {
                    actionType = OperationType.CANCEL.getValue();
                } else if (mode == PosBillType.RETURNED) {
                    actionType = OperationType.RETURNED.getValue();
                } else if (pointUp > 1 || pointUp == 0) {
                    actionType = OperationType.ADDITIONAL_POINT_CHANGE.getValue();
                }
                try {
                    opeLogManager.registerLog(actionType, message, false);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                getAppData().getProductDto().getPurchaseListModel().setAddedPoint(addPoint);
            }

            // Printing needs a printer in app data, a printer type other than not-used, and at
            // least one of the receipt, point receipt or OM slip settings.
            if(getAppData().getPosPrinter() != null && PrefKey.PRINTER_TYPE.getInt(this)
                    != PrinterType.NOT_USE.getValue()){
                boolean cvFlg = false;
                if (PrefKey.CUSTOMER_VIEW_FLG.getInt(this) == 1) {
                    cvFlg = true;
                }
                boolean prFlg = PrefKey.ADD_POINT_VIEW_FLG.getBoolean(this);
                String target = this.getResourceString(SubtotalBtnType.of(cvFlg, prFlg).getOnTextId());
                if(PrefKey.RECEIPT_PRINT_FLG.getBoolean(this) || (prFlg && StringUtils.equals(q.id(R.id.pr_btn).getText(), target)) || PrefKey.OM_POINT_VOTE_RECEIPT.getBoolean(this) || PrefKey.OM_POINT_DETAIL_RECEIPT.getBoolean(this)){
                    checkPrintAmcBill(receiptNo);
                }
            }

            outputBill();

            SendDataManager sendDataManager = new SendDataManager(this);
            sendDataManager.sendAll(true);
            // A pending tax-rate and rounding change takes effect only after this bill, and the
            // pending values are then cleared.
            if (!StringUtils.equals(PrefKey.TAX_RATE_TMP.getString(this), "null")) {
                PrefKey.TAX_RATE.setInt(this, PrefKey.TAX_RATE_TMP.getInt(this));
                PrefKey.ROUND_OPT.setInt(this, PrefKey.ROUND_OPT_TMP.getInt(this));
                PrefKey.TAX_RATE_TMP.setString(this, null);
                PrefKey.ROUND_OPT_TMP.setString(this, null);
            }

            billingEnd = true;
            // エラー情報も全部削除
            errorMap.clear();

            // On the customer-view path without a printer endBill runs now; with a printer,
            // printStart calls it after printing.
            if (getTransitionDto(SubtotalDto.class) != null 
            		&& getTransitionDto(SubtotalDto.class).isCustomerViewpayFlg() 
            		&& PrefKey.PRINTER_TYPE.getInt(this) == PrinterType.NOT_USE.getValue()) {
            	//プリンター設定が「使用しない」の場合のみエンドボタンが押されたタイミングでポップアップを表示するようにする
                endBill();
            }

        }
    }

    /** 預り金額を計算 */
    protected void calcKeep(boolean amcExecFlg) {

        // 項目クリア
        keepAmount = 0;
        // 入力金額合計算出
        for (PaymentTypeModel paymentType : paymentTypeListModel.paymentTypeList) {
            // nullチェック
            if (CommaUtil.removeComma(paymentType.getMoney()) == null) {
                continue;
            }
            // Sums every row's tendered text, coupon row included. The rest recomputes points,
            // shows keep (plus point yen for OM and STORES_USE_FLG, which count as tender),
            // updates the remainder, copies keep and total into paymentKeepMoney and
            // paymentTotalAmount, and enables checkout only in a sale when tender covers the
            // total, AMC is on, or every row is 0.
            keepAmount += CommaUtil.intValue(paymentType.getMoney());
        }

        //AMCポイント処理追加
        if (PrefKey.CUSTOMER_MANAGEMENT.getBoolean(this)) {
            // The converted label is refreshed from the entered points and rate; amcExecFlg
            // decides whether calcPoint may call the AMC API.
            usePoint = CommaUtil.intValue(q.id(getUsePointViewId()).getText().toString());
            ((PosQuery)q.id(getPointConvertedTextId())).text(CommaUtil.withComma((usePoint * rate)));
            if (amcExecFlg) {
                calcPoint();
            } else {
                calcPoint(false);
            }
        } else {
            outputByBillCondition();
        }

        // Point yen counts toward keep only with OM or STORES_USE_FLG.
        int point = 0;
        if (PrefKey.OM_FLG.getBoolean(this) || PrefKey.STORES_USE_FLG.getBoolean(this)) {
            point = Math.abs(convertedPrice);
        }

        ((PosQuery)q.id(R.id.keep)).text(CommaUtil.withComma(keepAmount + point));
        calcRemainder();
        // 会計画面に預り金額・合計金額を渡すための処理
        paymentKeepMoney = CommaUtil.intValue(q.id(R.id.keep).getText().toString());
        paymentTotalAmount = CommaUtil.intValue(q.id(R.id.totalText).getText().toString());


        ((PosQuery)q.id(R.id.confirm)).enabled(false);

        if(mode == PosBillType.SALE){
	        // ポイント使用時払方法に0円が選択されていることを考慮
	        if (paymentKeepMoney >= paymentTotalAmount || PrefKey.AMC_FLG.getBoolean(this)
	                || isPaymentMoney(paymentTypeListModel)) {
	        	((PosQuery)q.id(R.id.confirm)).enabled(true);
	        }
        }
        paymentDataSetChanged();
    }

    /**
     * Does nothing before setPaymentAdapter has created the adapter.
     */
    protected void paymentDataSetChanged() {
        if (paymenttypeadapter != null) paymenttypeadapter.notifyDataSetChanged();
    }

    protected void tenKeyOnEnter() {
        tenKeyListener.onEnter();
    }

    /**
     * True only when every row's text is exactly 0; an empty row list also gives true.
     */
    protected boolean isPaymentMoney(PaymentTypeListModel paymentModel) {
    	for (PaymentTypeModel paymenttypemodel : paymentModel.paymentTypeList) {
            if (!paymenttypemodel.getMoney().equals("0")) {
                return false;
            }
        }
    	return true;
    }

    /**
     * Default recalculation, allowing the AMC API call.
     */
    protected void calcKeep() {
        calcKeep(true);
    }

    /** 差額を計算 */
    protected void calcRemainder() {
        //AMCポイント処理追加
        int point = 0;
        // Remainder is total minus keep minus point yen, shown as 0 when negative or for a
        // cancellation. Example: total 1,000, 600 tendered and 100 in points shows 300.
        if (PrefKey.OM_FLG.getBoolean(this) || PrefKey.STORES_USE_FLG.getBoolean(this)) {
            point = Math.abs(convertedPrice);
        }
        if(totalText >= (keepAmount + point) && mode != PosBillType.CANCEL){
            ((PosQuery)q.id(R.id.remainderTextView)).text(CommaUtil.withComma(totalText - keepAmount - point));
        } else {
            ((PosQuery)q.id(R.id.remainderTextView)).text("0");
        }
    }

    /** お釣り表示 */
    protected void changeCalc() {
          // Change shown after billing: keep minus total minus the unreturnable tender gathered in
          // registerBillingData.
          int result = CommaUtil.intValue(q.id(R.id.keep).getText().toString()) - CommaUtil.intValue(q.id(R.id.totalText).getText().toString());
          try {
              int change = result - overNoChange;
              ((PosQuery)q.id(R.id.change)).text(CommaUtil.withComma(change));
          } catch (NumberFormatException e) {
              e.printStackTrace();
          } catch (Exception e) {
              e.printStackTrace();
          }
  }

    /** 集計結果から税額を取得する */
    protected void calcTaxAmount() {
        // Copies the tax totals from resultModel; called after every recalculation.
        taxInAmount = resultModel.getTaxInAmount();
        taxOutAmount = resultModel.getTaxOutAmount();
    }

    /**
     * 単品の合計 + ぷらっとポイントを使用する分のポイント調整処理
     * @param subtotalDiscount 小計の割引額
     * @param pointDiscount ポイント利用による割引額
     */
    protected void calcTotalAmount(final int subtotalDiscount, final int pointDiscount) {
        // Same as the three-argument form with no coupon discount.
        calcTotalAmount(subtotalDiscount, pointDiscount, 0);
    }
    /**
     * Rebuilds resultModel, the total label, the tax label and paymentTotalAmount. With OM or
     * STORES_USE_FLG points are not deducted here; calcKeep adds them to keep instead.
     */
    protected void calcTotalAmount(final int subtotalDiscount, int pointDiscount, final int couponDiscount) {

        // OM・STORES利用時はポイント利用による割引額を反映させない
        if (PrefKey.OM_FLG.getBoolean(this) || PrefKey.STORES_USE_FLG.getBoolean(this)) {
            pointDiscount = 0;
        }

        // TIMING_MULTIPLY_TAX feeds all discounts into the tax calculation; otherwise tax is
        // computed after the subtotal discount and point and coupon yen come off the subtotal
        // afterwards. Example: subtotal 1,100 with 100 tax and a 100 coupon gives subtotal 1,000,
        // pre-tax 900, total 1,000.
        if (PrefKey.TIMING_MULTIPLY_TAX.getBoolean(this)) {

            // 割引後の金額に税を掛ける
            resultModel = CalculationTaxUtil.calcTotalPurchase(
                    getAppData().getPurchaseListModel().getPurchaseList(),
                    taxRate,
                    roundOpt,
                    isTaxCalcPerProduct,
                    subtotalDiscount + pointDiscount + couponDiscount,
                    PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(this));

        } else {

            resultModel = CalculationTaxUtil.calcTotalPurchase(
                    getAppData().getPurchaseListModel().getPurchaseList(),
                    taxRate,
                    roundOpt,
                    isTaxCalcPerProduct,
                    subtotalDiscount,
                    PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(this));

            // 集計後割引を行う
            resultModel.subTotal -= pointDiscount + couponDiscount;

        }

        calcTaxAmount();
        totalText = calcSubtotal();

        // 未税会計時は税額を加算しない
        if (taxFreeBtnStatus == 0) {
        	totalText += calcTotalTax();
        }

        ((PosQuery)q.id(R.id.totalText)).text(CommaUtil.withComma(this.totalText));

        // paymentTotalAmount follows the label so onEnter compares against what is shown.
        paymentTotalAmount = CommaUtil.intValue(q.id(R.id.totalText).getText().toString());

        if (taxFreeBtnStatus == 1) {
            ((PosQuery)q.id(R.id.exciseText)).text("0");
        } else {
            ((PosQuery)q.id(R.id.exciseText)).text(CommaUtil.withComma(calcTotalTax()));
        }
    }

    protected void calcPoint(boolean amcExecFlg) {
        // Skipped without customer management, for cancellations, and once addPoint was typed by
        // hand (pointChanged). Without a customer only the display is updated; with OM,
        // calcAddPoint runs for its side effects and the stored addPoint is multiplied by pointUp;
        // other modes take calcAddPoint's result, and AMC fills the label in its callback.
        if (PrefKey.CUSTOMER_MANAGEMENT.getBoolean(this) && mode != PosBillType.CANCEL && !pointChanged) {
            if(PrefKey.AMC_FLG.getBoolean(this) || PrefKey.POINT_USE_FLG.getBoolean(this)){
                // 顧客未選択時は表示の切り替えのみ行う
                if (customerModel == null) {
                    outputByBillCondition();
                } else if(PrefKey.OM_FLG.getBoolean(this)){
                    calcAddPoint(amcExecFlg);
                    addPoint = addPoint * pointUp;
                    ((PosQuery)q.id(R.id.addPointTextView)).text(CommaUtil.withComma(addPoint));
                    outputByBillCondition();
                }else{
                    addPoint = calcAddPoint(amcExecFlg);
                    if (!PrefKey.AMC_FLG.getBoolean(this)) {
                        ((PosQuery)q.id(R.id.addPointTextView)).text(CommaUtil.withComma(addPoint));
                        // 合計の表記切り替えを行う処理
                        outputByBillCondition();
                    }
                }
            }
        }
    }

    /**
     * Prepares the point-target fields and returns plain-mode added points. STORES_USE_FLG only
     * sets convertedPrice and returns 0. Otherwise proper, sale and exProper are taken from the
     * targets and adjusted for discount and add target, and convertedPrice is set; OM then
     * refreshes totals and returns the stored addPoint, AMC may call the API and returns 0, and
     * plain mode computes points per payment type.
     */
    private int calcAddPoint(boolean amcExecFlg) {
        // 単品分と、使用ポイントからの加算ポイントの合計を今回加算ポイントに反映
        if(PrefKey.STORES_USE_FLG.getBoolean(this)){
            convertedPrice = usePoint * rate;
        } else {
            double addPoint = 0.00;
            double addSalePoint = 0.00;
            proper = pointTargetModel.getProper();
            sale = pointTargetModel.getSale();
            exProper = pointTargetModel.getExProper();
            // Without OM the subtotal discount scales proper, sale and exProper by the discount
            // rate against the pre-discount subtotal, taken from the DTO when one exists.
            if(subtotalDiscount > 0 && !PrefKey.OM_FLG.getBoolean(this)){
                //プロパー、セールを割引後で変更
                //計算対象は割引を含まない数字
                int subtotal = 0;
                if (getTransitionDto(SubtotalDto.class) != null) {
                    subtotal = getTransitionDto(SubtotalDto.class).getSubtotalWithOut();
                } else {
                    subtotal = calcSubtotal();
                }
                int discountRate = CalculationDiscountUtil.calcDiscountRate(subtotal,
                    subtotalDiscount,
                    discountRoundOpt);
                proper = CalculationDiscountUtil.calcDiscountedPrice(proper,
                        discountRate,
                        discountRoundOpt);
                sale = CalculationDiscountUtil.calcDiscountedPrice(sale,
                        discountRate,
                        discountRoundOpt);
                exProper = CalculationDiscountUtil.calcDiscountedPrice(exProper, discountRate, discountRoundOpt);

            }
            // Add target 2 moves exProper from sale to proper; add target 3 turns all proper into
            // sale.
            if(pointTargetModel.getPointAddTarget() == 2){
                //参考価格はポイント加算される
                proper = proper + exProper;
                sale = sale - exProper;
            }else if(pointTargetModel.getPointAddTarget() == 3){
                sale = sale + proper;
                proper = 0;
            }
            // OM takes the discount off sale first, then proper. Example: sale 300, proper 1,000,
            // discount 500 gives sale 0 and proper 800.
            if(subtotalDiscount > 0 && PrefKey.OM_FLG.getBoolean(this)){
                // 割引をセール、プロパーの順に割引する
                int disount = subtotalDiscount;
                if(sale != 0){
                    int tmp = sale > disount ? sale - disount : 0;
                    disount = sale > disount ? 0 : disount - sale;
                    sale = tmp;
                }
                if(proper != 0){
                    proper = proper > disount ? proper - disount : 0;
                }
            }
            convertedPrice = usePoint * rate;
            if(PrefKey.OM_FLG.getBoolean(this)) {
                calcTotalAmount(subtotalDiscount, convertedPrice);
                return this.addPoint;
            } else {
                if (PrefKey.AMC_FLG.getBoolean(this)) {
                    // 顧客未選択時は表示の切り替えのみ行う
                    if (customerModel != null) {
                        if (amcExecFlg) {
                            calcAmcPoint();
                        } else {
                            outputByBillCondition();
                        }
                    } else {
                        outputByBillCondition();
                    }
                } else {
                    calcTotalAmount(subtotalDiscount, convertedPrice);
                    // Yen paid by points reduces sale first when SALE_POINT_USE is on, then
                    // proper. Example: sale 300, proper 1,000, points worth 500: sale 0, proper
                    // 800.
                    int tmpCPrice = convertedPrice;

                    if (PrefKey.SALE_POINT_USE.getBoolean(this)) {
                        if (sale > 0) {
                            if (sale <= tmpCPrice) {
                                tmpCPrice -= sale;
                                sale = 0;
                            } else {
                                sale -= tmpCPrice;
                                tmpCPrice = 0;
                            }
                        }
                    }
                    proper -= tmpCPrice;

                    // 加算率計算
                    int payment, price;
                    Dao<MPointDetailPayment, Integer> dao;
                    try {
                        dao = DaoManager.createDao(connectionSource, MPointDetailPayment.class);
                        QueryBuilder<MPointDetailPayment, Integer> qb = dao.queryBuilder().orderBy("priority", true);
                        Where<MPointDetailPayment, Integer> where = null;
                        Map<Long, Integer> paymentData = new HashMap<Long, Integer>();
                        List<Long> paymentIdList = new ArrayList<Long>();
                        // Only rows with an amount take part; amounts are keyed by payment type
                        // id, so two rows of one type keep the later amount.
                        for (PaymentTypeModel type : paymentTypeListModel.paymentTypeList) {
                            if(!type.getMoney().equals("0")) {
                                paymentData.put(type.getPaymentTypeId(), NumberUtils.toInt(type.getMoney().replace(",", "")));
                                paymentIdList.add(type.getPaymentTypeId());
                            }
                        }
                        where = qb.where();
                        where.in("paymentTypeId", paymentIdList).and().eq("applyFlg", 1).and().ne("priority", 0);
                        // Rates for those types with applyFlg 1 and nonzero priority, in ascending
                        // priority order.
                        List<MPointDetailPayment> pointReductionList = dao.query(where.prepare());
                        // payment_typeに指定されたnoの料率を適用する
                        for (MPointDetailPayment element : pointReductionList) {
                            // Each payment covers proper first at rate P; what is left of it
                            // covers sale at rate S through calcSaleAddPoint. Example: proper
                            // 1,000, sale 300, cash 1,500, P 1 and S 0.5 give 10 plus 1.5 points.
                            if (proper == 0 && sale == 0) {
                                break;
                            }
                            payment = paymentData.get(element.getPaymentTypeId());
                            if (proper > 0) {
                                if (proper > payment) {
                                    proper -= payment;
                                    price = payment;
                                    addPoint += calcAddPoint(price, element.getReductionRateP());
                                } else {
                                    payment -= proper;
                                    price = proper;
                                    addPoint += calcAddPoint(price, element.getReductionRateP());
                                    proper = 0;
                                    addSalePoint += calcSaleAddPoint(payment, element.getReductionRateS());
                                }
                            } else if(sale > 0) {
                                addSalePoint += calcSaleAddPoint(payment, element.getReductionRateS());
                            }
                        }
                        DaoManager.clearDaoCache();
                        DaoManager.clearCache();
                        DaoManager.unregisterDao(connectionSource, dao);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // The multiplier applies to proper points only, and outside sales they are
                    // negated; sale points are added afterwards. Example: 10 × 2 + 1.5 = 21.5,
                    // then rounded by calcPointRound.
                    addPoint = addPoint * pointUp;
                    if (mode != PosBillType.SALE) {
                        addPoint = -addPoint;
                    }
                }
            }
            addPoint += addSalePoint;
            return calcPointRound(addPoint);
        }
        return 0;
    }

    /**
     * ポイント計算
     */
    protected void calcPoint() {
        calcPoint(true);
    }

    /**
     * ポイント計算(AMC使用時)
     */
    protected void calcAmcPoint() {
        // Posts the cart, discount, entered points, coupon number, shop and card to the AMC
        // add-point URL inside a data field, behind a non-cancellable progress dialog. Result code
        // 0 applies the coupon discount, total and added points (negated outside sales, times
        // pointUp); any other result or a network error marks AMC unavailable and records an error
        // that blocks checkout.
        String url = PrefKey.AMC_ADD_POINT_URL.getString(this);

        // The error is cleared before each request so only the latest result counts.
        errorMap.remove("notAmcError");

        List<MerchandiseModel> merchandiseList = new ArrayList<>();

        List<PurchaseModel> purchaseList;
        if(getTransitionDto(SubtotalDto.class) != null){
            purchaseList = getAppData().getPurchaseListModel().purchaseList;
        }else{
            purchaseList = purchaseListModel.purchaseList;
        }

        for (PurchaseModel purchaseModel : purchaseList) {
            merchandiseList.add(new MerchandiseModel(purchaseModel));
        }

        // The discount is sent without commas or minus sign.
        String discountPrice = CommaUtil.removeComma(q.id(R.id.subTotalDiscountText).getText().toString()).replace("-", "");
        String usePoint = CommaUtil.removeComma(q.id(getUsePointViewId()).getText().toString());
        String couponNo = q.id(R.id.couponNoHidden).getText().toString();

        String shopCode = PrefKey.SHOP_CODE.getString(this);
        String custCardNo = customerModel.getCardNo();

        Map<String, Object> params = new HashMap<>();
        params.put("merchandise_list", merchandiseList);
        params.put("discount_price", discountPrice);
        params.put("point", usePoint);
        params.put("coupon_no", couponNo);
        params.put("shop_code", shopCode);
        params.put("cust_card_no", custCardNo);

        String jsonParam = JsonUtil.toJson(params);
        Map<String, Object> sendParam = new HashMap<>();
        sendParam.put("data", jsonParam);
        final CustomProgressDialog dialog = new CustomProgressDialog(this);

        dialog.setCancelable(false);
        dialog.show();

        JsonCallback<AdditionalPointReferenceResultJsonModel> callback = new JsonCallback<AdditionalPointReferenceResultJsonModel>() {
            @Override
            public void success(AdditionalPointReferenceResultJsonModel additionalPointReferenceResultJsonModel, String rawJson) {
                if (additionalPointReferenceResultJsonModel.result_code.equals("0")) {
                    couponDiscount = additionalPointReferenceResultJsonModel.coupon_discount;

                    q.id(R.id.couponDiscountTextView).text(CommaUtil.withComma(couponDiscount));

                    calcTotalAmount(subtotalDiscount, convertedPrice, couponDiscount);

                    calcRemainder();

                    outputByBillCondition();

                    if(mode != PosBillType.SALE){
                        addPoint = -Integer.valueOf(additionalPointReferenceResultJsonModel.point.intValue()) * pointUp;
                    }else{
                        addPoint = Integer.valueOf(additionalPointReferenceResultJsonModel.point.intValue()) * pointUp;
                    }
                    q.id(R.id.addPointTextView).text(CommaUtil.withComma(addPoint));

                    q.id(R.id.noAMC).visibility(View.INVISIBLE);
                } else {
                    q.id(R.id.noAMC).visibility(View.VISIBLE);

                    // A rejected request also zeroes the entered points.
                    pointReset();

                    errorMap.put("notAmcError", additionalPointReferenceResultJsonModel.err_msg);

                    Toast toast = DsToast.makeText(SubtotalActivity.this, additionalPointReferenceResultJsonModel.err_msg, Toast.LENGTH_LONG, 20f);
                    toast.show();
                }
                dialog.dismiss();
            }

            @Override
            public void error(AjaxStatus status, Exception e) {
                q.id(R.id.noAMC).visibility(View.VISIBLE);

                showNetworkErrorDialog(SubtotalActivity.this);

                // A network error clears the coupon selection and its discount label.
                q.id(R.id.couponNameText).text(R.string.subtotal_coupon_default_name);
                q.id(R.id.couponNoHidden).text("");
                q.id(R.id.couponDiscountTextView).text(R.string.zero);

                errorMap.put("notAmcError", getString(R.string.alert_add_point_warning));
                dialog.dismiss();
            }
        };

        q.jsonPost(url, sendParam, AdditionalPointReferenceResultJsonModel.class, callback);
    }

    /**
     * ポイントを計算する(amcでない場合)
     */
    protected double calcAddPoint(int price, BigDecimal pin) {
        // Points for one payment slice: price × rate ÷ 100, cut to five decimals, or 0 when the
        // point-eligible base is below POINT_START_PRICE. The base is proper (plus exProper for
        // add target 2, 0 for target 3) when sale is excluded, else proper plus sale. Example:
        // price 1,000 at rate 1 gives 10.
        double addPoint = 0;

        int point_exec;

        int pointStartPrice = PrefKey.POINT_START_PRICE.getInt(this);
        if (PrefKey.SALE_INCLUDE_FLG.getInt(this) == getResources().getInteger(R.integer.flag_false)) {
            point_exec = pointTargetModel.getProper();
            if (pointTargetModel.getPointAddTarget() == 2) {
                point_exec += pointTargetModel.getExProper();
            } else if (pointTargetModel.getPointAddTarget() == 3) {
                point_exec = 0;
            }
        } else {
            point_exec = pointTargetModel.getProper() + pointTargetModel.getSale();
        }

        if (point_exec < pointStartPrice) {
            return 0.00;
        }

        addPoint = new BigDecimal(price).multiply(pin.multiply(new BigDecimal(0.01))).setScale(5, RoundingMode.DOWN).doubleValue();

        return addPoint;
    }

    /**
     * ポイント計算用の丸処理
     */
    protected int calcPointRound(double point) {
        // POINT_ROUND_OPT 1 truncates, 2 rounds up, anything else rounds half up. Example: 21.5
        // gives 21, 22 and 22.
        int round = PrefKey.POINT_ROUND_OPT.getInt(this);
        RoundingMode rm;

        if (round == 1) {
            rm = RoundingMode.DOWN;
        } else if (round == 2) {
            rm = RoundingMode.UP;
        } else {
            rm = RoundingMode.HALF_UP;
        }

        return new BigDecimal(point).setScale(0, rm).intValue();
    }

    /**
     * セール対象商品のポイントを計算する(amcでない場合)
     */
    protected double calcSaleAddPoint(int payment, BigDecimal rateS) {
        // Consumes the sale field: a payment covers as much of it as it can at rate S, only when
        // sale amounts are included in points. Example: sale 300 with 500 left of a payment gives
        // points on 300 and leaves sale at 0.
        double addPoint = 0;

        if (PrefKey.SALE_INCLUDE_FLG.getInt(this) != getResources().getInteger(R.integer.flag_false)) {
            if (sale > 0) {
                if (sale > payment) {
                    sale -= payment;
                    addPoint += calcAddPoint(payment, rateS);
                } else {
                    addPoint += calcAddPoint(sale, rateS);
                    sale = 0;
                }
            }
        }

        return addPoint;
    }

    /**
     * Pre-tax total: subtotal minus its tax.
     */
    protected int calcSubtotal(){
        int amount = resultModel.getSubTotal() - resultModel.getSubtotalTax();
        return amount;
    }

    /**
     * 合計税額の計算
     *
     */
    protected int calcTotalTax() {
        return resultModel.getSubtotalTax();
    }

    /**
     * Lists a row's child payments; picking one copies its id, names, change type and cash type
     * into the row, points the ten-key at that row's amount, highlights it and runs callback,
     * which justButton uses to fill the amount.
     */
    private void showDialog(final ArrayList<PaymentModel> rows, final int pos, final View paymentTypeView, final View moneyView, final Runnable callback) {
        List<String> payment = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            payment.add(rows.get(i).getPaymentName());
        }

        ListView lv = new ListView(this);
        lv.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, payment));
        lv.setScrollingCacheEnabled(false);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> items, View view,
                                    int position, long cid) {

                final PaymentTypeModel paymentTypeModel = paymentTypeListModel.paymentTypeList.get(pos);
                final PaymentModel paymentModel = rows.get(position);

                paymentTypeModel.setPaymentTypeName(paymentModel.getPaymentName());
                paymentTypeModel.setPaymentId(paymentModel.getPaymentId());
                paymentTypeModel.setPaymentName(paymentModel.getPaymentTypeName());
                paymentTypeModel.setPaymentChangeType(paymentModel.getPaymentChangeType());
                paymentTypeModel.setCashType(paymentModel.getCashType());

                q.id(paymentTypeView).text(paymentModel.getPaymentName());

                paymentDialog.dismiss();

                tenKeyListener.setId(moneyView.getId(), pos, moneyView);
                paymenttypeadapter.setSelectPosition(pos);
                paymentDataSetChanged();

                if(callback != null) {
                    callback.run();
                }
            }
        });

        paymentDialog = new AlertDialog.Builder(this)
                .setTitle("支払方法を選択")
                .setPositiveButton(R.string.button_cancel, null)
                .setView(lv)
                .create();

        paymentDialog.show();
    }

    private void refreshBackGroundColor() {
        // Sales use the default background when setDefaultBackGround applies one; other modes, and
        // sales where it does not, use the mode's colour.
        boolean setting = false;
        if(mode == PosBillType.SALE) {
            setting = setDefaultBackGround();
        }

        if(!setting) {
            View view = q.id(R.id.mainLayout).getView();
            view.setBackgroundColor(getResources().getColor(mode.getColorStyleId()));
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Handles Enter-terminated input from the keyboard or a scanner. Enter's key-up clears the
        // field, and every other key event is ignored.
        String code = q.id(v).getText().toString().replaceAll(" ", "").replace(",", "").trim();
        if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_ENTER) {
            // EnterKey以外のキーなら処理しない
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // EnterKeyが離された時、入力可能状態のViewのテキストをリセットする
                q.id(v).text("");
            }
            return false;
        } else if (scanCouponFlg && !billingEnd
                && (pop == null || !pop.isShowing())) {
            // While coupon scanning is on, the code is matched against the customer's coupons; an
            // unmatched code is still kept, with the unknown-coupon name, and calcKeep runs either
            // way. In this mode other inputs are not routed anywhere else.
            if ((couponScanResultPopup == null || !couponScanResultPopup.isShowing())
                    && (customerModel != null && customerModel.getCoupon_list() != null && !customerModel.getCoupon_list().isEmpty())) {
                // クーポンスキャン時
                CouponModel coupon = null;
                for (CouponModel m : customerModel.getCoupon_list()) {
                    if (StringUtils.equals(m.getCoupon_no(), code)) {
                        coupon = m;
                        break;
                    }
                }
                if (couponScanResultPopup == null) {
                    couponScanResultPopup = new CouponScanResultPopup(this);
                }
                if (coupon != null) {
                    couponScanResultPopup.setMessage(getString(R.string.coupon_scan_success_message, coupon.getCoupon_no(), coupon.getCoupon_name()));
                    q.id(R.id.couponNoHidden).text(coupon.getCoupon_no());
                    q.id(R.id.couponNameText).text(coupon.getCoupon_name());
                    calcKeep();
                } else {
                    couponScanResultPopup.setMessage(getString(R.string.coupon_scan_success_message, code, getString(R.string.unknown_coupon)));
                    q.id(R.id.couponNoHidden).text(code);
                    q.id(R.id.couponNameText).text(getString(R.string.unknown_coupon));
                    calcKeep();
                }
                if (limitedToast != null) {
                    limitedToast.cancel();
                }
                couponScanResultPopup.showPopup(v);
                return false;
            }
        } else if (couponScanPopup != null && couponScanPopup.isShowing()) {
            // クーポンスキャンポップアップが表示中時
            couponScanPopup.searchCode(code);
        } else {
            // Otherwise a 13-character code is a product barcode, which after billing starts a new
            // sale on the product screen with it; anything else is cut to an employee code for an
            // open seller popup.
            if (code.length() == 13) { // 13桁 商品バーコード
                // 会計終了後は商品画面へ遷移する
                if (billingEnd) {
                    outputEndFlg();
                    ProductBarcodeDto newProductDto = new ProductBarcodeDto();
                    newProductDto.setBarcode(code);
                    next(ProductActivity.class, newProductDto);
                }
            } else { // セラーの入力を想定
                EmployeeManager employeeManager = new EmployeeManager(this, 0);
                code = employeeManager.EmployeeCodeCut(this, code);
                if (pop != null && pop.isShowing()) {
                    pop.setEmployeeCode(code);
                }
            }
        }
        return false;
    }

    public void setSeller(EmployeeDto employeeDto) {
        // Called by the seller popup; the chosen employee becomes the seller, and the changed name
        // is what a returning screen shows. Null shows a not-found toast.
        if(employeeDto != null){
            String seller, empName, receiptDispName;
            Long sellerId;

            MEmployee employee = employeeDto.getEmployee();
            seller = employee.getEmployeeName();
            empName = employee.getEmployeeName();
            sellerId = employee.getEmployeeId();
            receiptDispName = employee.getReceiptDispName();

            sellerModel.setEmployeeId(sellerId);
            sellerModel.setName(seller);
            sellerModel.setChangedEmployeeName(empName);
            sellerModel.setCode(employee.getCode());
            sellerModel.setReceiptDispName(receiptDispName);

            q.id(R.id.sellerTextView).text(empName);
        }else{
            Toast toast = DsToast.makeText(SubtotalActivity.this, R.string.pic_no_exist, Toast.LENGTH_LONG, 20f);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * 会計情報をカスタマーディスプレイに出力する。
     */
    protected synchronized void outputBill() {
        // Sends keep, change, total and item count with a mode code to the customer display when a
        // stream is open or another display is in use.
        if (outputStream != null || !isUseDefaultDisplay()) {
            DataTransferJsonModel model = new DataTransferJsonModel();

            model.code = getString(R.string.output_bill_code);
            model.keep = q.id(R.id.keep).getText().toString();
            model.change = q.id(R.id.change).getText().toString();
            model.totalAmount = CommaUtil.withComma(q.id(R.id.totalText).getText().toString());
            model.totalItemNum = String.valueOf(resultModel.getTotalNum());

            if (mode == PosBillType.SALE) {
                model.mode = getString(R.string.output_amount_code);
            } else if (mode == PosBillType.RETURNED) {
                model.mode = getString(R.string.output_return_code);
            } else if (mode == PosBillType.CANCEL) {
                model.mode = getString(R.string.output_cancel_code);
            }

            send(model);
        }
    }

    /**
     * 割引合計を出力する。
     *
     * @param subtotalDiscount
     *            商品割引
     * @param pointDiscount
     *            ポイント割引
     * @param couponDiscount
     *            クーポン割引
     */
    protected synchronized void outputDiscountTotal(int subtotalDiscount, int pointDiscount, int couponDiscount) {
        // Sends the current total and the discount sum; OM and STORES_USE_FLG leave point yen out
        // of the discount.
        if (outputStream != null || !isUseDefaultDisplay()) {
            DataTransferJsonModel model = new DataTransferJsonModel();
            model.code = getString(R.string.output_discount_as_bill_code);
            model.totalAmount = CommaUtil.withComma(q.id(R.id.totalText).getText().toString());

            if(PrefKey.OM_FLG.getBoolean(this) || PrefKey.STORES_USE_FLG.getBoolean(this)) {
            	model.discountPrice = String.valueOf(subtotalDiscount + couponDiscount);
            } else {
            	model.discountPrice = String.valueOf(subtotalDiscount + pointDiscount + couponDiscount);
            }
            model.totalItemNum = String.valueOf(resultModel.getTotalNum());

            if (mode == PosBillType.SALE) {
                model.mode = getString(R.string.output_amount_code);
            } else if (mode == PosBillType.RETURNED) {
                model.mode = getString(R.string.output_return_code);
            } else if (mode == PosBillType.CANCEL) {
                model.mode = getString(R.string.output_cancel_code);
            }

            send(model);

            if(sendToDisplayFlg){
                sendToDisplayFlg = true;
            }
        }
    }

    /**
     * 割引合計(クーポン以外)を出力する。
     *
     * @param subtotalDiscount
     *            商品割引
     * @param pointDiscount
     *            ポイント割引
     */
    protected void outputDiscountTotal(int subtotalDiscount, int pointDiscount) {
        // Same as the three-argument form with no coupon discount.
        this.outputDiscountTotal(subtotalDiscount, pointDiscount, 0);
    }

    /**
     * 割引合計(商品割引のみ)を出力する。
     *
     * @param discount
     *            商品割引
     */
    protected void outputDiscountTotal(int discount) {
        // Same as the three-argument form with only the subtotal discount.
        this.outputDiscountTotal(discount, 0, 0);
    }

    /**
     * 金額に状態に応じて、カスタマーディスプレイに出力する。
     */
    protected void outputByBillCondition() {
        // With a customer, point yen is included, and with AMC the coupon discount too; without a
        // customer only the subtotal discount is sent.
        if(PrefKey.AMC_FLG.getBoolean(this)) {
            if (customerModel != null) {
                // amc
                this.outputDiscountTotal(subtotalDiscount, convertedPrice, couponDiscount);
            } else {
                this.outputDiscountTotal(subtotalDiscount);
            }
        } else {
            if (customerModel != null) {
                this.outputDiscountTotal(subtotalDiscount, convertedPrice);
            } else {
                this.outputDiscountTotal(subtotalDiscount);
            }
        }
    }

    /**
     * 会計終了をカスタマーディスプレイに出力
     */
    protected synchronized void outputEndFlg() {
        if (outputStream != null || !isUseDefaultDisplay()) {
            DataTransferJsonModel model = new DataTransferJsonModel();

            model.code = getString(R.string.output_bill_end_code);

            send(model);
        }
    }

    //戻る時に購入合計をカスタマーディスプレイに出力する
    protected synchronized void outputBack() {
        // Sends the undiscounted cart total and item count when going back.
        if (outputStream != null || !isUseDefaultDisplay()) {
            DataTransferJsonModel model = new DataTransferJsonModel();
            model.code = getString(R.string.output_back_code);

            List<PurchaseModel> list;
            if(purchaseListModel != null){
                list = purchaseListModel.purchaseList;
            }else{
                list = getAppData().getPurchaseListModel().purchaseList;
            }

            PurchaseResultModel resultModel = CalculationTaxUtil.calcTotalPurchase(list,
                    taxRate, roundOpt, isTaxCalcPerProduct, PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(this));

            model.totalAmount = CommaUtil.withComma(resultModel.getSubTotal());
            model.totalItemNum = String.valueOf(resultModel.getTotalNum());

            send(model);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    private void showNetworkErrorDialog(PosActivity activity) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(R.string.alert_network_error);
        alert.setMessage(R.string.alert_add_point_warning);
        alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.setCancelable(false);
        AlertDialog showDialog = alert.create();

        showDialog.show();
    }

    /**
     * Amcポイント再計算
     */
    private void updateAmcPoint() {
        // クーポンが選択されている場合のみ
        String couponName = q.id(R.id.couponNameText).getText().toString();
        // Only when a coupon is shown does the AMC API get asked again.
        if (!couponName.equals(getString(R.string.subtotal_coupon_default_name))) {
            // キャンペーン反映させて再計算
            calcAmcPoint();
        }
    }

    /**
     * エラーダイアログ作成
     */
    protected void createErrorDialogOnEnter(HashMap<String, String> errorMap) {
        // メッセージデータ(エラー)
        String errorMessage = "";

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("\u4f1a\u8a08\u30a8\u30e9\u30fc");
        // Joins all messages with newlines and drops the final newline; HashMap order decides the
        // message order.
        for (String value : errorMap.values()) {
            errorMessage += value + "\n";
        }
        // 末尾改行を削除
        errorMessage = errorMessage.replaceFirst("\n$", "");
        alert.setMessage(errorMessage);
        alert.setPositiveButton(R.string.button_ok, null);
        alert.setCancelable(false);
        alert.create().show();
    }

    /**
     * 単価の取得ヘルパ。
     * 優先順位は値引き後金額→修正金額→通常単価 の優先順。
     */
    protected int acquireUnitPrice(PurchaseModel model) {
        // -1 means not set. Example: a discount price of 800 wins over a modification of 900 and a
        // unit price of 1,000.
        int unitPrice;
        // 値引後の単価が設定されていたらそれを使用
        if (model.getDiscountPrice() == -1) {
            // 修正単価が設定されていたらそれを使用
            if (model.getModificationPrice() == -1) {
                unitPrice = model.getUnitPrice();
            } else {
                unitPrice = model.getModificationPrice();
            }
        } else {
            unitPrice = model.getDiscountPrice();
        }
        return unitPrice;
    }

    /**
     * ポイントの使用料、及びポイント変換後の金額を０にリセットする。
     */
    private void pointReset() {
        ((PosQuery) q.id(getUsePointViewId())).text("0");
        ((PosQuery) q.id(getPointConvertedTextId())).text("0");
        // Keeps the fields in step with the zeroed labels.
        usePoint = 0;
        convertedPrice = 0;
    }

    /**
     * 支払い方法エラー
     */
    protected void showPaymentErrDialog() {
        // アラートダイアログ作成
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("\u652f\u6255\u3044\u30a8\u30e9\u30fc");
        alert.setIcon(R.drawable.error);
        alert.setMessage("正しい支払い方法を選択してください。");
        alert.setPositiveButton(R.string.button_ok, null);
        alert.setCancelable(false);
        // エラーダイアログ表示
        alert.create().show();
    }

    /**
     * <ul>
     * <li> 入力エラーがあるかチェックする
     * <li> エラー件数が０件以上だった場合、エラーダイアログを表示する
     * </ul>
     */
    protected boolean checkErrorMessage() {
        // エラーハッシュの重複チェック回避のため削除
        errorMap.remove("totalKeepShortageError");
        // Shortage and seller errors are recomputed on each check, while an AMC error stays until
        // calcAmcPoint clears it; any remaining entry shows the dialog and returns true.
        errorMap.remove("inputSellerError");

        // 担当者関連エラー
        if (PrefKey.SELLER_SELECT.getBoolean(this)){
            if (sellerModel.getEmloyeeId() == null){
                errorMap.put("inputSellerError", getString(R.string.toast_input_seller_error));
            }
        }

        if (errorMap.size() > 0) {
            // エラーメッセージ表示
            createErrorDialogOnEnter(errorMap);
            billingEnd = false;
            return true;
        }
        return false;
    }

    /**
     * DBからキャンペーン情報取得
     */
    private List<CampaignModel> getCampaignList() {

        // Campaigns whose apply window covers the OM point calc date, with ilndUseFlg 1 and not
        // deleted; keyed by planning number so duplicates collapse, then ordered by
        // sortCampaignModel.
        Map<String, CampaignModel> campaignMap = new LinkedHashMap<>();

        try {
            // キャンペーン情報取得
            Dao<MCampaign, Integer> campaignDao = DaoManager.createDao(connectionSource, MCampaign.class);

            // OMポイント計算日を取得
            Date today = DateUtil.toDate(String.valueOf(getAppData().productDto.getOmPointCalcDate()), DateUtil.Format.FORMAT_YYYYMMDD );

            // 適用期間内かつ利用可のキャンペーンをキャンペーンIDの昇順で取得
            List<MCampaign> entityList = campaignDao.queryBuilder().orderBy("campaignId", true).where().ge("applyEndDate", today.getTime()).and().le("applyStartDate", today.getTime()).and()
                    .eq("ilndUseFlg", 1).and().eq("delFlg", 0).query();
            for (MCampaign entity : entityList) {
                campaignMap.put(entity.getPlanningNo(), new CampaignModel(entity));
            }
            DaoManager.unregisterDao(connectionSource, campaignDao);
        } catch (SQLException sqe) {
            sqe.printStackTrace();
        }

        return sortCampaignModel(new ArrayList<>(campaignMap.values()));
    }

    /**
     * キャンペーン情報をセット
     */
    protected void setCampaign(List<OmCampaignInfoResponseModel> responseCampaigns) {
        // Names each returned OM campaign from the local table by planning number, or a
        // placeholder with the number, and replaces the customer's campaign list and point limit
        // date.
        if (customerModel != null) {

            Map<String, MCampaign> campaignMap = new HashMap<String, MCampaign>();
            try {
                // キャンペーン情報取得
                Dao<MCampaign, Integer> campaignDao = DaoManager.createDao(connectionSource, MCampaign.class);

                List<MCampaign> entityList = campaignDao.queryBuilder().orderBy("campaignId", true).query();
                for (MCampaign entity : entityList) {
                    campaignMap.put(entity.getPlanningNo(), entity);
                }
            } catch (SQLException sqe) {
                sqe.printStackTrace();
            }
            // Adapter用データ
            List<OmCampaignModel> campaigns = new ArrayList<OmCampaignModel>();
            OmCampaignModel model;

            Integer pointLimitDate = null;

            for (OmCampaignInfoResponseModel campaign : responseCampaigns) {
                model = new OmCampaignModel(campaign);

                // アプリ側に登録されていないキャンペーンは仮の名前を使用
                String campaignName = "未登録キャンペーン_" + model.getCampaignNo();
                if (campaignMap.containsKey(model.getCampaignNo())) {
                    // アプリ側にキャンペーン情報が存在する場合はキャンペーン名を設定
                    campaignName = campaignMap.get(model.getCampaignNo()).getCampaignDispName();
                }
                model.setCampaignName(campaignName);

                // ポイント利用期限を保存（最後のキャンペーンの値）
                pointLimitDate = model.getPointLimitDate();

                campaigns.add(model);
            }

            customerModel.getOmInfo().setCampaign(campaigns);
            customerModel.getOmInfo().setPointLimitDate(pointLimitDate);
        }
    }

    /**
     * OM-同期-会計ポイント計算API呼出
     */
    protected void exeSyncOmCalcPointApi() {
        // Blocking OM point calculation called from onCreate's worker thread, with UI work posted
        // to the main looper. With POINT_USE_FLG off it only queues Enter. Success updates points
        // and campaigns and queues Enter, completing the customer-view checkout; failure zeroes
        // points, clears campaigns and the limit date, shows an error and recomputes keep without
        // Enter.
        if (customerModel.getOmInfo() != null) {
            // ポイント計算を行うか否かを判定
            if(!PrefKey.POINT_USE_FLG.getBoolean(this)) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 再計算実行フラグをリセット
                        isExeCustomerView = false;

                        // 10キー状態更新
                        tenKeyOnEnter();
                    }
                });
            } else {
                if (campaignModel != null && customerModel != null) {
                    customerModel.getOmInfo().setSelectCampaign(campaignModel);
                }
                /**
                 * OMAPIアクセス時刻の設定
                 */
                customerModel.getOmInfo().setCalcDate(getAppData().productDto.getOmPointCalcDate());

                OmManager.sendSyncCalcPointApi(this, customerModel.getOmInfo(), proper, sale, new ApiResultListener<OmCalcPointResultJsonModel>() {

                    @Override
                    public void onSuccess(final OmCalcPointResultJsonModel resultModel) {
                        if (resultModel.result == ResultCode.SUCCESS.getInt()) {
                            addPoint = resultModel.grant_point_total;
                            customerModel.getOmInfo().setAddPointBase(resultModel.base_point_total);
                            customerModel.getOmInfo().setAddPointBonus(resultModel.bonus_point_total);

                            // キャンペーン情報更新
                            if (resultModel.rs_cmpn_info != null && !resultModel.rs_cmpn_info.isEmpty()) {
                                setCampaign(resultModel.rs_cmpn_info);
                            }

                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 表示を更新
                                    ((PosQuery) q.id(R.id.addPointTextView)).text(CommaUtil.withComma(addPoint));

                                    // 再計算実行フラグをリセット
                                    isExeCustomerView = false;

                                    // 10キー状態更新
                                    tenKeyOnEnter();
                                }
                            });
                        } else {
                            // 失敗したら0をセット
                            addPoint = 0;
                            usePoint = 0;
                            convertedPrice = 0;
                            customerModel.getOmInfo().setAddPointBase(0);
                            customerModel.getOmInfo().setAddPointBonus(0);
                            customerModel.getOmInfo().setPointLimitDate(null);
                            customerModel.getOmInfo().setCampaign(new ArrayList<OmCampaignModel>());

                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 表示を更新
                                    ((PosQuery) q.id(R.id.addPointTextView)).text(CommaUtil.withComma(addPoint));
                                    ((PosQuery) q.id(getUsePointViewId())).text(CommaUtil.withComma(usePoint));
                                    ((PosQuery) q.id(getPointConvertedTextId())).text(CommaUtil.withComma(convertedPrice));
                                    OmManager.createOmErrorDialog(SubtotalActivity.this, resultModel.error_code, resultModel.error_info, R.string.common_not_use_point);
                                    ((PosQuery) q.id(R.id.noOm)).visible();
                                    calcKeep(false);

                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed(ApiResultModel<OmCalcPointResultJsonModel> apiResultModel) {
                        // 失敗したら0をセット
                        addPoint = 0;
                        usePoint = 0;
                        convertedPrice = 0;
                        customerModel.getOmInfo().setAddPointBase(0);
                        customerModel.getOmInfo().setAddPointBonus(0);
                        customerModel.getOmInfo().setPointLimitDate(null);
                        customerModel.getOmInfo().setCampaign(new ArrayList<OmCampaignModel>());

                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 表示を更新
                                ((PosQuery) q.id(R.id.addPointTextView)).text(CommaUtil.withComma(addPoint));
                                ((PosQuery) q.id(getUsePointViewId())).text(CommaUtil.withComma(usePoint));
                                ((PosQuery) q.id(getPointConvertedTextId())).text(CommaUtil.withComma(convertedPrice));
                                OmManager.networkError(SubtotalActivity.this, R.string.common_not_use_point);
                                ((PosQuery) q.id(R.id.noOm)).visible();
                                calcKeep(false);

                            }
                        });
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        }
    }

    /**
     * OM-会計ポイント計算API呼出
     */
    protected void exeOmCalcPointApi() {
        // Asynchronous form of the same call, sending proper and sale; success hides the no-OM
        // marker, while failure zeroes points and shows it, which turns the info button into a
        // retry.
        if (customerModel.getOmInfo() != null && PrefKey.POINT_USE_FLG.getBoolean(this)) {
            if (campaignModel != null && customerModel != null) {
                customerModel.getOmInfo().setSelectCampaign(campaignModel);
            }
            /**
             * OMAPIアクセス時刻の設定
             */
            customerModel.getOmInfo().setCalcDate(getAppData().productDto.getOmPointCalcDate());

            OmManager.sendCalcPointApi(this, customerModel.getOmInfo(), proper, sale, new ApiResultListener<OmCalcPointResultJsonModel>() {

                @Override
                public void onSuccess(OmCalcPointResultJsonModel resultModel) {
                    if (resultModel.result == ResultCode.SUCCESS.getInt()) {
                        addPoint = resultModel.grant_point_total;
                        customerModel.getOmInfo().setAddPointBase(resultModel.base_point_total);
                        customerModel.getOmInfo().setAddPointBonus(resultModel.bonus_point_total);

                        // キャンペーン情報更新
                        if (resultModel.rs_cmpn_info != null && !resultModel.rs_cmpn_info.isEmpty()) {
                            setCampaign(resultModel.rs_cmpn_info);
                        }

                        // 表示を更新
                        ((PosQuery) q.id(R.id.addPointTextView)).text(CommaUtil.withComma(addPoint));
                        ((PosQuery) q.id(R.id.noOm)).gone();
                    } else {
                        // 失敗したら0をセット
                        addPoint = 0;
                        usePoint = 0;
                        convertedPrice = 0;
                        customerModel.getOmInfo().setAddPointBase(0);
                        customerModel.getOmInfo().setAddPointBonus(0);
                        customerModel.getOmInfo().setPointLimitDate(null);
                        customerModel.getOmInfo().setCampaign(new ArrayList<OmCampaignModel>());

                        // 表示を更新
                        ((PosQuery) q.id(R.id.addPointTextView)).text(CommaUtil.withComma(addPoint));
                        ((PosQuery) q.id(getUsePointViewId())).text(CommaUtil.withComma(usePoint));
                        ((PosQuery) q.id(getPointConvertedTextId())).text(CommaUtil.withComma(convertedPrice));
                        OmManager.createOmErrorDialog(SubtotalActivity.this, resultModel.error_code, resultModel.error_info, R.string.common_not_use_point);
                        ((PosQuery) q.id(R.id.noOm)).visible();
                        calcKeep(false);
                    }
                }

                @Override
                public void onFailed(ApiResultModel<OmCalcPointResultJsonModel> apiResultModel) {
                    // 失敗したら0をセット
                    addPoint = 0;
                    usePoint = 0;
                    convertedPrice = 0;
                    customerModel.getOmInfo().setAddPointBase(0);
                    customerModel.getOmInfo().setAddPointBonus(0);
                    customerModel.getOmInfo().setPointLimitDate(null);
                    customerModel.getOmInfo().setCampaign(new ArrayList<OmCampaignModel>());

                    // 表示を更新
                    ((PosQuery) q.id(R.id.addPointTextView)).text(CommaUtil.withComma(addPoint));
                    ((PosQuery) q.id(getUsePointViewId())).text(CommaUtil.withComma(usePoint));
                    ((PosQuery) q.id(getPointConvertedTextId())).text(CommaUtil.withComma(convertedPrice));
                    OmManager.networkError(SubtotalActivity.this, R.string.common_not_use_point);
                    ((PosQuery) q.id(R.id.noOm)).visible();
                    calcKeep(false);
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * 金額計算（値引き種別は設定値を使用）
     */
    private void calcAmount(List<TBillDetail> billDetails, int total, int taxOut, int taxIn) {
        // Uses the configured discount type.
        calcAmount(billDetails, total, taxOut, taxIn, PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(this));
    }

    private void calcAmount(List<TBillDetail> list, int total, int taxOut, int taxIn, int discountType) {
        // Spreads the subtotal discount, plus point yen outside OM and STORES_USE_FLG, across bill
        // details, then corrects rounding so the pre-tax and tax-inclusive sums match the bill.
        // Details are grouped by tax rate and point-target flag; only discount type 1 details take
        // a share, the rest keep undiscounted amounts.
        int subtotalDis = subtotalDiscount;

        if (!PrefKey.OM_FLG.getBoolean(this) && !PrefKey.STORES_USE_FLG.getBoolean(this)) {
            subtotalDis += convertedPrice;
        }

        Map<Long, MReducedTax> tax = new HashMap<>();
        try {
            ReducedTaxDao dao = new ReducedTaxDao(connectionSource);
            List<MReducedTax> taxList = dao.findByStartDate(PrefKey.START_SERVICE_DATE.getString(this));
            for (MReducedTax entity : taxList) {
                tax.put(entity.getReducedTaxId(), entity);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Set<Long> pointNaProductSet = setPointTargetId();
        MultiValueMap<SubtotalDiscountCompareModel, TBillDetail> compareMap = new LinkedMultiValueMap<>();
        List<TBillDetail> targetList = new ArrayList<>();
        for (TBillDetail entity : list) {
            SubtotalDiscountCompareModel compareModel = new SubtotalDiscountCompareModel();
            int taxRate = PrefKey.TAX_RATE.getInt(this);
            Long reducedTaxId = entity.getReducedTaxId();
            // A reduced tax id found in the table gives its rate; tax-free items use rate 0.
            if (reducedTaxId != null && tax.containsKey(reducedTaxId)) {
                taxRate = tax.get(reducedTaxId).getTaxRate();
            }
            if (TaxType.TAX_FREE.getValue().equals(entity.getTaxType())) {
                taxRate = 0;
            }
            compareModel.setTaxRate(taxRate);
            // With OM, products listed in MPointNaProduct are grouped as non-targets.
            if (PrefKey.OM_FLG.getBoolean(this)) {
                if (pointNaProductSet.contains(entity.getMProduct().getProductId())) {
                    compareModel.setPointTarget(0);
                } else {
                    compareModel.setPointTarget(1);
                }
            } else {
                compareModel.setPointTarget(1);
            }
            if (entity.getDiscountType() == 1) {
                compareMap.add(compareModel, entity);
                targetList.add(entity);
            } else {
                // Outside-tax lines add tax to the net line amount; other lines keep their sell
                // amount.
                if (entity.getTaxType() == TaxType.OUT_TAX.getValue() && taxFreeBtnStatus != 1) {
                    int amount = entity.getPrice() * entity.getItemCount() -
                            entity.getDiscountAmount();
                    entity.setSubtotalDiscountedAmount
                            (CalculationTaxUtil.calcTaxFromWithOutTax(amount, taxRate,
                                    PrefKey.ROUND_OPT.getInt(this)) + amount);
                } else {
                    entity.setSubtotalDiscountedAmount(entity.getSellAmount());
                }
                entity.setSubtotalDiscountedAmountTaxout
                        (entity.getPrice() * entity.getItemCount() - entity.getDiscountAmount());
            }
        }

        // Point targets first, then higher tax rates first
        List<SubtotalDiscountCompareModel> keys = new ArrayList<>(compareMap.keySet());
        // Order: point targets before non-targets, then higher tax rate first, so the discount is
        // taken from those groups first.
        Collections.sort(keys, new Comparator<SubtotalDiscountCompareModel>() {
            public int compare(SubtotalDiscountCompareModel model1, SubtotalDiscountCompareModel model2) {
                int ret = -1;
                if (model1.getPointTarget() <= model2.getPointTarget()) {
                    if (model1.getPointTarget() < model2.getPointTarget()) {
                        ret = 1;
                    } else {
                        if (model1.getTaxRate() <= model2.getTaxRate()) {
                            ret = model1.getTaxRate() < model2.getTaxRate() ? 1 : 0;
                        }
                    }
                }
                return ret;
            }
        });

        for (SubtotalDiscountCompareModel key : keys) {
            List<TBillDetail> detail = compareMap.get(key);
            List<TBillDetail> discountPossibleList = detail;
            // In prorated mode every eligible detail forms the base; otherwise only the group's
            // own details.
            if (discountType == SubtotalDiscountType.PRORATED.getType()) {
                discountPossibleList = targetList;
            }

            int taxType = TaxType.OUT_TAX.getValue();
            // Each group's outside, inside and tax-free lines are handled in turn; non-prorated
            // mode passes on only the discount left over.
            subtotalDis = calcDetailList(convertDetail(detail, taxType), key.getTaxRate(),
                    getDiscountPossible(discountPossibleList, taxType, discountType), subtotalDis, discountType);

            taxType = TaxType.IN_TAX.getValue();
            subtotalDis = calcDetailList(convertDetail(detail, taxType), key.getTaxRate(),
                    getDiscountPossible(discountPossibleList, taxType, discountType), subtotalDis, discountType);

            taxType = TaxType.TAX_FREE.getValue();
            subtotalDis = calcDetailList(convertDetail(detail, taxType), key.getTaxRate(),
                    getDiscountPossible(discountPossibleList, taxType, discountType), subtotalDis, discountType);
        }

        // Rounding check on pre-tax amounts: the target is total minus taxes, or the resultModel
        // figures in prorated mode; any gap is put on the largest lines.
        int amount = total - taxOut - taxIn;
        int amountWith = total;
        if (discountType == SubtotalDiscountType.PRORATED.getType()) {
            amount = resultModel.getSubTotal() - resultModel.getTaxInAmount() - resultModel.getTaxOutAmount();
        }
        int sum = 0;
        int sumWith = 0;
        for (TBillDetail entity : list) {
            sum += entity.getSubtotalDiscountedAmountTaxout();
            sumWith += entity.getSubtotalDiscountedAmount();
        }
        int diff = amount - sum;
        if (diff != 0) {
            for (SubtotalDiscountCompareModel key : keys) {
                if (diff != 0) {
                    List<TBillDetail> detail = compareMap.get(key);

                    int taxType = TaxType.OUT_TAX.getValue();
                    diff = calcDiff(detail, taxType, diff);

                    taxType = TaxType.IN_TAX.getValue();
                    diff = calcDiff(detail, taxType, diff);

                    taxType = TaxType.TAX_FREE.getValue();
                    diff = calcDiff(detail, taxType, diff);
                }
            }
        }
        // Tax-inclusive gap. When STORES_USE_FLG runs a pass with a discount type other than the
        // configured one and not exempt, each tax rate's lines are matched to
        // ReducedTaxCalcManager's totals; otherwise the gap goes to the largest lines.
        diff = amountWith - sumWith;
        if (PrefKey.STORES_USE_FLG.getBoolean(this) &&
                discountType != PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(this) &&
                taxFreeBtnStatus == 0) {
            ReducedTaxCalcManager manager =
                    new ReducedTaxCalcManager(this, taxRate, discountType);
            ReducedTaxReceiptListModel calcModel = manager.calcAll(
                    getAppData().getPurchaseListModel().purchaseList, subtotalDiscount,
                    Math.abs(usePoint * rate), 0, taxFreeBtnStatus == 1);
            if (diff != 0) {
                for (SubtotalDiscountCompareModel key : keys) {
                    if (diff != 0) {
                        List<TBillDetail> detail = compareMap.get(key);

                        int taxType = TaxType.IN_TAX.getValue();
                        calcDiffWithStores(detail, taxType, key.getTaxRate(), calcModel);

                        taxType = TaxType.OUT_TAX.getValue();
                        calcDiffWithStores(detail, taxType, key.getTaxRate(), calcModel);

                        taxType = TaxType.TAX_FREE.getValue();
                        calcDiffWithStores(detail, taxType, key.getTaxRate(), calcModel);
                    }
                }
            }
        } else {
            if (diff != 0) {
                for (SubtotalDiscountCompareModel key : keys) {
                    if (diff != 0) {
                        List<TBillDetail> detail = compareMap.get(key);
                        int taxType = TaxType.OUT_TAX.getValue();

                        diff = calcDiffWith(detail, taxType, diff);

                        taxType = TaxType.IN_TAX.getValue();
                        diff = calcDiffWith(detail, taxType, diff);

                        taxType = TaxType.TAX_FREE.getValue();
                        diff = calcDiffWith(detail, taxType, diff);
                    }
                }
            }
        }
    }

    private Set<Long> setPointTargetId() {
        // Product ids excluded from points, ignoring deleted rows.
        Set<Long> set = new HashSet<>();
        try {
            Dao<MPointNaProduct, Integer> dao = DaoManager.createDao(connectionSource, MPointNaProduct.class);
            QueryBuilder<MPointNaProduct, Integer> qb = dao.queryBuilder();
            Where<MPointNaProduct, Integer> where = qb.where();
            where.eq("delFlg", 0);
            List<MPointNaProduct> naList = dao.query(where.prepare());
            for (MPointNaProduct element : naList) {
                set.add(element.getProductId());
            }

            DaoManager.clearDaoCache();
            DaoManager.clearCache();
            DaoManager.unregisterDao(connectionSource, dao);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return set;
    }

    private int calcDetailList(List<TBillDetail> list, int taxRate, int discountPossible,
                               int subtotalDiscount, int discountType) {
        // Applies one group's share. A discount larger than the base zeroes every line; no
        // discount leaves lines undiscounted. Otherwise the unit price net of line discount
        // (inside-tax prorated uses sell amount per unit) is reduced by the discount rate or, in
        // prorated mode, by the line's prorated share, and tax is added or removed to fill both
        // amounts.
        for (TBillDetail entity : list) {
            if (subtotalDiscount > discountPossible) {
                entity.setSubtotalDiscountedAmount(0);
                entity.setSubtotalDiscountedAmountTaxout(0);
            } else {
                if (subtotalDiscount == 0) {
                    if (entity.getTaxType() == TaxType.OUT_TAX.getValue() && taxFreeBtnStatus != 1) {
                        int amount = entity.getPrice() * entity.getItemCount() -
                                entity.getDiscountAmount();
                        entity.setSubtotalDiscountedAmount
                                (CalculationTaxUtil.calcTaxFromWithOutTax(amount, taxRate,
                                        PrefKey.ROUND_OPT.getInt(this)) + amount);
                    } else {
                        entity.setSubtotalDiscountedAmount(entity.getSellAmount());
                    }
                    entity.setSubtotalDiscountedAmountTaxout
                            (entity.getPrice() * entity.getItemCount() - entity.getDiscountAmount());
                } else {
                    int price = entity.getPrice() - entity.getDiscountAmount() / entity.getItemCount();
                    if (discountType == SubtotalDiscountType.PRORATED.getType() &&
                            TaxType.IN_TAX.getValue().equals(entity.getTaxType())) {
                        price = entity.getSellAmount() / entity.getItemCount();
                    }

                    int discountRate = CalculationDiscountUtil.calcDiscountRate(
                            discountPossible, subtotalDiscount, discountRoundOpt);

                    int sellingPrice = CalculationDiscountUtil.calcDiscountedPrice(
                            price, discountRate, discountRoundOpt);

                    if (discountType == SubtotalDiscountType.PRORATED.getType()) {
                        price = price * entity.getItemCount();
                        int discount = CalculationTaxUtil.calcProratedDiscount(price, discountPossible, subtotalDiscount);
                        sellingPrice = (price - discount) / entity.getItemCount();
                    }
                    if (discountType == SubtotalDiscountType.PRORATED.getType() &&
                            TaxType.IN_TAX.getValue().equals(entity.getTaxType())) {
                        entity.setSubtotalDiscountedAmount(entity.getItemCount() * sellingPrice);
                        int taxOnlyPrice = 0;
                        if (taxFreeBtnStatus != 1) {
                            taxOnlyPrice = CalculationTaxUtil.calcTaxFromWithTax(sellingPrice, taxRate,
                                    PrefKey.ROUND_OPT.getInt(this));
                        }
                        sellingPrice = sellingPrice - taxOnlyPrice;
                    } else {
                        int amount = sellingPrice;
                        if (taxFreeBtnStatus != 1 && TaxType.TAX_FREE.getValue() != entity.getTaxType()) {
                            amount = amount + CalculationTaxUtil.calcTaxFromWithOutTax(sellingPrice, taxRate,
                                    PrefKey.ROUND_OPT.getInt(this));
                        }
                        entity.setSubtotalDiscountedAmount(entity.getItemCount() * amount);
                    }
                    entity.setSubtotalDiscountedAmountTaxout(entity.getItemCount() * sellingPrice);

                }
            }
        }
        // Non-prorated mode returns what the group could not absorb. Example: a discount of 1,500
        // on a 1,000 base returns 500 for the next group; prorated mode returns the discount
        // unchanged so every group prorates from the same figure.
        if (discountType != SubtotalDiscountType.PRORATED.getType()) {
            if (subtotalDiscount > discountPossible) {
                subtotalDiscount = subtotalDiscount - discountPossible;
            } else {
                subtotalDiscount = 0;
            }
        }
        return subtotalDiscount;
    }

    private int calcDiff(List<TBillDetail> list, int taxType, int diff) {
        // Adds the gap to the largest pre-tax line that exceeds it; lines not above a positive gap
        // are zeroed and the rest carried on. Example: gap 2 on lines of 800 and 300 makes the
        // first 802; gap −3 makes it 797.
        if (diff != 0) {
            List<TBillDetail> calcList = convertDetail(list, taxType);
            Collections.sort(calcList, new Comparator<TBillDetail>() {
                @Override
                public int compare(TBillDetail lhs, TBillDetail rhs) {
                    return rhs.getSubtotalDiscountedAmountTaxout()
                            .compareTo(lhs.getSubtotalDiscountedAmountTaxout());
                }
            });
            for (TBillDetail entity : calcList) {
                if (entity.getSubtotalDiscountedAmountTaxout() != 0 && diff != 0) {
                    if (entity.getSubtotalDiscountedAmountTaxout() > diff) {
                        entity.setSubtotalDiscountedAmountTaxout(
                                entity.getSubtotalDiscountedAmountTaxout() + diff);
                        diff = 0;
                    } else {
                        diff = diff - entity.getSubtotalDiscountedAmountTaxout();
                        entity.setSubtotalDiscountedAmountTaxout(0);
                    }
                }
            }
        }
        return diff;
    }

    private void calcDiffWithStores(List<TBillDetail> list, int taxType, int taxRate, ReducedTaxReceiptListModel calcModel) {
        // Matches one tax rate's lines of one tax type to the manager's sales plus tax for that
        // rate (inside figures for inside tax, outside figures otherwise), adjusting the largest
        // lines first.
        ReducedTaxReceiptModel model = calcModel.findByTaxRate(taxRate);
        if (model != null) {
            List<TBillDetail> calcList = convertDetail(list, taxType);
            Collections.sort(calcList, new Comparator<TBillDetail>() {
                @Override
                public int compare(TBillDetail lhs, TBillDetail rhs) {
                    return rhs.getSubtotalDiscountedAmount()
                            .compareTo(lhs.getSubtotalDiscountedAmount());
                }
            });
            long amount;
            if (taxType == TaxType.IN_TAX.getValue()) {
                amount = model.getSalesInTax() + model.getInTax();
            } else {
                amount = model.getSalesOutTax() + model.getOutTax().intValue();
            }
            long amountDetail = 0;
            for (TBillDetail entity : calcList) {
                amountDetail = amountDetail + entity.getSubtotalDiscountedAmount();
            }
            long diff = amount - amountDetail;
            if (diff != 0) {
                for (TBillDetail entity : calcList) {
                    if (entity.getSubtotalDiscountedAmount() != 0 && diff != 0) {
                        if (entity.getSubtotalDiscountedAmount() > diff) {
                            entity.setSubtotalDiscountedAmount(entity.getSubtotalDiscountedAmount() + (int) diff);
                            break;
                        } else {
                            diff = diff - entity.getSubtotalDiscountedAmount();
                            entity.setSubtotalDiscountedAmount(0);
                        }
                    }
                }
            }
        }
    }

    private int calcDiffWith(List<TBillDetail> list, int taxType, int diff) {
        // Same as calcDiff but on tax-inclusive amounts.
        if (diff != 0) {
            List<TBillDetail> calcList = convertDetail(list, taxType);
            Collections.sort(calcList, new Comparator<TBillDetail>() {
                @Override
                public int compare(TBillDetail lhs, TBillDetail rhs) {
                    return rhs.getSubtotalDiscountedAmount().compareTo(lhs.getSubtotalDiscountedAmount());
                }
            });
            for (TBillDetail entity : calcList) {
                if (entity.getSubtotalDiscountedAmount() != 0 && diff != 0) {
                    if (entity.getSubtotalDiscountedAmount() > diff) {
                        entity.setSubtotalDiscountedAmount(entity.getSubtotalDiscountedAmount() + diff);
                        diff = 0;
                        break;
                    } else {
                        diff = diff - entity.getSubtotalDiscountedAmount();
                        entity.setSubtotalDiscountedAmount(0);
                    }
                }
            }
        }
        return diff;
    }

    private int getDiscountPossible(List<TBillDetail> list, int taxType, int discountType) {
        // Configured prorated mode uses the whole-bill base from resultModel: discountable amount
        // plus subtotal discount, or less inside tax when exempt. Otherwise it sums net line
        // amounts, of all lines in a prorated pass (inside-tax lines by sell amount) or of lines
        // of the given tax type.
        int amount = 0;
        if (PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(this) == SubtotalDiscountType.PRORATED.getType()) {
            if (taxFreeBtnStatus != 1) {
                amount = resultModel.getDiscountPossible() + subtotalDiscount;
            } else {
                amount = resultModel.getDiscountPossible() - resultModel.getTaxInAmount();
            }
        } else {
            for (TBillDetail entity : list) {
                if (discountType == SubtotalDiscountType.PRORATED.getType()) {
                    if (entity.getTaxType() == TaxType.IN_TAX.getValue()) {
                        amount = amount + entity.getSellAmount();
                    } else {
                        amount = amount + entity.getPrice() * entity.getItemCount() -
                                entity.getDiscountAmount();
                    }
                } else if (taxType == entity.getTaxType()) {
                    amount = amount + entity.getPrice() * entity.getItemCount() -
                            entity.getDiscountAmount();
                }
            }
        }
        return amount;
    }

    private List<TBillDetail> convertDetail(List<TBillDetail> list, int taxType) {
        // Keeps the details of one tax type, in order.
        List<TBillDetail> result = new ArrayList<>();
        for (TBillDetail entity : list) {
            if (taxType == entity.getTaxType()) {
                result.add(entity);
            }
        }
        return result;
    }

    protected int getUsePointViewId() {
        // OM and STORES_USE_FLG share the om-prefixed views; the three getters below choose the
        // same way.
        return (!PrefKey.OM_FLG.getBoolean(this) && !PrefKey.STORES_USE_FLG.getBoolean(this)) ?
                R.id.usePointTextView :
                R.id.omUsePointTextView;
    }

    protected int getTotalPointTextId() {
        return (!PrefKey.OM_FLG.getBoolean(this) && !PrefKey.STORES_USE_FLG.getBoolean(this)) ?
                R.id.totalPointTextView :
                R.id.omTotalPointTextView;
    }

    protected int getPointConvertedTextId() {
        return (!PrefKey.OM_FLG.getBoolean(this) && !PrefKey.STORES_USE_FLG.getBoolean(this))
                ? R.id.pointConvertedTextView :
                R.id.omPointConvertedTextView;
    }

    protected int getPointJustButtonId() {
        return (!PrefKey.OM_FLG.getBoolean(this) && !PrefKey.STORES_USE_FLG.getBoolean(this)) ?
                R.id.pointJustButton :
                R.id.omPointJustButton;
    }

    /**
     * 再試行可能なエラーダイアログを表示する
     */
    protected void showOnwardErrorDialog() {
        // Retry recalculates OM points; for a cancellation the cancelled bill's used points are
        // shown again and keep is recomputed.
        new AlertDialog.Builder(SubtotalActivity.this)
                .setTitle(R.string.alert_error_om_api_title)
                .setIcon(R.drawable.error)
                .setMessage(R.string.alert_error_om_payment_message)
                .setCancelable(false)
                .setPositiveButton(R.string.button_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        exeOmCalcPointApi();
                        if (mode == PosBillType.CANCEL) {
                            // 取消ポイント対応
                            PurchaseCancelModel cancelModel = getTransitionDto(ProductDto.class).getPurchaseCancelModel();
                            // 取消用利用ポイント
                            String cancelUsePoint = cancelModel.getBillModel().getUsePoint();
                            if (cancelUsePoint != null) {
                                rate = PrefKey.APPLY_UNIT_PRICE.getInt(SubtotalActivity.this);
                                usePoint = NumberUtils.toInt(cancelUsePoint);
                                convertedPrice = usePoint * rate;
                                ((PosQuery) q.id(getUsePointViewId())).text(CommaUtil.withComma(usePoint));
                                ((PosQuery) q.id(getPointConvertedTextId())).text(CommaUtil.withComma(convertedPrice));
                                calcKeep(false);
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    /**
     * キャンペーン一覧を並び替える
     * (返品モードでは範囲フラグ、DBフラグ、キャンペーンIDの順、それ以外はDBフラグ、キャンペーンIDの順)
     */
    private List<CampaignModel> sortCampaignModel(List<CampaignModel> list) {
        // Campaign id ascending after dbFlg descending; in returns rangeFlg descending comes
        // first.
        Collections.sort(list, new Comparator<CampaignModel>() {
            @Override
            public int compare(CampaignModel t1, CampaignModel t2) {
                int result1 = Long.valueOf(t1.getCampaignId()).compareTo(Long.valueOf(t2.getCampaignId()));
                if (mode != PosBillType.RETURNED) {
                    int result2 = Integer.valueOf(t2.getDbFlg()).compareTo(Integer.valueOf(t1.getDbFlg()));
                    if (result2 != 0) {
                        result1 = result2;
                    }
                } else {
                    int result2 = Integer.valueOf(t2.getRangeFlg()).compareTo(Integer.valueOf(t1.getRangeFlg()));
                    if (result2 != 0) {
                        result1 = result2;
                    } else {
                        result2 = Integer.valueOf(t2.getDbFlg()).compareTo(Integer.valueOf(t1.getDbFlg()));
                        if (result2 != 0) {
                            result1 = result2;
                        }
                    }
                }
                return result1;
            }
        });
        return list;
    }

    public void showCouponScanPopup(PaymentTypeModel record, ResultListener listener) {
        // Needs a customer; the popup gets the card number, mode and coupon target amount, and
        // calls listener with the coupon found.
        if (customerModel != null) {
            couponScanPopup = new CouponScanPopup(this, customerModel.getCardNo(), mode, calcTargetAmount(), listener);
            couponScanPopup.setOutsideTouchable(true);
            if (!couponScanPopup.isShowing()) {
                couponScanPopup.showPopupTenKey(q.id(R.id.totalText).getView());
            }
        } else {
            DsToast.makeText(getApplicationContext(), R.string.toast_coupon_use_message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * クーポン対象金額を算出する
     */
    private int calcTargetAmount() {
        // Coupon base: sets each line's sales flag from its division, 1 when the lookup fails,
        // then sums outside- and inside-tax sales per rate after discounts, points and coupon, or
        // the excluded amounts when SALES_EXCLUSION_FLG is on.
        List<PurchaseModel> purchaseList;
        if (getTransitionDto(SubtotalDto.class) != null) {
            purchaseList = getAppData().getPurchaseListModel().purchaseList;
        } else {
            purchaseList = purchaseListModel.purchaseList;
        }
        // 部門マスターから売上フラグを設定(取得できない場合は1)
        for (PurchaseModel purchaseModel : purchaseList) {
            try {
                Dao<MDivision, Integer> divisionDao = DaoManager.createDao(connectionSource, MDivision.class);
                MDivision division = divisionDao.queryForEq("divisionId", purchaseModel.getDivisionId()).get(0);
                purchaseModel.setSalesFlg(division.getSalesFlg());
            } catch (Exception e) {
                e.printStackTrace();
                purchaseModel.setSalesFlg(1);
            }
        }
        int amount = 0;
        int useCoupon;
        if (couponModel != null) {
            useCoupon = couponModel.getCoupon_discount();
        } else {
            useCoupon = 0;
        }
        ReducedTaxCalcManager manager = new ReducedTaxCalcManager(this, PrefKey.TAX_RATE.getInt(this));
        ReducedTaxReceiptListModel calcModel = manager.calcAll(purchaseList, subtotalDiscount,
                Math.abs(usePoint * rate), useCoupon, taxFreeBtnStatus == 1);
        List<ReducedTaxReceiptModel> list = calcModel.getAll();
        for (ReducedTaxReceiptModel model : list) {
            if (PrefKey.SALES_EXCLUSION_FLG.getBoolean(this)) {
                amount += model.getExcludeSalesAmount();
                continue;
            }
            amount = (int) ((int) (amount + model.getSalesOutTax()) + model.getSalesInTax());
        }
        return amount;
    }

    public void deleteCouponConf(PaymentTypeModel record, final ResultListener listener) {
        // Does nothing without a coupon; OK calls listener, which the adapter uses to clear the
        // coupon row.
        if (couponModel != null) {
            new AlertDialog.Builder(this)
                    .setTitle("\u30af\u30fc\u30dd\u30f3\u524a\u9664")
                    .setMessage("\u30af\u30fc\u30dd\u30f3\u3092\u524a\u9664\u3057\u307e\u3059")
                    .setCancelable(false)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.getResult();
                        }
                    })
                    .setNeutralButton(R.string.button_cancel, null)
                    .show();
        }
    }

    @Override
    protected boolean isRegisterPrinter() {
        return true;
    }

    /**
     * Ten-key handler. view, viewId and position name the field being edited: the use-point view,
     * the add-point view, or a payment row's amount, whose value is written to the row's model.
     * Most keys end with calcKeep so keep, points and remainder follow each change.
     */
    private class CustomTenKeyListener implements TenKeyListener {

        /** クリックされたビュー */
        View view;

        /** クリックされたビューのID */
        int viewId = 0;

        /** ポジション */
        int position = -1;

        /** 使用ポイントフィールド */
        TextView usePointTextView = ((PosQuery) q.id(getUsePointViewId())).getTextView();

        /** "万券"入力値（空文字は入力なしを示す） */
        String tenThousandTickets = "";

        /**
         * Set by any key or scroll; the adapter highlights the chosen row again only after this.
         */
        private boolean hasStarted = false;

        /**
         * True during onZero so the two digits it adds skip the use-point recalculation.
         */
        private boolean zero = false;

        private boolean pressedNumber = false;

        @Override
        public void onNumber(int no) {
            // 課金後は処理しない、もしくは会員閲覧中ならば処理しない
            if (!billingEnd && !isExeCustomerView) {
                start();

                // Use points: digits append, capped by the discountable amount left and by the
                // customer's points, then checkUsePoint trims the value. Example: 12 then 3 gives
                // 123; with 100 points held it becomes 100.
                if (view == ((PosQuery) q.id(getUsePointViewId())).getView()) {

                    Integer value = CommaUtil.intValue(usePointTextView
                            .getText().toString());
                    // 顧客モデルがnull または、顧客モデルが存在しポイントを保持している場合
                    if (customerModel == null
                            || customerModel.getPoint() > 0) {
                        if (value == 0) {
                            value = no;
                        } else {
                            // valueがある場合は文字列として合成する
                            value = NumberUtils.toInt(value + String.valueOf(no));
                            // 割引可能額範囲外の場合
                            if (discountPossible <= subtotalDiscount + value) {
                                value = discountPossible - subtotalDiscount;
                                // 保持ポイント数 < 割引可能額の場合
                                if (customerModel != null
                                        && customerModel.getPoint() < value) {
                                    value = customerModel.getPoint();
                                }
                            } else {
                                // 保持ポイント数 < 入力値の場合
                                if (customerModel != null
                                        && customerModel.getPoint() < value) {
                                    value = customerModel.getPoint();
                                }
                            }
                        }
                        // 重要機能からの割引値と整合性チェック
                        value = checkUsePoint(value);
                        ((PosQuery) q.id(getUsePointViewId()))
                                .text(CommaUtil.withComma(value));
                        if (!zero)
                            calcKeep(false);
                    }
                } else if (view == ((PosQuery) q.id(R.id.addPointTextView))
                        .getView()) {
                    // Add points typed by hand are shown with a minus and stored negative, and
                    // pointChanged stops calcPoint from overwriting them.
                    Integer value = CommaUtil.intValue(((PosQuery) q
                            .id(view)).getText().toString());
                    if (value == 0) {
                        value = no;
                    } else {
                        // valueがある場合は文字列として合成する
                        value = NumberUtils.toInt(value + String.valueOf(no));
                    }
                    ((PosQuery) q.id(view)).text("- " + CommaUtil.withComma(value));
                    addPoint = -value;
                    pointChanged = true;
                } else if (viewId != 0) {
                    pressedNumber = true;
                    // Payment amounts below 10,000,000 grow by appending the digit. After the
                    // ten-thousand key, digits go into the part below tenThousandTickets, up to
                    // four digits. Example: 20,000 then 5 gives 20,005, then 3 gives 20,053.
                    Integer value = Integer.parseInt(paymentTypeListModel.paymentTypeList
                            .get(position).getMoney().replaceAll(" ", "").replace(",", ""));
                    if (value < 10000000 || !tenThousandTickets.equals(""))
                    {
                        if (value != 0) {
                            if (tenThousandTickets.equals("")) {
                                value = value * 10 + no;
                            } else {
                                // 万券分を除いた値に入力数字を文字列として付け足す
                                String valueStr = String.valueOf(value - Integer.parseInt(tenThousandTickets)
                                        + String.valueOf(no));
                                if (5 > valueStr.length()) {
                                    value = Integer.parseInt(valueStr) + Integer.parseInt(tenThousandTickets);
                                }
                            }
                        } else {
                            value = no;
                        }
                        ((PosQuery) q.id(view)).getTextView().setText(CommaUtil.withComma(value));
                        paymentTypeListModel.paymentTypeList.get(position).setMoney(CommaUtil.withComma(value));
                    }
                    // -------------------------
                    // 釣銭の算出
                    // -------------------------
                    calcKeep(false);
                }
            }
        }

        @Override
        public void onClear() {
            // Zeroes the edited field; for a payment row the model and ten-thousand mode are reset
            // as well.
            start();

            // 課金後は処理しない、もしくは会員閲覧中ならば処理しない
            if (!billingEnd && !isExeCustomerView) {
                if (viewId == R.id.usePointTextView) {
                    ((PosQuery) q.id(getUsePointViewId())).text("0");
                    ((PosQuery) q.id(getPointConvertedTextId())).text("0");
                } else if (viewId == R.id.addPointTextView) {
                    addPoint = 0;
                    pointChanged = true;
                } else if (viewId != 0) {
                    paymentTypeListModel.paymentTypeList.get(position).setMoney("0");
                    tenThousandTickets = "";
                }
                ((PosQuery) q.id(view)).text("0");
                if (view == ((PosQuery) q.id(getUsePointViewId())).getView()) {
                    usePoint = 0;
                }
                // -------------------------
                // 釣銭の算出
                // -------------------------
                calcKeep(false);
            }
        }

        @Override
        public void onBackSpace() {
            // 課金後、取消モード、会員閲覧中は処理しない
            if (!billingEnd && mode != PosBillType.CANCEL && !isExeCustomerView) {
                // Drops the last digit; a payment row leaves ten-thousand mode. On the add-point
                // view the shortened value is stored as lossPoint.
                PaymentTypeModel paymentTypeModel = null;
                Integer value = 0;
                if (viewId == R.id.usePointTextView
                        || viewId == R.id.addPointTextView) {
                    value = CommaUtil.intValue(((PosQuery) q.id(view)).getText().toString());
                } else {
                    paymentTypeModel = paymentTypeListModel.paymentTypeList.get(position);
                    value = Integer.parseInt(paymentTypeModel.getMoney().replaceAll(" ", "").replace(",", ""));
                    tenThousandTickets = "";
                }

                if (value != 0) {
                    // 末尾の1桁を削除する
                    String text = String.valueOf(value);
                    if (!StringUtils.isEmpty(text)) {
                        String newText = text.substring(0, text.length() - 1);
                        value = NumberUtils.toInt(newText);
                    }
                    if (viewId != R.id.usePointTextView
                            && viewId != R.id.addPointTextView) {
                        paymentTypeModel.setMoney(CommaUtil.withComma(value));
                    }
                    if (viewId == R.id.addPointTextView) {
                        ((PosQuery) q.id(view)).text("- " + CommaUtil.withComma(value));
                        lossPoint = value;
                    } else {
                        ((PosQuery) q.id(view)).text(CommaUtil.withComma(value));
                    }
                    // -------------------------
                    // 釣銭の算出
                    // -------------------------
                    calcKeep(false);
                }
            }
        }

        @Override
        public void onPersent() {

        }

		@Override
		public void dispose() {
		}

		@Override
		public void onZero() {
			// ビューのタッチ制御
			if (billingEnd || isExeCustomerView)
				return;

			// The double-zero key types two zeros, with zero set so the use-point value is not
			// recomputed between them.
			zero = true;
			if (viewId != 0) {
				onNumber(0);
				onNumber(0);
			}
			zero = false;
		}

		@Override
		public void onEnter() {
			// ビューのタッチ制御
			if (billingEnd || isExeCustomerView || isProcessing)
				return;

			// ポイント有効期限が未設定の顧客でポイントを利用する場合
			if (PrefKey.OM_FLG.getBoolean(SubtotalActivity.this) && customerModel != null
					&& customerModel.getOmInfo().getPointLimitDate() == null
					&& PrefKey.POINT_USE_FLG.getBoolean(SubtotalActivity.this)) {
				// OM customers without a point limit date get the retry dialog while point use is
				// on.
				showOnwardErrorDialog();
			} else {
				// ポイント利用額の確認
				int pointUseAmount = 0;
				if ((PrefKey.OM_FLG.getBoolean(SubtotalActivity.this))
						|| PrefKey.STORES_USE_FLG.getBoolean(SubtotalActivity.this)) {
					pointUseAmount = Math.abs(convertedPrice);
				}
				// クーポン利用額の確認
				int couponUseAmount = 0;
				if (PrefKey.COUPON_USE_FLG.getBoolean(SubtotalActivity.this)
						&& (couponModel != null)) {
					couponUseAmount = couponModel.getCoupon_discount();
				}

				// With enough tender, no-change rows (change type 1, except type id 2) and the
				// type id 2 row are summed with point and coupon yen; if that exceeds the total,
				// an error or a confirm warning is shown, else billing starts. Example: total
				// 1,000 with 1,200 on a no-change row warns, and OK bills with 200 unreturnable.
				if (paymentKeepMoney >= paymentTotalAmount) {
					long beforeTotal = 0;
					long couponAmount = 0;
					for (PaymentTypeModel paymentTypeModel : paymentTypeListModel.paymentTypeList) {
						if (paymentTypeModel.getCashType() == 99) {
							// クーポン例外
						} else if (paymentTypeModel.getPaymentChangeType() == 1
								&& paymentTypeModel.getPaymentTypeId() != 2) {
							beforeTotal += CommaUtil.intValue(paymentTypeModel.getMoney());
						} else if (paymentTypeModel.getPaymentTypeId() == 2) {
							couponAmount = CommaUtil.intValue(paymentTypeModel.getMoney());
						}
					}
					if (paymentTotalAmount < (beforeTotal + couponAmount + pointUseAmount
							+ couponUseAmount) && mode != PosBillType.CANCEL) {
						if (paymentTotalAmount < (pointUseAmount + couponUseAmount)) {
							new AlertDialog.Builder(SubtotalActivity.this)
									.setTitle("支払い金額エラー")
									.setIcon(R.drawable.error)
									.setMessage(
											"支払い金額が会計金額を超えています。\n入力し直して下さい。")
									.setCancelable(false).setPositiveButton("OK", null).show();
						} else if (paymentTotalAmount < (pointUseAmount + couponAmount + couponUseAmount)) {
							new AlertDialog.Builder(SubtotalActivity.this)
									.setTitle("支払い金額エラー")
									.setIcon(R.drawable.error)
									.setMessage(
											"クレジットカードの支払い金額が会計金額を超えています。\n入力し直して下さい。")
									.setCancelable(false).setPositiveButton("OK", null).show();
						} else {
							new AlertDialog.Builder(SubtotalActivity.this)
									.setTitle("支払い金額警告")
									.setIcon(R.drawable.alert)
									.setMessage(
											"釣り無し金種の支払い金額が会計金額を超えています\n会計に進んでもよろしいですか？")
									.setCancelable(false)
									.setPositiveButton(R.string.button_ok,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int whichButton) {
													bill();
												}
											})
									.setNegativeButton(R.string.button_cancel, null).show();
						}
					} else {
						bill();
					}
				} else {
					// A shortage is added to errorMap and shown; checkErrorMessage removes it on
					// the next check.
					errorMap.put("totalKeepShortageError",
							getString(R.string.toast_totalKeep_shortage_error));
					createErrorDialogOnEnter(errorMap);
				}
			}
		}

		/**
		 * Payment rows only: 0 becomes 10,000; a multiple of 10,000 grows by 10,000 unless it
		 * would reach nine digits; up to four digits get four zeros appended (3 becomes 30,000);
		 * other values are ignored. The result is kept in tenThousandTickets so digits typed next
		 * go below it.
		 */
		@Override
		public void onThousand() {
			// ビューのタッチ制御
			if (billingEnd || viewId == R.id.usePointTextView
					|| viewId == R.id.addPointTextView  || isExeCustomerView)
				return;

			start();
			if (viewId != 0) {

				PaymentTypeModel p = paymentTypeListModel.paymentTypeList.get(position);
				String minus = "";
				// 金種変化処理をしたときnull(未入力)になるために制御を入れる
				if (p.getMoney().replaceAll(" ", "").replace(",", "") == null) {
					p.setMoney("0");
				}
				// 0の時だけ別の処理(1枚目の処理を入れ間違える可能性を減らす処理)
				if (p.getMoney().replaceAll(" ", "").replace(",", "").equals("0")) {
					minus = "10000";
					p.setMoney(CommaUtil.withComma(Integer.parseInt(minus)));
				} else if (CommaUtil.intValue(p.getMoney()) % 10000 == 0) {
					minus = String.valueOf(CommaUtil.intValue(p.getMoney()) + 10000);
					if (minus.length() >= 9)
						return;
					p.setMoney(CommaUtil.withComma(Integer.parseInt(minus)));
				} else if (p.getMoney().replaceAll(" ", "").replace(",", "").length() <= 4) {
					minus = (p.getMoney().replaceAll(" ", "").replace(",", "") + "0000");
					p.setMoney(CommaUtil.withComma(Integer.parseInt(minus)));
				} else if (p.getMoney().replaceAll(" ", "").replace(",", "").length() >= 5) {
					return;
				}
				tenThousandTickets = minus;
				((PosQuery) q.id(view)).text(CommaUtil.withComma(minus));
				calcKeep(false);
			}
		}

		// 選択中の入力欄を切り替える
		public void setId(int id, int pos, View v) {
			// 選択行が変わったときは前の行の選択表示を戻す
			if (position != pos) {
				// Changing rows restores the old field's background and ends ten-thousand mode;
				// choicePosition records the row for the adapter.
				if (position != -1) {
					view.setBackgroundResource(R.drawable.tap_area_color);
				}
				v.setBackgroundResource(R.drawable.choice_area_color);
				tenThousandTickets = "";
			} else {
				v.setBackgroundResource(R.drawable.choice_area_color);
			}
			viewId = id;
			position = pos;
			choicePosition = pos;
			view = v;
		}

		public void start() {
			hasStarted = true;
		}

		public void justButton(final View pTypeView, final View moneyView, final int pos) {
			// Fills a row with the amount still due: total minus keep plus the row's current
			// amount, never below 0. Example: total 1,000 and keep 300, all from this row, gives
			// 1,000. A row without a chosen detail payment opens the chooser first, except for
			// cancellations and single-payment types.
			start();

			// Activityのステータス制御
			ProductDto giveDto = getTransitionDto(ProductDto.class);

			sendToDisplayFlg = false;

			// 返品のときは展開なし
			if (giveDto != null && giveDto.getMode() == PosBillType.CANCEL && isExeCustomerView)
				return;

			final PaymentTypeModel paymentTypeModel = paymentTypeListModel.paymentTypeList.get(pos);

			Runnable action = new Runnable() {
				public void run() {
					// 残額に現在の入力額を足した金額をセットする
					int beforeMoney = 0;
					if (paymentTypeModel.getMoney().replaceAll(" ", "").replace(",", "") == null) {
						beforeMoney = 0;
					} else {
						beforeMoney = CommaUtil.intValue(paymentTypeModel.getMoney());
					}
					int plus = CommaUtil.intValue(q.id(R.id.totalText).getText().toString())
							- CommaUtil.intValue(q.id(R.id.keep).getText().toString()) + beforeMoney;

					// マイナスの場合は0にする
					if (plus < 0) {
						plus = 0;
					}
					paymentTypeModel.setMoney(CommaUtil.withComma(plus));
					if (moneyView != null) {
						((PosQuery) q.id(moneyView)).text(CommaUtil.withComma(plus));
						setId(moneyView.getId(), pos, moneyView);
					}
					calcKeep(false);
				}
			};

			if (paymentTypeModel.getPaymentId() != 0L) {
				action.run();
			} else {
				// 返品のときは展開なし
				if (giveDto != null && giveDto.getMode() == PosBillType.CANCEL)
					return;
				// 細分類がない場合の対応
				if (paymentTypeModel.paymentList.size() == 1)
					return;

				showDialog(paymentTypeModel.paymentList, pos, pTypeView, moneyView, action);
			}
		}
    }

	/**
	 *
	 * 説明　： 支払い種別のリストアダプター
	 *
	 */
	public class PaymentTypeAdapter extends ArrayAdapter<PaymentTypeModel> {

		/**
		 * Wraps the activity's payment list; the second row is preselected when the coupon row is
		 * first.
		 */
		private PaymentTypeAdapter(Context context, int textViewResourceId,
				List<PaymentTypeModel> objects) {
			super(context, textViewResourceId, objects);
			layoutInflater_ = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// クーポン行がある場合は2行目を初期選択にする
			selectPosition = checkCoupon() ? 1 : 0;
		}

		/** Reusable property. */
		private LayoutInflater layoutInflater_;

		/** ポジションで行の判定を取る */
		private Map<Integer, View> positionView = new HashMap<Integer, View>();

		private int selectPosition = 1;

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A row is reused only when the recycled view carries this position's tag; otherwise a
			// new one is inflated, so views are not shared across positions.
			View v;
			if (convertView == null) {
				v = layoutInflater_.inflate(R.layout.view_subtotal, null);
				v.setTag(Integer.valueOf(position));
			} else {
				// 行の単位
				v = convertView.findViewWithTag(position);
				if (v == null) {
					v = layoutInflater_.inflate(R.layout.view_subtotal, null);
				}
			}
			final PaymentTypeModel record = getItem(position);
			if (record != null) {
				// 支払い種別名
				TextView paymentTypeName = (TextView) v.findViewById(R.id.paymentTypeName);
				paymentTypeName.setText(record.getPaymentTypeName());
				// 入金額
				TextView money = (TextView) v.findViewById(R.id.money);
				if (record.getMoney().replaceAll(" ", "").replace(",", "") == null) {
					money.setText("0");
				} else {
					money.setText(record.getMoney());
				}
				// 詳細判断
				if (record.paymentList.size() <= 1) {
					// Types with at most one payment get a flat gray name, since no chooser opens
					// for them.
					paymentTypeName.setBackgroundColor(0x66F0F0F0);
				} else {
					paymentTypeName.setBackgroundResource(R.drawable.tap_area_color);
				}
			}
			final AQuery aq = new AQuery(v);
			final View moneyView = aq.id(R.id.money).getView();
			final View pTypeView = aq.id(R.id.paymentTypeName).getView();
			aq.id(R.id.money).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ビューのタッチ制御
					if (billingEnd)
						return;
					// Activityのステータス制御
					ProductDto giveDto = getTransitionDto(ProductDto.class);
					if (giveDto == null || giveDto.getMode() != PosBillType.CANCEL) {
						// Amount tap: with a detail payment chosen the ten-key targets this row;
						// otherwise the coupon row opens the scan popup and other rows the
						// chooser.
						PaymentTypeModel p = paymentTypeListModel.paymentTypeList.get(position);
						// 入金額が入ってる場合はテンキー制御　なければ列の展開
						if (p.getPaymentId() != 0L) {
							tenKeyListener.setId(v.getId(), position, v);
							selectPosition = position;
						} else if ((giveDto == null || giveDto.getMode() != PosBillType.CANCEL)
								// 細分類がない場合は展開しない
								&& p.paymentList.size() != 1) {
							if (record.getCashType() == 99) {
								showCouponScanPopup(record, new ResultListener() {
									@Override
									public void getResult() {
										// 検索リザルト
										MCoupon c = (MCoupon) getArgs()[0];
										couponModel = new CouponModel(c);
										// Coupon type 2 computes its discount from the current
										// total through CalculationDiscountUtil.
										if (c.getCouponType() == 2) {
											int sum = CommaUtil.intValue(q.id(R.id.totalText).getText().toString());
											int discount = CalculationDiscountUtil.calcDiscount(sum, c.getPrice(), 4);
											couponModel.setCoupon_discount(discount);
										}
										record.setPaymentTypeName(c.getCouponName());
										record.setMoney(CommaUtil.withComma(couponModel
												.getCoupon_discount()));
										paymentDataSetChanged();
										calcKeep(false);
									}
								});
							} else {
								showDialog(p.paymentList, position, pTypeView, moneyView, null);
							}
						}
					}

					notifyDataSetChanged();
				}
			});

			aq.id(R.id.justButton).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ビューのタッチ制御
					if (billingEnd)
						return;
					// Activityのステータス制御
					if (mode == PosBillType.CANCEL)
						return;

					// On the coupon row the button removes the coupon after confirmation; on
					// others it fills the outstanding amount.
					if (record.getCashType() == 99) {
						// クーポン削除
						deleteCouponConf(record, new ResultListener() {
							@Override
							public void getResult() {
								record.setPaymentTypeName("クーポン");
								record.setMoney("0");
								couponModel = null;
								paymentDataSetChanged();
								calcKeep(false);
							}
						});
					} else {
						// タップエリア制御
						tenKeyListener.justButton(pTypeView, moneyView, position);
						ProductDto giveDto = getTransitionDto(ProductDto.class);
						// 返品のときは選択しない
						if (giveDto == null || giveDto.getMode() != PosBillType.CANCEL) {
							PaymentTypeModel p = paymentTypeListModel.paymentTypeList.get(position);
							if (p.getPaymentId() != 0L) {
								selectPosition = position;
							}
						}
					}
					notifyDataSetChanged();
				}
			});

			// The name tap opens the chooser only for types with several payments, outside
			// cancellations.
			aq.id(R.id.paymentTypeName).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ビューのタッチ制御
					if (billingEnd)
						return;
					// Activityのステータス制御
					if (getTransitionDto(ProductDto.class) != null
							&& getTransitionDto(ProductDto.class).getMode() == PosBillType.CANCEL)
						return;
					// 細分類がある場合のみ展開
					if (paymentTypeListModel.paymentTypeList.get(position).paymentList.size() > 1) {
						// 詳細選択画面
						showDialog(paymentTypeListModel.paymentTypeList.get(position).paymentList,
								position, pTypeView, moneyView, null);
					}
				}
			});
			// 右側のボタンの表示を変更
			if (record.getCashType() == 99) {
				aq.id(R.id.justButton).text("×");
			} else {
				aq.id(R.id.justButton).text("☆");
			}
			// テンキー入力開始後、選択中の行であれば選択状態にする
			if (tenKeyListener.hasStarted && choicePosition == position && mode != PosBillType.CANCEL) {
				// Rows are recreated on every refresh, so once input has started the chosen row is
				// highlighted and retargeted again.
				moneyView.setBackgroundResource(R.drawable.choice_area_color);
				tenKeyListener.setId(moneyView.getId(), position, moneyView);
			}
			// ポジションの判定
			if (selectPosition == position) {
				moneyView.setBackgroundResource(R.drawable.choice_area_color);
			} else {
				moneyView.setBackgroundResource(R.drawable.tap_area_color);
			}
			positionView.put(position, v);
			return v;
		}

		/** 選択中のポジションを設定する */
		public void setSelectPosition(int position) {
			selectPosition = position;
		}
	}

}
