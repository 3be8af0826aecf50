/*
 * Subtotal discount screen: the user picks a master discount and keys an amount or a percent
 * against discountPossible, which is parsed from SubtotalDto.discountPrice. setInput rebuilds a
 * preview on every key by adding the current entry to a copy of discountList and summing it. apply
 * does the same for real, rejects a total above discountPossible, writes the list and total into
 * the DTO and leaves through back. back always rewrites discountPrice as discountPossible minus
 * the DTO's discount, so leaving without confirming keeps the previous discount in effect.
 */
package jp.co.nordalio.pos.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.j256.ormlite.android.AndroidConnectionSource;

import java.util.ArrayList;
import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.SubtotalDto;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.AnimationType;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.listener.InputTenKeyListener;
import jp.co.nordalio.pos.common.util.CalculationDiscountUtil;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.entity.MDiscount;
import jp.co.nordalio.pos.manager.CustomTenKeyManager;
import jp.co.nordalio.pos.model.DiscountModel;
import jp.co.nordalio.pos.view.DsToast;
import jp.co.nordalio.pos.view.adapter.DiscountAdapter;

/**
 * 小計値引画面
 * <p>
 * 値引き対象額(SubtotalDto.discountPrice)に、値引きマスタ(m_discount)の値引きを金額または率(%キー)で入力して小計画面へ戻る。
 * 戻り値はdiscount(値引額の合計)、discountPrice(値引き後の値引き対象額)、discountList。
 * 各商品への配分は小計画面がSUBTOTAL_DISCOUNT_TYPE(税率順・按分)に従って行う。
 */
public class SubtotalDiscountActivity extends PosActivity {

	/**
	 * DTO received from the subtotal screen; apply changes it and back returns it.
	 */
	private SubtotalDto subtotalDto;

	/** 値引き対象額 */
	private int discountPossible;

	private List<DiscountModel> discountList;

	private DiscountAdapter adapter;

	private String input = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discount2);
		setPosTitle(R.string.subtotal_discount_title);

		subtotalDto = getTransitionDto(SubtotalDto.class);
		// discountPrice must be a decimal integer string; null or any other text makes parseInt
		// throw.
		discountPossible = Integer.parseInt(subtotalDto.getDiscountPrice());
		// 小計値引きが解除されている場合（免税切替など）は入力済みの値引きを引き継がない
		discountList = new ArrayList<DiscountModel>();
		// Earlier entries carry over only when the discount is nonzero; for example, a discount of
		// 0 with a leftover list starts with an empty list.
		if (subtotalDto.getDiscount() != 0 && subtotalDto.getDiscountList() != null) {
			discountList.addAll(subtotalDto.getDiscountList());
		}

		// The connection source exists only to load the discount master for the adapter and is
		// closed right after.
		AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(this));
		adapter = new DiscountAdapter(this, DiscountActivity.loadDiscounts(this, connectionSource), discountList);
		connectionSource.close();
		ListView listView = q.id(R.id.discountListView).getListView();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Changing the selected row clears the input, so digits keyed for one discount are
				// not applied to another.
				adapter.setSelectPos(position);
				setInput("");
			}
		});

		// The listener is an inner class that reads and writes this screen's input field.
		CustomTenKeyManager tenKeyManager = new CustomTenKeyManager(this, new SubtotalDiscountTenKeyListener());
		addView(R.id.tenKeyLinearLayout, tenKeyManager.getView());

		q.id(R.id.beforeDiscountPriceTextView).text(CommaUtil.withCommaYen(discountPossible));
		// The first call fills the after-discount and discount-amount views from the carried-over
		// list alone.
		setInput("");
	}

	@Override
	protected boolean isRegisterPrinter() {
		return false;
	}

	/**
	 * 戻る：小計値引きを変えずに小計画面へ戻る。
	 */
	@Override
	public void back() {
		// Example: discountPossible 1000 and discount 200 give discountPrice "800".
		subtotalDto.setDiscountPrice(String.valueOf(discountPossible - subtotalDto.getDiscount()));
		next(getSubtotalActivityClass(), subtotalDto, AnimationType.SLIDE_DOWN);
	}

	private void setInput(String value) {
		input = value;
		adapter.setInput(input);
		// The preview works on a copy, so discountList itself only changes through the DTO at
		// confirm.
		List<DiscountModel> list = new ArrayList<DiscountModel>(discountList);
		MDiscount selected = adapter.getSelectItem();
		if (selected != null && input.length() > 0) {
			// The preview always treats the input as a yen amount, since percent mode is only
			// known when the % key is pressed; input "10" previews as 10 yen.
			DiscountActivity.putDiscount(this, list, selected, null, Integer.parseInt(input));
		}
		int total = DiscountActivity.sum(list);
		q.id(R.id.afterDiscountPriceTextView).text(CommaUtil.withCommaYen(discountPossible - total));
		q.id(R.id.actualDiscountAmountTextView).text(CommaUtil.withCommaYen(total));
	}

	/**
	 * 小計値引きを確定して小計画面へ戻ります。
	 * @param percent 率で入力した場合の値引率（金額の場合はnull）
	 */
	private void apply(Integer percent) {
		// With no discount selected, both Enter and % do nothing.
		MDiscount selected = adapter.getSelectItem();
		if (selected == null) {
			return;
		}
		List<DiscountModel> list = new ArrayList<DiscountModel>(discountList);
		// With empty input, the existing list is confirmed unchanged.
		if (input.length() > 0) {
			int value = Integer.parseInt(input);
			// In percent mode the same keyed number is the rate; calcDiscount turns it into yen
			// from discountPossible using the rounding option.
			int amount = percent == null ? value : CalculationDiscountUtil.calcDiscount(discountPossible, value,
					PrefKey.DISCOUNT_ROUND_OPT.getInt(this));
			// When putDiscount returns false, the too-many-discounts message is shown and nothing
			// is saved.
			if (!DiscountActivity.putDiscount(this, list, selected, percent == null ? null : value, amount)) {
				showError(getString(R.string.toast_too_many_discount_error));
				return;
			}
		}
		int total = DiscountActivity.sum(list);
		// A total equal to discountPossible is allowed and leaves 0.
		if (total > discountPossible) {
			showError("値引額が値引き対象額を超えています。");
			return;
		}
		subtotalDto.setDiscountList(list);
		subtotalDto.setDiscount(total);
		// back derives the new discountPrice from the total just stored.
		back();
	}

	private void showError(String message) {
		// showError also clears the input, so the preview falls back to the saved list.
		DsToast.makeText(this, message, Toast.LENGTH_LONG, 20).show();
		setInput("");
	}

	/**
	 * 値引き入力用のテンキー処理（%キーは率、確定キーは金額で確定する）
	 */
	private class SubtotalDiscountTenKeyListener extends InputTenKeyListener {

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
			setInput("");
		}

		@Override
		public void onEnter() {
			apply(null);
		}

		@Override
		public void onPersent() {
			// The % key with empty input is ignored.
			if (input.length() > 0) {
				apply(Integer.parseInt(input));
			}
		}
	}
}
