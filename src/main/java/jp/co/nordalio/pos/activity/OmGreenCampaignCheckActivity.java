package jp.co.nordalio.pos.activity;

import android.os.Bundle;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;

/**
 * グリーンキャンペーン明細画面
 */
public class OmGreenCampaignCheckActivity extends PosActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_om_green_campaign_check);
		setPosTitle(R.string.title_om_green_campaign_detail);
	}

	@Override
	protected boolean isRegisterPrinter() {
		return true;
	}
}
