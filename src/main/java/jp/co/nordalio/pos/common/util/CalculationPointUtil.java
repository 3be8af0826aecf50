package jp.co.nordalio.pos.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * ポイント関連のユーティリティ
 */
public class CalculationPointUtil {

    private CalculationPointUtil() {}

    /**
     * ポイントを計算する
     * 付与率計算・小数点の切り捨て
     * 割引率計算（総割引率）
     * 付与ポイント計算・小数点の切り捨て
     * @param salePrice
     * @param salePriceOfThePointUnit
     * @param discount
     * @param pointGrantRate
     * @return 獲得ポイント
     */
    public static int calcPoint(int salePrice, int salePriceOfThePointUnit, int discount, BigDecimal pointGrantRate) {
        // 付与率計算・小数点の切り捨て
        int beforeDiscountPoint = calcBeforeDiscount(salePriceOfThePointUnit, pointGrantRate);
        // 付与ポイント計算（総割引率）・小数点の切り捨て
        return calcGrantPoint(beforeDiscountPoint, salePrice, salePriceOfThePointUnit, discount);
    }

    /**
     * 付与率計算・小数点の切り捨て
     * @param salePriceOfThePointUnit
     * @return 付与ポイント割引前
     */
    private static int calcBeforeDiscount(int salePriceOfThePointUnit, BigDecimal pointGrantRate) {
        // new BigDecimal(0.01) holds the double's exact value, a hair above 0.01. So whole-number
        // products like 1000 x 1% = 10 are not truncated to 9.
        return new BigDecimal(salePriceOfThePointUnit).multiply(pointGrantRate.multiply(new BigDecimal(0.01)))
                .setScale(0, RoundingMode.DOWN).intValue();
    }

    /**
     * 付与ポイント計算・小数点の切り捨て
     * @param beforeDiscountPoint
     * @param salePrice
     * @param salePriceOfThePointUnit
     * @param discount
     * @return 付与ポイント
     */
    private static int calcGrantPoint(int beforeDiscountPoint, int salePrice, int salePriceOfThePointUnit, int discount) {
        // The discount rate (unit price - discount) / salePrice is applied by multiplying first and
        // dividing last, so 30 points at a rate of 1/3 give 10. A salePrice of 0 makes calcPoint
        // throw ArithmeticException. For example, 1000, 1000, 100 at rate 1 gives 10 x 900 / 1000
        // = 9 points.
        return new BigDecimal(beforeDiscountPoint)
                .multiply(new BigDecimal(salePriceOfThePointUnit).subtract(new BigDecimal(discount)))
                .divide(new BigDecimal(salePrice), 0, RoundingMode.DOWN).intValue();
    }
}
