package jp.co.nordalio.pos.activity;

import android.os.Bundle;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;

/**
 * 過去レシート画面（指定日の会計一覧）
 */
public class PastBillActivity extends PosActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_past_bill);
		setPosTitle(R.string.title_past_bill);
	}

	@Override
	protected boolean isRegisterPrinter() {
		return false;
	}
}
