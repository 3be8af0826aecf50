package jp.co.nordalio.pos.activity;

import android.os.Bundle;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;

/**
 * ポイント後付画面
 */
public class AddPointActivity extends PosActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_point);
		setPosTitle(R.string.title_add_point);
	}

	@Override
	protected boolean isRegisterPrinter() {
		return false;
	}
}
