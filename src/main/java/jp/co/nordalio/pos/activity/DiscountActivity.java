/*
 * Edits one purchase line chosen on the product screen: either a discount from the master list,
 * entered as an amount or a percentage, or a new unit price. Ten-key digits gather in input, and
 * discounts are edited on a copy of the line's list. refresh rebuilds a preview from the base
 * price, that copy and the pending input each time input, the selected discount or a radio button
 * changes. Nothing is written to the line until applyDiscount or applyPriceChange runs; both end
 * in back, which returns the same DTO to the product screen. loadDiscounts, putDiscount and sum
 * are static and work only on their arguments and preferences.
 */
package jp.co.nordalio.pos.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.ProductDto;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.AnimationType;
import jp.co.nordalio.pos.common.constant.SubtotalDiscountType;
import jp.co.nordalio.pos.common.constant.TaxType;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.listener.InputTenKeyListener;
import jp.co.nordalio.pos.common.util.CalculationDiscountUtil;
import jp.co.nordalio.pos.common.util.CalculationTaxUtil;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.entity.MDiscount;
import jp.co.nordalio.pos.manager.CustomTenKeyManager;
import jp.co.nordalio.pos.model.DiscountModel;
import jp.co.nordalio.pos.model.PurchaseModel;
import jp.co.nordalio.pos.view.DsToast;
import jp.co.nordalio.pos.view.adapter.DiscountAdapter;

/**
 * 単品値引・単価変更画面
 * <p>
 * 商品画面で選んだ明細(ProductDto.position)に、値引きマスタ(m_discount)の値引きを金額または率(%キー)で入力するか、
 * 単価を変更して、商品画面(viewModeFlg 1:ProductActivity 2:ProductTouchSelectActivity)へ戻る。
 * 金額は商品一覧の表示と同じ単価（内税商品は税込、それ以外は税抜）で扱い、率の値引額はDISCOUNT_ROUND_OPTで丸める。
 * MULTI_DISCOUNTが0の場合、1明細に2つ目の値引きは入力できない。
 */
public class DiscountActivity extends PosActivity {

	private ProductDto productDto;

	/** 対象の明細 */
	private PurchaseModel item;

	/** 入力中の値引き（確定するまで明細には反映しない） */
	private List<DiscountModel> discountList;

	private DiscountAdapter adapter;

	/** テンキーで入力中の数値 */
	private String input = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discount);
		setPosTitle(R.string.discount_title);

		productDto = getTransitionDto(ProductDto.class);
		// item is the object held in the DTO's list, so the setters in the apply methods change
		// the line that back hands to the product screen.
		item = productDto.getPurchaseListModel().purchaseList.get(productDto.getPosition());
		// A copy is edited so that leaving with back leaves the line's own discounts unchanged.
		discountList = item.getDiscountList() == null ? new ArrayList<DiscountModel>() : new ArrayList<DiscountModel>(item.getDiscountList());

		AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(this));
		// The connection is closed right after loading, because loadDiscounts returns an already
		// queried list.
		adapter = new DiscountAdapter(this, loadDiscounts(this, connectionSource), discountList);
		connectionSource.close();
		ListView listView = q.id(R.id.discountListView).getListView();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking another discount clears input, so a number typed for the previous
				// discount is not applied to the new one.
				adapter.setSelectPos(position);
				setInput("");
			}
		});

		CustomTenKeyManager tenKeyManager = new CustomTenKeyManager(this, new DiscountTenKeyListener());
		addView(R.id.tenKeyLinearLayout, tenKeyManager.getView());

		// 内税商品は税込、それ以外は税抜で変更後の単価を入力する（非課税は選択なし）
		q.id(item.getTaxType() == TaxType.IN_TAX.getValue() ? R.id.taxInRadioButton : R.id.taxOutRadioButton).checked(true);
		((RadioGroup) findViewById(R.id.taxRadioGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				refresh();
			}
		});
		// The screen opens in discount mode. Switching modes changes the title and clears input.
		q.id(R.id.reductionRadioButton).checked(true);
		((RadioGroup) findViewById(R.id.selectRadioGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				setPosTitle(isPriceChange() ? R.string.change_price_title : R.string.discount_title);
				setInput("");
			}
		});

		// The before-change labels are set only once, because the base price does not change while
		// the screen is open.
		int base = getBasePrice();
		q.id(R.id.beforeDiscountUnitPriceTextView).text(CommaUtil.withCommaYen(base));
		q.id(R.id.beforeDiscountPriceTextView).text(CommaUtil.withCommaYen(base * item.getProductNum()));
		q.id(R.id.beforePriceChangeTextView).text(CommaUtil.withCommaYen(base));
		refresh();
	}

	@Override
	protected boolean isRegisterPrinter() {
		return false;
	}

	/**
	 * 戻る：明細を変えずに商品画面へ戻る。
	 */
	@Override
	public void back() {
		next(productDto.viewModeFlg == 2 ? ProductTouchSelectActivity.class : ProductActivity.class, productDto,
				AnimationType.SLIDE_DOWN);
	}

	private boolean isPriceChange() {
		return q.id(R.id.priceChangeRadioButton).isChecked();
	}

	/**
	 * @return 値引前の単価（単価変更済みなら変更後の単価。内税商品は税込）
	 */
	private int getBasePrice() {
		// A modification price of -1 means the unit price has not been changed. For example, an
		// in-tax line with unit price 1000 and unit tax 100 gives a base of 1100.
		int price = item.getModificationPrice() == -1 ? item.getUnitPrice() : item.getModificationPrice();
		if (item.getTaxType() == TaxType.IN_TAX.getValue()) {
			price += item.getTaxUnitPrice();
		}
		return price;
	}

	private int getTaxRate() {
		// The line's reduced rate is used only when both its id and rate are set; otherwise the
		// configured standard rate is used.
		return item.getReducedTaxId() != null && item.getReducedTaxRate() != null ? item.getReducedTaxRate() : PrefKey.TAX_RATE.getInt(this);
	}

	private void setInput(String value) {
		input = value;
		// In price-change mode the adapter gets an empty string, so the list shows no pending
		// discount amount.
		adapter.setInput(isPriceChange() ? "" : input);
		refresh();
	}

	/**
	 * 入力中の値で変更後の単価・金額と値引額を表示します。
	 */
	private void refresh() {
		boolean priceChange = isPriceChange();
		q.id(R.id.discountInfoLayout).visibility(priceChange ? View.GONE : View.VISIBLE);
		q.id(R.id.priceChangeInfoLayout).visibility(priceChange ? View.VISIBLE : View.GONE);
		q.id(R.id.taxRadioGroup).visibility(priceChange && item.getTaxType() != TaxType.TAX_FREE.getValue() ? View.VISIBLE : View.GONE);

		int base = getBasePrice();
		int after;
		if (priceChange) {
			// With no input, the base is shown unchanged. For example, on an in-tax line with base
			// 1100, typing 1000 with tax-in selected shows 1000, and the actual discount becomes
			// 100 times the quantity.
			int value = input.length() == 0 ? base : Integer.parseInt(input);
			q.id(R.id.afterPriceChangeTextView).text(CommaUtil.withCommaYen(value));
			after = input.length() == 0 ? base : toDisplayPrice(value);
		} else {
			// The pending number is always previewed as a yen amount on a copy of the edited list,
			// so discountList stays as it is until confirmed.
			List<DiscountModel> list = new ArrayList<DiscountModel>(discountList);
			MDiscount selected = adapter.getSelectItem();
			if (selected != null && input.length() > 0) {
				putDiscount(this, list, selected, null, Integer.parseInt(input));
			}
			after = base - sum(list);
			q.id(R.id.afterDiscountUnitPriceTextView).text(CommaUtil.withCommaYen(after));
			q.id(R.id.afterDiscountPriceTextView).text(CommaUtil.withCommaYen(after * item.getProductNum()));
		}
		// For example, base 1000, after 900 and quantity 3 show an actual discount of 300.
		q.id(R.id.actualDiscountAmountTextView).text(CommaUtil.withCommaYen((base - after) * item.getProductNum()));
	}

	/**
	 * 値引きを確定して商品画面へ戻ります。
	 * @param percent 率で入力した場合の値引率（金額の場合はnull）
	 */
	private void applyDiscount(Integer percent) {
		MDiscount selected = adapter.getSelectItem();
		// Confirming with no discount selected does nothing and keeps the input.
		if (selected == null) {
			return;
		}
		int base = getBasePrice();
		List<DiscountModel> list = new ArrayList<DiscountModel>(discountList);
		// With empty input, the discounts already in the list are confirmed as they are, and the
		// line is still recalculated below.
		if (input.length() > 0) {
			int value = Integer.parseInt(input);
			// For a percentage, the amount is worked out from the display base with
			// DISCOUNT_ROUND_OPT. For example, 10 percent of 1100 gives an amount near 110,
			// depending on the rounding.
			int amount = percent == null ? value : CalculationDiscountUtil.calcDiscount(base, value,
					PrefKey.DISCOUNT_ROUND_OPT.getInt(this));
			// This fails only when MULTI_DISCOUNT is 0 and another discount is already in the
			// list. showError also clears the input.
			if (!putDiscount(this, list, selected, percent == null ? null : value, amount)) {
				showError(getString(R.string.toast_too_many_discount_error));
				return;
			}
		}
		int total = sum(list);
		// A total equal to the base is allowed and leaves a zero unit price.
		if (total > base) {
			showError("値引額が単価を超えています。");
			return;
		}

		int num = item.getProductNum();
		int baseNet = item.getModificationPrice() == -1 ? item.getUnitPrice() : item.getModificationPrice();
		// A zero total puts the line back to undiscounted: discountPrice -1, the unit tax
		// restored, and the price set to the net unit price times the quantity.
		if (total == 0) {
			item.setDiscountList(null);
			item.setDiscount(0);
			item.setDiscountPrice(-1);
			item.setTaxPrice(item.getTaxUnitPrice());
			item.setPrice(baseNet * num);
		} else {
			// after is a display-form unit price. net is what is stored as discountPrice and
			// multiplied into the line price, and tax is the unit tax stored with it.
			int after = base - total;
			int net = after;
			int tax = 0;
			if (item.getTaxType() == TaxType.IN_TAX.getValue()
					&& PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(this) != SubtotalDiscountType.PRORATED.getType()) {
				// 税率方式の内税商品は値引前の税額を持ち（税額は伝票で税率ごとに求める）、値引後の単価は税抜単価から値引額を引いた額
				net = baseNet - total;
				tax = item.getTaxUnitPrice();
			} else if (item.getTaxType() == TaxType.IN_TAX.getValue()) {
				// Prorated in-tax lines take the tax out of the discounted tax-included price. For
				// example, after 1000 at 10 percent gives a tax of about 91 and a net of about
				// 909, depending on ROUND_OPT.
				tax = CalculationTaxUtil.calcTaxFromWithTax(after, getTaxRate(), PrefKey.ROUND_OPT.getInt(this));
				net = after - tax;
			} else if (item.getTaxType() == TaxType.OUT_TAX.getValue()) {
				// For out-tax lines, after is already net, so tax is added on top. Tax-free lines
				// keep net equal to after and tax 0.
				tax = CalculationTaxUtil.calcTaxFromWithOutTax(after, getTaxRate(), PrefKey.ROUND_OPT.getInt(this));
			}
			// The edited copy replaces the line's list only here, on confirmation.
			item.setDiscountList(list);
			item.setDiscountPrice(net);
			// 値引額は入力した額（内税商品は税込）
			item.setDiscount(total);
			item.setTaxPrice(tax);
			item.setPrice(net * num);
		}
		back();
	}

	/**
	 * 入力した単価の税抜額と消費税を求めます（税込・税抜は税区分の選択に従う）。
	 * @return [0]:税抜単価 [1]:消費税
	 */
	private int[] splitTax(int value) {
		// Tax-free lines ignore the radio choice. With tax-in selected, 1100 splits into a net
		// price and the tax contained in it. With tax-out selected, 1000 stays net and the tax is
		// added, for example 100 at 10 percent.
		int roundOpt = PrefKey.ROUND_OPT.getInt(this);
		if (item.getTaxType() == TaxType.TAX_FREE.getValue()) {
			return new int[] { value, 0 };
		} else if (q.id(R.id.taxInRadioButton).isChecked()) {
			int tax = CalculationTaxUtil.calcTaxFromWithTax(value, getTaxRate(), roundOpt);
			return new int[] { value - tax, tax };
		}
		return new int[] { value, CalculationTaxUtil.calcTaxFromWithOutTax(value, getTaxRate(), roundOpt) };
	}

	/**
	 * @return 入力した単価を商品一覧と同じ表示（内税商品は税込）にした額
	 */
	private int toDisplayPrice(int value) {
		int[] split = splitTax(value);
		// Out-tax lines display only the net part, so a tax-included entry on such a line shows
		// its net price.
		return item.getTaxType() == TaxType.IN_TAX.getValue() ? split[0] + split[1] : split[0];
	}

	/**
	 * 単価変更を確定して商品画面へ戻ります。入力した単価が税込の場合は税抜に戻して保持する。
	 */
	private void applyPriceChange() {
		// Confirming with empty input does nothing.
		if (input.length() == 0) {
			return;
		}
		int[] split = splitTax(Integer.parseInt(input));
		int net = split[0];
		int tax = split[1];
		// The new net price and its tax replace the line's price basis. Existing discounts are
		// cleared along with it, so any discount has to be entered again against the new price.
		item.setModificationPrice(net);
		item.setModificationInitTax(tax);
		item.setTaxUnitPrice(tax);
		item.setTaxPrice(tax);
		item.setDiscountList(null);
		item.setDiscount(0);
		item.setDiscountPrice(-1);
		item.setPrice(net * item.getProductNum());
		back();
	}

	private void showError(String message) {
		Toast toast = DsToast.makeText(this, message, Toast.LENGTH_LONG, 20);
		toast.show();
		// Clearing input also refreshes the preview back to the discounts already entered.
		setInput("");
	}

	/**
	 * 有効な値引きマスタを取得します。
	 */
	static List<MDiscount> loadDiscounts(PosActivity activity, AndroidConnectionSource connectionSource) {
		List<MDiscount> list = new ArrayList<MDiscount>();
		try {
			Dao<MDiscount, Long> dao = DaoManager.createDao(connectionSource, MDiscount.class);
			// Only rows with delFlg 0 are loaded, ordered by discountId ascending. After a SQL
			// error the empty list is returned, so the screen lists no discounts.
			list = dao.queryBuilder().orderBy("discountId", true).where().eq("delFlg", 0).query();
		} catch (SQLException e) {
			e.printStackTrace();
			activity.debugTrace(e);
		}
		return list;
	}

	/**
	 * 値引きを入力済みの値引きに設定します（同じ値引きは置き換え、0円は取り消し）。
	 * MULTI_DISCOUNTが0で他の値引きが入力済みの場合は設定しない。
	 * @return 設定できた場合true
	 */
	static boolean putDiscount(PosActivity activity, List<DiscountModel> list, MDiscount discount, Integer percent, int amount) {
		// Removing the existing entry first means entering the same discount again replaces it,
		// and an amount of 0 removes it.
		DiscountModel model = DiscountAdapter.find(list, discount.getCode());
		list.remove(model);
		if (amount == 0) {
			return true;
		}
		// This check runs after that removal, so with MULTI_DISCOUNT 0 the only existing discount
		// can still be replaced.
		if (PrefKey.MULTI_DISCOUNT.getInt(activity) == 0 && !list.isEmpty()) {
			return false;
		}
		model = new DiscountModel();
		model.setDiscountId(discount.getCode());
		model.setDiscountName(discount.getName());
		// The percentage is null for amount entries. Both values are kept as strings, and sum
		// parses the amount back.
		model.setDiscountPercent(percent == null ? null : String.valueOf(percent));
		model.setDiscountPrice(String.valueOf(amount));
		list.add(model);
		return true;
	}

	/**
	 * @return 値引額の合計
	 */
	static int sum(List<DiscountModel> list) {
		int total = 0;
		for (DiscountModel model : list) {
			// Each amount is parsed from its string form; an empty list gives 0.
			total += Integer.parseInt(model.getDiscountPrice());
		}
		return total;
	}

	/**
	 * 値引き入力用のテンキー処理（%キーは率、確定キーは金額で確定する）
	 */
	private class DiscountTenKeyListener extends InputTenKeyListener {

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
			// The confirm key applies in either mode, while the percent key below only works in
			// discount mode and only with input.
			if (isPriceChange()) {
				applyPriceChange();
			} else {
				applyDiscount(null);
			}
		}

		@Override
		public void onPersent() {
			if (!isPriceChange() && input.length() > 0) {
				applyDiscount(Integer.parseInt(input));
			}
		}
	}
}
