package jp.co.nordalio.pos.activity;

import android.os.Bundle;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;

/**
 * 単品値引・単価変更画面
 */
public class DiscountActivity extends PosActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discount);
		setPosTitle(R.string.discount_title);
	}

	@Override
	protected boolean isRegisterPrinter() {
		return false;
	}
}
