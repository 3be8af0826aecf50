package jp.co.nordalio.pos.activity;

import android.os.Bundle;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;

/**
 * 会計明細画面（会計一覧、未送信・競合一覧）
 */
public class BillCheckActivity extends PosActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_check);
		setPosTitle(R.string.bill_title);
	}

	@Override
	protected boolean isRegisterPrinter() {
		return false;
	}
}
