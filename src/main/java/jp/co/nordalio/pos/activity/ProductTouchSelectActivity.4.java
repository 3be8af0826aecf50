package jp.co.nordalio.pos.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.ProductDto;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.CustomerDisplayActivity;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.constant.TaxType;
import jp.co.nordalio.pos.common.util.CalculationTaxUtil;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.entity.MEmployee;
import jp.co.nordalio.pos.entity.MProduct;
import jp.co.nordalio.pos.entity.MReducedTax;
import jp.co.nordalio.pos.entity.MShopProductPrice;
import jp.co.nordalio.pos.manager.ProductLoadManager;
import jp.co.nordalio.pos.model.CustomerModel;
import jp.co.nordalio.pos.model.PicListModel;
import jp.co.nordalio.pos.model.PicModel;
import jp.co.nordalio.pos.model.PurchaseCancelModel;
import jp.co.nordalio.pos.model.PurchaseListModel;
import jp.co.nordalio.pos.model.PurchaseModel;
import jp.co.nordalio.pos.view.DsToast;
import jp.co.nordalio.pos.view.popup.PopupTenKey;

import org.apache.commons.lang3.StringUtils;

/**
 * Register screen where products are added to the purchase list by code or touch, in sale, return
 * or cancel mode.
 */
public class ProductTouchSelectActivity extends CustomerDisplayActivity {

	private ProductLoadManager productLoader;

	PurchaseListModel purchaseListModel;
	PurchaseCancelModel purchaseCancelModel = new PurchaseCancelModel();
	PurchaseAdapter purchaseAdapter;
	ListView listView;
	PosBillType mode = PosBillType.SALE;
	PicListModel picListModel;

	private CustomerModel customerModel;
	private AndroidConnectionSource connectionSource;
	private boolean barcodeStart = false;
	// 軽減税率リスト
	protected Map<Long, MReducedTax> reducedTaxMap = null;

	public void addPic(String editPic) {
		// addedPic holds codes already added, so the same staff code is never added twice.
		boolean check = picListModel.addedPic.contains(editPic);
		try {
			if (!check) {
				Dao<MEmployee, Integer> dao = DaoManager.createDao(
						connectionSource, MEmployee.class);
				QueryBuilder<MEmployee, Integer> qb = dao.queryBuilder();
				Where<MEmployee, Integer> where = qb.where();
				where.like("employeeCode", editPic).and().eq("delFlg", 0);
				MEmployee obj = dao.queryForFirst(where.prepare());
				if (obj != null) {
					String editPicName = obj.getReceiptDispName();
					String editPicCode = obj.getEmployeeCode();
					Long addEmployeeId = obj.getEmployeeId();

					PicModel picModel = new PicModel();
					picModel.setCode(editPicCode);
					picModel.setName(editPicName);
					picModel.setEmployeeId(addEmployeeId);
					picListModel.picList.add(picModel);
					picListModel.addedPic.add(editPicCode);
				} else {
					Toast toastPic = DsToast.makeText(this,
							jp.co.nordalio.pos.R.string.pic_no_exist,
							Toast.LENGTH_LONG, 20.0F);
					toastPic.setGravity(Gravity.CENTER, 0, 0);
					toastPic.show();
				}
				clearDao(dao);
			}
		} catch (SQLException e1) {
			// A query failure is only logged; the staff list stays unchanged.
			e1.printStackTrace();
		}
	}

	public void changeMode(PosBillType newModeId) {
		// Confirm only when items would be affected by a real mode change, or when a customer is
		// attached with STORES_USE_FLG on; otherwise switch at once.
		if ((purchaseListModel.purchaseList.size() != 0 && this.mode != newModeId)
				|| (customerModel != null && PrefKey.STORES_USE_FLG.getBoolean(this))) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			String message = "モードを切り替えますか？";
			String oldModeName = this.modeToString(mode);
			String newModeName = this.modeToString(newModeId);
			message += "\n\t" + oldModeName + "→" + newModeName;
			alert.setTitle("モード切替");
			alert.setMessage(message);
			alert.setPositiveButton(jp.co.nordalio.pos.R.string.button_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Leaving sale mode keeps a non-empty list as a held purchase, stamped
							// with the time and staff, then opens a fresh screen in the new mode.
							if (ProductTouchSelectActivity.this.mode == PosBillType.SALE) {
								if (purchaseListModel.purchaseList.size() != 0) {
									purchaseListModel
											.setRegistTime(getCurrentTime());
									purchaseListModel
											.setPicListModel(picListModel);
									getAppData().addPurchaseList(
											purchaseListModel);
								}
								ProductDto productDto = new ProductDto();
								productDto.setMode(newModeId);
								next(ProductTouchSelectActivity.class,
										productDto);
							} else {
								// From return or cancel mode the list is dropped and the screen is
								// reset in place.
								ProductTouchSelectActivity.this.mode = newModeId;
								purchaseListModel.clear();
								purchaseCancelModel.clear();
								purchaseAdapter.notifyDataSetChanged();
								calc();

								PosQuery mode = q
										.id(jp.co.nordalio.pos.R.id.modeButton);
								mode.text(getModeName(ProductTouchSelectActivity.this.mode));
								refreshBackGroundColor();
								dispReceiptNo();
								if (ProductTouchSelectActivity.this.mode == PosBillType.RETURNED) {
									dispReturn(true);
								} else {
									dispReturn(false);
									PosActivity ac = ProductTouchSelectActivity.this;
									// A stored temporary rate other than the string "null" is
									// moved back into TAX_RATE and ROUND_OPT, then cleared, before
									// the rate is shown.
									if (!StringUtils.equals(PrefKey.TAX_RATE_TMP.getString(ac), "null")) {
										PrefKey.TAX_RATE.setInt(ac, PrefKey.TAX_RATE_TMP.getInt(ac));
										PrefKey.ROUND_OPT.setInt(ac, PrefKey.ROUND_OPT_TMP.getInt(ac));
										PrefKey.TAX_RATE_TMP.setString(ac, null);
										PrefKey.ROUND_OPT_TMP.setString(ac, null);
									}
									q.id(jp.co.nordalio.pos.R.id.taxRateChangeTxt).text(PrefKey.TAX_RATE.getString(ac));
									q.id(jp.co.nordalio.pos.R.id.taxRateChangeBtn).enabled(true);
								}
								setReducedTax(); // 軽減税率切替
							}
							outputClear();
						}
					});

			alert.setNegativeButton(jp.co.nordalio.pos.R.string.button_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alert.setCancelable(false);
			alert.create().show();
		} else {
			this.mode = newModeId;
			PosQuery mode = q.id(jp.co.nordalio.pos.R.id.modeButton);
			mode.text(getModeName(this.mode));
			refreshBackGroundColor();
			if (this.mode == PosBillType.RETURNED) {
				dispReturn(true);
			} else {
				dispReturn(false);
				if (!StringUtils.equals(PrefKey.TAX_RATE_TMP.getString(this), "null")) {
					PrefKey.TAX_RATE.setInt(this, PrefKey.TAX_RATE_TMP.getInt(this));
					PrefKey.ROUND_OPT.setInt(this, PrefKey.ROUND_OPT_TMP.getInt(this));
					PrefKey.TAX_RATE_TMP.setString(this, null);
					PrefKey.ROUND_OPT_TMP.setString(this, null);
				}
				q.id(jp.co.nordalio.pos.R.id.taxRateChangeTxt).text(PrefKey.TAX_RATE.getString(this));
			}
			setReducedTax(); // 軽減税率切替
			purchaseAdapter.notifyDataSetChanged();
		}
		// Runs right after the dialog is shown, before any button is pressed, so it reflects the
		// mode in effect at that moment.
		dispReceiptNo();
	}

	/**
	 * モードにより伝票№の有り無しを変更する
	 */
	private void dispReceiptNo() {
		// Only cancel mode shows the related receipt number; "-1" means none is chosen, so the old
		// text stays.
		if (this.mode == PosBillType.CANCEL) {
			q.id(jp.co.nordalio.pos.R.id.receiptNoRelativeLayout).visibility(
					View.VISIBLE);

			String teureceiptNo = purchaseCancelModel.getRelatedReceiptNo();

			if (!teureceiptNo.equals("-1")) {
				q.id(jp.co.nordalio.pos.R.id.receiptNoTextView).text(
						teureceiptNo);
			}
		} else {
			q.id(jp.co.nordalio.pos.R.id.receiptNoRelativeLayout).visibility(
					View.GONE);
			q.id(jp.co.nordalio.pos.R.id.receiptNoTextView).text("");
		}
	}

	/**
	 * Returns null for any mode other than the three listed.
	 */
	public String modeToString(PosBillType mode) {
		String modeName = null;
		switch (mode) {
		case SALE:
			modeName = "売上モード";
			break;
		case RETURNED:
			modeName = "返品モード";
			break;
		case CANCEL:
			modeName = "取消モード";
			break;
		default:
			break;
		}
		return modeName;
	}

	/**
	 * Short form for the mode button; null for any other mode.
	 */
	public String getModeName(PosBillType mode) {
		String modeName = null;
		switch (mode) {
		case SALE:
			modeName = "売上";
			break;
		case RETURNED:
			modeName = "返品";
			break;
		case CANCEL:
			modeName = "取消";
			break;
		default:
			break;
		}
		return modeName;
	}

	private void refreshBackGroundColor() {
		boolean refresh = false;
		if (mode == PosBillType.SALE) {
			// In sale mode the default background is tried first; the mode colour is used only
			// when that returns false.
			refresh = setDefaultBackGround();
		}
		if (!refresh) {
			PosQuery query = q
					.id(jp.co.nordalio.pos.R.id.productMainLinearLayout);
			View layout = query.getView();
			layout.setBackgroundColor(getResources().getColor(
					mode.getColorStyleId()));
		}
	}

	public String getCurrentTime() {
		String registerTime = null;
		Calendar c = Calendar.getInstance();

		// Calendar.HOUR runs 0-11 and is not padded: 13:07 gives "PM 1:07" and 12:05 gives "PM
		// 0:05".
		if (c.get(Calendar.AM_PM) == Calendar.AM) {
			registerTime = "AM ";
		} else {
			registerTime = "PM ";
		}
		registerTime += c.get(Calendar.HOUR);

		registerTime += ":"
				+ StringUtils.leftPad(String.valueOf(c.get(Calendar.MINUTE)),
						2, '0');
		return registerTime;
	}

	public void addPurchase(String janCode) {
		try {
			MProduct productMaster = productLoader.loadProduct(janCode);
			PurchaseModel pushData = new PurchaseModel();
			// 商品マスタに存在
			if (productMaster != null) {
				// Shop-specific prices are valid when startDate <= service start date <= endDate,
				// compared in epoch milliseconds, with delFlg 0.
				Dao<MShopProductPrice, Integer> mSPPdao = DaoManager
						.createDao(connectionSource, MShopProductPrice.class);

				/** 店舗個別単価 **/
				QueryBuilder<MShopProductPrice, Integer> qb;
				Where<MShopProductPrice, Integer> where;
				MShopProductPrice shopPrice;

				qb = mSPPdao.queryBuilder();
				where = qb.where();
				// 条件を組み立て
				Date date = DateUtil.toDate(
						PrefKey.START_SERVICE_DATE.getString(this),
						DateUtil.Format.FORMAT_YYYYMMDD);
				where.eq("productId",
						productMaster.getProductId()).and()
						.le("startDate", date.getTime())
						.and()
						.ge("endDate", date.getTime())
						.and().eq("delFlg", 0);
				// クエリー発行
				shopPrice = mSPPdao.queryForFirst(where.prepare());

				pushData.setKey(productMaster.getJanCode());
				pushData.setProductName(productMaster.getProductName());
				pushData.setProductId(productMaster.getProductId());
				pushData.setJanCode(productMaster.getJanCode());
				pushData.setInstoreCode(productMaster.getInstoreCode());
				pushData.setTaxType(productMaster.getTaxType());
				pushData.setDiscountType(productMaster.getDiscountType());
				pushData.setDivisionId(productMaster.getDivisionId());
				pushData.setProductNum(1);
				pushData.setCategoryName(productMaster.getCategory());
				pushData.setColor(productMaster.getColor());
				pushData.setSize(productMaster.getSize());
				Long reducedTaxId = productMaster.getReducedTaxId();//軽減税率ID
				// 通常税率
				int taxRate = PrefKey.TAX_RATE.getInt(this);

				/**
				 * ポイント計算対象かどうかの判断
				 */
				if (PrefKey.STORES_USE_FLG.getBoolean(this)) {
					pushData.setExPointTargetType(productMaster
							.getExPointTargetType());
					pushData.setPointTargetFlg(productMaster
							.getExPointTargetType() == 1 ? 1 : 0);
				} else {
					// Without STORES_USE_FLG every item counts toward points.
					pushData.setExPointTargetType(1);
					pushData.setPointTargetFlg(1);
				}

				// With this option the product master price is always used and any shop price is
				// ignored.
				if (PrefKey.PRICE_SETTING_OPTION.getBoolean(this)) {
					// 単品売価マスタ
					// 単価決定 商品マスタ、取引の種類
					int unitPrice = checkProductUnitPrice(productMaster);
					// 単品売価とマスタの前提売価 販売単価
					pushData.setUnitPrice(unitPrice);
					pushData.setProductMasterUnitPrice(unitPrice);// 商品マスタ
					// Stays 0 for tax-free items, so the with-tax price equals the unit price.
					int taxPrice = 0;
					// 課税
					if (pushData.getTaxType() != TaxType.TAX_FREE.getValue()) {
						// 税額設定ロジック
						taxPrice = calcTax(productMaster.getSellingPrice(),
								unitPrice, productMaster.getTaxType(),
								taxRate);

						pushData.setTaxPrice(taxPrice);// 購入税額
						pushData.setTaxUnitPrice(taxPrice);// 価格設定税額
						pushData.setTaxMasterPrice(taxPrice);// 商品マスタ
					}
					pushData.setSellingPrice(unitPrice);
					/* 取引（税込売価 */
					pushData.setSellingPriceWithTax(unitPrice + taxPrice);
					// 単品売価マスタ
					pushData.setPriceSegment(1);
					pushData.setPs(1);
				} else {
					// A shop price found for the service date wins over the master price and marks
					// the row with ps 2.
					if (shopPrice != null) {

						// 単価決定 商品マスタ、取引の種類 店舗個別単価の税区分が優先
						int unitPrice = checkShopUnitPrice(shopPrice,
								productMaster.getTaxType());
						// 購入単価
						pushData.setUnitPrice(unitPrice);
						pushData.setProductMasterUnitPrice(unitPrice);// 商品マスタ

						// 3 is the non-taxable type (see addNoDataProduct); such rows get no tax
						// fields set here.
						if (pushData.getTaxType() != 3) {
							// 税額設定ロジック
							int taxPrice = calcTax(shopPrice.getSellingPrice(),
									unitPrice, pushData.getTaxType(),
									PrefKey.TAX_RATE.getInt(this));

							// 価格設定税額に設定
							pushData.setTaxPrice(taxPrice);// 購入税額
							pushData.setTaxUnitPrice(taxPrice);// 価格設定税額
							pushData.setTaxMasterPrice(taxPrice);// 商品マスタ
						}

						pushData.setPs(2);
					} else {
						// 単品売価とマスタの前提売価 販売単価
						int unitPrice = checkProductUnitPrice(productMaster);
						//通常税率商品税額
						pushData.setUnitPrice(unitPrice);
						pushData.setProductMasterUnitPrice(unitPrice);// 商品マスタ

						if (pushData.getTaxType() != 3) {
							// 価格設定税額に設定
							int taxPrice = calcTax(productMaster
									.getSellingPrice(), unitPrice, pushData
									.getTaxType(), taxRate);
							pushData.setTaxPrice(taxPrice);// 購入税額
							pushData.setTaxUnitPrice(taxPrice);// 価格設定税額
							pushData.setTaxMasterPrice(taxPrice);// 商品マスタ
						}

						pushData.setPrice(unitPrice);
						pushData.setPs(1);
					}
				}
				//非軽減税率商品税込み金額
				pushData.setPriceForNormalTax(pushData.getUnitPrice() + pushData.getTaxUnitPrice());
				//軽減税率処理を追加
				if (null != reducedTaxId && null != reducedTaxMap && reducedTaxMap.containsKey(reducedTaxId)) {
					MReducedTax reducedTaxEntity = reducedTaxMap.get(reducedTaxId);
					pushData.setReducedTaxId(reducedTaxId);// 軽減税率id
					pushData.setReducedTaxRate(taxRate);//軽減税率
					pushData.setTaxName(reducedTaxEntity.getTaxName());//軽減税率名
					pushData.setHexColor(reducedTaxEntity.getHexColor());//軽減税率カラーコード
					pushData.setDefaultReducedTaxId(reducedTaxId);
				} else {
					pushData.setDefaultReducedTaxId(null);
				}

				// Takes the first staff entry, so picList must hold at least one entry before a
				// product is added.
				pushData.setPic(picListModel.picList.get(0).getName());
				pushData.setSalesEmployeeId(getAppData().getRegisterEmployee()
						.getEmployeeId());
				purchaseListModel.purchaseList.add(pushData);
				// Maps the code to the index of the newly added row; a repeated code points at its
				// latest row.
				purchaseListModel.purchaseLog.put(productMaster.getJanCode(),
						purchaseListModel.purchaseList.size() - 1);
				calc();
				outputPurchase(pushData,
						getString(jp.co.nordalio.pos.R.string.output_purchase_code));
				purchaseAdapter.notifyDataSetChanged();
				listView.setSelection(listView.getCount() - 1);

				if (barcodeStart == true) {
					this.barcodeStart = false;
				}
				// The tax rate cannot be changed once an item is listed; clearPurchaseList enables
				// it again.
				q
						.id(jp.co.nordalio.pos.R.id.taxRateChangeBtn)
						.enabled(false);
				// 未登録商品
			} else {
				// An unknown code read by barcode is dropped without the price popup, and the DAO
				// cache is not cleared on this path.
				if (barcodeStart == true) {
					this.barcodeStart = false;
					return;
				}
				// Typed unknown codes open the ten-key popup to enter a price.
				PopupTenKey pop = new PopupTenKey(
						getBaseContext(), this,
						jp.co.nordalio.pos.R.layout.popup_tenkey);
				pop.showPopupTenKey(q
						.id(jp.co.nordalio.pos.R.id.input).getView(),
						janCode);
			}
			// メモリの解放
			DaoManager.clearDaoCache();
			DaoManager.clearCache();

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void addNoDataProduct(String janCode, String addPrice, int taxType) {
		PurchaseModel pushdata = new PurchaseModel();
		String name = "未登録商品";
		// addPrice must be a decimal integer, or NumberFormatException is thrown.
		int addNoDataPrice = Integer.valueOf(addPrice);
		pushdata.setDiscountType(1);
		pushdata.setPs(1);
		pushdata.setKey(janCode);
		pushdata.setProductId(0L);
		// A fixed placeholder is shown as the code; the typed code is kept only as the key.
		pushdata.setJanCode("*************");
		pushdata.setProductName(name);
		pushdata.setProductNum(1);
		pushdata.setPrice(addNoDataPrice);
		pushdata.setDivisionId(PrefKey.NO_DATA_PRODUCT_DIVISION_ID.getLong(this));
		pushdata.setExPointTargetType(1);
		pushdata.setPointTargetFlg(1);
		int taxRate = PrefKey.TAX_RATE.getInt(this);
		int taxRoundType = PrefKey.ROUND_OPT.getInt(this);
		int userUnitPrice = addNoDataPrice;
		int taxPrice = 0;

		// 1: 税込, 2: 税抜, 3: 非課税
		switch (taxType) {
		// Tax-inclusive entry: the unit price excludes tax, e.g. 1100 with a returned tax of 100
		// gives selling and unit price 1000.
		case 1:
			taxPrice = CalculationTaxUtil.calcTaxFromWithTax(addNoDataPrice, taxRate, taxRoundType);
			pushdata.setSellingPriceWithTax(addNoDataPrice);
			pushdata.setSellingPrice(addNoDataPrice - taxPrice);
			userUnitPrice = addNoDataPrice - taxPrice;
			break;
		case 2:
			// Tax-exclusive entry: the unit price is as typed and tax is added on top.
			taxPrice = CalculationTaxUtil.calcTaxFromWithOutTax(addNoDataPrice, taxRate, taxRoundType);
			pushdata.setSellingPriceWithTax(addNoDataPrice + taxPrice);
			pushdata.setSellingPrice(addNoDataPrice);
			break;
		case 3:
			pushdata.setSellingPriceWithTax(addNoDataPrice);
			pushdata.setSellingPrice(addNoDataPrice);
			break;
		// Other tax types leave both selling prices unset and the tax at 0.
		default:
			break;
		}

		pushdata.setTaxType(taxType);
		pushdata.setUnitPrice(userUnitPrice);

		pushdata.setTaxPrice(taxPrice);// 取引
		pushdata.setTaxUnitPrice(taxPrice);// 価格設定税額
		pushdata.setTaxMasterPrice(taxPrice);// 商品マスタ

		pushdata.setPriceForNormalTax(userUnitPrice + taxPrice);
		// The register employee is used here, not the first entry of picList.
		pushdata.setPic(getAppData().getRegisterEmployee().getEmployeeName());
		pushdata.setSalesEmployeeId(getAppData().getRegisterEmployee()
				.getEmployeeId());
		if (PrefKey.PRICE_SETTING_OPTION.getBoolean(this)) {
			pushdata.setProductMasterUnitPrice(userUnitPrice);// マスタ値
			pushdata.setPriceSegment(1);
		}
		purchaseListModel.purchaseList.add(pushdata);
		purchaseListModel.purchaseLog.put(janCode,
				purchaseListModel.purchaseList.size() - 1);
		calc();
		outputPurchase(pushdata,
				getString(jp.co.nordalio.pos.R.string.output_purchase_code));
		purchaseAdapter.notifyDataSetChanged();
		listView.setSelection(listView.getCount() - 1);
		q.id(jp.co.nordalio.pos.R.id.taxRateChangeBtn).enabled(false);
	}

	public void clearPurchaseList() {
		// View表示とモデルクリア
		purchaseListModel.clear();
		purchaseCancelModel.clear();

		// 一時的に変更された税率を本来税率に戻す
		PosActivity ac = ProductTouchSelectActivity.this;
		// The temporary rate must be restored before setReducedTax and before TAX_RATE is read for
		// display below.
		if (!StringUtils.equals(PrefKey.TAX_RATE_TMP.getString(ac), "null")) {
			PrefKey.TAX_RATE.setInt(ac, PrefKey.TAX_RATE_TMP.getInt(ac));
			PrefKey.ROUND_OPT.setInt(ac, PrefKey.ROUND_OPT_TMP.getInt(ac));
			PrefKey.TAX_RATE_TMP.setString(ac, null);
			PrefKey.ROUND_OPT_TMP.setString(ac, null);
		}
		setReducedTax(); // 軽減税率設定を追加

		String valStr = PrefKey.TAX_RATE.getString(this);
		q.id(jp.co.nordalio.pos.R.id.taxRateChangeBtn).enabled(true);

		q.id(jp.co.nordalio.pos.R.id.taxRateChangeTxt).text(valStr);

		purchaseAdapter.notifyDataSetChanged();
		calc();

		/* 顧客情報削除 */
		customerModel = null;
		q.id(R.id.cardNoTextView).text("");
		q.id(R.id.customerNameTextView).text("");
		q.id(R.id.pointTextView).text("");

		// ポイント単位トグルリセット
		q.id(R.id.pointUnitTextView).visibility(View.INVISIBLE);
		// 伝票選択リセット
		q.id(R.id.receiptNoTextView).text("");
		q.id(R.id.saleDateTxt).text("");

		// クリアログを出力
		outputClear();
	}

	public void decrement(int position) {
		int newProductNum;
		PurchaseModel pushdata = purchaseListModel.purchaseList.get(position);
		newProductNum = pushdata.getProductNum();
		// Line price is always recomputed as unit price times quantity, not adjusted by one unit.
		int userUnitPrice = getUnitPrice(pushdata);
		newProductNum--;
		if (newProductNum > 0) {
			pushdata.setProductNum(newProductNum);
			pushdata.setPrice(userUnitPrice * newProductNum);
		} else {
			pushdata.setProductNum(0);
			purchaseListModel.purchaseList.remove(position);
			purchaseListModel.purchaseLog.remove(pushdata.getKey());
		}
		calc();
		// Logged after the change, so a removed row is logged with quantity 0.
		outputPurchase(pushdata,
				getString(jp.co.nordalio.pos.R.string.output_decrement_code));
		// View更新
		purchaseAdapter.notifyDataSetChanged();
	}

	/**
	 * Adds one unit with no upper limit and recomputes the line price.
	 */
	public void increment(int position) {
		int newProductNum;
		PurchaseModel pushdata = purchaseListModel.purchaseList.get(position);
		newProductNum = pushdata.getProductNum();
		int userUnitPrice = getUnitPrice(pushdata);
		newProductNum++;
		pushdata.setProductNum(newProductNum);
		pushdata.setPrice(userUnitPrice * newProductNum);
		calc();
		outputPurchase(pushdata,
				getString(jp.co.nordalio.pos.R.string.output_increment_code));
		// View更新
		purchaseAdapter.notifyDataSetChanged();
	}

}
