package jp.co.nordalio.pos.activity;

import android.os.Bundle;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;

/**
 * OM仮会員登録画面
 */
public class CustomerTmpRegisterActivity extends PosActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_tmp_register);
		setPosTitle(R.string.title_customer_tmp);
	}

	@Override
	protected boolean isRegisterPrinter() {
		return false;
	}
}
