package jp.co.nordalio.pos.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.ProductDto;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.CustomerDisplayActivity;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.entity.TBill;
import jp.co.nordalio.pos.entity.TPayment;
import jp.co.nordalio.pos.model.CustomerModel;
import jp.co.nordalio.pos.model.PicListModel;
import jp.co.nordalio.pos.model.PurchaseCancelModel;
import jp.co.nordalio.pos.model.PurchaseListModel;
import jp.co.nordalio.pos.view.DsToast;
import jp.co.nordalio.pos.view.popup.PopupTenKey;
import jp.co.nordalio.pos.view.popup.StoresCustomerSearchPopup;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

public class ProductActivity extends CustomerDisplayActivity {
	PurchaseListModel purchaseListModel;
	PurchaseAdapter purchaseAdapter;

	private CustomerModel customerModel;

	PicListModel picListModel;

	private PopupTenKey popCustomer;
	private StoresCustomerSearchPopup popStoresCustomer;

	PurchaseCancelModel purchaseCancelModel = new PurchaseCancelModel();

	private AndroidConnectionSource connectionSource;
	PosBillType mode = PosBillType.SALE;
	protected Toast limetedToast;

	@Override
	protected void onStart() {
		super.onStart();
		// Connect to the customer display only when app data holds no socket, so coming back to
		// this screen doesn't open a second connection.
		if (getAppData().getSocket() == null) {
			connectToDisplay(this);
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-down of Enter reads and processes the field; the other Enter event clears
		// it, so the next scan starts from an empty field. Returning false lets the view still
		// handle the key.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
			String code = q.id(v).getText().toString().trim();
			processBarcode(code);
		} else {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				((PosQuery) q.id(v)).text("");
			}
		}
		return false;
	}

	private void processBarcode(String code) {
		if (code != null) {
			if (mode == PosBillType.SALE) {
				// While a customer popup is open, the scan goes to it as a customer code instead
				// of becoming a product line. In RETURNED mode only popCustomer is checked.
				if (popCustomer != null && popCustomer.isShowing()) {
					popCustomer.findCustomerInfo(code);
				} else if (popStoresCustomer != null && popStoresCustomer.isShowing()) {
					popStoresCustomer.findCustomerInfo(code);
				} else {
					// Only 8- or 13-character codes are added as products; other lengths are
					// dropped without a message.
					if ((code.length() == 8) || (code.length() == 13)) {
						addPurchase(code);
					}
				}
			} else if (mode == PosBillType.RETURNED) {
				if (popCustomer != null && popCustomer.isShowing()) {
					popCustomer.findCustomerInfo(code);
				} else {
					if ((code.length() == 8) || (code.length() == 13)) {
						addPurchase(code);
					}
				}
			} else if (mode == PosBillType.CANCEL) {
				// In CANCEL mode only a 22-character receipt number is looked up, and it is loaded
				// only if checkReceipt allows it.
				if (code.length() == 22 && checkReceipt(code)) {
					loadReceipt(code);
				}
			}
		}
	}

	public void setReceiptNo(String code) {
		((PosQuery) q.id(R.id.receiptNoTextView)).text(code);
		loadReceipt(code);
	}

	/**
	 * Returns true unless a rule below rejects the receipt, and every rejection shows its own
	 * dialog or toast. If a query throws, the trace is printed and the starting value true is
	 * returned.
	 */
	public boolean checkReceipt(final String code) {
		Boolean canCancel = true;
		try {
			// DBオブジェクト生成
			// TBillのDAO
			Dao<TBill, Integer> billDao = DaoManager.createDao(connectionSource, TBill.class);
			QueryBuilder<TBill, Integer> billQB = billDao.queryBuilder();

			Where<TBill, Integer> billWhere = billQB.where();
			billWhere.eq("receiptNo", code);
			TBill receiptBill = (TBill) billDao.queryForFirst(billWhere.prepare());

			// TPaymentのDAO
			Dao<TPayment, Integer> tPaymentDao = DaoManager.createDao(connectionSource, TPayment.class);
			QueryBuilder<TPayment, Integer> paymentQB = tPaymentDao.queryBuilder();

			Where<TPayment, Integer> paymentWhere = paymentQB.where();
			paymentWhere.eq("receiptNo", code);
			TPayment receiptPayment = tPaymentDao.queryForFirst(paymentWhere.prepare());

			if (receiptBill == null) {
				canCancel = false;
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle("レシートエラー");
				alert.setMessage("対象のレシートが見つかりません\nレシート番号を確認してください");

				alert.setPositiveButton(R.string.button_ok, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog, int whichButton) {

					}
				});
				alert.setCancelable(false);
				alert.create().show();
			}
			// レシートがどのbillTypeに当てはまるか(売上 or 返品 or 取消)
			else if (receiptBill.getBillType() == PosBillType.SALE.getValue() || receiptBill.getBillType() == PosBillType.RETURNED.getValue()) { // 売上もしくは返品にする処理

				// A bill whose relatedReceiptNo points at this receipt means it was already
				// cancelled.
				Where<TBill, Integer> canceledBillWhere = billQB.where();
				canceledBillWhere.eq("relatedReceiptNo", code);
				TBill canceledReceipt = (TBill) billDao.queryForFirst(canceledBillWhere.prepare());

				// 既に取り消されていないか判定
				if (canceledReceipt != null) { // 既に取り消されている
					canCancel = false;

					toastCancel();
					limetedToast = DsToast.makeText(ProductActivity.this, R.string.toast_canceledReceipt_error,
							Toast.LENGTH_LONG, 20.0F);
					limetedToast.setGravity(Gravity.CENTER, 0, 0);
					limetedToast.show();
				}
				// STORES利用時はレシートの日付が開局日より未来かどうか判定
				else if (PrefKey.STORES_USE_FLG.getBoolean(this)) {
					Date nowDate = DateUtil.toDate(PrefKey.START_SERVICE_DATE.getString(this),
							DateUtil.Format.FORMAT_YYYYMMDD); // 開局日を取得
					Date receiptDate = receiptBill.getReceiptDate(); // レシートの発行日(取引日)を取得

					// 未来の日付の場合
					if (nowDate.getTime() < receiptDate.getTime()) {
						canCancel = false;

						AlertDialog.Builder alert = new AlertDialog.Builder(this);
						alert.setTitle("取消エラー");
						alert.setMessage("未来の会計は取消できません\n開局日を見直してください");

						alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						});
						alert.setCancelable(false);
						alert.create().show();
					}
				}
				// レシートが開局日の発行で未精算かどうか判定
				else {
					Date nowDate = DateUtil.toDate(PrefKey.START_SERVICE_DATE.getString(this),
							DateUtil.Format.FORMAT_YYYYMMDD); // 開局日を取得
					Date receiptDate = receiptBill.getReceiptDate(); // レシートの発行日(取引日)を取得

					// 開局日と発行日が異なる場合、または精算済みの場合は取消不可
					if (receiptPayment != null) { // 精算情報あり
						if (!DateUtils.isSameDay(nowDate,
								receiptDate) || receiptPayment.getAdjustment() == 1) {
							canCancel = false;

							AlertDialog.Builder alert = new AlertDialog.Builder(this);
							alert.setTitle("取消期限エラー");
							alert.setMessage("精算済の会計は取消できません\n商品の返品で行ってください");

							alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							});
							alert.setCancelable(false);
							alert.create().show();
						}
					} else {
						if (!DateUtils.isSameDay(nowDate, receiptDate)) {
							canCancel = false;

							AlertDialog.Builder alert = new AlertDialog.Builder(this);
							alert.setTitle("取消期限エラー");
							alert.setMessage("精算済の会計は取消できません\n商品の返品で行ってください");

							alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							});
							alert.setCancelable(false);
							alert.create().show();
						}
					}
				}
			} else if (receiptBill.getBillType() == PosBillType.CANCEL.getValue()) { // 取消
																						// アラートを表示して処理を終了
				canCancel = false;

				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle("レシートエラー");
				alert.setMessage("取消会計を取り消すことはできません\n新たに商品を購入してください");

				alert.setPositiveButton(R.string.button_ok, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog, int whichButton) {

					}
				});
				alert.setCancelable(false);
				alert.create().show();
			}

			// Cached and registered DAOs are dropped so the next call builds them afresh from
			// connectionSource. This runs only when no query threw.
			DaoManager.clearDaoCache();
			DaoManager.clearCache();
			DaoManager.unregisterDao(connectionSource, billDao);
			DaoManager.unregisterDao(connectionSource, tPaymentDao);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return canCancel;
	}

	public void changeMode(final PosBillType mode) {
		// A confirmation is asked only when items are listed and the mode really changes, or when
		// a customer is set under STORES. Otherwise the mode switches at once.
		if ((this.purchaseListModel.purchaseList.size() != 0 && this.mode != mode)
				|| (customerModel != null && PrefKey.STORES_USE_FLG.getBoolean(this))) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			String message = "モードを切り替えますか？";
			String before = modeToString(this.mode);
			String after = modeToString(mode);
			message += "\n\t" + before + "→" + after;
			alert.setTitle("モード切替");
			alert.setMessage(message);

			alert.setPositiveButton(R.string.button_ok, new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(android.content.DialogInterface dialog, int whichButton) {
					// this.mode still holds the old mode here. Leaving SALE parks a non-empty list
					// in app data with its time and pic list, then opens a new ProductActivity in
					// the new mode. Other modes are reset in place.
					if (ProductActivity.this.mode == PosBillType.SALE) {
						if (ProductActivity.this.purchaseListModel.purchaseList.size() != 0) {
							ProductActivity.this.purchaseListModel.setRegistTime(ProductActivity.this.getCurrentTime());
							ProductActivity.this.purchaseListModel.setPicListModel(ProductActivity.this.picListModel);
							getAppData().addPurchaseList(purchaseListModel);
						}
						ProductDto productDto = new ProductDto();
						productDto.setMode(mode);
						ProductActivity.this.next(ProductActivity.class, productDto);
					} else {
						ProductActivity.this.mode = mode;
						ProductActivity.this.purchaseListModel.clear();
						ProductActivity.this.purchaseCancelModel.clear();
						ProductActivity.this.purchaseAdapter.notifyDataSetChanged();
						ProductActivity.this.calc();
						((PosQuery) q.id(R.id.modeButton)).text(getModeName(ProductActivity.this.mode));
						ProductActivity.this.refreshBackGroundColor();
						ProductActivity.this.dispReceiptNo();
						if (ProductActivity.this.mode == PosBillType.RETURNED) {
							dispReturn(true);
						} else {
							dispReturn(false);
							// 一時保存していた税率データを本来のデータに戻す
							PosActivity ac = ProductActivity.this;
							// A stored value other than "null" means a temporary tax rate and
							// rounding option is pending. They are copied back to TAX_RATE and
							// ROUND_OPT, and the temporaries are reset.
							if (!StringUtils.equals(PrefKey.TAX_RATE_TMP.getString(ac), "null")) {
								PrefKey.TAX_RATE.setInt(ac, PrefKey.TAX_RATE_TMP.getInt(ac));
								PrefKey.ROUND_OPT.setInt(ac, PrefKey.ROUND_OPT_TMP.getInt(ac));
								PrefKey.TAX_RATE_TMP.setString(ac, null);
								PrefKey.ROUND_OPT_TMP.setString(ac, null);
							}
							((PosQuery) q.id(R.id.taxRateChangeTxt)).text(PrefKey.TAX_RATE.getString(ac));
							((PosQuery) q.id(R.id.taxRateChangeBtn)).enabled(true);
						}

						setReducedTax();
					}
					outputClear();
				}
			});

			alert.setNegativeButton(R.string.button_cancel, new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(android.content.DialogInterface dialog, int whichButton) {

				}
			});
			alert.setCancelable(false);
			alert.create().show();
		} else {
			this.mode = mode;

			((PosQuery) q.id(R.id.modeButton)).text(getModeName(this.mode));
			refreshBackGroundColor();
			if (this.mode == PosBillType.RETURNED) {
				dispReturn(true);
			} else {
				dispReturn(false);
				// 一時保存していた税率データを本来のデータに戻す
				if (!StringUtils.equals(PrefKey.TAX_RATE_TMP.getString(this),
						"null")) {
					PrefKey.TAX_RATE.setInt(this, PrefKey.TAX_RATE_TMP.getInt(this));
					PrefKey.ROUND_OPT.setInt(this, PrefKey.ROUND_OPT_TMP.getInt(this));
					PrefKey.TAX_RATE_TMP.setString(this, null);
					PrefKey.ROUND_OPT_TMP.setString(this, null);
				}
				((PosQuery) q.id(R.id.taxRateChangeTxt)).text(PrefKey.TAX_RATE.getString(this));
			}

			setReducedTax();
			purchaseAdapter.notifyDataSetChanged();
		}

		dispReceiptNo();
	}

	private void dispReceiptNo() {
		if (this.mode == PosBillType.CANCEL) {
			((PosQuery) q.id(R.id.receiptNoRelativeLayout)).visibility(View.VISIBLE);
			String receiptNo = this.purchaseCancelModel.getRelatedReceiptNo();
			// "-1" means no related receipt is set yet, so the label keeps its text.
			if (!receiptNo.equals("-1")) {
				((PosQuery) q.id(R.id.receiptNoTextView)).text(receiptNo);
			}
		} else {
			((PosQuery) q.id(R.id.receiptNoRelativeLayout)).visibility(View.GONE);
			((PosQuery) q.id(R.id.receiptNoRelativeLayout)).text("");
		}
	}

	public String modeToString(PosBillType mode) {
		// Stays null for any mode other than the three below.
		String result = null;
		switch (mode) {
		case SALE:
			result = "売上モード";
			break;
		case RETURNED:
			result = "返品モード";
			break;
		case CANCEL:
			result = "取消モード";
			break;
		default:
			break;
		}
		return result;
	}

	public String getCurrentTime() {
		Calendar now = Calendar.getInstance();
		String registerTime;
		// AM_PM 0 is AM. HOUR runs 0 to 11 and minutes are zero-padded, so 14:07 gives "PM 2:07"
		// and 12:05 gives "PM 0:05".
		if (now.get(Calendar.AM_PM) == 0) {
			registerTime = "AM ";
		} else {
			registerTime = "PM ";
		}
		registerTime += now.get(Calendar.HOUR) + ":"
				+ StringUtils.leftPad(String.valueOf(now.get(Calendar.MINUTE)), 2, '0');
		return registerTime;
	}
}
