package jp.co.nordalio.pos.activity;

import android.os.Bundle;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.CashCountActivity;

/**
 * 精算画面（レジの締め、精算レポート）
 */
public class AdjustmentActivity extends CashCountActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adjustment);
		setPosTitle(R.string.adjustment_title);
	}

	@Override
	protected boolean isRegisterPrinter() {
		return true;
	}
}
