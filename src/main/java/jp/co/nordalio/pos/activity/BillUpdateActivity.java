package jp.co.nordalio.pos.activity;

import android.os.Bundle;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;

/**
 * 会計情報再送信画面
 */
public class BillUpdateActivity extends PosActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_update);
		setPosTitle(R.string.title_bill_update);
	}

	@Override
	protected boolean isRegisterPrinter() {
		return false;
	}
}
