/*
 * JUnit tests of CalculationDiscountUtil's discount, discounted-price and rate calculations, each
 * taking a rounding option as its last argument.
 */
package jp.co.nordalio.pos.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** 割引の端数処理 (1:四捨五入 2:五捨六入 3:切り上げ 4:切り捨て). */
public class CalculationDiscountUtilTest {

    @Test
    public void discountFollowsRoundingOption() {
        // 1990円の15%引き = 298.5円
        assertEquals(299, CalculationDiscountUtil.calcDiscount(1990, 15, 1));
        // 298.5 has a fraction of exactly .5. Option 2 drops it to 298, option 3 raises it to 299
        // and option 4 drops it to 298.
        assertEquals(298, CalculationDiscountUtil.calcDiscount(1990, 15, 2));
        assertEquals(299, CalculationDiscountUtil.calcDiscount(1990, 15, 3));
        assertEquals(298, CalculationDiscountUtil.calcDiscount(1990, 15, 4));
        // 1990 − 299 = 1691, so the price subtracts the option-1 discount.
        assertEquals(1691, CalculationDiscountUtil.calcDiscountedPrice(1990, 15, 1));
    }

    @Test
    public void discountRateRoundsToWholePercent() {
        assertEquals(34, CalculationDiscountUtil.calcDiscountRate(10000, 3345, 2));
        assertEquals(33, CalculationDiscountUtil.calcDiscountRate(10000, 3345, 1));
        assertEquals(12, CalculationDiscountUtil.calcDiscountRate(1000, 125, 3));
        assertEquals(0, CalculationDiscountUtil.calcDiscountRate(1000, 125, 9));
    }
}
