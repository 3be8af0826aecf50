/*
 * Lets an operator choose a source member and a target card, then asks OM to move the source
 * member's details and points onto the target card. The two selections live in the oldCustomer and
 * newCustomer fields. The search popups, the scan handler and the exchange callbacks all write to
 * them, and refresh redraws both. After a successful exchange, an exchange-history row is stored
 * as unsent, sending is started for OmCustomerExchangeService, and both selections are cleared so
 * the next exchange can begin.
 */
package jp.co.nordalio.pos.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.DaoManager;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import java.sql.SQLException;
import java.util.Date;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.KaiinStatusType;
import jp.co.nordalio.pos.common.constant.ResultCode;
import jp.co.nordalio.pos.common.constant.SendType;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.listener.ApiResultListener;
import jp.co.nordalio.pos.common.model.om.json.OmCustomerPointReferenceResultJsonModel;
import jp.co.nordalio.pos.common.model.om.json.OmExchangeCustomerResultJsonModel;
import jp.co.nordalio.pos.entity.TOmExchangeHistory;
import jp.co.nordalio.pos.manager.OmManager;
import jp.co.nordalio.pos.manager.SendDataManager;
import jp.co.nordalio.pos.model.ApiResultModel;
import jp.co.nordalio.pos.model.CustomerModel;
import jp.co.nordalio.pos.service.OmCustomerExchangeService;
import jp.co.nordalio.pos.view.listener.ResultListener;
import jp.co.nordalio.pos.view.popup.CustomerExchangeSearchPopup;

/**
 * OM会員切替画面
 * <p>
 * 切替元は店舗サーバの会員（電話番号で検索、氏名・累計金額・ポイントを引き継ぐ）、
 * 切替先はOM会員（新しいカードのスキャン、または電話番号で検索）。
 * 切替ボタンでOMのカード切替(OmManager.sendExchangeCustomerApi)を行い、
 * 切替履歴(t_om_exchange_history)を未送信で登録して店舗サーバへ送信する(OmCustomerExchangeService)。
 */
public class CustomerExchangeActivity extends PosActivity {

	/** 切替元会員 */
	private CustomerModel oldCustomer;

	/** 切替先会員 */
	private CustomerModel newCustomer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_exchange);
		setPosTitle(R.string.title_customer_exchange);
		addPublicBackBtn();

		// Both sides use the same search popup and differ only in the boolean passed: false here
		// and true for the target. The chosen member comes back as the first element of getArgs().
		q.id(R.id.oldCustomerSearchBtn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new CustomerExchangeSearchPopup(CustomerExchangeActivity.this, false, new ResultListener() {
					@Override
					public void getResult() {
						oldCustomer = (CustomerModel) getArgs()[0];
						refresh();
					}
				}).showPopupTenKey(v);
			}
		});
		q.id(R.id.newCustomerSearchBtn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new CustomerExchangeSearchPopup(CustomerExchangeActivity.this, true, new ResultListener() {
					@Override
					public void getResult() {
						newCustomer = (CustomerModel) getArgs()[0];
						refresh();
					}
				}).showPopupTenKey(v);
			}
		});
		q.id(R.id.exchangeBtn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exchange();
			}
		});
		// The first refresh blanks every field and leaves the exchange button disabled, because
		// both selections are still null.
		refresh();
	}

	@Override
	protected boolean isRegisterPrinter() {
		return false;
	}

	/**
	 * スキャンした新しいカードをOMで照会して切替先にする
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only Enter is handled. On key-down the scanned text is looked up, and on key-up the
		// field is emptied so the next scan starts blank. Returning false leaves the event
		// unconsumed.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				String code = q.id(v).getText().toString().trim();
				// A blank or whitespace-only scan does nothing.
				if (code.length() > 0) {
					findNewCustomer(code);
				}
			} else {
				((PosQuery) q.id(v)).text("");
			}
		}
		return false;
	}

	private void findNewCustomer(String cardNo) {
		// A network failure shows the network error dialog. A cancel does nothing and leaves any
		// earlier target in place.
		OmManager.sendCustInfoAndPointApi(this, cardNo, new ApiResultListener<OmCustomerPointReferenceResultJsonModel>() {
			@Override
			public void onSuccess(OmCustomerPointReferenceResultJsonModel model) {
				if (model.result != ResultCode.SUCCESS.getInt()) {
					OmManager.createOmErrorDialog(CustomerExchangeActivity.this, model.error_code, model.error_info);
					return;
				}
				// The status is a string compared with StringUtils.equals, so a null status
				// matches neither blocked state and is accepted.
				String status = model.customerInfo.rs_get_cus_kaiin_info.kaiin_status;
				// 退会済み・カード切替済みの会員には切り替えられない
				if (StringUtils.equals(status, KaiinStatusType.WITHDRAW.getStringValue())
						|| StringUtils.equals(status, KaiinStatusType.SWITCHED.getStringValue())) {
					// The status string is turned into an int with NumberUtils.toInt only to look
					// up its description for the message.
					new AlertDialog.Builder(CustomerExchangeActivity.this)
							.setTitle("顧客ステータスエラー")
							.setIcon(R.drawable.error)
							.setMessage(KaiinStatusType.of(NumberUtils.toInt(status)).getDescription() + "会員のため使用できません")
							.setCancelable(false)
							.setPositiveButton("OK", null)
							.show();
					return;
				}
				// Replaces any target chosen earlier, whether it came from the popup or from a
				// scan.
				newCustomer = new CustomerModel(model);
				refresh();
			}

			@Override
			public void onFailed(ApiResultModel<OmCustomerPointReferenceResultJsonModel> model) {
				OmManager.networkError(CustomerExchangeActivity.this);
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * 選んだ会員を表示し、切替元と切替先が別のカードで揃ったら切替ボタンを有効にする
	 */
	private void refresh() {
		q.id(R.id.oldCardNo).text(oldCustomer == null ? "" : oldCustomer.getCardNo());
		q.id(R.id.oldCustomerName).text(oldCustomer == null ? "" : StringUtils.defaultString(oldCustomer.getCustomerName()));
		q.id(R.id.newCardNo).text(newCustomer == null ? "" : newCustomer.getCardNo());
		q.id(R.id.newCustomerName).text(newCustomer == null ? "" : StringUtils.defaultString(newCustomer.getCustomerName()));
		// The button needs both members and two different card numbers. For example, a source and
		// target that both read card 123 keep it disabled.
		q.id(R.id.exchangeBtn).enabled(oldCustomer != null && newCustomer != null
				&& !StringUtils.equals(oldCustomer.getCardNo(), newCustomer.getCardNo()));
	}

	/**
	 * 切替元会員の情報とポイントを切替先のカードへ移す
	 */
	private void exchange() {
		// Both card numbers are captured before the source model's card number is overwritten for
		// the request.
		final String oldCardNo = oldCustomer.getCardNo();
		final String newCardNo = newCustomer.getCardNo();
		// Disabling first blocks a second tap while the request is pending. Every callback path
		// below calls refresh, which enables the button again when both selections are still
		// valid.
		q.id(R.id.exchangeBtn).enabled(false);
		// 切替先のカード番号で切替元の会員情報を送る
		oldCustomer.setCardNo(newCardNo);
		// The source card number is passed as its own argument, because the model now carries the
		// target card number.
		OmManager.sendExchangeCustomerApi(this, oldCustomer, oldCardNo, new ApiResultListener<OmExchangeCustomerResultJsonModel>() {
			@Override
			public void onSuccess(OmExchangeCustomerResultJsonModel model) {
				// Each callback first puts the source card number back, so the model shown or sent
				// again still names the source card.
				oldCustomer.setCardNo(oldCardNo);
				if (model.result != ResultCode.SUCCESS.getInt()) {
					refresh();
					OmManager.createOmErrorDialog(CustomerExchangeActivity.this, model.error_code, model.error_info);
					return;
				}
				// A SQLException here is only logged, so the success dialog still appears even if
				// the history row was not stored. The connection is closed either way.
				AndroidConnectionSource cs = new AndroidConnectionSource(new DatabaseHelper(CustomerExchangeActivity.this));
				try {
					TOmExchangeHistory history = new TOmExchangeHistory();
					history.setCustCardNoBefore(oldCardNo);
					history.setCustCardNoAfter(newCardNo);
					history.setRegisterDatetime(new Date());
					history.setRegisterUser(String.valueOf(getAppData().getRegisterEmployee().getEmployeeId()));
					// The row is written as unsent before the send below is started.
					history.setSendServer(SendType.UNSENT.getValue());
					DaoManager.createDao(cs, TOmExchangeHistory.class).create(history);
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					cs.close();
				}
				new SendDataManager(CustomerExchangeActivity.this).send(OmCustomerExchangeService.class);

				// Clearing both selections disables the button again. The success message
				// therefore uses the card numbers captured at the start.
				oldCustomer = null;
				newCustomer = null;
				refresh();
				new AlertDialog.Builder(CustomerExchangeActivity.this)
						.setTitle(R.string.alert_om_exchange_success_title)
						.setMessage(getString(R.string.alert_om_exchange_success_msg, oldCardNo, newCardNo))
						.setPositiveButton(R.string.button_ok, null)
						.show();
			}

			@Override
			public void onFailed(ApiResultModel<OmExchangeCustomerResultJsonModel> model) {
				oldCustomer.setCardNo(oldCardNo);
				refresh();
				OmManager.networkError(CustomerExchangeActivity.this);
			}

			@Override
			public void onCancel() {
				oldCustomer.setCardNo(oldCardNo);
				refresh();
			}
		});
	}
}
