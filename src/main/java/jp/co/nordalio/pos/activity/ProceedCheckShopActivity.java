package jp.co.nordalio.pos.activity;

import android.os.Bundle;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;

/**
 * 店舗別売上画面
 */
public class ProceedCheckShopActivity extends PosActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_proceed_check_shop);
		setPosTitle(R.string.check_shop_title);
	}

	@Override
	protected boolean isRegisterPrinter() {
		return true;
	}
}
