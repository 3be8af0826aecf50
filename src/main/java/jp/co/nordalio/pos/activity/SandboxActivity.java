package jp.co.nordalio.pos.activity;

import android.os.Bundle;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;

/**
 * 開発者メニュー画面
 */
public class SandboxActivity extends PosActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sandbox);
		setPosTitle(R.string.slide_development);
	}

	@Override
	protected boolean isRegisterPrinter() {
		return false;
	}
}
