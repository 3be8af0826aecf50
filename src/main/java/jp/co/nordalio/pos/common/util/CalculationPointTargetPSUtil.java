package jp.co.nordalio.pos.common.util;

import android.util.Log;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.TaxType;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.model.BillingDetailModel;
import jp.co.nordalio.pos.common.model.BillingModel;
import jp.co.nordalio.pos.entity.MPointNaProduct;
import jp.co.nordalio.pos.model.PointTargetModel;

/**
 * Sums bill lines into price and tax buckets by ps and priceSegment for point calculation.
 * Products listed as point-ineligible are left out.
 */
public class CalculationPointTargetPSUtil {

    private CalculationPointTargetPSUtil() {}

    /**
     * ポイント対象区分によって計算する
     *
     * @param billingModel 決済確定時のModel
     * @return 金額をセットされたModel
     */
    public static PointTargetModel calcPointTargetPrice(BillingModel billingModel, PosActivity activity) {
        // Returns null when customer management is off, so callers must handle null.
        if (!PrefKey.CUSTOMER_MANAGEMENT.getBoolean(activity)) {
            return null;
        }
        Set<Long> pointNaProductSet = new HashSet<>();
        pointNaProductSet = setPointTargetDivision(activity, pointNaProductSet);
        PointTargetModel pointTargetModel = new PointTargetModel();
        int proper     = 0;
        int properTax = 0;
        int sale       = 0;
        int saleTax  = 0;
        int freeProper = 0;
        int freeSale   = 0;
        int exceptProperPrice = 0;
        int exceptProperTax = 0;
        int freeExceptProperPrice = 0;
        // idx advances for every line, excluded ones too, so detailTaxList must match detailList
        // position by position.
        int idx = 0;
        for (BillingDetailModel billingDetailModel : billingModel.detailList) {
            if (!pointNaProductSet.contains(billingDetailModel.productId)) {
                // For example, 1000 x 3 - 200 = 2800. The tax figure is taxSellPrice x count and
                // does not take the line discount into account.
                int total = (billingDetailModel.productPrice.intValue() * billingDetailModel.itemCount.intValue())
                        - billingDetailModel.discountAmount.intValue();
                int totalTax = billingModel.detailTaxList.get(idx).taxSellPrice * billingDetailModel.itemCount.intValue();
                // Tax-free lines are counted in the free buckets here and again in the general
                // buckets below, since the next if is not an else.
                if (billingDetailModel.taxType == TaxType.TAX_FREE.getValue()) {
                    if (billingDetailModel.ps.intValue() != 1 && (billingDetailModel.priceSegment.intValue() == 2 || billingDetailModel.priceSegment.intValue() == 0)) {
                        freeSale += total;
                    } else if (billingDetailModel.ps.intValue() == 1) {
                        freeProper += total;
                    } else {
                        freeExceptProperPrice += total;
                        freeSale += total;
                    }
                }
                // A line with ps other than 1 and priceSegment 0 or 2 counts as sale, and ps 1
                // counts as proper. Any other line goes into both the except-proper and the sale
                // totals.
                if (billingDetailModel.ps.intValue() != 1 && (billingDetailModel.priceSegment.intValue() == 2 || billingDetailModel.priceSegment.intValue() == 0)) {
                    sale += total;
                    saleTax += totalTax;
                } else if (billingDetailModel.ps.intValue() == 1) {
                    proper += total;
                    properTax += totalTax;
                } else {
                    exceptProperPrice += total;
                    exceptProperTax += totalTax;
                    sale += total;
                    saleTax += totalTax;
                }
            }
            idx++;
        }
        pointTargetModel.setProper(proper);
        pointTargetModel.setProperTaxAmount(properTax);
        pointTargetModel.setSale(sale);
        pointTargetModel.setSaleTaxAmount(saleTax);
        pointTargetModel.setFreeProper(freeProper);
        pointTargetModel.setFreeSale(freeSale);
        pointTargetModel.setExProper(exceptProperPrice);
        pointTargetModel.setExProperTaxAmount(exceptProperTax);
        pointTargetModel.setFreeExProper(freeExceptProperPrice);
        Log.d("pfjapfjsapfjsdpfjapofja", proper + "" + sale + "" + freeProper + "" + freeSale);
        return pointTargetModel;
    }

    /**
     * Adds the productIds of rows with delFlg 0 to the given set and returns that same set. On
     * SQLException the set is returned only as far as it was filled, so fewer or no products are
     * excluded, and the DAO is not cleared.
     */
    private static Set<Long>  setPointTargetDivision(PosActivity activity, Set<Long> pointNaProductSet) {
        DatabaseHelper databaseHelper = new DatabaseHelper(activity);
        AndroidConnectionSource connectionSource = new AndroidConnectionSource(databaseHelper);
        try {
            Dao<MPointNaProduct, Integer> pointNaProductDao = DaoManager.createDao(
                    connectionSource, MPointNaProduct.class
            );
            QueryBuilder<MPointNaProduct, Integer> queryBuilder = pointNaProductDao.queryBuilder();
            Where<MPointNaProduct, Integer> where = queryBuilder.where();
            where.eq("delFlg", 0);
            List<MPointNaProduct> mPointNaProductList = pointNaProductDao.query(where.prepare());
            for (MPointNaProduct mPointNaProduct : mPointNaProductList) {
                pointNaProductSet.add(mPointNaProduct.getProductId());
            }
            clearDao(pointNaProductDao, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return pointNaProductSet;
    }
    /**
     * Daoクリアします。
     *
     * @param dao Dao
     */
    private static void clearDao(Dao<?, Integer> dao, AndroidConnectionSource connectionSource) {
        DaoManager.clearDaoCache();
        DaoManager.clearCache();
        DaoManager.unregisterDao(connectionSource, dao);
    }
}
