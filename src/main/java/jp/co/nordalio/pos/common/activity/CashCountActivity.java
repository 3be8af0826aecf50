/*
 * Counts the cash in the drawer and shows how far it is from the theoretical amount.
 * showTheoreticalCash writes the change fund, cash sales and their sum to the total field. The
 * cash is entered in one of two ways. In the first, a count is typed per denomination and
 * CashCountTenkeyListener keeps a running sum in changeSumEditText. In the second, one amount is
 * typed into changeSumSingleEditText and CashDiffTenkeyListener handles it. After each key, both
 * listeners subtract the total field from the entered amount, so the total should be shown before
 * any input starts.
 */
package jp.co.nordalio.pos.common.activity;

import android.os.Bundle;
import android.view.View;

import com.j256.ormlite.android.AndroidConnectionSource;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.listener.TenKeyListener;
import jp.co.nordalio.pos.common.listener.TenkeyDefaultListener;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.manager.CashCheckManager;
import jp.co.nordalio.pos.manager.CustomTenKeyManager;
import jp.co.nordalio.pos.manager.TenKeyManager;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * 金種ごとの枚数入力で現金を数えるActivityです。
 *
 */
public abstract class CashCountActivity extends PosActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 現金合計と合計金額の差額を表示します。
	 */
	protected void calc() {
		// Reads only the per-denomination sum field, never the single-amount field. For example,
		// 12,000 counted against a total of 10,500 shows 1,500.
		PosQuery q = new PosQuery(this);
		int difference = CommaUtil.intValue(q.id(R.id.changeSumEditText).getText().toString())
				- CommaUtil.intValue(q.id(R.id.total).getText().toString());
		q.id(R.id.difference).text(CommaUtil.withComma(difference));
	}

	/**
	 * 釣銭準備金・現金売上と理論在高（その合計）を表示します。
	 *
	 * @return 理論在高
	 */
	protected int showTheoreticalCash(AndroidConnectionSource connectionSource) {
		CashCheckManager cashCheckManager = new CashCheckManager(this);
		int changeFund = cashCheckManager.getChangeFund(connectionSource);
		int cashSales = cashCheckManager.getCashSales(connectionSource);
		q.id(R.id.changeFund).text(CommaUtil.withComma(changeFund));
		q.id(R.id.cashSales).text(CommaUtil.withComma(cashSales));
		q.id(R.id.total).text(CommaUtil.withComma(changeFund + cashSales));
		return changeFund + cashSales;
	}

	/**
	 * 数えた現金（金種別入力は現金合計欄、合計入力は合計欄）。q を入力欄に移します。
	 */
	protected int counted(boolean detailInput) {
		// Returns the per-denomination sum when detailInput is true and the single amount
		// otherwise.
		return CommaUtil.intValue(q.id(detailInput ? R.id.changeSumEditText : R.id.changeSumSingleEditText).getText().toString());
	}

	/**
	 * テンキーを表示します。金種別は10,000円から、合計入力は合計欄から入力し、入力のたびに差額を計算します。
	 */
	protected void initCountTenKey(boolean detailInput) {
		// Adds the ten-key view to controlBtnLayout, wires every field with difference calculation
		// on, then binds the starting field for the chosen mode.
		CustomTenKeyManager tenKeyManager = new CustomTenKeyManager(this);
		addView(R.id.controlBtnLayout, tenKeyManager.getView());
		initClickEvent(tenKeyManager, true);
		if (detailInput) {
			tenKeyManager.bind(R.id.yen10000EditText, new CashCountTenkeyListener(tenKeyManager, R.id.yen10000EditText, 10000, true));
		} else {
			tenKeyManager.bind(R.id.changeSumSingleEditText, new CashDiffTenkeyListener(tenKeyManager, R.id.changeSumSingleEditText));
		}
	}

	/**
	 * 金種ごとの入力欄と現金合計欄にテンキーを割り当てます。
	 *
	 * @param tenKeyManager
	 * @param calcDifference 入力のたびに差額を計算するか
	 */
	protected void initClickEvent(final TenKeyManager tenKeyManager, final boolean calcDifference) {

		// Pairs each count field with its yen value. It is rebuilt on every call and lists the
		// same order that onEnter steps through.
		int[][] MONEY_ID_MAP = {
				{ R.id.yen10000EditText, 10000 }, //
				{ R.id.yen5000EditText, 5000 }, //
				{ R.id.yen2000EditText, 2000 }, //
				{ R.id.yen1000EditText, 1000 }, //
				{ R.id.yen500EditText, 500 }, //
				{ R.id.yen100EditText, 100 }, //
				{ R.id.yen50EditText, 50 }, //
				{ R.id.yen10EditText, 10 }, //
				{ R.id.yen5EditText, 5 }, //
				{ R.id.yen1EditText, 1 } //
		};

		for (int[] moneySet : MONEY_ID_MAP) {
			final int viewId = moneySet[0];
			final int yen = moneySet[1];
			// Each tap builds a fresh listener for that field's denomination and rebinds the
			// ten-key to it. The loop values are copied into final locals so the anonymous class
			// can capture them.
			q.id(viewId).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CashCountTenkeyListener cashCountTenkeyListener = new CashCountTenkeyListener(tenKeyManager, viewId, yen, calcDifference);
					tenKeyManager.bind(viewId, cashCountTenkeyListener);
				}
			});
		}

		q.id(R.id.changeSumSingleEditText).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CashDiffTenkeyListener cashDiffTenkeyListener = new CashDiffTenkeyListener(tenKeyManager, R.id.changeSumSingleEditText);
				tenKeyManager.bind(R.id.changeSumSingleEditText, cashDiffTenkeyListener);
			}
		});
	}

	/**
	 * Handles count entry for one denomination at a time. Instead of adding up every field again,
	 * it changes changeSumEditText by the change in this field's count times yen. onEnter moves
	 * the same instance on to the next field.
	 */
	public class CashCountTenkeyListener implements TenKeyListener {

		private int yen;
		private int viewId;
		private boolean calcDifference;
		private TenKeyManager tenKeyManager;
		private CashCountActivity activity;
		private PosQuery q;

		public CashCountTenkeyListener(TenKeyManager tenKeyManager, int viewId, int yen, boolean calcDifference) {
			this.tenKeyManager = tenKeyManager;
			this.yen = yen;
			this.activity = CashCountActivity.this;
			this.viewId = viewId;
			this.calcDifference = calcDifference;
			this.q = activity.q;
		}

		@Override
		public void onThousand() {

		}

		@Override
		public void onPersent() {

		}

		@Override
		public void onNumber(int no) {
			// A lone "0" is treated as empty, so the next digit replaces it instead of following
			// it.
			String value = q.id(viewId).getText().toString();

			if (value.equals("0")) {
				value = "";
			}

			String oldValue = value;

			// Digits are added only while the count has fewer than five, which caps a count at
			// 99999.
			if (oldValue.length() < 5) {
				value = value + no;
				q.id(viewId).text(value);

				// changeSumEditText must already hold a number, since its text goes straight to
				// Integer.parseInt.
				String sumString = CommaUtil.removeComma(q.id(R.id.changeSumEditText).getText().toString());
				int sum;
				// Adds the difference between the new and old counts. For example, "12" at 1,000
				// yen followed by a 3 gives "123", and the sum grows by 111,000.
				if (!oldValue.equals("")) {
					sum = Integer.parseInt(sumString) + Integer.parseInt(value) * yen - Integer.parseInt(oldValue) * yen;
				} else {
					sum = Integer.parseInt(sumString) + Integer.parseInt(value) * yen;
				}

				q.id(R.id.changeSumEditText).text(CommaUtil.withComma(sum));

				if (calcDifference) {
					calc();
				}
			}
		}

		@Override
		public void onBackSpace() {
			// An empty or "0" field is simply emptied, and the sum stays as it was.
			String oldValue = CommaUtil.removeComma(q.id(viewId).getText().toString());

			// oldValueが0か、空の場合
			if (oldValue.equals("0") || StringUtils.isEmpty(oldValue)) {
				q.id(viewId).text("");
			} else {
				String value = oldValue.substring(0, oldValue.length() - 1);
				q.id(viewId).text(value);
				// The field is left blank on screen, but its value counts as 0 in the arithmetic.
				// For example, "5" at 100 yen becomes blank and the sum drops by 500.
				if (value.equals("")) {
					value = "0";
				}

				int sum = CommaUtil.intValue(q.id(R.id.changeSumEditText).getText().toString())
						+ Integer.parseInt(value) * yen - Integer.parseInt(oldValue) * yen;

				q.id(R.id.changeSumEditText).text(CommaUtil.withComma(sum));

			}

			if (calcDifference) {
				calc();
			}

		}

		@Override
		public void onEnter() {
			// Moves to the next smaller denomination and wraps from 1 yen back to 10,000. yen and
			// viewId have to change together, because later keys use both.
			int newViewId = 0;
			switch (viewId) {
			case R.id.yen10000EditText:
				yen = 5000;
				newViewId = R.id.yen5000EditText;
				break;
			case R.id.yen5000EditText:
				yen = 2000;
				newViewId = R.id.yen2000EditText;
				break;
			case R.id.yen2000EditText:
				yen = 1000;
				newViewId = R.id.yen1000EditText;
				break;
			case R.id.yen1000EditText:
				yen = 500;
				newViewId = R.id.yen500EditText;
				break;
			case R.id.yen500EditText:
				yen = 100;
				newViewId = R.id.yen100EditText;
				break;
			case R.id.yen100EditText:
				yen = 50;
				newViewId = R.id.yen50EditText;
				break;
			case R.id.yen50EditText:
				yen = 10;
				newViewId = R.id.yen10EditText;
				break;
			case R.id.yen10EditText:
				yen = 5;
				newViewId = R.id.yen5EditText;
				break;
			case R.id.yen5EditText:
				yen = 1;
				newViewId = R.id.yen1EditText;
				break;
			case R.id.yen1EditText:
				yen = 10000;
				newViewId = R.id.yen10000EditText;
				break;
			}
			// 選択前のEditTextの背景色変更
			clearSelection();

			// clearSelection runs first because it still sees the old viewId, and viewId is only
			// updated after the rebind.
			tenKeyManager.bind(newViewId, this);

			this.viewId = newViewId;
		}

		@Override
		public void onClear() {
			// The field text holds plain digits, because onNumber never adds commas, so parseInt
			// can read it. The sum drops by count times yen before the field is emptied.
			if (!StringUtils.isEmpty(q.id(viewId).getText().toString())) {

				int clear = CommaUtil.intValue(q.id(R.id.changeSumEditText).getText().toString())
						- Integer.parseInt(q.id(viewId).getText().toString()) * yen;

				q.id(R.id.changeSumEditText).text(CommaUtil.withComma(clear));

				q.id(viewId).text("");
			}
			if (calcDifference) {
				calc();
			}

		}

		@Override
		public void onZero() {
			// Appends two zeros, and each one is checked against the five-digit cap on its own.
			onNumber(0);
			onNumber(0);
		}

		@Override
		public void dispose() {
			clearSelection();
		}

		private void clearSelection() {
			q.id(viewId).getView().setBackgroundResource(R.drawable.tap_area_color);
		}
	}

	/**
	 * Handles entry of a single cash amount. tenThousandTickets holds the ten-thousands amount
	 * last built by the thousand key, so that later digits go into the part below it.
	 */
	public class CashDiffTenkeyListener extends TenkeyDefaultListener implements TenKeyListener {

		/**
		 * Empty means plain digit appending; otherwise it holds a multiple of ten thousand.
		 */
		private String tenThousandTickets = "";
		
		public CashDiffTenkeyListener(TenKeyManager tenKeyManager, int viewId) {
			super(CashCountActivity.this, viewId);
		}

		@Override
		public void onThousand() {
			// The branches run in order. "0" becomes 10000. A multiple of 10,000 gets 10,000 more,
			// so 20000 becomes 30000. An amount of up to four digits gets four zeros, so "3"
			// becomes 30000. Anything else is kept as it is.
			String input = CommaUtil.removeComma(tq.getText().toString());

			String value;
			if (input.equals("0")) {
				value = "10000";
				tenThousandTickets = value;
			} else if (Integer.parseInt(input) % 10000 == 0) {
				value = String.valueOf(CommaUtil.intValue(input) + 10000);
				tenThousandTickets = value;
			} else if (input.length() < 5) {
				value = input + "0000";
				tenThousandTickets = value;
			} else {
				value = input;
			}

			tq.text(CommaUtil.withComma(value));

			int difference = CommaUtil.intValue(CashCountActivity.this.q.id(R.id.changeSumSingleEditText).getText().toString()) - CommaUtil.intValue(CashCountActivity.this.q.id(R.id.total).getText().toString());
			CashCountActivity.this.q.id(R.id.difference).text(CommaUtil.withComma(difference));
		}

		@Override
		public void onPersent() {

		}

		@Override
		public void onNumber(int no) {
			int value = CommaUtil.intValue(tq.getText().toString());
			// Appends only while the value has at most eight digits, so it stays within int range.
			if (String.valueOf(value).length() <= 8) {

				if (value == 0) {
					value = no;
				} else {

					if (tenThousandTickets.equals("")) {
						value = NumberUtils.toInt(value + String.valueOf(no));
					} else {
						// Adds the digit to the part above the ten-thousands base. For example,
						// with a base of 30000 and a value of 30000, pressing 5 gives "05", which
						// becomes 30005. Pressing 7 then gives "57", which becomes 30057. A fifth
						// digit in that part is ignored.
						String valueStr = String.valueOf(value - Integer.parseInt(tenThousandTickets) + String.valueOf(no));

						if (5 > valueStr.length()) {
							value = Integer.parseInt(valueStr) + Integer.parseInt(tenThousandTickets);
						}
					}
				}

				tq.text(CommaUtil.withComma(value));

				int difference = CommaUtil.intValue(CashCountActivity.this.q.id(R.id.changeSumSingleEditText).getText().toString()) - CommaUtil.intValue(CashCountActivity.this.q.id(R.id.total).getText().toString());
				CashCountActivity.this.q.id(R.id.difference).text(CommaUtil.withComma(difference));
			}

		}

		@Override
		public void onEnter() {

		}

		@Override
		public void onZero() {
			onNumber(0);

			onNumber(0);
		}

		@Override
		public void onBackSpace() {
			String text = CommaUtil.removeComma(tq.getText().toString());

			if (!StringUtils.isEmpty(text)) {
				String newText = text.substring(0, text.length() - 1);
				// Any backspace drops the ten-thousands base, so the digits that follow are
				// appended to the whole amount.
				tenThousandTickets = "";

				if (newText.equals("")) {
					// A value emptied by backspace shows 0, so the zero check in onNumber replaces
					// it.
					newText = "0";
				}

				tq.text(CommaUtil.withComma(newText));
			}

			int difference = CommaUtil.intValue(CashCountActivity.this.q.id(R.id.changeSumSingleEditText).getText().toString()) - CommaUtil.intValue(CashCountActivity.this.q.id(R.id.total).getText().toString());
			CashCountActivity.this.q.id(R.id.difference).text(CommaUtil.withComma(difference));
		}

		@Override
		public void onClear() {
			tq.text("0");

			// With the amount set to 0, the difference is minus the total.
			int difference = -CommaUtil.intValue(CashCountActivity.this.q.id(R.id.total).getText().toString());
			CashCountActivity.this.q.id(R.id.difference).text(CommaUtil.withComma(difference));

			// Resetting the base means the next thousand key starts again from 10000.
			tenThousandTickets = "";
		}

		@Override
		public void dispose() {
			// Puts back the normal background of the bound field.
			tq.getView().setBackgroundResource(R.drawable.tap_area_color);
		}

	}
}
