/*
 * Numeric tenkey entry in which the screen owns the value: every edit reads it through getInput
 * and writes it through changeInput, and input is limited to 8 digits.
 */
package jp.co.nordalio.pos.common.listener;

/**
 * 8桁までの数値をテンキーで入力するListener（入力中の値は画面が持ち、0の後の数字は0を置き換える）。
 * クリア・確定・%キーは画面ごとに決める。
 */
public abstract class InputTenKeyListener implements TenKeyListener {

	/**
	 * @return 入力中の値
	 */
	protected abstract String getInput();

	/**
	 * 入力中の値を変えます。
	 */
	protected abstract void changeInput(String value);

	@Override
	public void onNumber(int value) {
		// Example: "0" then 5 gives "5", and "12" then 5 gives "125"; a ninth digit is dropped
		// without notice.
		String next = getInput().equals("0") ? String.valueOf(value) : getInput() + value;
		if (next.length() <= 8) {
			changeInput(next);
		}
	}

	@Override
	public void onZero() {
		// Double-zero key; starting from "0" both calls keep "0", and at 7 digits only one zero
		// fits.
		onNumber(0);
		onNumber(0);
	}

	@Override
	public void onBackSpace() {
		// Backspace on empty input leaves it unchanged.
		if (getInput().length() > 0) {
			changeInput(getInput().substring(0, getInput().length() - 1));
		}
	}

	/**
	 * The % and thousand keys do nothing unless a screen overrides them.
	 */
	@Override
	public void onPersent() {
	}

	@Override
	public void onThousand() {
	}

	@Override
	public void dispose() {
	}
}
