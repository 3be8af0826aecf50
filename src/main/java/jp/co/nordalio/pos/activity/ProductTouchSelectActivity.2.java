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
import java.util.Date;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.CustomerDisplayActivity;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.entity.TBill;
import jp.co.nordalio.pos.entity.TPayment;
import jp.co.nordalio.pos.view.DsToast;
import jp.co.nordalio.pos.view.popup.PopupTenKey;
import jp.co.nordalio.pos.view.popup.StoresCustomerSearchPopup;
import org.apache.commons.lang3.time.DateUtils;

public class ProductTouchSelectActivity extends CustomerDisplayActivity {

	/**
	 * 共通
	 */
	/** 商品一覧アダプター */
	ProductAdapter productAdapter;
	/** DBコネクション */
	private AndroidConnectionSource connectionSource;

	/** 表示中のトースト */
	protected Toast limetedToast;
	/** 会計モード */
	PosBillType mode = PosBillType.SALE;

	/** 顧客検索ポップアップ */
	private PopupTenKey popCustomer;
	private StoresCustomerSearchPopup popStoresCustomer;

	@Override
	protected void onStart() {
		super.onStart();
		// Connects to the customer display only when no socket exists yet, so restarting the
		// activity does not open a second connection.
		if (getAppData().getSocket() == null) {
			connectToDisplay(this);
		}
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * onKeyEvent ﾊﾞｰｺｰﾄﾞﾘｰﾀﾞｰ用
	 * @param keyCode キーコード
	 * @param event KeyEventオブジェクト
	 */
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		// The text is read on key down and cleared on the matching key up, so it is processed
		// before it is erased.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				String code = q.id(view).getText().toString().trim();
				processBarcode(code);
			}
		} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
			// イベントビューの入力テキスト削除
			((PosQuery) q.id(view)).text("");
		}
		// Returns false so the key event is not consumed.
		return false;
	}

	/**
	 * バーコードをもとに処理を行う
	 * @param code バーコード
	 * */
	private void processBarcode(String code) {
		// Clears the product selection before the code is handled, even when the code is null or
		// is ignored.
		productAdapter.productNotSelected();

		if (code != null) {
			if (mode == PosBillType.SALE) {
				//会計時の処理分岐
				if (popCustomer != null && popCustomer.isShowing()) {
					popCustomer.findCustomerInfo(code);
				} else if (popStoresCustomer != null && popStoresCustomer.isShowing()) {
					popStoresCustomer.findCustomerInfo(code);
				} else {
					// Only codes of length 8 or 13 are added as products. Any other length is
					// dropped without a message.
					if (code.length() == 8 || code.length() == 13) {
						addPurchase(code);
					}
				}
			} else if (mode == PosBillType.RETURNED) {
				//返品時の処理分岐
				if (popCustomer != null && popCustomer.isShowing()) {
					popCustomer.findCustomerInfo(code);
				} else if (code.length() == 8 || code.length() == 13){
					addPurchase(code);
				}
			} else if (mode == PosBillType.CANCEL) {
				//取消時の処理分岐
				if (code.length() == 22) {
					if (checkReceipt(code)) {
						loadReceipt(code);
					}
				}
			}
		}

	}

	/**
	 * レシート番号をセット
	 * @param code レシート番号
	 */
	public void setReceiptNo(String code) {
		((PosQuery) q.id(R.id.receiptNoTextView)).text(code);
		// Loads directly, with no checkReceipt call.
		loadReceipt(code);
	}

	/**
	 * 対象のレシートが取消可能か確認し、不可の場合はエラーを表示する
	 * @param code レシート番号
	 * @return 取消可能な場合true
	 */
	public boolean checkReceipt(String code) {

		// Starts as true, and each failed rule below sets it to false and shows its own message.
		// Only one message is ever shown per call.
		Boolean canCancel = true;

		try {
			Dao<TBill, Integer> billDao = DaoManager.createDao(connectionSource, TBill.class);
			QueryBuilder<TBill, Integer> billQB;
			Where<TBill, Integer> billWhere;
			billQB = billDao.queryBuilder();

			//1.対象のレシートがあるか検索
			billWhere = billQB.where();
			billWhere.eq("receiptNo", code);
			TBill receiptBill = billDao.queryForFirst(billWhere.prepare());

			Dao<TPayment, Integer> tPaymentDao = DaoManager.createDao(connectionSource, TPayment.class);
			QueryBuilder<TPayment, Integer> paymentQB;
			Where<TPayment, Integer> paymentWhere;
			paymentQB = tPaymentDao.queryBuilder();

			//1.対象のレシートの支払情報を検索
			paymentWhere = paymentQB.where();
			paymentWhere.eq("receiptNo", code);
			// The payment is looked up before knowing whether the bill exists. It is read only on
			// the same-day path.
			TPayment receiptPayment = tPaymentDao.queryForFirst(paymentWhere.prepare());


			if (receiptBill == null) {
				canCancel = false;
				AlertDialog.Builder alert = new AlertDialog.Builder(ProductTouchSelectActivity.this);
				alert.setTitle("\u30ec\u30b7\u30fc\u30c8\u30a8\u30e9\u30fc");
				alert.setMessage("\u5bfe\u8c61\u306e\u30ec\u30b7\u30fc\u30c8\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093\n\u30ec\u30b7\u30fc\u30c8\u756a\u53f7\u3092\u78ba\u8a8d\u3057\u3066\u304f\u3060\u3055\u3044");
				alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alert.setCancelable(false);
				alert.create().show();
			} else {

				int billType = receiptBill.getBillType();
				// Only a CANCEL-type receipt is refused here. Any other type outside SALE and
				// RETURNED passes with canCancel still true.
				if (billType != PosBillType.SALE.getValue() && billType != PosBillType.RETURNED.getValue()) {
					if (receiptBill.getBillType() == PosBillType.CANCEL.getValue()) {
						canCancel = false;
						AlertDialog.Builder alert = new AlertDialog.Builder(ProductTouchSelectActivity.this);
						alert.setTitle("\u30ec\u30b7\u30fc\u30c8\u30a8\u30e9\u30fc");
						alert.setMessage("\u53d6\u6d88\u4f1a\u8a08\u3092\u53d6\u308a\u6d88\u3059\u3053\u3068\u306f\u3067\u304d\u307e\u305b\u3093\n\u65b0\u305f\u306b\u5546\u54c1\u3092\u8cfc\u5165\u3057\u3066\u304f\u3060\u3055\u3044");
						alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						alert.setCancelable(false);
						alert.create().show();
					}
				} else {
					//2.対象のレシートで取消処理済みか検索
					Where<TBill, Integer> canceledBillWhere;
					canceledBillWhere = billQB.where();
					// Another bill whose relatedReceiptNo equals this code means this receipt was
					// already cancelled, so it cannot be cancelled twice.
					canceledBillWhere.eq("relatedReceiptNo", code);
					TBill canceledBill = billDao.queryForFirst(canceledBillWhere.prepare());

					if (canceledBill != null) {
						canCancel = false;
						toastCancel();
						limetedToast = DsToast.makeText(ProductTouchSelectActivity.this, R.string.toast_canceledReceipt_error, Toast.LENGTH_LONG, 20.0F);
						limetedToast.setGravity(Gravity.CENTER, 0, 0);
						limetedToast.show();
					} else {
						// With this flag set, only receipts dated after the start-service date are
						// refused. The same-day rule and the adjustment rule are not applied.
						if (PrefKey.STORES_USE_FLG.getBoolean(this)) {
							Date nowDate = DateUtil.toDate(PrefKey.START_SERVICE_DATE.getString(this), DateUtil.Format.FORMAT_YYYYMMDD);
							Date BillDate = receiptBill.getReceiptDate();
							// This compares full timestamps to the millisecond, not calendar days.
							if (nowDate.getTime() < BillDate.getTime()) {
								canCancel = false;
								AlertDialog.Builder alert = new AlertDialog.Builder(ProductTouchSelectActivity.this);
								alert.setTitle("\u53d6\u6d88\u30a8\u30e9\u30fc");
								alert.setMessage("\u672a\u6765\u306e\u4f1a\u8a08\u306f\u53d6\u6d88\u3067\u304d\u307e\u305b\u3093\n\u958b\u5c40\u65e5\u3092\u898b\u76f4\u3057\u3066\u304f\u3060\u3055\u3044");
								alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								});
								alert.setCancelable(false);
								alert.create().show();
							}
						} else {
							Date nowDate = DateUtil.toDate(PrefKey.START_SERVICE_DATE.getString(this), DateUtil.Format.FORMAT_YYYYMMDD);
							Date BillDate = receiptBill.getReceiptDate();
							// && binds tighter than ||, so this reads as "not the same day, or a
							// payment exists with adjustment 1". A receipt with no payment row is
							// blocked only by the date.
							if (!DateUtils.isSameDay(nowDate, BillDate)|| receiptPayment != null && receiptPayment.getAdjustment() == 1) {
								canCancel = false;
								AlertDialog.Builder alert = new AlertDialog.Builder(ProductTouchSelectActivity.this);
								alert.setTitle("\u53d6\u6d88\u671f\u9650\u30a8\u30e9\u30fc");
								alert.setMessage("\u7cbe\u7b97\u6e08\u306e\u4f1a\u8a08\u306f\u53d6\u6d88\u3067\u304d\u307e\u305b\u3093\n\u5546\u54c1\u306e\u8fd4\u54c1\u3067\u884c\u3063\u3066\u304f\u3060\u3055\u3044");
								alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								});
								alert.setCancelable(false);
								alert.create().show();
							}
						}
					}
				}

			}
			// Runs only when no SQLException was thrown. It drops the cached DAOs so the next
			// createDao builds new ones.
			DaoManager.clearDaoCache();
			DaoManager.clearCache();
			DaoManager.unregisterDao(connectionSource, billDao);
			DaoManager.unregisterDao(connectionSource, tPaymentDao);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		return canCancel;
	}

}
