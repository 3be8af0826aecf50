package jp.co.nordalio.pos.activity;

import android.os.Bundle;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;

/**
 * ポイント利用画面
 */
public class PointDiscountActivity extends PosActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_discount);
		setPosTitle(R.string.point_discount_title);
	}

	@Override
	protected boolean isRegisterPrinter() {
		return false;
	}
}
