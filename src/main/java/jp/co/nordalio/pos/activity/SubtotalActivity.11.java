package jp.co.nordalio.pos.activity;

import android.content.DialogInterface;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.CustomerDisplayActivity;
import jp.co.nordalio.pos.common.constant.SubtotalDiscountType;
import jp.co.nordalio.pos.common.constant.TaxType;
import jp.co.nordalio.pos.common.util.CalculationDiscountUtil;
import jp.co.nordalio.pos.common.util.CalculationTaxUtil;
import jp.co.nordalio.pos.common.util.LinkedMultiValueMap;
import jp.co.nordalio.pos.common.util.MultiValueMap;
import jp.co.nordalio.pos.dao.ReducedTaxDao;
import jp.co.nordalio.pos.entity.MPointNaProduct;
import jp.co.nordalio.pos.entity.MReducedTax;
import jp.co.nordalio.pos.entity.TBillDetail;
import jp.co.nordalio.pos.manager.ReducedTaxCalcManager;
import jp.co.nordalio.pos.model.PurchaseResultModel;
import jp.co.nordalio.pos.model.ReducedTaxReceiptListModel;
import jp.co.nordalio.pos.model.ReducedTaxReceiptModel;
import jp.co.nordalio.pos.model.SubtotalDiscountCompareModel;

public class SubtotalActivity extends CustomerDisplayActivity implements DialogInterface.OnDismissListener {
    protected static int taxRate;

    protected int subtotalDiscount = 0;

    protected PurchaseResultModel resultModel;

    protected int discountRoundOpt;

    protected AndroidConnectionSource connectionSource;

    protected int usePoint = 0;

    protected int rate = 0;

    protected int convertedPrice = 0;

    protected int taxFreeBtnStatus = 0;

    private void calcAmount(List<TBillDetail> list, int total, int taxOut, int taxIn, int discountType) {
        int subtotalDis = subtotalDiscount;

        // Converted points count as extra subtotal discount only when neither the OM nor the
        // Stores flag is set.
        if (!PrefKey.OM_FLG.getBoolean(this) && !PrefKey.STORES_USE_FLG.getBoolean(this)) {
            subtotalDis += convertedPrice;
        }

        Map<Long, MReducedTax> tax = new HashMap<>();
        // If the query fails the map stays empty, and every line falls back to the default tax
        // rate.
        try {
            ReducedTaxDao dao = new ReducedTaxDao(connectionSource);
            List<MReducedTax> taxList = dao.findByStartDate(PrefKey.START_SERVICE_DATE.getString(this));
            for (MReducedTax entity : taxList) {
                tax.put(entity.getReducedTaxId(), entity);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Set<Long> pointNaProductSet = setPointTargetId();
        MultiValueMap<SubtotalDiscountCompareModel, TBillDetail> compareMap = new LinkedMultiValueMap<>();
        List<TBillDetail> targetList = new ArrayList<>();
        for (TBillDetail entity : list) {
            SubtotalDiscountCompareModel compareModel = new SubtotalDiscountCompareModel();
            int taxRate = PrefKey.TAX_RATE.getInt(this);
            Long reducedTaxId = entity.getReducedTaxId();
            if (reducedTaxId != null && tax.containsKey(reducedTaxId)) {
                taxRate = tax.get(reducedTaxId).getTaxRate();
            }
            // Tax-free lines always use rate 0, even when they carry a reduced tax id.
            if (TaxType.TAX_FREE.getValue().equals(entity.getTaxType())) {
                taxRate = 0;
            }
            compareModel.setTaxRate(taxRate);
            if (PrefKey.OM_FLG.getBoolean(this)) {
                if (pointNaProductSet.contains(entity.getMProduct().getProductId())) {
                    compareModel.setPointTarget(0);
                } else {
                    compareModel.setPointTarget(1);
                }
            } else {
                compareModel.setPointTarget(1);
            }
            // Only lines with discount type 1 are grouped for the subtotal discount. The others
            // get their undiscounted amounts straight away.
            if (entity.getDiscountType() == 1) {
                compareMap.add(compareModel, entity);
                targetList.add(entity);
            } else {
                // The tax-free button suppresses out-tax, so the sell amount is used instead.
                if (entity.getTaxType() == TaxType.OUT_TAX.getValue() && taxFreeBtnStatus != 1) {
                    int amount = entity.getPrice() * entity.getItemCount() -
                            entity.getDiscountAmount();
                    entity.setSubtotalDiscountedAmount
                            (CalculationTaxUtil.calcTaxFromWithOutTax(amount, taxRate,
                                    PrefKey.ROUND_OPT.getInt(this)) + amount);
                } else {
                    entity.setSubtotalDiscountedAmount(entity.getSellAmount());
                }
                entity.setSubtotalDiscountedAmountTaxout
                        (entity.getPrice() * entity.getItemCount() - entity.getDiscountAmount());
            }
        }

        // Point targets first, then higher tax rates first
        List<SubtotalDiscountCompareModel> keys = new ArrayList<>(compareMap.keySet());
        // Returns 1 when model1 should sort after model2. Keys with pointTarget 1 come before 0,
        // and equal targets order by descending tax rate. Groups earlier in this order take the
        // discount and the rounding corrections first.
        Collections.sort(keys, new Comparator<SubtotalDiscountCompareModel>() {
            public int compare(SubtotalDiscountCompareModel model1, SubtotalDiscountCompareModel model2) {
                int ret = -1;
                if (model1.getPointTarget() <= model2.getPointTarget()) {
                    if (model1.getPointTarget() < model2.getPointTarget()) {
                        ret = 1;
                    } else {
                        if (model1.getTaxRate() <= model2.getTaxRate()) {
                            ret = model1.getTaxRate() < model2.getTaxRate() ? 1 : 0;
                        }
                    }
                }
                return ret;
            }
        });

        for (SubtotalDiscountCompareModel key : keys) {
            List<TBillDetail> detail = compareMap.get(key);
            List<TBillDetail> discountPossibleList = detail;
            // A prorated discount measures each group against all discountable lines, not just the
            // group's own.
            if (discountType == SubtotalDiscountType.PRORATED.getType()) {
                discountPossibleList = targetList;
            }

            // Each group is processed out-tax, then in-tax, then tax-free, and the remaining
            // discount carries across calls.
            int taxType = TaxType.OUT_TAX.getValue();
            subtotalDis = calcDetailList(convertDetail(detail, taxType), key.getTaxRate(),
                    getDiscountPossible(discountPossibleList, taxType, discountType), subtotalDis, discountType);

            taxType = TaxType.IN_TAX.getValue();
            subtotalDis = calcDetailList(convertDetail(detail, taxType), key.getTaxRate(),
                    getDiscountPossible(discountPossibleList, taxType, discountType), subtotalDis, discountType);

            taxType = TaxType.TAX_FREE.getValue();
            subtotalDis = calcDetailList(convertDetail(detail, taxType), key.getTaxRate(),
                    getDiscountPossible(discountPossibleList, taxType, discountType), subtotalDis, discountType);
        }

        // This is the tax-exclusive target total. A prorated discount takes it from resultModel
        // instead.
        int amount = total - taxOut - taxIn;
        int amountWith = total;
        if (discountType == SubtotalDiscountType.PRORATED.getType()) {
            amount = resultModel.getSubTotal() - resultModel.getTaxInAmount() - resultModel.getTaxOutAmount();
        }
        int sum = 0;
        int sumWith = 0;
        for (TBillDetail entity : list) {
            sum += entity.getSubtotalDiscountedAmountTaxout();
            sumWith += entity.getSubtotalDiscountedAmount();
        }
        // Integer rounding per line can leave the tax-exclusive sum off target, and the difference
        // is pushed back onto the lines.
        int diff = amount - sum;
        if (diff != 0) {
            for (SubtotalDiscountCompareModel key : keys) {
                if (diff != 0) {
                    List<TBillDetail> detail = compareMap.get(key);

                    int taxType = TaxType.OUT_TAX.getValue();
                    diff = calcDiff(detail, taxType, diff);

                    taxType = TaxType.IN_TAX.getValue();
                    diff = calcDiff(detail, taxType, diff);

                    taxType = TaxType.TAX_FREE.getValue();
                    diff = calcDiff(detail, taxType, diff);
                }
            }
        }
        // The same reconciliation is then applied to the tax-inclusive amounts.
        diff = amountWith - sumWith;
        // The Stores rounding path runs only when the discount type differs from the configured
        // one and the tax-free button is off. Otherwise the generic inclusive-amount
        // reconciliation below is used.
        if (PrefKey.STORES_USE_FLG.getBoolean(this) &&
                discountType != PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(this) &&
                taxFreeBtnStatus == 0) {
            // taxRate here is the static field, not a per-line rate.
            ReducedTaxCalcManager manager =
                    new ReducedTaxCalcManager(this, taxRate, discountType);
            ReducedTaxReceiptListModel calcModel = manager.calcAll(
                    getAppData().getPurchaseListModel().purchaseList, subtotalDiscount,
                    Math.abs(usePoint * rate), 0, taxFreeBtnStatus == 1);
            // diff is not updated in this loop, so every key is visited once diff is non-zero.
            // Each group is aligned to the calculator's per-rate totals rather than to diff.
            if (diff != 0) {
                for (SubtotalDiscountCompareModel key : keys) {
                    if (diff != 0) {
                        List<TBillDetail> detail = compareMap.get(key);

                        int taxType = TaxType.IN_TAX.getValue();
                        calcDiffWithStores(detail, taxType, key.getTaxRate(), calcModel);

                        taxType = TaxType.OUT_TAX.getValue();
                        calcDiffWithStores(detail, taxType, key.getTaxRate(), calcModel);

                        taxType = TaxType.TAX_FREE.getValue();
                        calcDiffWithStores(detail, taxType, key.getTaxRate(), calcModel);
                    }
                }
            }
        } else {
            if (diff != 0) {
                for (SubtotalDiscountCompareModel key : keys) {
                    if (diff != 0) {
                        List<TBillDetail> detail = compareMap.get(key);
                        int taxType = TaxType.OUT_TAX.getValue();

                        diff = calcDiffWith(detail, taxType, diff);

                        taxType = TaxType.IN_TAX.getValue();
                        diff = calcDiffWith(detail, taxType, diff);

                        taxType = TaxType.TAX_FREE.getValue();
                        diff = calcDiffWith(detail, taxType, diff);
                    }
                }
            }
        }
    }

    /**
     * Collects the product ids of MPointNaProduct rows with delFlg 0. On a failed query the set is
     * empty, so every line is treated as a point target.
     */
    private Set<Long> setPointTargetId() {
        Set<Long> set = new HashSet<>();
        try {
            Dao<MPointNaProduct, Integer> dao = DaoManager.createDao(connectionSource, MPointNaProduct.class);
            QueryBuilder<MPointNaProduct, Integer> qb = dao.queryBuilder();
            Where<MPointNaProduct, Integer> where = qb.where();
            where.eq("delFlg", 0);
            List<MPointNaProduct> naList = dao.query(where.prepare());
            for (MPointNaProduct element : naList) {
                set.add(element.getProductId());
            }

            // DAO caches are cleared and the DAO unregistered after each use, but only when the
            // query succeeded.
            DaoManager.clearDaoCache();
            DaoManager.clearCache();
            DaoManager.unregisterDao(connectionSource, dao);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return set;
    }

    /**
     * Sets both discounted amounts on every line of the list and returns the discount still left
     * to spread.
     */
    private int calcDetailList(List<TBillDetail> list, int taxRate, int discountPossible,
                               int subtotalDiscount, int discountType) {
        for (TBillDetail entity : list) {
            // When the remaining discount exceeds what this group can absorb, every line in the
            // group drops to zero and the excess is passed on through the return value.
            if (subtotalDiscount > discountPossible) {
                entity.setSubtotalDiscountedAmount(0);
                entity.setSubtotalDiscountedAmountTaxout(0);
            } else {
                // With no discount left, the line keeps its undiscounted amounts.
                if (subtotalDiscount == 0) {
                    if (entity.getTaxType() == TaxType.OUT_TAX.getValue() && taxFreeBtnStatus != 1) {
                        int amount = entity.getPrice() * entity.getItemCount() -
                                entity.getDiscountAmount();
                        entity.setSubtotalDiscountedAmount
                                (CalculationTaxUtil.calcTaxFromWithOutTax(amount, taxRate,
                                        PrefKey.ROUND_OPT.getInt(this)) + amount);
                    } else {
                        entity.setSubtotalDiscountedAmount(entity.getSellAmount());
                    }
                    entity.setSubtotalDiscountedAmountTaxout
                            (entity.getPrice() * entity.getItemCount() - entity.getDiscountAmount());
                } else {
                    // Integer division spreads the line discount per unit. For example, 10 over 3
                    // items gives 3 per unit. itemCount must be non-zero, or an
                    // ArithmeticException is thrown.
                    int price = entity.getPrice() - entity.getDiscountAmount() / entity.getItemCount();
                    if (discountType == SubtotalDiscountType.PRORATED.getType() &&
                            TaxType.IN_TAX.getValue().equals(entity.getTaxType())) {
                        price = entity.getSellAmount() / entity.getItemCount();
                    }

                    int discountRate = CalculationDiscountUtil.calcDiscountRate(
                            discountPossible, subtotalDiscount, discountRoundOpt);

                    int sellingPrice = CalculationDiscountUtil.calcDiscountedPrice(
                            price, discountRate, discountRoundOpt);

                    // A prorated discount overrides the rate-based price. The line total is
                    // discounted, then divided back to a unit price.
                    if (discountType == SubtotalDiscountType.PRORATED.getType()) {
                        price = price * entity.getItemCount();
                        int discount = CalculationTaxUtil.calcProratedDiscount(price, discountPossible, subtotalDiscount);
                        sellingPrice = (price - discount) / entity.getItemCount();
                    }
                    // A prorated tax-inclusive price already contains tax. The stored total stays
                    // inclusive, and the inclusive tax is removed for the tax-exclusive figure.
                    if (discountType == SubtotalDiscountType.PRORATED.getType() &&
                            TaxType.IN_TAX.getValue().equals(entity.getTaxType())) {
                        entity.setSubtotalDiscountedAmount(entity.getItemCount() * sellingPrice);
                        int taxOnlyPrice = 0;
                        if (taxFreeBtnStatus != 1) {
                            taxOnlyPrice = CalculationTaxUtil.calcTaxFromWithTax(sellingPrice, taxRate,
                                    PrefKey.ROUND_OPT.getInt(this));
                        }
                        sellingPrice = sellingPrice - taxOnlyPrice;
                    } else {
                        int amount = sellingPrice;
                        // Out-tax is added to the discounted price unless the tax-free button is
                        // on or the line is tax-free.
                        if (taxFreeBtnStatus != 1 && TaxType.TAX_FREE.getValue() != entity.getTaxType()) {
                            amount = amount + CalculationTaxUtil.calcTaxFromWithOutTax(sellingPrice, taxRate,
                                    PrefKey.ROUND_OPT.getInt(this));
                        }
                        entity.setSubtotalDiscountedAmount(entity.getItemCount() * amount);
                    }
                    entity.setSubtotalDiscountedAmountTaxout(entity.getItemCount() * sellingPrice);

                }
            }
        }
        // Only non-prorated discounts are consumed group by group. For example, 500 against a
        // possible 300 returns 200 for the next group. A prorated discount is returned unchanged,
        // so every group takes its share of the same total.
        if (discountType != SubtotalDiscountType.PRORATED.getType()) {
            if (subtotalDiscount > discountPossible) {
                subtotalDiscount = subtotalDiscount - discountPossible;
            } else {
                subtotalDiscount = 0;
            }
        }
        return subtotalDiscount;
    }

    private int calcDiff(List<TBillDetail> list, int taxType, int diff) {
        if (diff != 0) {
            List<TBillDetail> calcList = convertDetail(list, taxType);
            // Largest tax-exclusive amounts come first, so corrections land on the biggest lines.
            // Sorting a filtered copy leaves the group's own order untouched.
            Collections.sort(calcList, new Comparator<TBillDetail>() {
                @Override
                public int compare(TBillDetail lhs, TBillDetail rhs) {
                    return rhs.getSubtotalDiscountedAmountTaxout()
                            .compareTo(lhs.getSubtotalDiscountedAmountTaxout());
                }
            });
            for (TBillDetail entity : calcList) {
                if (entity.getSubtotalDiscountedAmountTaxout() != 0 && diff != 0) {
                    // A line larger than the remaining diff takes all of it. Otherwise the line is
                    // zeroed and its amount is taken off diff. Lines already at zero are skipped.
                    if (entity.getSubtotalDiscountedAmountTaxout() > diff) {
                        entity.setSubtotalDiscountedAmountTaxout(
                                entity.getSubtotalDiscountedAmountTaxout() + diff);
                        diff = 0;
                    } else {
                        diff = diff - entity.getSubtotalDiscountedAmountTaxout();
                        entity.setSubtotalDiscountedAmountTaxout(0);
                    }
                }
            }
        }
        return diff;
    }

    /**
     * Adjusts the largest tax-inclusive lines of one tax type so their sum matches the
     * calculator's total for this rate. Nothing changes when the rate has no entry.
     */
    private void calcDiffWithStores(List<TBillDetail> list, int taxType, int taxRate, ReducedTaxReceiptListModel calcModel) {
        ReducedTaxReceiptModel model = calcModel.findByTaxRate(taxRate);
        if (model != null) {
            List<TBillDetail> calcList = convertDetail(list, taxType);
            Collections.sort(calcList, new Comparator<TBillDetail>() {
                @Override
                public int compare(TBillDetail lhs, TBillDetail rhs) {
                    return rhs.getSubtotalDiscountedAmount()
                            .compareTo(lhs.getSubtotalDiscountedAmount());
                }
            });
            long amount;
            // IN_TAX lines are checked against in-tax sales plus tax. Every other type uses the
            // out-tax figures.
            if (taxType == TaxType.IN_TAX.getValue()) {
                amount = model.getSalesInTax() + model.getInTax();
            } else {
                amount = model.getSalesOutTax() + model.getOutTax().intValue();
            }
            long amountDetail = 0;
            for (TBillDetail entity : calcList) {
                amountDetail = amountDetail + entity.getSubtotalDiscountedAmount();
            }
            long diff = amount - amountDetail;
            if (diff != 0) {
                for (TBillDetail entity : calcList) {
                    if (entity.getSubtotalDiscountedAmount() != 0 && diff != 0) {
                        // The first line larger than the remaining diff takes it and the loop
                        // stops. Smaller lines are zeroed.
                        if (entity.getSubtotalDiscountedAmount() > diff) {
                            entity.setSubtotalDiscountedAmount(entity.getSubtotalDiscountedAmount() + (int) diff);
                            break;
                        } else {
                            diff = diff - entity.getSubtotalDiscountedAmount();
                            entity.setSubtotalDiscountedAmount(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same absorption rule as calcDiff, applied to tax-inclusive amounts.
     */
    private int calcDiffWith(List<TBillDetail> list, int taxType, int diff) {
        if (diff != 0) {
            List<TBillDetail> calcList = convertDetail(list, taxType);
            Collections.sort(calcList, new Comparator<TBillDetail>() {
                @Override
                public int compare(TBillDetail lhs, TBillDetail rhs) {
                    return rhs.getSubtotalDiscountedAmount().compareTo(lhs.getSubtotalDiscountedAmount());
                }
            });
            for (TBillDetail entity : calcList) {
                if (entity.getSubtotalDiscountedAmount() != 0 && diff != 0) {
                    if (entity.getSubtotalDiscountedAmount() > diff) {
                        entity.setSubtotalDiscountedAmount(entity.getSubtotalDiscountedAmount() + diff);
                        diff = 0;
                        break;
                    } else {
                        diff = diff - entity.getSubtotalDiscountedAmount();
                        entity.setSubtotalDiscountedAmount(0);
                    }
                }
            }
        }
        return diff;
    }

    private int getDiscountPossible(List<TBillDetail> list, int taxType, int discountType) {
        int amount = 0;
        // The configured type is checked, not the discountType argument. When it is prorated, the
        // result comes from resultModel and the list is ignored.
        if (PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(this) == SubtotalDiscountType.PRORATED.getType()) {
            if (taxFreeBtnStatus != 1) {
                amount = resultModel.getDiscountPossible() + subtotalDiscount;
            } else {
                amount = resultModel.getDiscountPossible() - resultModel.getTaxInAmount();
            }
        } else {
            // For example, price 100 × 3 with a line discount of 20 contributes 280. A prorated
            // call sums all lines whatever their tax type, and a non-prorated call sums only lines
            // of taxType.
            for (TBillDetail entity : list) {
                if (discountType == SubtotalDiscountType.PRORATED.getType()) {
                    if (entity.getTaxType() == TaxType.IN_TAX.getValue()) {
                        amount = amount + entity.getSellAmount();
                    } else {
                        amount = amount + entity.getPrice() * entity.getItemCount() -
                                entity.getDiscountAmount();
                    }
                } else if (taxType == entity.getTaxType()) {
                    amount = amount + entity.getPrice() * entity.getItemCount() -
                            entity.getDiscountAmount();
                }
            }
        }
        return amount;
    }

    /**
     * Returns a new list in the original order, so callers can sort it without reordering the
     * group.
     */
    private List<TBillDetail> convertDetail(List<TBillDetail> list, int taxType) {
        List<TBillDetail> result = new ArrayList<>();
        for (TBillDetail entity : list) {
            if (taxType == entity.getTaxType()) {
                result.add(entity);
            }
        }
        return result;
    }

    /**
     * The OM and Stores modes share the "om" view ids.
     */
    protected int getUsePointViewId() {
        return (!PrefKey.OM_FLG.getBoolean(this) && !PrefKey.STORES_USE_FLG.getBoolean(this)) ?
                R.id.usePointTextView :
                R.id.omUsePointTextView;
    }

    protected int getTotalPointTextId() {
        return (!PrefKey.OM_FLG.getBoolean(this) && !PrefKey.STORES_USE_FLG.getBoolean(this)) ?
                R.id.totalPointTextView :
                R.id.omTotalPointTextView;
    }

    protected int getPointConvertedTextId() {
        return (!PrefKey.OM_FLG.getBoolean(this) && !PrefKey.STORES_USE_FLG.getBoolean(this))
                ? R.id.pointConvertedTextView :
                R.id.omPointConvertedTextView;
    }

    protected int getPointJustButtonId() {
        return (!PrefKey.OM_FLG.getBoolean(this) && !PrefKey.STORES_USE_FLG.getBoolean(this)) ?
                R.id.pointJustButton :
                R.id.omPointJustButton;
    }
}
