package jp.co.nordalio.pos.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.j256.ormlite.android.AndroidConnectionSource;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.ProductDto;
import jp.co.nordalio.pos.activity.dto.SubtotalDto;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.CustomerDisplayActivity;
import jp.co.nordalio.pos.common.constant.KaiinStatusType;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.constant.SubtotalBtnType;
import jp.co.nordalio.pos.manager.TenKeyManager;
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
import jp.co.nordalio.pos.model.PurchaseResultModel;
import jp.co.nordalio.pos.printer.PosPrinter;
import jp.co.nordalio.pos.view.CustomProgressDialog;
import jp.co.nordalio.pos.view.popup.CouponScanPopup;
import jp.co.nordalio.pos.view.popup.CouponScanResultPopup;
import jp.co.nordalio.pos.view.popup.SellerSelectPopup;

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
	protected CouponScanPopup couponScanPopup = null;

	protected AndroidConnectionSource connectionSource;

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
	protected int overNoChange = 0;
	protected int discountPossible = 0;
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

	private CustomTenKeyListener tenKeyListener;
	private TenKeyManager tenKeyManager;

	protected static final String NOT_AMC_ERROR = "notAmcError";
	protected static final String INPUT_SELLER_ERROR = "inputSellerError"; // 選択なし時POP
	protected static final String TOTAL_KEEP_SHORTAGE_ERROR = "totalKeepShortageError"; // 精算時不足計算
	/**
	 * Selector for OM point granting, as opposed to USE_POINT for point use.
	 */
	protected static final int ADD_POINT = 0; // OMポイント付与用
	protected static final int USE_POINT = 1; // OMポイント利用用

	/**
	 * These are static, so every instance of this activity and its subclasses shares them.
	 */
	protected static ProductDto pDto;
	protected static int taxRate;
	protected static int roundOpt;
	protected static Boolean isTaxCalcPerProduct;

	/** エラーメッセージ */
	protected HashMap<String, String> errorMap = new HashMap<String, String>();

	protected Date billDatetime;

	/** 伝票種別 */
	protected PosBillType mode;
	/** 印刷クラス */
	protected PosPrinter printer;

	protected boolean sendToDisplayFlg = true;

	protected boolean isExeCustomerView = false;

	protected int baseWithOutTax = 0;
	private int baseInTax = 0;

	protected int discountRoundOpt;
	protected int pointAddType;

	protected int viewModeFlg;

	protected boolean isProcessing = false;
	private int greenPointDiff = 0;

	/** クーポンスキャンフラグ */
	protected boolean scanCouponFlg = false;

	protected CouponScanResultPopup couponScanResultPopup = null;
	protected Toast limitedToast = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_subtotal);

		boolean cvFlg = false;
		// Only the value 1 turns on the customer-view layout; any other stored value means off.
		if (PrefKey.CUSTOMER_VIEW_FLG.getInt(this) == 1) {
			cvFlg = true;
		}
		boolean prFlg = PrefKey.ADD_POINT_VIEW_FLG.getBoolean(this);

		LinearLayout layout = (LinearLayout) findViewById(R.id.controlReceiptBtnLayout);
		// Clearing first ensures that only the one button layout picked from the two flags is
		// shown.
		layout.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		LinearLayout buttonLayout = (LinearLayout) inflater.inflate(SubtotalBtnType.of(cvFlg, prFlg).getLayoutId(), null);
		layout.addView(buttonLayout);

		//レシート印刷フラグがfalseのとき
		if (!PrefKey.RECEIPT_PRINT_FLG.getBoolean(this)) {
			//ボタンを無効にする
			q.id(R.id.receiptBtn).enabled(false);
		}

		discountRoundOpt = PrefKey.DISCOUNT_ROUND_OPT.getInt(this);


		//画面タイトルをセットする。
		setPosTitle(R.string.subtotal_title);

		init();

		setPayment();

		final LinearLayout billInfoLayout = (LinearLayout) findViewById(R.id.billInfoLinearLayout);
		ViewTreeObserver viewTreeObserver = billInfoLayout.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// 画面の高さに対して伝票情報欄が大きい場合、残りの領域に収まるようにする
				WindowManager wm = (WindowManager) SubtotalActivity.this.getSystemService(WINDOW_SERVICE);
				Display disp = wm.getDefaultDisplay();

				Point point = new Point();
				disp.getSize(point);
				// When less than 221 pixels of screen height would be left beside the bill info
				// area, it switches to zero height with weight 1 so it only fills the space its
				// parent has left. The listener is never removed, so this check repeats on every
				// layout pass.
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

		// getTransitionDto is checked for null before the flag is read, so a missing SubtotalDto
		// means no customer-view flow.
		isExeCustomerView = (getTransitionDto(SubtotalDto.class) != null && getTransitionDto(SubtotalDto.class).isCustomerViewpayFlg());

		//顧客表示フラグがONの場合
		if (isExeCustomerView && tenKeyListener != null) {
			//合計金額計算
			calcTotalAmount(subtotalDiscount, convertedPrice, couponDiscount);

			//受取金額が支払い金額より少ない場合
			if (paymentKeepMoney < paymentTotalAmount) {

				// 顧客表示用の決済IDで決済タイプを選択する
				long paymentTypeId = PrefKey.CUSTOMER_VIEW_PAYMENT_ID.getLong(this);
				// The payment type comes from the stored customer-view payment id. The details of
				// the matching payment are copied onto the type before the button press is
				// simulated at that list index.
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
				final ToggleButton btn = (ToggleButton) q.id(R.id.pr_btn).getView();
				btn.setChecked(true);
			}

			final CustomProgressDialog dialog = new CustomProgressDialog(SubtotalActivity.this);
			if (PrefKey.OM_FLG.getBoolean(this) && customerModel != null) {
				// Posting to the main layout shows the non-cancelable dialog on the UI thread. The
				// point work then runs on a separate thread while the dialog is up.
				q.id(R.id.mainLayout).getView().post(new Runnable() {
					@Override
					public void run() {
						dialog.setCancelable(false);
						dialog.show();

						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								PurchaseCancelModel purchaseCancelModel = null;

								// A cancel model is only taken in CANCEL mode.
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
									isExeCustomerView = false;
									tenKeyOnEnter();
								} else {
									exeSyncOmCalcPointApi();
								}

								dialog.dismiss();
								// The flag is cleared after either branch, so the customer-view
								// flow runs only once per onCreate.
								isExeCustomerView = false;
							}
						});
						thread.start();

					}
				});
			} else {
				// The flag is cleared before the enter key is simulated, unlike the OM path, which
				// keeps it set until its thread finishes.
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
			// This runs after the customer-view block, so a point-receipt button checked there can
			// end up checked but disabled.
			if (customerModel != null || mode != PosBillType.SALE) {
				q.id(R.id.pr_btn).enabled(false);
			}
		}

	}

}
