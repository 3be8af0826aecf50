/*
 * onCreate computes the point ceiling once from the DTO and preferences. PointTenKeyListener edits
 * the shared input string through setInput. Enter runs apply, which checks the entry against the
 * ceiling and the step, writes usePoint into the DTO and returns. An empty input string stands for
 * the DTO's current usePoint, both in the display and in apply.
 */
package jp.co.nordalio.pos.activity;

import android.os.Bundle;
import android.widget.Toast;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.SubtotalDto;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.AnimationType;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.listener.InputTenKeyListener;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.manager.CustomTenKeyManager;
import jp.co.nordalio.pos.view.DsToast;

/**
 * ポイント利用画面
 * <p>
 * 利用するポイントをテンキーで入力して小計画面へ戻る(SubtotalDto.usePoint)。
 * 利用できるのは、ポイント利用可能額(SubtotalDto.discountPrice)を1ポイントの金額(APPLY_UNIT_PRICE)で割ったポイントと
 * 会員の保有ポイントの少ない方まで（返品は保有ポイントによらない）、利用ポイントの刻み幅(USEABLE_POINT_EACH)の倍数のみ。
 */
public class PointDiscountActivity extends PosActivity {

	/**
	 * Received from the subtotal screen and handed back to it by both back and apply; only apply
	 * changes its usePoint.
	 */
	private SubtotalDto subtotalDto;

	/** 利用可能ポイント */
	private int usablePoint;

	/** 利用ポイントの刻み幅 */
	private int useablePointEach;

	/**
	 * Typed digits; an empty string means the DTO's current usePoint is shown and would be
	 * applied.
	 */
	private String input = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_discount);
		setPosTitle(R.string.point_discount_title);

		subtotalDto = getTransitionDto(SubtotalDto.class);

		boolean stores = PrefKey.STORES_USE_FLG.getBoolean(this);
		// Math.max keeps the step at least 1, so the modulo operations below never divide by zero
		// even if the preference is 0 or negative.
		useablePointEach = Math.max(1, stores ? PrefKey.USEABLE_POINT_EACH_STORES.getInt(this) : PrefKey.USEABLE_POINT_EACH.getInt(this));
		int rate = Math.max(1, PrefKey.APPLY_UNIT_PRICE.getInt(this));

		// 保有ポイント（グリーンポイント差異は利用できない）
		int possessionPoint = subtotalDto.getCustomerModel() == null ? 0 : subtotalDto.getCustomerModel().getPoint();
		// The green point difference is subtracted only when both OM flags are on and the
		// difference is positive; a result below zero ends as 0 after the clamp below.
		if (PrefKey.OM_FLG.getBoolean(this) && PrefKey.OM_GREEN_CAMPAIGN_FLG.getBoolean(this) && subtotalDto.getGreenPointDiff() > 0) {
			possessionPoint -= subtotalDto.getGreenPointDiff();
		}
		// Worked example: discountPrice "1050" with rate 10 gives 105; a holding of 80 caps it at
		// 80; a step of 50 rounds down to 50. A non-numeric discountPrice makes parseInt throw.
		usablePoint = Integer.parseInt(subtotalDto.getDiscountPrice()) / rate;
		if (PosBillType.of(subtotalDto.getMode()) != PosBillType.RETURNED) {
			usablePoint = Math.min(usablePoint, possessionPoint);
		}
		// Rounds down to a multiple of the step and clamps negatives to 0.
		usablePoint = Math.max(0, usablePoint - (usablePoint % useablePointEach));

		q.id(R.id.possessionPointTextView).text(CommaUtil.withComma(possessionPoint));
		q.id(R.id.usablePointTextView).text(CommaUtil.withComma(usablePoint));

		CustomTenKeyManager tenKeyManager = new CustomTenKeyManager(this, new PointTenKeyListener());
		addView(R.id.tenKeyLinearLayout, tenKeyManager.getView());
		setInput("");
	}

	@Override
	protected boolean isRegisterPrinter() {
		return false;
	}

	/**
	 * 戻る：利用ポイントを変えずに小計画面へ戻る。
	 */
	@Override
	public void back() {
		next(getSubtotalActivityClass(), subtotalDto, AnimationType.SLIDE_DOWN);
	}

	private void setInput(String value) {
		input = value;
		// A digit string beyond int range makes parseInt throw.
		q.id(R.id.usePointInputArea).text(CommaUtil.withComma(input.length() == 0 ? subtotalDto.getUsePoint() : Integer.parseInt(input)));
	}

	/**
	 * 利用ポイントを確定して小計画面へ戻ります。
	 */
	private void apply() {
		// Empty input re-validates the current usePoint instead of skipping the checks.
		int usePoint = input.length() == 0 ? subtotalDto.getUsePoint() : Integer.parseInt(input);
		if (usePoint > usablePoint) {
			showError(getString(R.string.toast_useable_point_max_error));
			return;
		}
		// For example, with a step of 100, an entry of 250 is rejected with the message text taken
		// from preferences.
		if (usePoint % useablePointEach != 0) {
			showError(PrefKey.STORES_USE_FLG.getBoolean(this) ? PrefKey.ERR_MSG_POINT_USE_STORES.getString(this)
					: PrefKey.ERR_MSG_POINT_USE.getString(this));
			return;
		}
		// Applying 0 over a non-zero usePoint shows a reset notice but still proceeds.
		if (usePoint == 0 && subtotalDto.getUsePoint() != 0) {
			DsToast.makeText(this, R.string.toast_reset_use_point_alert, Toast.LENGTH_LONG, 20).show();
		}
		subtotalDto.setUsePoint(usePoint);
		back();
	}

	private void showError(String message) {
		DsToast.makeText(this, message, Toast.LENGTH_LONG, 20).show();
		// Clearing input makes the display fall back to the DTO's current usePoint.
		setInput("");
	}

	/**
	 * 利用ポイント入力用のテンキー処理
	 */
	private class PointTenKeyListener extends InputTenKeyListener {

		@Override
		protected String getInput() {
			return input;
		}

		@Override
		protected void changeInput(String value) {
			setInput(value);
		}

		@Override
		public void onClear() {
			// Clear sets "0" rather than "", so a following Enter applies 0 and resets the usage,
			// while an empty input would keep the current value.
			setInput("0");
		}

		@Override
		public void onEnter() {
			apply();
		}
	}
}
