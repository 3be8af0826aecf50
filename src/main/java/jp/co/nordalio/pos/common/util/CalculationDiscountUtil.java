/*
 * Computes percentage discount rates and whole-unit discount amounts from integer prices, with an
 * option code choosing how fractions are rounded. calcDiscountedPrice subtracts the result of
 * calcDiscount, which maps its option code through getRoundingMode. calcDiscountRate applies its
 * own rounding for each option instead. Every method is static.
 */
package jp.co.nordalio.pos.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 割引関連のユーティリティ
 */
public class CalculationDiscountUtil {

    private CalculationDiscountUtil() {}

    /**
     * 割引率を計算する
     *
     * @param salePrice
     * @param discountPrice
     * @param ponintComudityRoundingOption
     * @return 割引率
     */
    public static int calcDiscountRate(int salePrice, int discountPrice, int ponintComudityRoundingOption) {
        // Any option other than 1 to 4 leaves the rate at 0. A salePrice of 0 makes options 1 to 4
        // throw ArithmeticException in the division.
        int discountRate = 0;
        switch (ponintComudityRoundingOption) {
            // 四捨五入
            case 1:
                // The ratio is rounded to two decimals and then scaled to a percent: 333 of 1000
                // gives 0.33, so 33.
                discountRate = new BigDecimal(discountPrice).divide(
                        new BigDecimal(salePrice),
                        2,
                        RoundingMode.HALF_UP
                    )
                    .multiply(new BigDecimal(100))
                    .intValue();
                break;
            case 2:
                // Rounds to three decimals first and then to two, so rounding can carry twice:
                // 3449 of 10000 gives 0.345, then 0.35, so 35, where option 1 gives 34.
                discountRate = new BigDecimal(discountPrice).divide(
                        new BigDecimal(salePrice),
                        3,
                        RoundingMode.HALF_UP
                    )
                    .setScale(2, RoundingMode.HALF_UP)
                    .multiply(new BigDecimal(100))
                    .intValue();
                break;
            case 3:
                // Halves round down here: 345 of 1000 gives 0.34, so 34, where option 1 gives 35.
                discountRate = new BigDecimal(discountPrice).divide(
                        new BigDecimal(salePrice),
                        2,
                        RoundingMode.HALF_DOWN
                    )
                    .multiply(new BigDecimal(100))
                    .intValue();
                break;
            case 4:
                // Same steps and result as option 1.
                discountRate = new BigDecimal(discountPrice).divide(
                        new BigDecimal(salePrice),
                        2,
                        RoundingMode.HALF_UP
                    )
                    .multiply(new BigDecimal(100))
                    .intValue();
                break;
             default:
                break;
        }
        return discountRate;
    }

    /**
     * 割引金額を計算する
     *
     * @param salePrice
     * @param ponintComudityDiscountRate
     * @param ponintComudityRoundingOption
     * @return 割引金額
     */
    public static int calcDiscount(int salePrice, int ponintComudityDiscountRate, int ponintComudityRoundingOption) {
        // The rate divided by 100 always terminates, so no scale is needed. The product is then
        // rounded to a whole amount by the option's mode: for 990 at 15%, 148.5 becomes 149 for
        // options 1 and 3 and 148 for options 2 and 4.
        return new BigDecimal(salePrice).multiply(
                new BigDecimal(ponintComudityDiscountRate)
                .divide(new BigDecimal(100))
            )
            .setScale(0, getRoundingMode(ponintComudityRoundingOption))
            .intValue();
    }

    /**
     * 割引後のSale価格を計算する
     *
     * @param salePrice
     * @param ponintComudityDiscountRate
     * @param ponintComudityRoundingOption
     * @return 割引後のSale価格
     */
    public static int calcDiscountedPrice(int salePrice, int ponintComudityDiscountRate, int ponintComudityRoundingOption) {
        // For 990 at 15% with option 4, the result is 990 - 148 = 842.
        return salePrice - calcDiscount(salePrice, ponintComudityDiscountRate, ponintComudityRoundingOption);
    }

    /**
     * Any code other than 1 to 4 returns null. This mapping differs from calcDiscountRate, where
     * option 2 rounds HALF_UP in two steps and option 3 rounds HALF_DOWN.
     */
    private static RoundingMode getRoundingMode(int ponintComudityRoundingOption) {
        RoundingMode roundingMode = null;
        switch (ponintComudityRoundingOption) {
            case 1:
                roundingMode = RoundingMode.HALF_UP;
                break;
            case 2:
                roundingMode = RoundingMode.HALF_DOWN;
                break;
            case 3:
                roundingMode = RoundingMode.UP;
                break;
            case 4:
                roundingMode = RoundingMode.DOWN;
                break;
        }
        return roundingMode;
    }
}
