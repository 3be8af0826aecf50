/*
 * Change-fund entry screen opened from the start-service screen. A boolean preference picks the
 * layout: per-denomination counting through the CashCountActivity helpers, or one field for the
 * total. On confirm, the StartServiceDto that was passed in (or a new one) gets
 * counted(detailInput) as changeSum and is handed back to StartServiceActivity, so the date,
 * employee and pass it carried come back unchanged.
 */
package jp.co.nordalio.pos.activity;

import android.os.Bundle;
import android.view.View;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.StartServiceDto;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.CashCountActivity;
import jp.co.nordalio.pos.common.listener.TenkeyDefaultListener;
import jp.co.nordalio.pos.manager.CustomTenKeyManager;

/**
 * 釣銭準備金画面（金種別の釣銭準備金入力）
 * <p>
 * 開局画面から開き、数えた釣銭準備金を StartServiceDto の changeSum に入れて開局画面へ戻す
 * （営業日・担当者・パスワードは受け取ったまま返す）。
 */
public class StartServiceChangeActivity extends CashCountActivity {

	/** 金種別入力か */
	private boolean detailInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag is read once and reused at confirm, so the amount is always counted from the
		// same layout that was inflated here.
		detailInput = PrefKey.RESERVE_MONEY_DETAIL_INPUT.getBoolean(this);
		setContentView(detailInput ? R.layout.activity_start_service_change : R.layout.activity_start_service_change2);
		setPosTitle(R.string.change_title);
		// 開局前のため、戻るボタンで開局画面へ（入力は反映しない）
		addPublicBackBtn();

		CustomTenKeyManager tenKeyManager = new CustomTenKeyManager(this);
		addView(R.id.controlBtnLayout, tenKeyManager.getView());
		if (detailInput) {
			initClickEvent(tenKeyManager, false);
			tenKeyManager.bind(R.id.yen10000EditText, new CashCountTenkeyListener(tenKeyManager, R.id.yen10000EditText, 10000, false));
		} else {
			// 合計金額の入力（比べる理論在高はないため差額は出さない）
			tenKeyManager.bind(R.id.changeSumSingleEditText, new TenkeyDefaultListener(this, R.id.changeSumSingleEditText) {
				// Enter is overridden to do nothing on the single total field; the value is only
				// taken when the confirm button is pressed.
				@Override
				public void onEnter() {
				}
			});
		}

		q.id(R.id.confirmBtn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no DTO was passed, a fresh StartServiceDto is used, so only changeSum is set
				// and date, employee and pass stay null.
				StartServiceDto dto = getTransitionDto(StartServiceDto.class);
				if (dto == null) {
					dto = new StartServiceDto();
				}
				dto.setChangeSum(counted(detailInput));
				// next sends the DTO back to StartServiceActivity, where changeSum is shown.
				next(StartServiceActivity.class, dto);
			}
		});
	}

	@Override
	protected boolean isRegisterPrinter() {
		return false;
	}
}
