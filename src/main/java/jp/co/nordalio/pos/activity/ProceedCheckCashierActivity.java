package jp.co.nordalio.pos.activity;

import android.os.Bundle;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;

/**
 * レジ別売上画面
 */
public class ProceedCheckCashierActivity extends PosActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_proceed_check_cashier);
		setPosTitle(R.string.check_cashier_title);
	}

	@Override
	protected boolean isRegisterPrinter() {
		return true;
	}
}
