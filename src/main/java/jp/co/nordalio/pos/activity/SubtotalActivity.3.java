package jp.co.nordalio.pos.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import java.sql.SQLException;
import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.ProductDto;
import jp.co.nordalio.pos.activity.dto.SubtotalDto;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.CustomerDisplayActivity;
import jp.co.nordalio.pos.common.constant.KaiinStatusType;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.entity.MOmGreenCampaign;
import jp.co.nordalio.pos.manager.CustomTenKeyManager;
import jp.co.nordalio.pos.manager.OmManager;
import jp.co.nordalio.pos.manager.TenKeyManager;
import jp.co.nordalio.pos.model.CampaignModel;
import jp.co.nordalio.pos.model.CustomerModel;
import jp.co.nordalio.pos.model.OmPointDetailReceiptModel;
import jp.co.nordalio.pos.model.PointTargetModel;
import jp.co.nordalio.pos.model.PurchaseCancelModel;
import jp.co.nordalio.pos.printer.PosPrinter;
import jp.co.nordalio.pos.printer.PrinterConnectionHelper;
import jp.co.nordalio.pos.printer.PrinterType;
import jp.co.nordalio.pos.view.DsToast;
import jp.co.nordalio.pos.view.adapter.CampaignAdapter;
import jp.co.nordalio.pos.view.listener.CustomOnClickListener;
import jp.co.nordalio.pos.view.popup.CustomerInfoPopup;
import jp.co.nordalio.pos.view.popup.OmCampaignInfoPopup;
import org.apache.commons.lang3.StringUtils;

public class SubtotalActivity extends CustomerDisplayActivity implements
		DialogInterface.OnDismissListener {

	/** Tax Rate */
	protected static int taxRate;

	/** 端数処理設定 */
	protected static int roundOpt;

	/** 税額計算方式設定 */
	protected static Boolean isTaxCalcPerProduct;

	/** DB接続Source */
	protected AndroidConnectionSource connectionSource;

	/** 支払手段リスト */
	private PaymentTypeAdapter paymenttypeadapter;

	/** 10キー操作イベントリスナ　*/
	private CustomTenKeyListener tenKeyListener;

	/** 表示モード(レジ or タッチ) */
	protected int viewModeFlg;

	/** プリンター */
	protected PosPrinter printer;

	/** 値引き・預かり金入力状態フラグ */
	protected int discountPossible = 0;

	/** レシートアプリモード */
	protected PosBillType mode;

	/** OMポイント詳細レシート出力用モデル */
	protected OmPointDetailReceiptModel omPointDetailReceiptModel;

	/** 選択されたキャンペーン */
	protected CampaignModel campaignModel;

	/** 会計終了フラグ */
	protected boolean billingEnd = false;

	/** 合計金額 */
	protected int totalText = 0;

	/** 非課税ボタン状態保持用フラグ　*/
	protected int taxFreeBtnStatus = 0;

	/** 支払合計金額 */
	protected int paymentTotalAmount = 0;

	/** キャッシャーディスプレイを出力しているフラグ */
	protected boolean isExeCustomerView = false;

	/** 選択された顧客情報 */
	protected CustomerModel customerModel;

	/** ポイント対象商品 */
	protected PointTargetModel pointTargetModel;

	/** 税抜商品価格合計 */
	protected int baseWithOutTax = 0;

	/** 税込商品価格合計 */
	private int baseInTax = 0;

	/** 商品画面からの遷移DTO */
	protected static ProductDto pDto;

	private TenKeyManager tenKeyManager;

	/** 保持しているGreenのポイント数が使用可能な数を超えた分 */
	private int greenPointDiff = 0;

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

		if (customerModel != null) {
			PurchaseCancelModel purchaseCancelModel = null;

			if (mode == PosBillType.CANCEL) {
				purchaseCancelModel = getTransitionDto(ProductDto.class).getPurchaseCancelModel();

				// In cancel mode, added points are calculated before any OM point API call below.
				calcAddPoint(false);
			}

			boolean exeCustomerView = false;
			// キャッシャーディスプレイへの表示の場合は計算させない
			if (getTransitionDto(SubtotalDto.class) != null && getTransitionDto(SubtotalDto.class).isCustomerViewpayFlg()) {
				// While the customer display is being driven, the point calculation is skipped.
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

				exeOmCalcPointApi();
			}

			((PosQuery) q.id(R.id.customerInfoBtn).visible()).clicked(new CustomOnClickListener(customerModel) {
				@Override
				public void onClick(View v) {
					// キャッシャービューへの表示処理中は情報を見れないようにする
					if (!isExeCustomerView) {
						// The customer captured when setOmView ran, not the current field value.
						CustomerModel customerModelTemp = (CustomerModel) getArgs()[0];

						// omPointDetailReceiptModel must already be set, or this throws.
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

			// Green point limits are skipped for returns.
			if(PrefKey.OM_GREEN_CAMPAIGN_FLG.getBoolean(this) && mode != PosBillType.RETURNED){
				try {
					// Green用にポイント減算部計算
					Dao<MOmGreenCampaign, Integer> dao = DaoManager.createDao(connectionSource, MOmGreenCampaign.class);
					List<MOmGreenCampaign> campaignList = dao.queryBuilder().where()
							.eq("delFlg", "0").query();

					// Reads the total from the screen, so totalText must already be shown before
					// setOmView runs.
					int disCount = CommaUtil.intValue(q.id(R.id.totalText).getText().toString());

					disCount = disCount - pointTargetModel.getPointNaProductPriceAmount();

					if(taxFreeBtnStatus == 1){
						// In tax-free mode the tax of the point-excluded products is added back to
						// disCount.
						disCount = disCount + pointTargetModel.getPointNaProductPriceTaxAmount();
					}
					int pointUseGetConfVal = PrefKey.OM_GREEN_CAMPAIGN_POINT_USE_MONEY
							.getInt(this);
					// Integer division truncates before multiplying, so with disCount 1,250, a
					// use-money setting of 100 and a usable setting of 1 the limit is 12 points. A
					// use-money setting of 0 throws ArithmeticException, which the SQLException
					// catch does not handle.
					pointUseGetConfVal = disCount / pointUseGetConfVal
							* PrefKey.OM_GREEN_CAMPAIGN_POINT_USABLE
							.getInt(this);

					int greenPointDefaultTru = OmManager.getGreenPoint(customerModel, campaignList);
					// お客が保持しているGreenのポイント数が使用可能な数を超過した場合は、その差分を保持する
					if(greenPointDefaultTru > pointUseGetConfVal){
						// greenPointDiff is only ever raised here and never reset to 0, so a value
						// from an earlier call stays when the held points no longer exceed the
						// limit.
						greenPointDiff = greenPointDefaultTru - pointUseGetConfVal;
					}

				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		if (campaignModel != null) {
			// Id 0 means no campaign and shows the default label.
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
						// The first campaign matching the default planning number wins.
						break;
					}
				}
			}
		}

		((PosQuery) q.id(R.id.infoButton).enabled(PrefKey.POINT_USE_FLG.getBoolean(this) && !isExeCustomerView && customerModel != null)).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A visible noOm view means OM is not connected, so the button retries the point
				// calculation instead of showing campaign info.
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
				// Campaign changes are blocked in cancel mode, after billing ends, and while the
				// customer display is being driven.
				if (mode != PosBillType.CANCEL && !billingEnd && !isExeCustomerView) {
					if (!PrefKey.POINT_USE_FLG.getBoolean(SubtotalActivity.this)) {
						DsToast.makeText(SubtotalActivity.this, R.string.toast_point_not_add, Toast.LENGTH_LONG, 20.0F).show();
					} else {
						long selectedCampaignId = 0;

						if (campaignModel != null) {
							selectedCampaignId = campaignModel.getCampaignId();
						}

						final List<CampaignModel> campaignList = getCampaignList();

						boolean hasDefault = false;

						String defaultPlanningNo = PrefKey.OM_DEFAULT_CAMPAIGN.getString(SubtotalActivity.this);

						// デフォルトキャンペーンの有無を確認
						for (CampaignModel model:campaignList) {
							if (StringUtils.equals(defaultPlanningNo, model.getPlanningNo())) {
								hasDefault = true;

								// With nothing selected yet, the default campaign is preselected.
								if (selectedCampaignId == 0) {
									selectedCampaignId = model.getCampaignId();
								}
							}
						}

						// 該当キャンペーンがない場合は先頭に選択なしを追加する
						if (!hasDefault) {
							// The id-0 "no selection" entry is offered only when the default
							// campaign is not in the list.
							campaignList.add(0, new CampaignModel(0, "選択しない"));
						}

						final CampaignAdapter adapter = new CampaignAdapter(SubtotalActivity.this, campaignList, selectedCampaignId);
						AlertDialog.Builder builder = new AlertDialog.Builder(SubtotalActivity.this);
						builder.setTitle("キャンペーン選択");
						builder.setAdapter(adapter, null);
						builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// This local shadows the field, hence the explicit
								// SubtotalActivity.this.campaignModel below.
								CampaignModel campaignModel = adapter.getSelectedItem();

								// Campaign id 0 is the "no selection" entry and clears the field
								// to null.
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
									// The selection is stored on the OM info before recalculating
									// so the API call sees the new campaign; a null here means no
									// campaign.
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

		// Connects to the customer display only when no socket is held yet.
		if (getAppData().getSocket() == null) {
			connectToDisplay(this);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// A non-null adapter means setPayment has already run, so the list can be refreshed and
		// the ten-key listener restarted.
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
			// For viewModeFlg values other than 1 and 2, only the end flag is written and no
			// screen is opened.
			next(ProductActivity.class);
		} else if (viewModeFlg == 2) {
			next(ProductTouchSelectActivity.class);
		}
	}

	/**
	 * 初期化処理
	 */
	protected void init() {
		// pDto is static, so it is shared by every instance of this screen.
		pDto = getTransitionDto(ProductDto.class);

		// 消費税率
		taxRate = PrefKey.TAX_RATE.getInt(this);

		// 端数処理設定
		roundOpt = PrefKey.ROUND_OPT.getInt(this);

		// 税額計算方式設定
		isTaxCalcPerProduct = PrefKey.TAX_CLAC_UNIT.getBoolean(this);

		// DB接続Source取得
		connectionSource = new AndroidConnectionSource(new DatabaseHelper(this));

		// 10キー処理
		tenKeyListener = new CustomTenKeyListener();
		tenKeyManager = new CustomTenKeyManager(this, tenKeyListener);
		addViewFirst(R.id.controlTenkeyLayout, tenKeyManager.getView(), -1);

		// 会計ボタンテキスト設定
		((PosQuery) q.id(R.id.noConfirmBtn)).text("会　計");

		// 接続で使用するプリンタータイプを取得
		int printerType = PrefKey.PRINTER_TYPE.getInt(this);

		// プリンター接続
		if (printerType != PrinterType.NOT_USE.getValue()) {
			// The printer held by the app data is reused; a new connection is made only when none
			// exists.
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

	/**
	 * The list must be filled before the adapter is built from it.
	 */
	protected void setPayment() {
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

		// baseInTax counts toward the subtotal only when the tax-free button is off.
		if (taxFreeBtnStatus == 0) {
			subtotal += baseInTax;
		}

		((PosQuery) q.id(R.id.subtotalText)).text(CommaUtil
				.withComma(subtotal));

		// discountPossible and totalText both start from calcSubtotal(); tax is added only to
		// totalText.
		totalText = calcSubtotal();

		// 非課税ボタン処理
		if (taxFreeBtnStatus == 0) {
			totalText += calcTotalTax();
		}

		// The payment total is reset to the displayed total on every refresh.
		paymentTotalAmount = totalText;

		((PosQuery) q.id(R.id.totalText)).text(CommaUtil
				.withComma(totalText));

		if(PrefKey.OM_GREEN_CAMPAIGN_FLG.getBoolean(this) && mode != PosBillType.RETURNED){
			try {
				// Green用にポイント減算部計算
				Dao<MOmGreenCampaign, Integer> dao = DaoManager.createDao(connectionSource, MOmGreenCampaign.class);
				List<MOmGreenCampaign> campaignList = dao.queryBuilder().where()
						.eq("delFlg", "0").query();

				// Parses the total text set just above, so this block must stay after the
				// totalText view is updated.
				int disCount = CommaUtil.intValue(q.id(R.id.totalText).getText().toString());

				disCount = disCount - pointTargetModel.getPointNaProductPriceAmount();

				if(taxFreeBtnStatus == 1){
					disCount = disCount + pointTargetModel.getPointNaProductPriceTaxAmount();
				}
				int pointUseGetConfVal = PrefKey.OM_GREEN_CAMPAIGN_POINT_USE_MONEY
						.getInt(this);
				// Same truncating formula as in setOmView: with disCount 1,250, use-money 100 and
				// usable 1, the limit is 1250 / 100 * 1 = 12. The use-money setting must be
				// non-zero.
				pointUseGetConfVal = disCount / pointUseGetConfVal
						* PrefKey.OM_GREEN_CAMPAIGN_POINT_USABLE
						.getInt(this);

				int greenPointDefaultTru = OmManager.getGreenPoint(customerModel, campaignList);
				// お客が保持しているGreenのポイント数が使用可能な数を超過した場合は、その差分を保持する
				if(greenPointDefaultTru > pointUseGetConfVal){
					// As in setOmView, greenPointDiff keeps its previous value when the held
					// points do not exceed the limit.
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
}
