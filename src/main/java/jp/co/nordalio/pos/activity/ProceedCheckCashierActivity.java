/*
 * Shows this register's sales summary for the service date stored in preferences and prints it. A
 * user who is not logged in is sent back before anything loads. The list is read once in onCreate.
 * The output button prints that same list, titled with the date and headed with the shop code and
 * register number.
 */
package jp.co.nordalio.pos.activity;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.manager.SellingListManager;
import jp.co.nordalio.pos.manager.SellingListPrintManager;
import jp.co.nordalio.pos.model.SellingListModel;
import jp.co.nordalio.pos.view.adapter.SellingListAdapter;

/**
 * レジ別売上画面
 * <p>
 * このレジの営業日（開局日）の売上一覧をレジ内の会計から集計して表示し、印刷する。
 */
public class ProceedCheckCashierActivity extends PosActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_proceed_check_cashier);
		setPosTitle(R.string.check_cashier_title);
		// 開局・ログイン中のみ
		if (!isLogined()) {
			back();
			// Without the return, the rest of onCreate would still run after back.
			return;
		}

		final String date = PrefKey.START_SERVICE_DATE.getString(this);
		// Loaded only once; printing uses this snapshot and does not query again.
		final List<SellingListModel> sellingList = new SellingListManager(this).findList(date);
		q.id(R.id.proceedCkeckList).adapter(new SellingListAdapter(this, sellingList));

		q.id(R.id.outputBtn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored date is yyyyMMdd and is converted to the separated format for the
				// printed title.
				new SellingListPrintManager(ProceedCheckCashierActivity.this).print(sellingList,
						getString(R.string.check_cashier_title) + " "
								+ DateUtil.convert(date, DateUtil.Format.FORMAT_YYYYMMDD, DateUtil.Format.FORMAT_YYYYMMDD_WITH_SEPARATE),
						"店舗コード " + PrefKey.SHOP_CODE.getString(ProceedCheckCashierActivity.this)
								+ " レジ番号 " + PrefKey.REGISTER_NO.getString(ProceedCheckCashierActivity.this));
			}
		});
	}

	@Override
	protected boolean isRegisterPrinter() {
		return true;
	}
}
