package jp.co.nordalio.pos.activity;

import android.os.Bundle;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.CashCountActivity;

/**
 * 釣銭準備金画面（金種別の釣銭準備金入力）
 */
public class StartServiceChangeActivity extends CashCountActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_service_change);
		setPosTitle(R.string.change_title);
	}

	@Override
	protected boolean isRegisterPrinter() {
		return false;
	}
}
