package jp.co.nordalio.pos.activity;

import android.os.Bundle;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.CashCountActivity;

/**
 * 点検画面（途中の売上点検と現金の計数）
 */
public class InspectActivity extends CashCountActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inspect);
		setPosTitle(R.string.inspect_title);
	}

	@Override
	protected boolean isRegisterPrinter() {
		return true;
	}
}
