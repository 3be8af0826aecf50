/*
 * Computes two figures for a register cash check from the local ORMLite database: the change fund
 * recorded at the latest service start, and cash sales. Both methods take a connection source from
 * the caller, create the DAOs they need, and unregister them afterwards. Any exception is rethrown
 * wrapped in RuntimeException. The held activity is used only to read preference values, namely
 * the service start date and the stores-use flag.
 */
package jp.co.nordalio.pos.manager;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.BillType;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.constant.RegisterMoneyStateType;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.entity.MPayment;
import jp.co.nordalio.pos.entity.TBill;
import jp.co.nordalio.pos.entity.TPayment;
import jp.co.nordalio.pos.entity.TRegisterMoney;

public class CashCheckManager {
	private PosActivity activity;
	
	public CashCheckManager(PosActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * 準備金取得
	 */
	public int getChangeFund(AndroidConnectionSource connectionSource) {
		// Sorts register money rows by id descending and takes the first START_SERVICE row, so the
		// most recent service start wins; for example, start rows with ids 3 and 7 give the amount
		// of row 7.
		try {
			Dao<TRegisterMoney, Integer> tRegisterMoneyDao = 
					DaoManager.createDao(connectionSource, TRegisterMoney.class);

			TRegisterMoney latestRegisterMoney = tRegisterMoneyDao.queryBuilder()
					.orderBy("id", false)
					.limit(1L)
					.where()
					.eq("stateType", RegisterMoneyStateType.START_SERVICE.getValue())
					.queryForFirst();

			int changeFund = latestRegisterMoney.getAmount();
			DaoManager.unregisterDao(connectionSource, tRegisterMoneyDao);
			return changeFund;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
	}

	/**
	 * 現金売上取得
	 */
	public int getCashSales(AndroidConnectionSource connectionSource) {

		int cashSales = 0;
		int change = 0;
		List<TBill> billList;
		List<String> cancelReceiptlist = new ArrayList<String>();
		Dao<TPayment, Integer> tPaymentDao;

		// First pass collects receipt numbers to exclude. It scans only bills dated on the stored
		// service start date, and a CANCEL bill counts only when its first payment has adjustment
		// 0; a cancel with no payment is treated as adjustment 1 and ignored.
		try {

			Dao<TBill, Integer>  billDao = DaoManager.createDao(connectionSource, TBill.class);
			tPaymentDao = DaoManager.createDao(connectionSource, TPayment.class);


			QueryBuilder<TBill, Integer> tPaymentQb = billDao.queryBuilder();
				Where<TBill, Integer> where = tPaymentQb.where();

				String dateStr = PrefKey.START_SERVICE_DATE.getString(activity);
				Date date = DateUtil.toDate(dateStr, DateUtil.Format.FORMAT_YYYYMMDD);


				where.eq("receiptDate", date);

				billList = billDao.query(where.prepare());

				for (TBill tb : billList) {
					if (tb.getBillType() == BillType.CANCEL.getValue()) {
						TPayment pay = tPaymentDao.queryBuilder().where().eq(
								"receiptNo", tb.getReceiptNo()).queryForFirst();
						int adjust = (pay != null) ? pay.getAdjustment() : 1;
						if (adjust == 0) {
							// Both the cancel receipt and the receipt it cancels are listed, so
							// while the stores flag is off, payments on either side of the pair
							// are skipped in the second pass.
							cancelReceiptlist.add(tb.getReceiptNo());
							cancelReceiptlist.add(tb.getRelatedReceiptNo());

						}
					}
				}
			DaoManager.unregisterDao(connectionSource, tPaymentDao);
			DaoManager.unregisterDao(connectionSource, billDao);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		try {

			tPaymentDao = DaoManager.createDao(connectionSource, TPayment.class);
			Dao<MPayment, Integer> mPaymentDao = DaoManager.createDao(connectionSource, MPayment.class);
			Dao<TBill, Integer> tBillDao = DaoManager.createDao(connectionSource, TBill.class);



			// Second pass: every payment with paymentChangeType 2 and adjustment 0 is considered,
			// with no date condition in this query. A master cashType of 2 moves amount into
			// cashSales; any other cashType moves keep minus amount into change.
			Where<TPayment, Integer> where = tPaymentDao.queryBuilder().where();
			where.eq("paymentChangeType", 2).and().eq("adjustment", 0);


			List<TPayment> paymentList = tPaymentDao.query(where.prepare());

			QueryBuilder<MPayment, Integer> mPaymentQb = mPaymentDao.queryBuilder();
			QueryBuilder<TBill, Integer> tBillQb = tBillDao.queryBuilder();

			for (TPayment tb : paymentList) {

				// Each where() call starts a new clause on the shared builder, so the previous
				// iteration's condition does not carry over.
				Where<MPayment, Integer> mPaymentwhere = mPaymentQb.where();

				mPaymentwhere.eq("paymentId", tb.getPaymentId());

				MPayment mPayment = mPaymentDao.queryForFirst(mPaymentwhere.prepare());

				//取消で在庫同期無し場合、レシートがスキップ
				if (!(cancelReceiptlist.contains(tb.getReceiptNo())
						&& !PrefKey.STORES_USE_FLG.getBoolean(activity))) {
					Where<TBill, Integer> tBillWhere = tBillQb.where();

					tBillWhere.eq("receiptNo", tb.getReceiptNo());

					TBill tBill = tBillDao.queryForFirst(tBillWhere.prepare());
					if (tBill.getBillType() == PosBillType.SALE.getValue()) {
						if (mPayment.getCashType() != 2) {
							change += (tb.getKeep() - tb.getAmount());
						} else {
							cashSales += tb.getAmount();
						}
					} else if (tBill.getBillType() == PosBillType.RETURNED.getValue()) {
						if (mPayment.getCashType() != 2) {
							change -= (tb.getKeep() - tb.getAmount());
						} else {
							cashSales -= tb.getAmount();
						}
					} else {
						// Bills that are neither SALE nor RETURNED are judged by their related
						// receipt: a related SALE reverses the sign, and any other related type
						// keeps the sale sign.
						tBillWhere = tBillQb.where();
						tBillWhere.eq("receiptNo", tBill.getRelatedReceiptNo());
						tBill = tBillDao.queryForFirst(tBillWhere.prepare());
						if (tBill.getBillType() == PosBillType.SALE.getValue()) {
							if (mPayment.getCashType() != 2) {
								change -= (tb.getKeep() - tb.getAmount());
							} else {
								cashSales -= tb.getAmount();
							}
						} else {
							if (mPayment.getCashType() != 2) {
								change += (tb.getKeep() - tb.getAmount());
							} else {
								cashSales += tb.getAmount();
							}
						}
					}
				}
			}
			// Accumulated change is subtracted once at the end. For example, on sale bills a
			// cashType 2 payment of 1000 plus another payment with keep 1200 and amount 1000 gives
			// 1000 minus 200 = 800.
			cashSales -= change;
			DaoManager.unregisterDao(connectionSource, tPaymentDao);
			DaoManager.unregisterDao(connectionSource, mPaymentDao);
			DaoManager.unregisterDao(connectionSource, tBillDao);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}


		return cashSales;
	}

}
