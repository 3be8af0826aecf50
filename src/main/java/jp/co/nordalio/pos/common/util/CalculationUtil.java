/*
 * Multiplies an integer amount by a fractional quantity, truncating: 999 × 1.5 = 1498.5 gives
 * 1498. A factor of exactly 1 returns it unchanged.
 */
package jp.co.nordalio.pos.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CalculationUtil {
	private CalculationUtil() {
	}

	/**
	 * 数量に合わせた金額計算
	 * 
	 * @param base
	 * @param times
	 * @return
	 */
	public static int calcMultiplyTimes(int base, double times) {
		if (times != 1) {
			return new BigDecimal(base).multiply(BigDecimal.valueOf(times)).setScale(0, RoundingMode.DOWN).intValue();
		}
		return base;
	}

}
