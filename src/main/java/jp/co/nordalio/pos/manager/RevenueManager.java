/*
 * Decides whether a receipt needs a revenue stamp and, if it does, loads the stamp images. The tax
 * rate and rounding option come from the constructor or from preferences and are passed to
 * CalculationTaxUtil when the tax on the threshold is computed.
 */
package jp.co.nordalio.pos.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.util.CalculationTaxUtil;

public class RevenueManager {

    private PosActivity activity;
    private int taxRate;
    private int roundOpt;

    public RevenueManager(PosActivity activity, int taxRate, int roundOpt) {
        this.activity = activity;
        this.taxRate = taxRate;
        this.roundOpt = roundOpt;
    }

    public RevenueManager(PosActivity activity) {
        this.activity = activity;
        this.taxRate = PrefKey.TAX_RATE.getInt(activity);
        this.roundOpt = PrefKey.ROUND_OPT.getInt(activity);
    }

    /**
     * 印紙判断
     * @param revenueAmount 印紙を貼る閾値
     * @param taxExcludedAmount 税抜合計
     * @param total 合計
     * @param taxAmount 消費税
     * @return 印紙情報
     */
    public Map<String, Bitmap> setRevenueStamp(int revenueAmount, long taxExcludedAmount, int total, int taxAmount) {

        Map<String, Bitmap> map = null;
        // The amount before tax must reach the threshold. A threshold of 0 turns the check off:
        // with threshold 50000, total 60000 and tax 5000, 55000 passes.
        if (total - taxAmount >= revenueAmount && revenueAmount != 0) {
            int revenueTax = CalculationTaxUtil.calcTaxFromWithOutTax(revenueAmount, taxRate, roundOpt);
            // The tax on the threshold is capped at the sale's own tax.
            if (revenueTax > taxAmount) { revenueTax = taxAmount;}
            // The second test requires the tax-excluded total to cover threshold plus the capped
            // tax: with threshold 50000 and capped tax 5000 it must be at least 55000. If either
            // test fails, null is returned.
            if (taxExcludedAmount >= revenueAmount + revenueTax) {
                map = createRevenueStamp();
            }
        }
        return map;
    }

    /**
     * 印紙を生成
     * @return 印紙画像
     */
    private Map<String, Bitmap> createRevenueStamp() {

        Bitmap revenueStampImg = BitmapFactory.decodeResource(activity.getResources(), R.drawable.revenue_stamp);
        // Scales to fixed pixel sizes without filtering: 100 by 100 for the stamp and 53 by 53 for
        // the seal below.
        revenueStampImg = Bitmap.createScaledBitmap(revenueStampImg, 100, 100, false);
        Bitmap stampImg = BitmapFactory.decodeResource(activity.getResources(), R.drawable.stamp);
        stampImg = Bitmap.createScaledBitmap(stampImg, 53, 53, false);

        Map<String, Bitmap> revenueImg = new HashMap<>();
        // Callers read the two images back by these exact keys.
        revenueImg.put("revenueStampImg", revenueStampImg);
        revenueImg.put("stampImg", stampImg);

        return revenueImg;
    }
}
