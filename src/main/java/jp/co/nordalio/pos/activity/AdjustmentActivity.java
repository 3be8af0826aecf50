/*
 * Closes the register's business day. It first shows the expected cash against the counted cash.
 * On confirm it checks that nothing is waiting to be sent, then in one database session advances
 * the adjustment number, records the count as register money, stamps the latest start-of-service
 * row and marks payments as adjusted. In the same session it deletes old sent bills. It then sends
 * the start-of-service log and swaps to an output screen listing past adjustments, from which a
 * period's sales list or the day's journal can be printed and the user logged off. Each database
 * step opens its own AndroidConnectionSource and closes it in a finally block.
 */
package jp.co.nordalio.pos.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.EmployeeDto;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.CashCountActivity;
import jp.co.nordalio.pos.common.constant.RegisterMoneyStateType;
import jp.co.nordalio.pos.common.constant.SendType;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.exception.TaxTypeException;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.entity.TAdjustment;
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
import jp.co.nordalio.pos.entity.TOperationLog;
import jp.co.nordalio.pos.entity.TPayment;
import jp.co.nordalio.pos.entity.TPointHistory;
import jp.co.nordalio.pos.entity.TPointReceipt;
import jp.co.nordalio.pos.entity.TRegisterMoney;
import jp.co.nordalio.pos.entity.TStartService;
import jp.co.nordalio.pos.manager.JournalManager;
import jp.co.nordalio.pos.manager.ReceiptPrintManager;
import jp.co.nordalio.pos.manager.RegisterMoneyManager;
import jp.co.nordalio.pos.manager.SellingListManager;
import jp.co.nordalio.pos.manager.SellingListPrintManager;
import jp.co.nordalio.pos.manager.SendDataManager;
import jp.co.nordalio.pos.model.AdjustmentHistoryModel;
import jp.co.nordalio.pos.model.JournalModel;
import jp.co.nordalio.pos.printer.PosPrinter;
import jp.co.nordalio.pos.printer.PosPrinterException;
import jp.co.nordalio.pos.printer.process.ProcessWaitingDialog;
import jp.co.nordalio.pos.service.StartServiceLogService;
import jp.co.nordalio.pos.view.DsToast;

/**
 * 精算画面（レジの締め、精算レポート）
 * <p>
 * 点検と同じく現金を数えて理論在高との差額を出し、精算ボタンでレジの営業日を締める。
 * 会計・開局・釣銭・操作ログに未送信があれば精算しない。精算すると精算番号（t_adjustment）を
 * 進め、レジ金に精算（状態3）を記録し、開局データに精算担当者・日時を入れて送信し、支払を精算済み
 * にし、会計データをレジに残す日数を過ぎた送信済みの会計を削除する。以後 startServiceCheck() は
 * false となり、起動画面から開局に戻る。
 */
public class AdjustmentActivity extends CashCountActivity {

	/** 金種別入力か */
	private boolean detailInput;

	/** 理論在高（釣銭準備金＋現金売上） */
	private int total;

	/**
	 * Reads one preference that both picks the layout and decides whether counts are entered per
	 * denomination; adjust() passes the same value to counted().
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		detailInput = PrefKey.RESERVE_MONEY_DETAIL_INPUT.getBoolean(this);
		setContentView(detailInput ? R.layout.activity_adjustment : R.layout.activity_adjustment2);
		setPosTitle(R.string.adjustment_title);
		// 開局・ログイン中のみ精算できる
		if (!isLogined()) {
			// Leaving before any database work means no total is computed and no buttons are
			// wired.
			back();
			return;
		}

		AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(this));
		try {
			// total is set once, here, and reused by adjust(), so the stored difference is against
			// the expected cash at the moment the screen opened.
			total = showTheoreticalCash(connectionSource);
		} finally {
			connectionSource.close();
		}
		// counted(detailInput) moves q to the count field, so the difference is worked out before q.id(difference)
		int difference = counted(detailInput) - total;
		// A positive difference means more cash was counted than expected; for example, 52,000
		// counted against 50,000 expected shows 2,000.
		q.id(R.id.difference).text(CommaUtil.withComma(difference));

		initCountTenKey(detailInput);

		q.id(R.id.confirmBtn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adjust();
			}
		});
	}

	/**
	 * 精算を行い、精算出力画面を表示します。
	 */
	private void adjust() {
		// 未送信のデータがあれば精算しない（送信をやり直す）
		int unsentError = findUnsentError();
		// This check runs before any change, so a refusal leaves the day open. All pending data is
		// then resent, and the user has to press confirm again.
		if (unsentError != 0) {
			DsToast.makeText(this, unsentError, Toast.LENGTH_LONG, 20).show();
			new SendDataManager(this).sendAll(true);
			return;
		}

		// The amount is read again at confirm time, so edits made after the screen opened are
		// included.
		int amount = counted(detailInput);
		int difference = amount - total;
		EmployeeDto employee = getAppData().getRegisterEmployee();
		TStartService startService;
		AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(this));
		try {
			// 精算番号を進める（t_adjustment は現在の精算番号の1行）
			Dao<TAdjustment, Integer> adjustmentDao = DaoManager.createDao(connectionSource, TAdjustment.class);
			// Only the first row is read. The very first adjustment creates that row with id 1.
			TAdjustment adjustment = adjustmentDao.queryBuilder().queryForFirst();
			if (adjustment == null) {
				adjustment = new TAdjustment();
				adjustment.setId(1);
				adjustmentDao.create(adjustment);
			} else {
				UpdateBuilder<TAdjustment, Integer> adjustmentUpdate = adjustmentDao.updateBuilder();
				// With no where clause the update applies to every row of a table that holds one
				// row, so an id of 5 becomes 6.
				adjustmentUpdate.updateColumnValue("id", adjustment.getId() + 1);
				adjustmentUpdate.update();
			}

			// レジ金に精算を記録（精算番号と紐付け、送信）
			new RegisterMoneyManager(this, connectionSource).registerCash(RegisterMoneyStateType.ADJUSTMENT.getValue(),
					amount, difference, String.valueOf(employee.getEmployeeId()));

			// 開局データに精算担当者・日時を記録
			Dao<TStartService, Integer> startServiceDao = DaoManager.createDao(connectionSource, TStartService.class);
			// The newest start-of-service row for this shop and register, by descending id, is the
			// one being closed.
			startService = startServiceDao.queryBuilder().orderBy("id", false).where()
					.eq("shopCode", PrefKey.SHOP_CODE.getString(this)).and()
					.eq("registerNo", PrefKey.REGISTER_NO.getString(this)).queryForFirst();
			startService.setAdjustmentEmployeeCode(employee.getEmployeeCode());
			startService.setAdjustmentEmployeeName(employee.getEmployeeName());
			startService.setAdjustmentDatetime(DateUtil.getNowTimestamp());
			// The row is marked unsent so that the StartServiceLogService send, which runs after
			// the session closes, uploads it.
			startService.setSendServer(SendType.UNSENT.getValue());
			startServiceDao.update(startService);

			// 支払を精算済みにする（現金売上の集計から外れる）
			Dao<TPayment, Integer> paymentDao = DaoManager.createDao(connectionSource, TPayment.class);
			UpdateBuilder<TPayment, Integer> paymentUpdate = paymentDao.updateBuilder();
			// Every payment not yet adjusted is flagged, so it now belongs to this closing.
			paymentUpdate.updateColumnValue("adjustment", 1).where().eq("adjustment", 0);
			paymentUpdate.update();

			// 会計データをレジに残す日数を過ぎた送信済みの会計を、送信した明細・支払などの行ごと削除する（t_bill は最後）
			Dao<TBill, Integer> billDao = DaoManager.createDao(connectionSource, TBill.class);
			// This query is never run on its own; it becomes the subquery that picks the receipt
			// numbers to delete.
			QueryBuilder<TBill, Integer> oldBills = billDao.queryBuilder().selectColumns("receiptNo");
			// A bill qualifies when it has been sent and is dated before today minus the keep term
			// in days. With a term of 30, a sent bill from 31 days ago is deleted and one from 29
			// days ago stays.
			oldBills.where().lt("receiptDate", DateUtil.addTime(DateUtil.createToday(), Calendar.DATE, -PrefKey.DATA_KEEP_TERM.getInt(this)))
					.and().eq("sendServer", SendType.SENT.getValue());
			// t_bill comes last because every delete's subquery reads it. Removing those bills
			// first would leave the subquery empty and the related rows in place.
			for (Class<?> table : new Class<?>[] { TBillDetail.class, TDiscount.class, TDetailDiscount.class, TPayment.class, TPointHistory.class,
					TCoupon.class, TDetailTax.class, TPointReceipt.class, TBillCalculate.class, TBillOmInfo.class, TBillOmCampaign.class,
					TBillStoresDetail.class, TBill.class }) {
				DeleteBuilder<?, ?> delete = DaoManager.createDao(connectionSource, table).deleteBuilder();
				delete.where().in("receiptNo", oldBills);
				delete.delete();
			}
		} catch (SQLException e) {
			// On failure the method stops here: nothing is sent and the output screen is not
			// shown.
			e.printStackTrace();
			DsToast.makeText(this, R.string.toast_error_alert, Toast.LENGTH_LONG, 20).show();
			return;
		} finally {
			connectionSource.close();
		}
		new SendDataManager(this).send(StartServiceLogService.class);

		// startService is assigned by this point, because the catch block returns.
		showOutput(startService);
	}

	/**
	 * 未送信データのチェック
	 *
	 * @return 未送信がある場合はそのメッセージ、なければ0
	 */
	private int findUnsentError() {
		// Tables are checked in this order, and the first one with an unsent row decides the
		// message, so unsent bills are reported ahead of logs.
		Object[][] checks = {
				{ TBill.class, R.string.toast_openRegister_unsent_error },
				{ TStartService.class, R.string.toast_openRegister_log_error },
				{ TRegisterMoney.class, R.string.toast_change_unsent_error },
				{ TOperationLog.class, R.string.toast_log_unsent_error } };
		AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(this));
		try {
			for (Object[] check : checks) {
				Dao<?, ?> dao = DaoManager.createDao(connectionSource, (Class<?>) check[0]);
				if (dao.queryBuilder().where().eq("sendServer", SendType.UNSENT.getValue()).countOf() > 0) {
					// The second entry of each pair is a string resource id, which becomes the
					// toast text.
					return (Integer) check[1];
				}
			}
		} catch (SQLException e) {
			// Database errors are raised as unchecked exceptions rather than letting the
			// adjustment go ahead.
			throw new RuntimeException(e);
		} finally {
			connectionSource.close();
		}
		return 0;
	}

	/**
	 * 精算出力画面：今回の営業時間、精算履歴（タップでその期間の売上一覧を印刷）、ジャーナル出力、終了（開局画面へ）
	 */
	private void showOutput(TStartService startService) {
		// Replaces the count screen within the same activity. The period shown runs from the start
		// time to the adjustment time just stored.
		setContentView(R.layout.activity_adjustment_confirm);
		setPosTitle(R.string.title_adjustment_output);
		q.id(R.id.startServiceDatetime).text(
				DateUtil.format(startService.getStartDatetime(), DateUtil.Format.FORMAT_YYYYMMDDHHMMSS_WITH_SEPARATE) + " 〜 "
				+ DateUtil.format(startService.getAdjustmentDatetime(), DateUtil.Format.FORMAT_YYYYMMDDHHMMSS_WITH_SEPARATE));

		final LayoutInflater inflater = LayoutInflater.from(this);
		// Rows reuse convertView when the list supplies one and inflate the row layout only
		// otherwise.
		q.id(R.id.adjustmentList).adapter(new ArrayAdapter<AdjustmentHistoryModel>(this, R.layout.view_list_adjustment, findHistory()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.view_list_adjustment, null);
				}
				AdjustmentHistoryModel item = getItem(position);
				((TextView) convertView.findViewById(R.id.adjustmentId)).setText("No." + item.getAdjustmentId());
				((TextView) convertView.findViewById(R.id.adjustmentDatetime)).setText(item.getStartServiceTime() + " 〜 " + item.getAdjustmentTime());
				return convertView;
			}
		});
		q.id(R.id.adjustmentList).itemClicked(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AdjustmentHistoryModel item = (AdjustmentHistoryModel) parent.getItemAtPosition(position);
				// Tapping a history row prints the sales list of the bills between that row's
				// start and adjustment times. The printout is titled with the row's adjustment
				// number and ends with the shop code and register number.
				new SellingListPrintManager(AdjustmentActivity.this).print(
						new SellingListManager(AdjustmentActivity.this).findAdjustmentBillList(item.getStartServiceTime(), item.getAdjustmentTime()),
						getString(R.string.adjustment_title) + " No." + item.getAdjustmentId(), item.getStartServiceTime() + " 〜 " + item.getAdjustmentTime(),
						"店舗コード " + PrefKey.SHOP_CODE.getString(AdjustmentActivity.this) + " レジ番号 " + PrefKey.REGISTER_NO.getString(AdjustmentActivity.this));
			}
		});

		q.id(R.id.outputJournalBtn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				printJournal();
			}
		});
		// 精算後は開局していないため、ログアウトして起動画面（開局）へ
		q.id(R.id.closeBtn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logoff(MainActivity.class);
			}
		});
	}

	/**
	 * 精算履歴（新しい順）：レジ金の精算ごとに、その前の開局からの期間
	 */
	private List<AdjustmentHistoryModel> findHistory() {
		List<AdjustmentHistoryModel> list = new ArrayList<>();
		AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(this));
		try {
			Dao<TRegisterMoney, Integer> registerMoneyDao = DaoManager.createDao(connectionSource, TRegisterMoney.class);
			// Rows come oldest first by id and are limited to the start-of-service and adjustment
			// states.
			List<TRegisterMoney> rows = registerMoneyDao.queryBuilder().orderBy("id", true).where()
					.in("stateType", RegisterMoneyStateType.START_SERVICE.getValue(), RegisterMoneyStateType.ADJUSTMENT.getValue())
					.query();
			String startServiceTime = null;
			for (TRegisterMoney row : rows) {
				String time = DateUtil.format(row.getRegisterDatetime(), DateUtil.Format.FORMAT_YYYYMMDDHHMMSS_WITH_SEPARATE);
				// Each start sets the time carried into the next adjustment row, so an adjustment
				// is paired with the latest start before it. An adjustment with no earlier start
				// gets a null start time.
				if (row.getStateType() == RegisterMoneyStateType.START_SERVICE.getValue()) {
					startServiceTime = time;
				} else {
					AdjustmentHistoryModel model = new AdjustmentHistoryModel();
					model.setAdjustmentId(row.getAdjustmentId());
					model.setStartServiceTime(startServiceTime);
					model.setAdjustmentTime(time);
					// Inserting at the front reverses the order. Rows start S1, adjust A1, start
					// S2, adjust A2 give the list S2 to A2, then S1 to A1.
					list.add(0, model);
				}
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			connectionSource.close();
		}
		return list;
	}

	/**
	 * 営業日の会計のジャーナルを印刷します。
	 */
	private void printJournal() {
		// The journal covers the business date saved when service started, printed with the
		// reduced-tax settings.
		final List<JournalModel> journalList = new JournalManager(this).findJournalList(PrefKey.START_SERVICE_DATE.getString(this),
				PrefKey.USE_REDUCED_TAX.getBoolean(this), PrefKey.SYMBOL_OF_REDUCED_TAX.getString(this));
		// A null list means there is nothing to print.
		if (journalList == null) {
			DsToast.makeText(this, R.string.toast_no_adjustment_error, Toast.LENGTH_LONG, 20).show();
			return;
		}
		final PosPrinter printer = getRegisterPrinter();
		if (printer == null) {
			DsToast.makeText(this, R.string.toast_printer_connection_error, Toast.LENGTH_LONG, 20).show();
			return;
		}
		// The dialog is shown while printing runs on a background thread, off the UI thread.
		final ProcessWaitingDialog dialog = new ProcessWaitingDialog(this);
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ReceiptPrintManager manager = new ReceiptPrintManager(AdjustmentActivity.this, printer);
					// If connect() fails, nothing is printed and no message is shown. Once
					// connected, close() runs even if printing throws.
					if (manager.connect()) {
						try {
							manager.printJournal(journalList);
						} finally {
							manager.close();
						}
					}
				} catch (PosPrinterException | TaxTypeException e) {
					// A toast must be shown from the UI thread, hence runOnUiThread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DsToast.makeText(getApplicationContext(), R.string.toast_printer_output_error, Toast.LENGTH_LONG, 20).show();
						}
					});
				}
				// Reached after success or after a caught printer or tax error, so in both cases
				// the dialog closes.
				dialog.dismiss();
			}
		}).start();
	}

	/**
	 * This screen prints, through getRegisterPrinter(); the point screen returns false.
	 */
	@Override
	protected boolean isRegisterPrinter() {
		return true;
	}
}
