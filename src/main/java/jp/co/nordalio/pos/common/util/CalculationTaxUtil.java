/*
 * Works out a receipt's subtotal, consumption tax and discount-eligible amounts from a list of
 * purchase lines. calcTotalPurchase picks one of two paths. calcBillDetail simply sums each line's
 * own tax. calcBill sorts lines into groups keyed by tax type and rate, split into
 * discount-eligible and ineligible lists inside a CalcModel. It then recomputes tax per group in
 * calcNormal, or first spreads the subtotal discount, either proportionally in proratedDiscount
 * with calcDiff taking the rounding remainder, or by subtracting it in tax-rate order in
 * sortDiscount. Eligible and ineligible groups with the same type and rate are merged, so tax is
 * rounded once per rate, and the group objects are changed in place.
 */
package jp.co.nordalio.pos.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import jp.co.nordalio.pos.common.constant.SubtotalDiscountType;
import jp.co.nordalio.pos.common.constant.TaxType;
import jp.co.nordalio.pos.model.PurchaseModel;
import jp.co.nordalio.pos.model.PurchaseResultModel;
import jp.co.nordalio.pos.model.ReducedTaxReceiptListModel;
import jp.co.nordalio.pos.model.ReducedTaxReceiptModel;

public class CalculationTaxUtil {

	private CalculationTaxUtil() {
	}

	/**
	 * 商品毎の税計算の設定に合わせた伝票計算
	 * 
	 * @param list
	 * @param taxRate
	 * @param roundOpt
	 * @param isTaxCalcPerProduct
	 * @param subtotalDiscountType
	 * @return
	 */
	public static PurchaseResultModel calcTotalPurchase(List<PurchaseModel> list, int taxRate, int roundOpt,
			Boolean isTaxCalcPerProduct, int subtotalDiscountType) {
		// Passes a subtotal discount of 0, so a true isTaxCalcPerProduct leads to calcBillDetail
		// and a false one to calcBill, which then takes its no-discount branch, calcNormal.
		return calcTotalPurchase(list, taxRate, roundOpt, isTaxCalcPerProduct, 0, subtotalDiscountType);
	}

	/**
	 * 商品毎の税計算の設定に合わせた伝票計算
	 * 
	 * @param list
	 * @param taxRate
	 * @param roundOpt
	 * @param isTaxCalcPerProduct
	 * @param subtotalDiscount
	 * @param subtotalDiscountType
	 * @return
	 */
	public static PurchaseResultModel calcTotalPurchase(List<PurchaseModel> list, int taxRate, int roundOpt,
			Boolean isTaxCalcPerProduct, int subtotalDiscount,
			int subtotalDiscountType) {
		// isTaxCalcPerProduct is unboxed here, so a null value throws NullPointerException. Any
		// nonzero discount, negative included, goes to calcBill, where only a positive value
		// starts discount handling and anything else falls to calcNormal.
		if (isTaxCalcPerProduct && subtotalDiscount == 0) {
			// 商品毎の税計算 ＆ 伝票値引なし
			return calcBillDetail(list, taxRate, roundOpt, subtotalDiscount);
		} else {
			return calcBill(list, taxRate, roundOpt, subtotalDiscount, subtotalDiscountType);
		}
	}

	/**
	 * 伝票計算(税金計算するパターン)
	 * 
	 * @param purchaseList
	 * @param taxRate
	 * @param roundOpt
	 * @param subtotalDiscount
	 * @param subtotalDiscountType
	 * @return
	 */
	public static PurchaseResultModel calcBill(List<PurchaseModel> purchaseList, int taxRate, int roundOpt,
			int subtotalDiscount, int subtotalDiscountType) {
		PurchaseResultModel purchaseResultModel = new PurchaseResultModel();
		// 計算用変数
		CalcModel calc = new CalcModel();
		// actualSubtotalDiscount keeps the requested figure, while subtotalDiscount is used up
		// group by group by sortDiscount.
		calc.actualSubtotalDiscount = subtotalDiscount;
		calc.taxRate = taxRate;
		calc.roundOpt = roundOpt;
		calc.subtotalDiscount = subtotalDiscount;

		// 計算
		boolean isProrated = subtotalDiscountType == SubtotalDiscountType.PRORATED.getType();

		// 商品毎の集計
		for (PurchaseModel p : purchaseList) {

			// With prorated discounting a line's discountPrice replaces the usual price, and
			// setReducedTax recomputes the same value for grouping.
			int unitPrice = getUnitPrice(p, isProrated);

			// 軽減税率対象チェック
			if (p.getReducedTaxId() != null) {
				// 軽減税率対象
				calc.totalTax += p.getTaxPrice() * p.getProductNum();
				// The tax totals added in this loop are zeroed again and rebuilt per group by
				// calcNormal, proratedDiscount or sortDiscount, so only their later values reach
				// the result.
				calc.totalReducedTax += (p.getProductNum()) * (unitPrice);
				if (p.getTaxType() == 1) {
					calc.totalTaxIn += p.getTaxPrice() * p.getProductNum();
				} else {
					calc.totalTaxOut += p.getTaxPrice() * p.getProductNum();
				}
			} else {
				// 標準税率対象
				if (p.getTaxType() == 1) {
					// 内税の場合
					calc.totalTax += p.getTaxPrice() * p.getProductNum();
					calc.totalIn += p.getProductNum() * (unitPrice);
					calc.totalTaxIn += p.getTaxPrice() * p.getProductNum();
				} else if (p.getTaxType() == 2) {
					calc.totalOut += p.getProductNum() * (unitPrice);
				} else {
					calc.totalTaxFree += p.getProductNum() * (unitPrice);
				}
			}

			// Reduced-rate lines carry their own rate; every other line uses the receipt's
			// standard taxRate.
			int rate = p.getReducedTaxId() == null ? taxRate : p.getReducedTaxRate();

			// 集計　値引き対象
			if (p.getDiscountType() == 1) {
				// Discount type 1 marks a line as eligible for the subtotal discount; its amount
				// is also merged into the eligible group for its tax type and rate.
				calc.discountPossible += p.getProductNum() * unitPrice;
				setReducedTax(calc.discountTarget, p, rate, isProrated);
			} else {
				// discountImpossible is set only in this loop and no later step resets it, so the
				// result reports this raw sum.
				calc.discountImpossible += p.getProductNum() * unitPrice;
				setReducedTax(calc.discountNonTarget, p, rate, isProrated);
			}
			calc.totalNum += p.getProductNum();
		}

		// 伝票値引きの計算
		if (subtotalDiscount > 0) {
			// 伝票値引きあり
			calcSubtotalDiscount(calc, subtotalDiscountType);

		} else {
			// 伝票値引きなし
			calcNormal(calc, subtotalDiscountType);
		}

		// Subtotal, tax and discountPossible come from the group step that just ran, while
		// totalNum and discountImpossible come from the line loop.
		purchaseResultModel.setSubTotal(calc.totalAmount);
		purchaseResultModel.setSubtotalTax(calc.totalTax);
		purchaseResultModel.setTotalNum(calc.totalNum);
		purchaseResultModel.setDiscountPossible(calc.discountPossible);
		purchaseResultModel.setDiscountImpossible(calc.discountImpossible);
		purchaseResultModel.setTaxInAmount(calc.totalTaxIn);
		purchaseResultModel.setTaxOutAmount(calc.totalTaxOut);
		return purchaseResultModel;
	}

	/**
	 * 商品毎の計算(値引き対象＆値引き非対象でわけて合計→同じ税率の合計とする）
	 * 
	 * @param calc
	 * @param subtotalDiscountType
	 *            按分で計算
	 */
	private static void calcNormal(CalcModel calc, int subtotalDiscountType) {
		// The prorated flag changes only how in-tax groups add to discountPossible below.
		boolean isProrated = subtotalDiscountType == SubtotalDiscountType.PRORATED.getType();

		// 初期化
		calc.totalAmount = 0;
		// discountImpossible is left out of this reset because this method does not rebuild it.
		calc.totalTax = 0;
		calc.totalTaxIn = 0;
		calc.totalTaxOut = 0;
		calc.discountPossible = 0;

		// 値引き対象を計算
		calc.discountTarget.sortByTaxRate();// 並び替え
		// Sorting first fixes the order in which groups are processed; removing merged ineligible
		// groups does not disturb this list.
		for (ReducedTaxReceiptModel discount : calc.discountTarget.getAll()) {
			long amount = discount.getPriceWithoutTax();
			long tax = discount.getTax();

			// 税対象取得＆削除
			int nonAmount = 0;
			int nonTax = 0;
			// The ineligible group with the same type and rate is folded in and removed, so the
			// second loop does not count it again.
			ReducedTaxReceiptModel nonTarget = calc.discountNonTarget.findByTax(discount.getTaxType(), discount.getTaxRate());
			if (nonTarget != null) {
				nonAmount += nonTarget.getPriceWithoutTax();
				nonTax += nonTarget.getTax();
				calc.discountNonTarget.remove(nonTarget);
			}

			// Out-tax is taken on the merged net amount, so rounding happens once per rate: 333
			// and 334 at 10% with HALF_UP give 667 → 66.7 → 67, where separate rounding would give
			// 33 + 33 = 66.
			if (discount.getTaxType() == TaxType.OUT_TAX.getValue()) {
				// 外税
				// 値引き対象額集計
				calc.discountPossible += amount;

				// 税金を計算
				int amountTax = CalculationTaxUtil.calcTaxFromWithOutTax((int) amount + nonAmount, discount.getTaxRate(),
						calc.roundOpt);

				// 税抜き＋税のを加算
				calc.totalAmount += nonAmount + amount + amountTax;
				calc.totalTax += amountTax;
				calc.totalTaxOut += amountTax;
			} else if (discount.getTaxType() == TaxType.IN_TAX.getValue()) {
				// 内税
				// 内税から税金抜く
				int amountWithTax = (int) (amount + tax);
				// For in-tax groups the gross is net plus the summed line taxes, and tax is
				// derived again from that gross, e.g. 1000 + 100 at 10% gives 1100 → 11000/110 =
				// 100. The merged ineligible tax is added as summed, without recomputation.
				int amountTax = CalculationTaxUtil.calcTaxFromWithTax(amountWithTax, discount.getTaxRate(), calc.roundOpt);
				// それぞれの数字に加算
				// NOTE:内税額に含まれる軽減税率の額を一緒に含めて計算する
				calc.totalAmount += amountWithTax + nonAmount + nonTax;
				calc.totalTax += amountTax + nonTax;
				calc.totalTaxIn += amountTax + nonTax;
				calc.discountPossible += amountWithTax - amountTax;
				// 按分の場合は税額も値引き対象額に含める
				if (isProrated) {
					// With prorating, discountPossible holds the gross (1100 in the example above)
					// rather than the net 1000.
					calc.discountPossible += amountTax;
				}
			} else {
				// 免税
				// そのまま
				calc.discountPossible += amount;
				// Tax-free groups add their amounts with no tax.
				calc.totalAmount += nonAmount + amount;
			}
		}

		// 値引き非対象を計算
		for (ReducedTaxReceiptModel nonDiscount : calc.discountNonTarget.getAll()) {
			// Only ineligible groups with no eligible group of the same type and rate are left for
			// this loop.
			long amount = nonDiscount.getPriceWithoutTax();
			long tax = nonDiscount.getTax();

			if (nonDiscount.getTaxType() == TaxType.OUT_TAX.getValue()) {
				// 外税
				// 税金を計算
				int amountTax = CalculationTaxUtil.calcTaxFromWithOutTax((int) amount, nonDiscount.getTaxRate(), calc.roundOpt);

				// 税抜き＋税のを加算
				calc.totalAmount += amountTax + amount;
				calc.totalTax += amountTax;
				calc.totalTaxOut += amountTax;
			} else if (nonDiscount.getTaxType() == TaxType.IN_TAX.getValue()) {
				// 内税
				// 内税から税金抜く
				int amountWithTax = (int) (amount + tax);
				int amountTax = CalculationTaxUtil.calcTaxFromWithTax(amountWithTax, nonDiscount.getTaxRate(), calc.roundOpt);
				// それぞれの数字に加算
				calc.totalAmount += amountWithTax;
				calc.totalTax += amountTax;
				calc.totalTaxIn += amountTax;
			} else {
				// 免税
				// そのまま
				calc.totalAmount += amount;
			}
		}
	}

	/**
	 * 伝票値引きあり場合の計算(値引き対象＆値引き非対象でわけて値引き額分マイナスして合計→同じ税率の合計とする）
	 * 
	 * @param calc
	 * @param subtotalDiscountType
	 */
	private static void calcSubtotalDiscount(CalcModel calc, int subtotalDiscountType) {
		// 伝票値引き方法
		SubtotalDiscountType discountType = SubtotalDiscountType.of(subtotalDiscountType);
		// Other discount types leave the figures from calcBill's loop unchanged.
		switch (discountType) {
		case TAX_RATE:
			sortDiscount(calc);
			break;
		case PRORATED:
			proratedDiscount(calc);
			break;
		default:
			break;
		}

	}

	/**
	 * 伝票値引きの按分
	 * 
	 * @param calc
	 */
	private static void proratedDiscount(CalcModel calc) {

		// Step1.按分した値引き商品の合計を求める(税抜きの状態)
		int totalAmount = 0;
		// Sorting before shares are assigned also sets which group calcDiff falls back to when no
		// standard-rate group exists.
		calc.discountTarget.sortByTaxRate();
		for (ReducedTaxReceiptModel discount : calc.discountTarget.getAll()) {
			// 伝票値引き対象の商品のみ(discountTarget)を元に金額を集計する
			totalAmount += discount.getPriceWithoutTax();
			// 内税の場合
			if (discount.getTaxType() == TaxType.IN_TAX.getValue()) {
				// 内税の場合はprice + taxを足し算して按分する
				totalAmount += discount.getTax();
			}
		}

		// Step2.商品一点ずつに順に値引き額を計算する (商品の値段 / 按分した値引き商品の合計 * 値引き合計)
		int subtotalDiscount = 0;
		for (ReducedTaxReceiptModel discount : calc.discountTarget.getAll()) {
			long amount = discount.getPriceWithoutTax();
			if (discount.getTaxType() == TaxType.IN_TAX.getValue()) {
				// 内税の場合はprice + taxを足し算して按分する
				amount += discount.getTax();
			}
			// calcProratedDiscount rounds total/amount to 4 decimals, then divides the discount by
			// that ratio HALF_UP: 1000/300 = 3.3333 and 100/3.3333 gives 30. A group with an amount
			// of 0 gets no share.
			discount.setSubtotalDiscount(calcProratedDiscount(amount, totalAmount, calc.subtotalDiscount));
			// The rounded shares are summed here so that their shortfall or excess against the
			// requested discount can be found.
			subtotalDiscount += discount.getSubtotalDiscount();
		}

		// 端数の調整
		int diff = calc.subtotalDiscount - subtotalDiscount;

		// With three groups of 1 and a discount of 100, each share is 100/3 → 33, giving 99 and a
		// diff of 1 that calcDiff adds to one group.
		if (diff != 0) {
			calcDiff(calc, diff);
		}

		// 初期化
		calc.totalAmount = 0;
		// The figures built from the undiscounted amounts are cleared before they are rebuilt from
		// the reduced amounts.
		calc.totalTax = 0;
		calc.totalTaxIn = 0;
		calc.totalTaxOut = 0;
		calc.discountPossible = 0;

		// 値引き対象を再計算
		for (ReducedTaxReceiptModel discount : calc.discountTarget.getAll()) {
			// 伝票値引き後の商品の価格を計算する
			long amount = discount.getPriceWithoutTax() - discount.getSubtotalDiscount();
			// An in-tax share was worked out on the gross but is taken off the net before tax is
			// added back, so net 1000 with tax 100 and a share of 110 gives 890, gross 990, and
			// tax 990*10/110 = 90.
			long tax = discount.getTax();

			// 税対象取得＆削除
			int nonAmount = 0;
			int nonTax = 0;
			// Merged ineligible amounts are added after the share is taken off, so the discount
			// never reduces them.
			ReducedTaxReceiptModel nonTarget = calc.discountNonTarget.findByTax(discount.getTaxType(), discount.getTaxRate());
			if (nonTarget != null) {
				nonAmount += nonTarget.getPriceWithoutTax();
				nonTax += nonTarget.getTax();
				calc.discountNonTarget.remove(nonTarget);
			}

			if (discount.getTaxType() == TaxType.OUT_TAX.getValue()) {
				// 外税
				// 値引き対象額集計
				calc.discountPossible += amount;

				// 税金を計算
				int amountTax = CalculationTaxUtil.calcTaxFromWithOutTax((int) amount + nonAmount, discount.getTaxRate(),
						calc.roundOpt);

				// 税抜き＋税のを加算
				calc.totalAmount += nonAmount + amount + amountTax;
				calc.totalTax += amountTax;
				calc.totalTaxOut += amountTax;
			} else if (discount.getTaxType() == TaxType.IN_TAX.getValue()) {
				// 内税
				// 内税から税金抜く
				int amountWithTax = (int) (amount + tax);
				int amountTax = CalculationTaxUtil.calcTaxFromWithTax(amountWithTax, discount.getTaxRate(), calc.roundOpt);
				// それぞれの数字に加算
				// NOTE:内税額に含まれる軽減税率の額を一緒に含めて計算する
				calc.totalAmount += amountWithTax + nonAmount + nonTax;
				calc.totalTax += amountTax + nonTax;
				calc.totalTaxIn += amountTax + nonTax;
				// Unlike calcNormal, discountPossible here gets the in-tax gross left after the
				// discount.
				calc.discountPossible += amountWithTax;
			} else {
				// 免税
				// そのまま
				calc.discountPossible += amount;
				calc.totalAmount += nonAmount + amount;
			}
		}

		// 値引き非対象を再計算
		// (値引き対象と値引き非対象の内容を分割済みなので値引き非対象の計算処理はcalcNormalと同じ)
		for (ReducedTaxReceiptModel nonDiscount : calc.discountNonTarget.getAll()) {
			long amount = nonDiscount.getPriceWithoutTax();
			long tax = nonDiscount.getTax();

			if (nonDiscount.getTaxType() == TaxType.OUT_TAX.getValue()) {
				// 外税
				// 税金を計算
				int amountTax = CalculationTaxUtil.calcTaxFromWithOutTax((int) amount, nonDiscount.getTaxRate(), calc.roundOpt);

				// 税抜き＋税のを加算
				calc.totalAmount += amountTax + amount;
				calc.totalTax += amountTax;
				calc.totalTaxOut += amountTax;
			} else if (nonDiscount.getTaxType() == TaxType.IN_TAX.getValue()) {
				// 内税
				// 内税から税金抜く
				int amountWithTax = (int) (amount + tax);
				int amountTax = CalculationTaxUtil.calcTaxFromWithTax(amountWithTax, nonDiscount.getTaxRate(), calc.roundOpt);
				// それぞれの数字に加算
				calc.totalAmount += amountWithTax;
				calc.totalTax += amountTax;
				calc.totalTaxIn += amountTax;
			} else {
				// 免税
				// そのまま
				calc.totalAmount += amount;
			}
		}
		// 税率順に並び替える
		calc.discountTarget.sortByTaxRate();
	}

	/**
	 * 伝票値引き額を案分して計算
	 * 
	 * @param amount
	 *            案分する対象となる商品のレシート金額
	 * @param total
	 *            按分する対象となる商品のレシート金額の合計
	 * @param subtotalDiscount
	 *            按分して割り当てる伝票値引き金額の合計
	 * @return 按分して求めた値引き金額
	 */
	public static int calcProratedDiscount(long amount, int total, int subtotalDiscount) {
		// 金額0の商品には按分しない（0除算を避ける）
		if (amount == 0) {
			// Returning before the divisions keeps a zero amount out of the ratio.
			return 0;
		}
		// 按分するための値を計算
		float per = new BigDecimal(total).divide(new BigDecimal(amount), 4, RoundingMode.HALF_UP).floatValue();
		// 値引き額を按分して決める
		return new BigDecimal(subtotalDiscount).divide(new BigDecimal(per), 0, RoundingMode.HALF_UP).intValue();
	}

	/**
	 * 端数を丸める
	 * 
	 * @param calc
	 * @param diff
	 *            按分した金額の伝票値引きとの端数
	 */
	private static void calcDiff(CalcModel calc, int diff) {
		// 標準税率の外税、内税、先頭の順に調整対象を取得
		ReducedTaxReceiptModel target = calc.discountTarget.findByTax(TaxType.OUT_TAX.getValue(), calc.taxRate);
		// diff can be negative: two groups of 1 with a discount of 3 give 3/2 = 1.5 → 2 each with
		// HALF_UP, 4 in all, so diff is −1. If the eligible list is empty, diff is not applied
		// anywhere.
		if (target != null) {
			target.setSubtotalDiscount(target.getSubtotalDiscount() + diff);
		} else {
			target = calc.discountTarget.findByTax(TaxType.IN_TAX.getValue(), calc.taxRate);
			if (target != null) {
				target.setSubtotalDiscount(target.getSubtotalDiscount() + diff);
			} else if (calc.discountTarget.getAll().size() > 0) {
				target = calc.discountTarget.getAll().get(0);
				target.setSubtotalDiscount(target.getSubtotalDiscount() + diff);
			}
		}
	}

	/**
	 * 伝票値引き金額の税率ソート後の値引き処理
	 * 
	 * @param calc
	 */
	private static void sortDiscount(CalcModel calc) {
		// 値引き対象額を税抜きで集計
		calc.discountPossible = 0;
		// This first pass turns in-tax groups into net figures, so the subtraction below works on
		// net amounts for every tax type.
		for (ReducedTaxReceiptModel discount : calc.discountTarget.getAll()) {
			long amount = discount.getPriceWithoutTax();
			long tax = discount.getTax();

			if (discount.getTaxType() == TaxType.OUT_TAX.getValue()) {
				// 外税
				calc.discountPossible += amount;
			} else if (discount.getTaxType() == TaxType.IN_TAX.getValue()) {
				// 内税
				// 税込み額から税抜き額と税額を求め直す
				int amountWithTax = (int) (amount + tax);
				// The rounded split is written back into the group, e.g. gross 1080 at 8% gives
				// tax 8640/108 = 80 and net 1000.
				int amountTax = calcTaxFromWithTax(amountWithTax, discount.getTaxRate(), calc.roundOpt);
				discount.setPriceWithoutTax(amountWithTax - amountTax);
				discount.setTax(amountTax);
				calc.discountPossible += amountWithTax - amountTax;
			} else {
				// 免税
				calc.discountPossible += amount;
			}
		}

		// 初期化
		calc.totalTax = 0;
		// totalAmount is not reset here; calcBill's loop never adds to it, so it is still 0.
		calc.totalTaxIn = 0;
		calc.totalTaxOut = 0;

		// 税率順に値引き額を差し引く
		calc.discountTarget.sortByTaxRate();
		// calc.subtotalDiscount is used up across groups in sorted order. A discount of 500 over
		// nets of 300 and 1000 takes the first to 0, carries 200 over, and leaves 800.
		for (ReducedTaxReceiptModel discount : calc.discountTarget.getAll()) {
			long amount = discount.getPriceWithoutTax();
			if (amount > calc.subtotalDiscount) {
				amount -= calc.subtotalDiscount;
				calc.subtotalDiscount = 0;
			} else {
				calc.subtotalDiscount -= amount;
				amount = 0;
			}

			// 税対象取得＆削除
			ReducedTaxReceiptModel nonTarget = calc.discountNonTarget.findByTax(discount.getTaxType(), discount.getTaxRate());
			// The ineligible net is added after the subtraction, so only eligible amounts absorb
			// the discount.
			if (nonTarget != null) {
				amount += nonTarget.getPriceWithoutTax();
				calc.discountNonTarget.remove(nonTarget);
			}

			// A group reduced to 0 with nothing merged in adds neither amount nor tax.
			if (amount != 0) {
				// Tax comes from the net for both in-tax and out-tax groups; tax-free groups add
				// only their amount.
				int amountTax = calcTaxFromWithOutTax((int) amount, discount.getTaxRate(), calc.roundOpt);
				calc.totalAmount += amount;
				if (discount.getTaxType() == TaxType.OUT_TAX.getValue()) {
					// 外税
					calc.totalAmount += amountTax;
					calc.totalTax += amountTax;
					calc.totalTaxOut += amountTax;
				} else if (discount.getTaxType() == TaxType.IN_TAX.getValue()) {
					// 内税
					calc.totalAmount += amountTax;
					calc.totalTax += amountTax;
					calc.totalTaxIn += amountTax;
				}
			}
		}
		// 差し引ききれなかった値引き額
		calc.totalAmount -= calc.subtotalDiscount;

		// 値引き非対象を計算
		for (ReducedTaxReceiptModel nonDiscount : calc.discountNonTarget.getAll()) {
			// Every remaining ineligible group is taxed from its net. Tax-free groups were stored
			// with rate 0, so they add 0 to totalTaxIn.
			long amount = nonDiscount.getPriceWithoutTax();
			int amountTax = calcTaxFromWithOutTax((int) amount, nonDiscount.getTaxRate(), calc.roundOpt);
			calc.totalAmount += amountTax + amount;
			calc.totalTax += amountTax;
			if (nonDiscount.getTaxType() == TaxType.OUT_TAX.getValue()) {
				calc.totalTaxOut += amountTax;
			} else {
				calc.totalTaxIn += amountTax;
			}
		}
	}

	/**
	 * 税区分・税率毎に金額と税額を集計する
	 * 
	 * @param target
	 * @param purchaseModel
	 * @param taxRate
	 * @param isProrated
	 */
	private static void setReducedTax(ReducedTaxReceiptListModel target, PurchaseModel purchaseModel, int taxRate,
			boolean isProrated) {
		// Groups are keyed by the line's tax type plus the rate passed in, which is the reduced
		// rate when the line has one.
		ReducedTaxReceiptModel reducedTax = target.findByTax(purchaseModel.getTaxType(), taxRate);
		// The same unit price rule as in calcBill's loop applies, so group totals match that
		// loop's discountPossible and discountImpossible.
		int unitPrice = getUnitPrice(purchaseModel, isProrated);
		if (reducedTax == null) {
			// 新しい税区分・税率の商品
			reducedTax = new ReducedTaxReceiptModel();
			reducedTax.setTaxType(purchaseModel.getTaxType());
			// The default flag is true for lines that have no reduced-tax id.
			reducedTax.setDefaultTaxFlg(purchaseModel.getReducedTaxId() == null);
			if (purchaseModel.getTaxType() != TaxType.TAX_FREE.getValue()) {
				reducedTax.setTaxRate(taxRate);
			} else {
				// The rate is stored as 0 for tax-free lines, while the lookup above used the rate
				// that was passed in.
				reducedTax.setTaxRate(0);// 免税の場合、0固定
			}
			reducedTax.setPriceWithoutTax(purchaseModel.getProductNum() * unitPrice);
			// Tax is the line's per-unit taxPrice times quantity, and it is stored even for
			// tax-free lines.
			reducedTax.setTax(purchaseModel.getTaxPrice() * purchaseModel.getProductNum());
			target.addModel(reducedTax);
		} else {
			// 既にある税区分・税率の商品
			long amount = reducedTax.getPriceWithoutTax() + purchaseModel.getProductNum() * unitPrice;
			int tax = reducedTax.getTax() + purchaseModel.getTaxPrice() * purchaseModel.getProductNum();
			reducedTax.setPriceWithoutTax(amount);
			reducedTax.setTax(tax);
		}
	}

	/**
	 * 伝票値引きなし場合の商品ごとの税金計算をする場合の計算
	 * 
	 * @param purchaseList
	 * @param taxRate
	 * @param roundOpt
	 * @param subtotalDiscount
	 * @return
	 */
	public static PurchaseResultModel calcBillDetail(List<PurchaseModel> purchaseList, int taxRate, int roundOpt,
			int subtotalDiscount) {
		// taxRate, roundOpt and subtotalDiscount are not read; each line's own taxPrice is summed,
		// so rounding is per product.
		PurchaseResultModel purchaseResultModel = new PurchaseResultModel();
		// 合計
		int totalAmount = 0;
		// 合計税額
		int totalTax = 0;
		// 内税額
		int totalTaxIn = 0;
		// 外税額
		int totalTaxOut = 0;
		// 値引き対象額
		int discountPossible = 0;
		// 値引き非対象額
		int discountImpossible = 0;
		// 数量合計
		int totalNum = 0;

		for (PurchaseModel purchaseModel : purchaseList) {
			int discount = purchaseModel.getDiscount();
			int unitPrice;
			// −1 means no modification price; the line discount is subtracted either way, and
			// prorated discountPrice is not used here.
			if (purchaseModel.getModificationPrice() == -1) {
				unitPrice = purchaseModel.getUnitPrice() - discount;
			} else {
				unitPrice = purchaseModel.getModificationPrice() - discount;
			}

			// 消費税
			int tax = 0;
			// Tax type 3 adds no tax; other types add their per-unit taxPrice.
			if (purchaseModel.getTaxType() != 3) {
				// 免税以外
				tax += purchaseModel.getTaxPrice();
			}

			// 値引き対象・非対象に合わせて加算
			if (purchaseModel.getDiscountType() == 1) {
				// 値引き対象
				discountPossible = discountPossible + (purchaseModel.getProductNum()) * (unitPrice);

			} else {
				// 値引き非対象
				discountImpossible = discountImpossible + (purchaseModel.getProductNum()) * (unitPrice);
			}

			// Codes 1 and 2 fill the in-tax and out-tax columns; other codes count only toward
			// totalTax.
			if (purchaseModel.getTaxType() == 1) {
				// 内税・外税別
				// 内税
				totalTaxIn += (purchaseModel.getProductNum()) * (tax);
			} else if (purchaseModel.getTaxType() == 2) {
				// 外税
				totalTaxOut += (purchaseModel.getProductNum()) * (tax);
			}

			// 合計金額
			totalAmount += (unitPrice + tax) * purchaseModel.getProductNum();
			// 合計数量
			totalNum += purchaseModel.getProductNum();
			// 消費税合計
			totalTax += (purchaseModel.getProductNum()) * (tax);
		}

		// A line with unit price 100, taxPrice 10 and quantity 3 adds 330 to the subtotal and 30
		// to the tax.
		purchaseResultModel.setSubTotal(totalAmount);
		purchaseResultModel.setSubtotalTax(totalTax);
		purchaseResultModel.setTotalNum(totalNum);
		purchaseResultModel.setDiscountPossible(discountPossible);
		purchaseResultModel.setDiscountImpossible(discountImpossible);
		purchaseResultModel.setTaxInAmount(totalTaxIn);
		purchaseResultModel.setTaxOutAmount(totalTaxOut);
		return purchaseResultModel;
	}

	/**
	 * 内税金額からの税金計算
	 * 
	 * @param price
	 * @param taxRate
	 * @param roundOpt
	 * @return
	 */
	public static int calcTaxFromWithTax(int price, int taxRate, int roundOpt) {
		// Tax inside a gross price is price × rate / (100 + rate), rounded to a whole unit by
		// roundOpt. For example, 1000 at 8% gives 8000/108 = 74.07, then 74 with HALF_UP and 75
		// with UP.
		int base = price * taxRate;
		RoundingMode roundMode = getRoundingMode(roundOpt);
		return new BigDecimal(base).divide(new BigDecimal(taxRate + 100), 0, roundMode).intValue();
	}

	/**
	 * 外税金額からの税金計算
	 * 
	 * @param price
	 * @param taxRate
	 * @param roundOpt
	 * @return
	 */
	public static int calcTaxFromWithOutTax(int price, int taxRate, int roundOpt) {
		// Net-price tax is price × rate / 100 rounded by roundOpt: 1234 at 10% gives 123.4, which
		// is 123 with HALF_UP and 124 with UP.
		int base = price * taxRate;
		RoundingMode roundMode = getRoundingMode(roundOpt);
		return new BigDecimal(base).divide(new BigDecimal(100), 0, roundMode).intValue();
	}

	/**
	 * 丸め処理の設定取得
	 * 
	 * @param roundOpt
	 * @return
	 */
	private static RoundingMode getRoundingMode(int roundOpt) {
		// A roundOpt outside 1–4 matches no case and returns null.
		RoundingMode mode = null;
		switch (roundOpt) {
		case 1:
			// 四捨五入
			mode = RoundingMode.HALF_UP;
			break;
		// HALF_DOWN rounds 2.5 to 2 and 2.6 to 3.
		case 2:
			// 五捨六入
			mode = RoundingMode.HALF_DOWN;
			break;
		case 3:
			// 切り上げ
			mode = RoundingMode.UP;
			break;
		case 4:
			// 切り捨て
			mode = RoundingMode.DOWN;
			break;
		}
		return mode;
	}

	/**
	 * 単価取得
	 * 
	 * @param p
	 * @param isProrated
	 *            値引きが按分の場合true
	 * @return
	 */
	private static int getUnitPrice(PurchaseModel p, boolean isProrated) {
		// 単価
		int unitPrice;
		// −1 means no modification price, so the catalog unit price is used; for example 500 minus
		// a discount of 50 gives 450.
		if (p.getModificationPrice() == -1) {
			unitPrice = p.getUnitPrice() - p.getDiscount();
		} else {
			unitPrice = p.getModificationPrice() - p.getDiscount();
		}

		// With prorating, a set discountPrice replaces the price as it is, with no line discount
		// subtracted, so 400 stays 400.
		if (isProrated && p.getDiscountPrice() != -1) {
			// 按分の1点値引き
			unitPrice = p.getDiscountPrice();
		}
		return unitPrice;
	}

	/**
	 * 税金計算
	 * 
	 * @param price
	 * @param taxRate
	 * @param roundOpt
	 * @param taxType
	 * @return
	 */
	public static int calcTax(int price, int taxRate, int roundOpt, int taxType) {
		int tax;
		// 1100 at 10% gives 100 as in-tax (11000/110) and 110 as any other type (11000/100).
		if (taxType == TaxType.IN_TAX.getValue()) {
			// 内税の場合
			tax = calcTaxFromWithTax(price, taxRate, roundOpt);
		} else {
			// 内税以外の場合
			tax = calcTaxFromWithOutTax(price, taxRate, roundOpt);
		}
		return tax;

	}

	/**
	 * 計算用モデル.
	 *
	 */
	private static class CalcModel {
		/** 伝票値引き */
		private int actualSubtotalDiscount;
		/** 税率 */
		private int taxRate;
		/** 端数処理 */
		private int roundOpt;
		/** 伝票値引き */
		private int subtotalDiscount;

		/** 合計金額 */
		private int totalAmount = 0;
		/** 消費税(軽減税率も含む) */
		private int totalTax = 0;
		/** 値引き対象 */
		private int discountPossible = 0;
		/** 値引き対象外 */
		private int discountImpossible = 0;
		/** 内税対象額 */
		private int totalIn = 0;
		/** 内税額 */
		private int totalTaxIn = 0;
		/** 外税対象額 */
		private int totalOut = 0;
		/** 外税額 */
		private int totalTaxOut = 0;
		/** 非課税対象額 */
		private int totalTaxFree = 0;
		/** 軽減税率対象 */
		private int totalReducedTax = 0;
		/** 数 */
		private int totalNum = 0;

		/** 値引き対象商品リスト */
		private ReducedTaxReceiptListModel discountTarget = new ReducedTaxReceiptListModel();
		/** 値引き対象外商品リスト */
		private ReducedTaxReceiptListModel discountNonTarget = new ReducedTaxReceiptListModel();

	}

	/**
	 * Holds a tax rate and tax type pair; the rate is passed separately, so a reduced rate can be
	 * used instead of the product's own.
	 */
	private static class SummaryKey {
		int taxRate;
		int taxType;

		public SummaryKey(PurchaseModel p, int taxRate) {
			this.taxRate = taxRate;
			this.taxType = p.getTaxType();
		}

		/**
		 * Two keys are equal when both the rate and the type match.
		 */
		@Override
		public boolean equals(Object obj) {
			boolean ret = false;
			if (obj instanceof SummaryKey) {
				SummaryKey temp = (SummaryKey) obj;
				if (this.taxRate == temp.getTaxRate() && this.taxType == temp.getTaxType()) {
					ret = true;
				}
			}
			return ret;
		}

		public int getTaxRate() {
			return taxRate;
		}

		public int getTaxType() {
			return taxType;
		}
	}

}
