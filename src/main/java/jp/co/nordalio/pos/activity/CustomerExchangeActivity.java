package jp.co.nordalio.pos.activity;

import android.os.Bundle;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;

/**
 * OM会員切替画面
 */
public class CustomerExchangeActivity extends PosActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_exchange);
		setPosTitle(R.string.title_customer_exchange);
	}

	@Override
	protected boolean isRegisterPrinter() {
		return false;
	}
}
