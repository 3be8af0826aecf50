package jp.co.nordalio.pos.activity;

import android.os.Bundle;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;

/**
 * 小計値引画面
 */
public class SubtotalDiscountActivity extends PosActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discount);
		setPosTitle(R.string.subtotal_discount_title);
	}

	@Override
	protected boolean isRegisterPrinter() {
		return false;
	}
}
