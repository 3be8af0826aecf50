/*
 * Collects a member card number, from a scanner's Enter key or from the on-screen ten-key, into
 * one field that is mirrored on screen, and registers it with OM as a temporary member. Before any
 * request, the number must pass checkCardNo. The register button is disabled while a request is
 * pending, and every callback enables it again. On success the input is cleared and a dialog
 * naming the registered number is shown.
 */
package jp.co.nordalio.pos.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.CustCardNoValidateType;
import jp.co.nordalio.pos.common.constant.ResultCode;
import jp.co.nordalio.pos.common.listener.ApiResultListener;
import jp.co.nordalio.pos.common.listener.TenKeyListener;
import jp.co.nordalio.pos.common.model.om.json.OmTempCustomerResultJsonModel;
import jp.co.nordalio.pos.manager.CustomTenKeyManager;
import jp.co.nordalio.pos.manager.OmManager;
import jp.co.nordalio.pos.model.ApiResultModel;
import jp.co.nordalio.pos.view.DsToast;

/**
 * OM仮会員登録画面
 * <p>
 * 新しい会員カードの番号をスキャンまたはテンキーで入力し、登録ボタン(テンキーの確定)でOMに仮会員として登録する(OmManager.sendRegTmpApi)。
 * 会員カード番号の桁数(CUST_CARD_NO_VALIDATE_FLG, CUST_CARD_NO_DIGITS)と種類(CUST_CARD_NO_VALIDATE_TYPE)が合わない番号は登録しない。
 */
public class CustomerTmpRegisterActivity extends PosActivity {

	/**
	 * setCardNo is the only writer, so this always matches cardNoTextView.
	 */
	private String cardNo = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_tmp_register);
		setPosTitle(R.string.title_customer_tmp);
		addPublicBackBtn();

		CustomTenKeyManager tenKeyManager = new CustomTenKeyManager(this, new CardNoTenKeyListener());
		addView(R.id.tenKeyLinearLayout, tenKeyManager.getView());

		q.id(R.id.registerBtn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
		setCardNo("");
	}

	@Override
	protected boolean isRegisterPrinter() {
		return false;
	}

	/**
	 * スキャンした会員カード番号を入力する
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// A scan replaces the whole number instead of appending to digits typed on the
				// ten-key.
				setCardNo(q.id(v).getText().toString().trim());
			} else {
				((PosQuery) q.id(v)).text("");
			}
		}
		return false;
	}

	private void setCardNo(String value) {
		cardNo = value;
		q.id(R.id.cardNoTextView).text(cardNo);
	}

	/**
	 * 会員カード番号の桁数と種類を確認する
	 */
	private boolean checkCardNo(String no) {
		// With validation on and 16 digits configured, a 15-digit number fails here. With
		// validation off, only an empty number is rejected before the pattern check.
		if (no.length() == 0 || (PrefKey.CUST_CARD_NO_VALIDATE_FLG.getBoolean(this)
				&& no.length() != PrefKey.CUST_CARD_NO_DIGITS.getInt(this))) {
			return false;
		}
		String pattern = CustCardNoValidateType.of(PrefKey.CUST_CARD_NO_VALIDATE_TYPE.getString(this)).getPattern();
		// A card type without a pattern accepts any non-empty number. String.matches must match
		// the whole number, not just part of it.
		return pattern == null || no.matches(pattern);
	}

	/**
	 * 入力した会員カード番号でOMに仮会員登録する
	 */
	private void register() {
		// Copied to a final local so the success dialog names the number that was sent, even if
		// cardNo changes during the request.
		final String no = cardNo;
		if (!checkCardNo(no)) {
			DsToast.makeText(this, R.string.toast_cardno_error, Toast.LENGTH_LONG, 20).show();
			return;
		}
		q.id(R.id.registerBtn).enabled(false);
		OmManager.sendRegTmpApi(this, no, new ApiResultListener<OmTempCustomerResultJsonModel>() {
			@Override
			public void onSuccess(OmTempCustomerResultJsonModel model) {
				q.id(R.id.registerBtn).enabled(true);
				if (model.result == ResultCode.SUCCESS.getInt()) {
					setCardNo("");
					new AlertDialog.Builder(CustomerTmpRegisterActivity.this)
							.setTitle(R.string.title_customer_tmp)
							.setMessage(no + "\n" + getString(R.string.tmp_register_msg))
							.setPositiveButton(R.string.button_ok, null)
							.show();
				} else {
					OmManager.createOmErrorDialog(CustomerTmpRegisterActivity.this, model.error_code, model.error_info);
				}
			}

			@Override
			public void onFailed(ApiResultModel<OmTempCustomerResultJsonModel> model) {
				q.id(R.id.registerBtn).enabled(true);
				OmManager.networkError(CustomerTmpRegisterActivity.this);
			}

			@Override
			public void onCancel() {
				q.id(R.id.registerBtn).enabled(true);
			}
		});
	}

	/**
	 * 会員カード番号入力用のテンキー処理
	 */
	private class CardNoTenKeyListener implements TenKeyListener {

		@Override
		public void onNumber(int value) {
			// A digit limit of zero or less means there is no limit. Otherwise, keys pressed once
			// the limit is reached are ignored; with a limit of 13 and 13 digits entered, nothing
			// is added.
			int digits = PrefKey.CUST_CARD_NO_DIGITS.getInt(CustomerTmpRegisterActivity.this);
			if (digits <= 0 || cardNo.length() < digits) {
				setCardNo(cardNo + value);
			}
		}

		@Override
		public void onZero() {
			// Appends two zeros, each checked against the limit separately. With one digit left,
			// only a single zero is added.
			onNumber(0);
			onNumber(0);
		}

		@Override
		public void onBackSpace() {
			if (cardNo.length() > 0) {
				setCardNo(cardNo.substring(0, cardNo.length() - 1));
			}
		}

		@Override
		public void onClear() {
			setCardNo("");
		}

		@Override
		public void onEnter() {
			// The ten-key's confirm key does the same as the register button, including the
			// validation.
			register();
		}

		@Override
		public void onThousand() {
		}

		@Override
		public void onPersent() {
		}

		@Override
		public void dispose() {
		}
	}
}
