/*
 * Groups purchase lines or bill detail rows into receipt buckets keyed by tax type and tax rate,
 * then spreads a subtotal discount and point/coupon use over those buckets and recomputes each
 * bucket's tax and sales amounts. calcAll is the main entry point. It fills discount-target and
 * non-target lists through setReducedTax and, for tax-free sales, collapses the targets into two
 * zero-rate buckets. It then runs calcSubtotalDiscount, which picks calcStandard,
 * calcDiscountStandard or calcDiscountProrated. Each of these merges matching non-target buckets
 * into the targets and hands the leftovers to putAllDiscountNonTarget. Buckets are changed in
 * place, and matched non-target buckets are removed from their list. Rounding and feature switches
 * are read from PrefKey on every call.
 */
package jp.co.nordalio.pos.manager;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.SubtotalDiscountType;
import jp.co.nordalio.pos.common.constant.TaxType;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.util.CalculationTaxUtil;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.entity.MReducedTax;
import jp.co.nordalio.pos.entity.MSalesTax;
import jp.co.nordalio.pos.entity.TBillDetail;
import jp.co.nordalio.pos.entity.TDetailTax;
import jp.co.nordalio.pos.model.PurchaseModel;
import jp.co.nordalio.pos.model.ReducedTaxReceiptListModel;
import jp.co.nordalio.pos.model.ReducedTaxReceiptModel;

public class ReducedTaxCalcManager {

    /**
     * Callback that calcDiff and calcDiffStores use to add a rounding remainder to one chosen
     * bucket. Each caller decides whether the remainder goes to the subtotal discount or to the
     * point discount.
     */
    private interface SetListener {
        void set(ReducedTaxReceiptModel target, int diff);
    }

    /**
     * Reduced-tax masters searched by getReducedTax. Only the TBillDetail variant of setReducedTax
     * uses them to find a rate and a name.
     */
    private List<MReducedTax> mReducedTaxList;
    private PosActivity activity;
    /**
     * Fallback rate for lines or details that have no reduced-tax entry.
     */
    private int taxRate;
    /**
     * Discount mode that decides between ordered and prorated discounting. calcAll and
     * calcDiscountProrated compare it with the current preference to detect an override set
     * through the int constructor.
     */
    private int discountType;

    public ReducedTaxCalcManager(PosActivity activity, int taxRate) {
        // Starts with an empty reduced-tax list, so getReducedTax never matches and every bill
        // detail falls back to taxRate.
        this(activity, taxRate, new ArrayList<>());
    }

    public ReducedTaxCalcManager(PosActivity activity, int taxRate, int discountType) {
        this(activity, taxRate, new ArrayList<>());
        // Assigned after delegation because the delegated constructor has already loaded the
        // preference value. The argument therefore overrides it.
        this.discountType = discountType;
    }

    public ReducedTaxCalcManager(PosActivity activity, int taxRate, List<MReducedTax> mReducedTaxList) {
        this.activity = activity;
        this.taxRate = taxRate;
        this.mReducedTaxList = mReducedTaxList;
        // Default discount mode, taken from the stored subtotal-discount preference.
        this.discountType = PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(activity);
    }

    /**
     * Returns the final bucket list for the receipt. When discountType equals the preference, the
     * exclusive buckets are merged into the discount targets and that combined list is returned.
     * Otherwise only the exclusive list is returned.
     */
    public ReducedTaxReceiptListModel calcAll(List<PurchaseModel> purchaseModelList, int subtotalDiscount, int usePoint, int useCoupon, boolean isTaxFree) {

        ReducedTaxReceiptListModel discountTarget = new ReducedTaxReceiptListModel();
        ReducedTaxReceiptListModel discountNonTarget = new ReducedTaxReceiptListModel();
        ReducedTaxReceiptListModel exclusiveTarget = new ReducedTaxReceiptListModel();
        ReducedTaxReceiptListModel exclusiveNonTarget = new ReducedTaxReceiptListModel();

        for (PurchaseModel purchaseModel : purchaseModelList) {
            // Lines with discount type 1 receive the subtotal discount and the others do not.
            // Lines with salesFlg 1 are also added to a separate exclusive pair, so those lists
            // hold a subset of the same lines.
            if (purchaseModel.getDiscountType() == 1) {
                setReducedTax(purchaseModel, discountTarget, isTaxFree);
                if (purchaseModel.getSalesFlg() == 1) {
                    setReducedTax(purchaseModel, exclusiveTarget, isTaxFree);
                }
            } else {
                setReducedTax(purchaseModel, discountNonTarget, isTaxFree);
                if (purchaseModel.getSalesFlg() == 1) {
                    setReducedTax(purchaseModel, exclusiveNonTarget, isTaxFree);
                }
            }
        }

        // For tax-free sales, only the discount-target side is reduced to two zero-rate buckets.
        // The non-target lists are left as they are.
        if (isTaxFree) {
            ReducedTaxReceiptListModel standardTaxList = new ReducedTaxReceiptListModel();
            // Uses an empty non-target list so that calcStandard only recomputes tax and sales
            // totals for the target buckets before they are summed.
            calcStandard(discountTarget, standardTaxList);

            long rTaxSales = 0L;
            long rTaxExpt = 0L;

            for(ReducedTaxReceiptModel model : discountTarget.getAll()) {
                rTaxSales += model.getSalesInTax();
                rTaxExpt += model.getSalesOutTax();
            }

            // The old target buckets are dropped. The new list holds exactly two buckets: in-tax
            // sales and tax-exempt sales.
            discountTarget = new ReducedTaxReceiptListModel();
            calcTaxFree(discountTarget, rTaxSales, rTaxExpt);

            standardTaxList = new ReducedTaxReceiptListModel();
            calcStandard(exclusiveTarget, standardTaxList);

            rTaxSales = 0L;
            rTaxExpt = 0L;

            for(ReducedTaxReceiptModel model : exclusiveTarget.getAll()) {
                rTaxSales += model.getSalesInTax();
                rTaxExpt += model.getSalesOutTax();
            }

            exclusiveTarget = new ReducedTaxReceiptListModel();
            calcTaxFree(exclusiveTarget, rTaxSales, rTaxExpt);
        }

        // 小計割引計算
        calcSubtotalDiscount(discountTarget, discountNonTarget, subtotalDiscount, usePoint, useCoupon);
        discountTarget.sortByTaxRate();

        // Runs the same subtotal discount, points and coupons over the exclusive pair,
        // independently of the discount pair above.
        calcSubtotalDiscount(exclusiveTarget, exclusiveNonTarget, subtotalDiscount, usePoint, useCoupon);
        exclusiveTarget.sortByTaxRate();

        // True only when the int constructor overrode the preference. In that case the exclusive
        // buckets are summarised and returned without merging.
        if(discountType != PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(activity)) {
            if (exclusiveTarget.getAll().size() > 0) {
                exclusiveTarget.summaryAll();
            }
        } else {
            if (exclusiveTarget.getAll().size() > 0) {
                exclusiveTarget.summaryAll();
                discountTarget.merge(exclusiveTarget.getAll());
            }
            // summaryAll runs even when there were no exclusive buckets, so the returned list is
            // always summarised.
            discountTarget.summaryAll();
            exclusiveTarget = discountTarget;
        }

        return exclusiveTarget;
    }

    public void calcSubtotalDiscount(ReducedTaxReceiptListModel discountTarget, ReducedTaxReceiptListModel discountNonTarget,
                                     long subtotalDiscount, long usePoint, long useCoupon) {
        // The long amounts are narrowed to int, and values beyond the int range wrap. The private
        // overload does not read ope.
        calcSubtotalDiscount(discountTarget, discountNonTarget, (int) subtotalDiscount, (int) usePoint, (int) useCoupon, 1);
    }

    private void calcSubtotalDiscount(ReducedTaxReceiptListModel discountTarget, ReducedTaxReceiptListModel discountNonTarget,
                                     int subtotalDiscount, int usePoint, int useCoupon, int ope) {
        discountTarget.sortByTaxRate();

        int usePointAndCoupon = 0;
        // Point use counts as a discount only when both the OM and STORES switches are off. Coupon
        // use counts only when the coupon switch is off. Otherwise the amount is ignored here.
        if (!PrefKey.OM_FLG.getBoolean(activity) && !PrefKey.STORES_USE_FLG.getBoolean(activity)) {
            usePointAndCoupon += usePoint;
        }
        if (!PrefKey.COUPON_USE_FLG.getBoolean(activity)) {
            usePointAndCoupon += useCoupon;
        }

        boolean discountFlg = subtotalDiscount != 0;
        boolean pointCouponFlg = usePointAndCoupon != 0;

        // When there is nothing to discount, calcStandard still merges the non-target buckets and
        // recomputes tax.
        if (discountFlg || pointCouponFlg) {
            if (discountType == SubtotalDiscountType.TAX_RATE.getType()) {
                calcDiscountStandard(discountTarget, discountNonTarget,
                        subtotalDiscount,
                        usePointAndCoupon);
            } else {
                calcDiscountProrated(discountTarget, discountNonTarget,
                        subtotalDiscount,
                        usePointAndCoupon);
            }
        } else {
            calcStandard(discountTarget, discountNonTarget);
        }
        // Called after whichever calculation ran, so every path ends with a summarised list sorted
        // by tax rate.
        discountTarget.summary();
        discountTarget.sortByTaxRate();
    }

    private void calcStandard(ReducedTaxReceiptListModel discountTarget, ReducedTaxReceiptListModel discountNonTarget) {

        // With a selected business date, rounding comes from the sales-tax master in force on that
        // date. Without one, it comes from the preference. A query error leaves it at 0.
        int roundOpt = 0;
        if (activity.getAppData().getSelectedDate() != null) {
            AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(activity));
            try {
                Date toDay = DateUtil.toDate(activity.getAppData().getSelectedDate(), DateUtil.Format.FORMAT_YYYYMMDD);

                Dao<MSalesTax, Integer> salesTaxDao= DaoManager.createDao(connectionSource, MSalesTax.class);
                // First query: finds the latest startDate that is on or before the selected date,
                // among rows not marked deleted.
                QueryBuilder<MSalesTax, Integer> salesTaxQb = salesTaxDao.queryBuilder().selectRaw("max(startDate)");
                GenericRawResults<String[]> rawResult = salesTaxQb.where().le("startDate", toDay.getTime()).and().eq("delFlg", 0).queryRaw();
                String[] toDate = rawResult.getFirstResult();

                Where<MSalesTax, Integer> salesTaxWhere = salesTaxDao.queryBuilder().where();
                // Second query: loads the master row with that startDate, using the raw string
                // result as the match value.
                salesTaxWhere.eq("startDate", toDate[0]).and().eq("delFlg", 0);
                MSalesTax mSalesTax = salesTaxDao.queryForFirst(salesTaxWhere.prepare());

                if (mSalesTax != null) {
                    roundOpt = mSalesTax.getRoundOpt();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                // Closed in finally, so the helper's connection is released whether or not the
                // query failed.
                connectionSource.close();
            }
        } else {
            roundOpt = PrefKey.ROUND_OPT.getInt(activity);
        }

        for (ReducedTaxReceiptModel model : discountTarget.getAll()) {
            long amount = model.getPriceWithoutTax();
            int amountTax = model.getTax();

            // A non-target bucket with the same type and rate is folded in and removed. Only
            // buckets without a target counterpart reach putAllDiscountNonTarget.
            ReducedTaxReceiptModel nonTarget = discountNonTarget.findByTax(model.getTaxType(), model.getTaxRate());
            if (nonTarget != null) {
                amount += nonTarget.getPriceWithoutTax();
                amountTax += nonTarget.getTax();
                discountNonTarget.remove(nonTarget);
            }

            // When tax is not calculated per unit, or discounting is prorated, out-tax is
            // recomputed once from the merged net amount. Otherwise the summed per-line tax is
            // kept.
            if (!PrefKey.TAX_CLAC_UNIT.getBoolean(activity)
                    || discountType == SubtotalDiscountType.PRORATED.getType()) {
                if (TaxType.OUT_TAX.getValue().equals(model.getTaxType())) {
                    amountTax = CalculationTaxUtil.calcTaxFromWithOutTax((int) amount, model.getTaxRate(), roundOpt);
                }
            }

            // For in-tax buckets, net plus tax gives the gross. Tax is extracted from that gross
            // again, and the net becomes the gross minus the new tax, so gross is preserved and
            // only the split changes.
            if (TaxType.IN_TAX.getValue().equals(model.getTaxType())) {
                int amountWithTax = (int) (amountTax + amount);
                amountTax = CalculationTaxUtil.calcTaxFromWithTax(amountWithTax, model.getTaxRate(), roundOpt);
                amount = amountWithTax - amountTax;
                model.setInTax(amountTax);
                model.setSalesInTax(amount);
            } else if (TaxType.OUT_TAX.getValue().equals(model.getTaxType())) {
                model.setOutTax(amountTax);
                model.setSalesOutTax(amount);
            } else {
                model.setSalesOutTax(amount);
            }

            // 中身更新
            model.setPriceWithoutTax(amount);
            model.setTax(amountTax);
            model.setTotalPrice(amountTax + amount);
        }

        if (discountNonTarget.getAll().size() > 0) {
            putAllDiscountNonTarget(discountTarget, discountNonTarget, roundOpt);
        }
    }

    private void calcDiscountProrated(ReducedTaxReceiptListModel discountTarget, ReducedTaxReceiptListModel discountNonTarget,
                                      int subtotalDiscount, int usePointAndCoupon) {
        // Rounding always comes from the preference here, unlike calcStandard, which can use the
        // dated master.
        int roundOpt = PrefKey.ROUND_OPT.getInt(activity);
        int totalAmount = 0;
        discountTarget.sortByTaxRate();

        // Proration base: the gross amount for in-tax buckets and the net amount for all others.
        for (ReducedTaxReceiptModel model : discountTarget.getAll()) {
            totalAmount += model.getPriceWithoutTax();
            if (model.getTaxType() == TaxType.IN_TAX.getValue()) {
                totalAmount += model.getTax();
            }
        }

        int tmpSubtotalDiscount = 0;
        for (ReducedTaxReceiptModel model : discountTarget.getAll()) {
            long amount = model.getPriceWithoutTax();
            if (model.getTaxType() == TaxType.IN_TAX.getValue()) {
                amount += model.getTax();
            }
            // Each bucket's share is whatever calcProratedDiscount returns for its amount out of
            // totalAmount. The shares may not add up to the whole discount after rounding.
            model.setSubtotalDiscount(CalculationTaxUtil.calcProratedDiscount(amount, totalAmount, subtotalDiscount));
            tmpSubtotalDiscount += model.getSubtotalDiscount();
        }

        // The rounding remainder goes to one bucket only. For example, a discount of 100 split
        // into 33 and 66 leaves 1 for the chosen bucket.
        int diff = subtotalDiscount - tmpSubtotalDiscount;
        if (diff != 0) {
            // In the STORES case, when the mode was overridden, the remainder favours the in-tax
            // standard-rate bucket instead of the out-tax one.
            if(PrefKey.STORES_USE_FLG.getBoolean(activity) &&
                    discountType != PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(activity)) {
                calcDiffStores(discountTarget, diff, new SetListener() {
                    @Override
                    public void set(ReducedTaxReceiptModel target, int diff) {
                        target.setSubtotalDiscount(target.getSubtotalDiscount() + diff);
                    }
                });
            } else {
                calcDiff(discountTarget, diff, new SetListener() {
                    @Override
                    public void set(ReducedTaxReceiptModel target, int diff) {
                        target.setSubtotalDiscount(target.getSubtotalDiscount() + diff);
                    }
                });
            }
        }

        int usablePointDiscount = 0;
        for (ReducedTaxReceiptModel model : discountTarget.getAll()) {
            // The prorated share is subtracted from the net amount even for in-tax buckets, where
            // the share was worked out on the gross.
            long amount = model.getPriceWithoutTax() - model.getSubtotalDiscount();
            long tax = model.getTax();

            ReducedTaxReceiptModel nonTarget = discountNonTarget.findByTax(model.getTaxType(), model.getTaxRate());
            if (nonTarget != null) {
                amount += nonTarget.getPriceWithoutTax();
                tax += nonTarget.getTax();
                discountNonTarget.remove(nonTarget);
            }

            int amountTax = 0;

            // Out-tax is recomputed from the discounted net. In-tax is re-extracted from the
            // discounted gross. Other types carry no tax, so amountTax stays 0.
            if (model.getTaxType() == TaxType.OUT_TAX.getValue()) {
                amountTax = CalculationTaxUtil.calcTaxFromWithOutTax((int) amount, model.getTaxRate(), roundOpt);
                model.setOutTax(amountTax);
                model.setSalesOutTax(amount);

            } else if (model.getTaxType() == TaxType.IN_TAX.getValue()) {
                // 税込の場合、税込金額から消費税を計算
                int amountWithTax = (int) (amount + tax);
                amountTax = CalculationTaxUtil.calcTaxFromWithTax(amountWithTax, model.getTaxRate(), roundOpt);
                model.setInTax(amountTax);
                model.setSalesInTax(amountWithTax - amountTax);
            } else {
                model.setSalesOutTax(amount);
            }
            // Running base for point proration: each bucket adds its recomputed tax plus the
            // amount it had before re-extraction.
            usablePointDiscount += (amountTax + amount);
        }

        // Points and coupons are spread only after the subtotal discount, using the taxed amounts
        // produced just above.
        if (usePointAndCoupon != 0) {
            // 何％利用されたか
            tmpSubtotalDiscount = 0;
            for (ReducedTaxReceiptModel model : discountTarget.getAll()) {
                // Payable amount per bucket: sales plus out-tax, sales plus in-tax, or plain sales
                // for other types.
                long amount = model.getSalesOutTax();
                if (model.getTaxType() == TaxType.OUT_TAX.getValue()) {
                    amount += model.getOutTax();
                } else if (model.getTaxType() == TaxType.IN_TAX.getValue()) {
                    amount = model.getSalesInTax() + model.getInTax();
                }
                model.setPointDiscount(CalculationTaxUtil.calcProratedDiscount(amount, usablePointDiscount, usePointAndCoupon));
                tmpSubtotalDiscount += model.getPointDiscount();
            }
            // The point remainder always uses calcDiff, which tries the out-tax standard-rate
            // bucket first, even in STORES mode.
            diff = usePointAndCoupon - tmpSubtotalDiscount;
            if (diff != 0) {
                calcDiff(discountTarget, diff, new SetListener() {
                    @Override
                    public void set(ReducedTaxReceiptModel target, int diff) {
                        target.setPointDiscount(target.getPointDiscount() + diff);
                    }
                });
            }

            for (ReducedTaxReceiptModel model : discountTarget.getAll()) {
                int discount = model.getPointDiscount();
                if (model.getTaxType() == TaxType.OUT_TAX.getValue()) {
                    long amount = model.getSalesOutTax();
                    // A point discount larger than the sales amount clears the sales and takes the
                    // excess from tax. For example, sales 80, tax 8 and discount 85 give sales 0
                    // and tax 3.
                    if (discount > amount) {
                        discount -= amount;
                        model.setSalesOutTax(0L);
                        model.setOutTax(model.getOutTax() - discount);
                    } else {
                        model.setSalesOutTax(amount - discount);
                    }
                } else if (model.getTaxType() == TaxType.IN_TAX.getValue()) {
                    long amount = model.getSalesInTax();
                    if (discount > amount) {
                        discount -= amount;
                        model.setSalesInTax(0L);
                        model.setInTax(model.getInTax() - discount);
                    } else {
                        model.setSalesInTax(amount - discount);
                    }
                } else {
                    // Other tax types have no tax to absorb an excess, so only the sales amount is
                    // reduced.
                    model.setSalesOutTax(model.getSalesOutTax() - discount);
                }
            }
        }
        // Called unconditionally. With no non-target buckets left, the loop inside adds nothing.
        putAllDiscountNonTarget(discountTarget, discountNonTarget, roundOpt);

        discountTarget.sortByTaxRate();
    }

    private void calcDiff(ReducedTaxReceiptListModel discountTarget, int diff, SetListener listener) {
        // The standard rate comes from the TAX_RATE preference, not from the taxRate field. If no
        // bucket matches either type, the first bucket in the list takes the remainder. An empty
        // list gets nothing.
        int taxRate = PrefKey.TAX_RATE.getInt(activity);
        ReducedTaxReceiptModel target = discountTarget.findByTax(TaxType.OUT_TAX.getValue(), taxRate);
        if (target != null) {
            listener.set(target, diff);
        } else {
            target = discountTarget.findByTax(TaxType.IN_TAX.getValue(), taxRate);
            if (target != null) {
                listener.set(target, diff);
            } else {
                if (discountTarget.getAll().size() > 0) {
                    target = discountTarget.getAll().get(0);
                    listener.set(target, diff);
                }
            }
        }
    }

    private void calcDiffStores(ReducedTaxReceiptListModel discountTarget, int diff, SetListener listener) {
        int taxRate = PrefKey.TAX_RATE.getInt(activity);
        // Same fallback chain as calcDiff, but in-tax is tried before out-tax.
        ReducedTaxReceiptModel target = discountTarget.findByTax(TaxType.IN_TAX.getValue(), taxRate);
        if (target != null) {
            listener.set(target, diff);
        } else {
            target = discountTarget.findByTax(TaxType.OUT_TAX.getValue(), taxRate);
            if (target != null) {
                listener.set(target, diff);
            } else {
                if (discountTarget.getAll().size() > 0) {
                    target = discountTarget.getAll().get(0);
                    listener.set(target, diff);
                }
            }
        }
    }

    private void calcDiscountStandard(ReducedTaxReceiptListModel discountTarget, ReducedTaxReceiptListModel discountNonTarget,
                                      int subtotalDiscount, int usePointAndCoupon) {

        int roundOpt = PrefKey.ROUND_OPT.getInt(activity);

        // 税計算前にポイント・クーポン利用を小計割引として扱う
        if (usePointAndCoupon != 0
                && PrefKey.TIMING_MULTIPLY_TAX.getBoolean(activity)) {
            subtotalDiscount += usePointAndCoupon;
            usePointAndCoupon = 0;
        }

        // Both flags are fixed before the loop. Tax is still recomputed for later buckets after
        // the remaining discount reaches 0.
        boolean discountFlg = subtotalDiscount != 0;
        boolean pointCouponFlg = usePointAndCoupon != 0;

        for (ReducedTaxReceiptModel model : discountTarget.getAll()) {
            long amount = model.getPriceWithoutTax();
            int amountTax = model.getTax();

            if (discountFlg || pointCouponFlg) {

                // The discount is used up bucket by bucket in sorted order. For example, with nets
                // 300 and 500 and a discount of 400, the first net becomes 0 with 100 carried
                // over, and the second becomes 400.
                if (amount > subtotalDiscount) {
                    amount -= subtotalDiscount;
                    subtotalDiscount = 0;
                } else {
                    subtotalDiscount -= amount;
                    amount = 0;
                }

                ReducedTaxReceiptModel nonTarget = discountNonTarget.findByTax(model.getTaxType(), model.getTaxRate());
                long nonTargetAmount = 0;
                if (nonTarget != null) {
                    nonTargetAmount = nonTarget.getPriceWithoutTax();
                    amountTax += nonTarget.getTax();
                    discountNonTarget.remove(nonTarget);
                }

                // Tax is recomputed from the discounted target net plus the non-target net,
                // whatever the tax type. In-tax buckets are split again further down.
                if (discountFlg) {
                    amountTax = CalculationTaxUtil.calcTaxFromWithOutTax((int) (amount + nonTargetAmount), model.getTaxRate(), roundOpt);
                }

                // Points are taken off after the tax was computed, so they lower the net but not
                // the tax in this step. The leftover carries on to the next bucket, as with the
                // discount.
                if (amount > usePointAndCoupon) {
                    amount -= usePointAndCoupon;
                    usePointAndCoupon = 0;
                } else {
                    usePointAndCoupon -= amount;
                    amount = 0;
                }

                // The non-target net is added back only after both deductions, so it is never
                // discounted.
                amount += nonTargetAmount;
            }

            // Any type that is not in-tax, including tax-free, is written to the out-tax fields.
            if (TaxType.IN_TAX.getValue().equals(model.getTaxType())) {
                int amountWithTax = (int) (amountTax + amount);
                amountTax = CalculationTaxUtil.calcTaxFromWithTax(amountWithTax, model.getTaxRate(), roundOpt);
                amount = amountWithTax - amountTax;
                model.setInTax(amountTax);
                model.setSalesInTax(amount);
            } else {
                model.setOutTax(amountTax);
                model.setSalesOutTax(amount);
            }

            // 中身更新
            model.setPriceWithoutTax(amount);
            model.setTax(amountTax);
            model.setTotalPrice(amountTax + amount);
        }

        if (discountNonTarget.getAll().size() > 0) {
            putAllDiscountNonTarget(discountTarget, discountNonTarget, roundOpt);
        }
    }

    private void putAllDiscountNonTarget(ReducedTaxReceiptListModel discountTarget, ReducedTaxReceiptListModel discountNonTarget, int roundOpt) {
        // When tax is calculated per unit, the leftover buckets are appended unchanged. Otherwise
        // their sales and tax fields are filled first.
        if (PrefKey.TAX_CLAC_UNIT.getBoolean(activity)) {
            discountTarget.getAll().addAll(discountNonTarget.getAll());
        } else {
            for (ReducedTaxReceiptModel model : discountNonTarget.getAll()) {
                long amount = model.getPriceWithoutTax();
                int amountTax = model.getTax();

                if (TaxType.IN_TAX.getValue().equals(model.getTaxType())) {
                    int amountWithTax = (int) (amountTax + amount);
                    amountTax = CalculationTaxUtil.calcTaxFromWithTax(amountWithTax, model.getTaxRate(), roundOpt);
                    amount = amountWithTax - amountTax;
                    model.setInTax(amountTax);
                    model.setSalesInTax(amount);
                } else if (TaxType.OUT_TAX.getValue().equals(model.getTaxType())) {
                    model.setOutTax(amountTax);
                    model.setSalesOutTax(amount);
                } else {
                    model.setSalesOutTax(amount);
                }

                discountTarget.getAll().add(model);
            }
        }
    }

    public void setReducedTax(ReducedTaxReceiptListModel target, TBillDetail detail, TDetailTax tDetailTax) {
        // Default multiplier of 1. Every amount added to a bucket is multiplied by ope.
        setReducedTax(target, detail, tDetailTax, 1);
    }

    public void setReducedTax(ReducedTaxReceiptListModel target, TBillDetail detail, TDetailTax tDetailTax, int ope) {
        Long reducedTaxId = detail.getReducedTaxId();
        MReducedTax reducedTax = getReducedTax(reducedTaxId);

        // Uses the rate and name of the matching reduced-tax master. Without a match, it uses the
        // taxRate field and leaves the name null.
        int taxRate = reducedTax == null ? this.taxRate : reducedTax.getTaxRate();
        String name = reducedTax != null ? reducedTax.getName() : null;
        Integer totalSellPrice = detail.getSellAmount();

        // 内部保持用レシートのリストを作成
        int withoutTax = detail.getPrice().intValue() * detail.getItemCount().intValue() - detail.getDiscountAmount().intValue();
        // Net is unit price times count minus the line discount. Tax is per-unit sell tax times
        // count.
        int tax = tDetailTax.getTaxSellPrice() * detail.getItemCount().intValue();
        int taxType = detail.getTaxType();

        // Details with the same tax type and rate share one bucket. The first detail creates it
        // and later details add to it.
        ReducedTaxReceiptModel model = target.findByTax(taxType, taxRate);
        if (model == null) {
            if (reducedTaxId != null) {
                model = new ReducedTaxReceiptModel(reducedTaxId);
                model.setTaxName(name);
            } else {
                model = new ReducedTaxReceiptModel();
                model.setTaxName("標準");
            }
            // A bucket is marked as default-rate only when its first detail had no reduced-tax id.
            model.setDefaultTaxFlg(reducedTaxId == null);
            model.setTaxRate(taxRate);
            model.setTax(tax * ope);
            model.setPriceWithoutTax(withoutTax * ope);
            model.setTotalPrice((long) totalSellPrice * ope);
            model.setTaxType(taxType);

            if(taxType == TaxType.IN_TAX.getValue()) {
                model.setInTax(tax * ope);
            } else {
                model.setOutTax(tax * ope);
            }

            target.addModel(model);
        } else {
            // Multiplied once here, so the tax added to both the bucket tax and the in/out tax
            // field carries the multiplier.
            tax *= ope;
            long totalPrice = model.getTotalPrice() + totalSellPrice * ope;
            model.setTax(model.getTax() + tax);
            model.setPriceWithoutTax(model.getPriceWithoutTax() + withoutTax * ope);
            model.setTotalPrice(totalPrice);

            if(taxType == TaxType.IN_TAX.getValue()) {
                int inTax = model.getInTax() + tax;
                model.setInTax(inTax);
            } else {
                int outTax = model.getOutTax() + tax;
                model.setOutTax(outTax);
            }
        }
    }

    public void setReducedTax(PurchaseModel purchaseModel, ReducedTaxReceiptListModel target, boolean isTaxFree) {

        Long reducedTaxId = purchaseModel.getReducedTaxId();

        // 軽減税率があればその税率、なければ標準税率
        int rate;
        if (reducedTaxId != null) {
            rate = purchaseModel.getReducedTaxRate();
        } else {
            rate = taxRate;
        }

        int taxType = purchaseModel.getTaxType();

        if (purchaseModel.getTaxType() == TaxType.TAX_FREE.getValue()) {
            // Tax-free lines are bucketed at rate 0, whatever reduced rate they carry.
            rate = 0;
        }

        // 内部保持用レシートのリストを作成
        int unitPrice = acquireUnitPrice(purchaseModel);

        // The unit price comes from acquireUnitPrice. Both net and tax scale with the product
        // count.
        int productAmountWithoutTax = unitPrice * purchaseModel.getProductNum();
        int productAmountTax = purchaseModel.getTaxPrice() * purchaseModel.getProductNum();

        // 税率が非課税の場合
        if (taxType == TaxType.TAX_FREE.getValue()) {
            // Any per-unit tax on a tax-free line is discarded.
            productAmountTax = 0;
            taxType = TaxType.TAX_FREE.getValue();
        }

        long totalPrice = productAmountWithoutTax + productAmountTax;

        // Lines with the same tax type and rate accumulate into one bucket.
        ReducedTaxReceiptModel model = target.findByTax(taxType, rate);

        if (model == null) {
            if (reducedTaxId != null) {
                model = new ReducedTaxReceiptModel(reducedTaxId);
            } else {
                model = new ReducedTaxReceiptModel();
            }

            model.setTaxRate(rate);
            model.setTaxType(taxType);
            // Gives the same value as the line above, because taxType is only reassigned to
            // TAX_FREE when it already is TAX_FREE.
            model.setTaxType(purchaseModel.getTaxType());
            model.setTax(productAmountTax);
            model.setDefaultTaxFlg(reducedTaxId == null);
            model.setPriceWithoutTax(productAmountWithoutTax);
            model.setTotalPrice(totalPrice);

            if(TaxType.OUT_TAX.getValue().equals(model.getTaxType())) {
                model.setSalesOutTax(productAmountWithoutTax);
                model.setOutTax(productAmountTax);
            } else if(TaxType.IN_TAX.getValue().equals(model.getTaxType())) {
                model.setSalesInTax(productAmountWithoutTax);
                model.setInTax(productAmountTax);
            } else {
                // Tax-free and other types use the out-tax fields, and for tax-free the tax is 0.
                model.setSalesOutTax(productAmountWithoutTax);
                model.setOutTax(productAmountTax);
            }

            target.addModel(model);
        } else {
            // Adds the new line to the bucket's running net and tax.
            long salesAmount = model.getPriceWithoutTax() + productAmountWithoutTax;
            int tax = model.getTax() + productAmountTax;
            long salesAmountWithTax = salesAmount + tax;

            if(TaxType.OUT_TAX.getValue().equals(model.getTaxType())) {
                model.setSalesOutTax(salesAmount);
                model.setOutTax(tax);
            } else if(TaxType.IN_TAX.getValue().equals(model.getTaxType())) {
                // For in-tax buckets, tax is re-extracted from the combined gross. For example,
                // net 300 plus tax 30 gives 330, from which tax is recomputed and net becomes 330
                // minus that tax.
                int roundOpt = PrefKey.ROUND_OPT.getInt(activity);
                tax = CalculationTaxUtil.calcTaxFromWithTax((int) salesAmountWithTax, rate, roundOpt);
                salesAmount = salesAmountWithTax - tax;
                model.setSalesInTax(salesAmount);
                model.setInTax(tax);
            } else {
                model.setSalesOutTax(salesAmount);
                model.setOutTax(tax);
            }
            model.setTax(tax);
            model.setPriceWithoutTax(salesAmount);
            model.setTotalPrice(salesAmountWithTax);
        }
    }

    private MReducedTax getReducedTax(Long reducedTaxId) {
        // Linear search by reduced-tax id. Returns null when the list is null or has no matching
        // id.
        if (mReducedTaxList != null) {
            for (MReducedTax tax : mReducedTaxList) {
                if (tax.getReducedTaxId().equals(reducedTaxId)) {
                    return tax;
                }
            }
        }
        return null;
    }

    private void calcTaxFree(ReducedTaxReceiptListModel listModel, long rTaxSales, long rTaxExpt) {
        // Always adds two buckets, even when the totals are 0. One is a zero-rate in-tax bucket
        // holding rTaxSales, and the other is a tax-free bucket holding rTaxExpt.
        ReducedTaxReceiptModel model = new ReducedTaxReceiptModel();
        model.setTaxRate(0);
        model.setTaxType(TaxType.IN_TAX.getValue());
        model.setTax(0);
        model.setDefaultTaxFlg(true);
        model.setSalesInTax(rTaxSales);
        model.setPriceWithoutTax(rTaxSales);
        model.setTotalPrice(rTaxSales);
        listModel.addModel(model);

        model = new ReducedTaxReceiptModel();
        model.setTaxRate(0);
        model.setTaxType(TaxType.TAX_FREE.getValue());
        model.setTax(0);
        model.setDefaultTaxFlg(true);
        model.setSalesOutTax(rTaxExpt);
        model.setPriceWithoutTax(rTaxExpt);
        model.setTotalPrice(rTaxExpt);
        listModel.addModel(model);
    }

    /**
     * Unit price acquisition
     */
    private int acquireUnitPrice(PurchaseModel purchase) {
        int unitPrice;
        // A value of -1 means not set. The discount price wins, then the modified price, then the
        // list unit price.
        if (purchase.getDiscountPrice() == -1) {
            if (purchase.getModificationPrice() == -1) {
                unitPrice = purchase.getUnitPrice();
            } else {
                unitPrice = purchase.getModificationPrice();
            }
        } else {
            unitPrice = purchase.getDiscountPrice();
        }
        return unitPrice;
    }
}
