/*
 * Counts the cash in the drawer and compares the count with the expected total that
 * showTheoreticalCash reads from the database. On opening, the screen also shows how many bills
 * are still unsent. Confirming recounts the cash, records an INSPECT register-money entry with the
 * amount and the difference through RegisterMoneyManager, and then switches to a result layout
 * listing sales for START_SERVICE_DATE.
 */
package jp.co.nordalio.pos.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.sql.SQLException;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.CashCountActivity;
import jp.co.nordalio.pos.common.constant.RegisterMoneyStateType;
import jp.co.nordalio.pos.common.constant.SendType;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.entity.TBill;
import jp.co.nordalio.pos.manager.RegisterMoneyManager;
import jp.co.nordalio.pos.manager.SellingListManager;
import jp.co.nordalio.pos.view.DsToast;
import jp.co.nordalio.pos.view.adapter.SellingListAdapter;

/**
 * 点検画面（途中の売上点検と現金の計数）
 * <p>
 * ドロアの現金を金種別（RESERVE_MONEY_DETAIL_INPUT=false なら合計金額）で数え、
 * 理論在高（釣銭準備金＋現金売上）との差額を表示する。点検ボタンで点検としてレジ金に記録
 * （RegisterMoneyService で送信）し、当日の売上一覧を表示する。
 */
public class InspectActivity extends CashCountActivity {

	/** 金種別入力か */
	private boolean detailInput;

	/** 理論在高（釣銭準備金＋現金売上） */
	private int total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before setContentView because it decides which layout is loaded, and later which
		// count input is used.
		detailInput = PrefKey.RESERVE_MONEY_DETAIL_INPUT.getBoolean(this);
		setContentView(detailInput ? R.layout.activity_inspect : R.layout.activity_inspect2);
		setPosTitle(R.string.inspect_title);
		// 開局・ログイン中のみ点検できる
		if (!isLogined()) {
			back();
			return;
		}

		AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(this));
		long unsent;
		try {
			total = showTheoreticalCash(connectionSource);

			// 未送信の会計
			Dao<TBill, Integer> billDao = DaoManager.createDao(connectionSource, TBill.class);
			unsent = billDao.queryBuilder().where().eq("sendServer", SendType.UNSENT.getValue()).countOf();
		} catch (SQLException e) {
			// Any database error while loading ends with a RuntimeException instead of showing a
			// partial total.
			throw new RuntimeException(e);
		} finally {
			connectionSource.close();
		}
		q.id(R.id.unsentServerCount).text(unsent + "件");
		// INVISIBLE keeps the icon's space, so the layout does not move when there are no unsent
		// bills.
		q.id(R.id.unsentServerIcon).visibility(unsent > 0 ? View.VISIBLE : View.INVISIBLE);
		// counted(detailInput) moves q to the count field, so the difference is worked out before q.id(difference)
		int difference = counted(detailInput) - total;
		q.id(R.id.difference).text(CommaUtil.withComma(difference));

		initCountTenKey(detailInput);

		q.id(R.id.confirmBtn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inspect();
			}
		});
	}

	/**
	 * 点検をレジ金に記録し、点検結果と当日の売上一覧を表示します。
	 */
	private void inspect() {
		// Recounted at confirmation so the recorded amount includes edits made after the screen
		// opened. For example, a total of 50000 with 49500 counted gives -500.
		int amount = counted(detailInput);
		int difference = amount - total;
		try {
			String registerUser = String.valueOf(getAppData().getRegisterEmployee().getEmployeeId());
			new RegisterMoneyManager(this).registerCash(RegisterMoneyStateType.INSPECT.getValue(), amount, difference, registerUser);
		} catch (SQLException e) {
			// After a save error the count layout stays in place, so the inspection can be
			// confirmed again.
			DsToast.makeText(this, R.string.toast_error_alert, Toast.LENGTH_LONG, 20).show();
			return;
		}

		// Only after a successful record is the layout replaced with the result view.
		setContentView(R.layout.activity_inspect_confirm);
		setPosTitle(R.string.inspect_title);
		q.id(R.id.changeSum).text(CommaUtil.withComma(amount));
		q.id(R.id.difference).text(CommaUtil.withComma(difference));
		SellingListManager sellingListManager = new SellingListManager(this);
		q.id(R.id.inspectList).adapter(new SellingListAdapter(this, sellingListManager.findList(PrefKey.START_SERVICE_DATE.getString(this))));
	}

	@Override
	protected boolean isRegisterPrinter() {
		return true;
	}
}
