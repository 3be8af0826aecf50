package jp.co.nordalio.pos.common.util;

import java.math.BigDecimal;
import java.math.MathContext;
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
        // 割引率計算（総割引率）
        BigDecimal discountRate = calcDiscountRate(salePrice, salePriceOfThePointUnit, discount);
        // 付与率計算・小数点の切り捨て
        int beforeDiscountPoint = calcBeforeDiscount(salePriceOfThePointUnit, pointGrantRate);
        // 付与ポイント計算・小数点の切り捨て
        return new BigDecimal(beforeDiscountPoint)
                .multiply(new BigDecimal(salePriceOfThePointUnit).subtract(new BigDecimal(discount)))
                .divide(new BigDecimal(salePrice), 0, RoundingMode.DOWN).intValue();
    }

    /**
     * 割引率計算（総割引率）
     * @param salePrice
     * @param salePriceOfThePointUnit
     * @param discount
     * @return 割引率
     */
    private static BigDecimal calcDiscountRate(int salePrice, int salePriceOfThePointUnit, int discount) {
        // 割り切れない場合も例外にならないよう精度を指定する
        return new BigDecimal(salePriceOfThePointUnit).subtract(new BigDecimal(discount)).divide(
                new BigDecimal(salePrice), MathContext.DECIMAL64
            );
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
     * @param discountRate
     * @return 付与ポイント
     */
    private static int calcGrantPoint(int beforeDiscountPoint, BigDecimal discountRate) {
        // discountRate is (unit price - discount) / salePrice, and a salePrice of 0 makes
        // calcPoint throw ArithmeticException. For example, 1000, 1000, 100 at rate 1 gives 10 x
        // 0.9 = 9 points.
        return new BigDecimal(beforeDiscountPoint).multiply(discountRate)
                .setScale(0, RoundingMode.DOWN).intValue();
    }
}
