package jp.co.nordalio.pos.activity;

import android.os.Bundle;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;

/**
 * グリーンキャンペーン付与画面
 */
public class OmGreenCampaignAddActivity extends PosActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_om_green_campaign_add);
		setPosTitle(R.string.title_om_green_campaign_add);
	}

	@Override
	protected boolean isRegisterPrinter() {
		return true;
	}
}
