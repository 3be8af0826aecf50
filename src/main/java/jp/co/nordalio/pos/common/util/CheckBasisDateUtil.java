package jp.co.nordalio.pos.common.util;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

/**
 * 基準日チェック用クラス.
 *
 */
public class CheckBasisDateUtil {

	/**
	 * コンストラクタ.
	 */
	private CheckBasisDateUtil() {
	}

	/**
	 * 基準日を超えていないかチェック.
	 * 
	 * @param target  比較対象日  yyyyMMdd
	 * @param keyDate 基準日
	 * @return 判定結果
	 */
	public static boolean checkBasisDate(final String target, final String keyDate) {
		// target has no separators, while keyDate uses the separated format.
		Date dateTarget = DateUtil.toDate(target, DateUtil.Format.FORMAT_YYYYMMDD);
		Date dateKey = DateUtil.toDate(keyDate, DateUtil.Format.FORMAT_YYYYMMDD_WITH_SEPARATE);
		// The same day gives 0 and so counts as true.
		return DateUtil.diffDays(dateTarget, dateKey) >= 0;
	}

	/**
	 * 期間内に基準日を含むかチェック.
	 * @param ymdFrom 開始日
	 * @param ymdTo   末日
	 * @param keyDate 基準日
	 * @return 判定結果
	 */
	public static boolean checkBasisDate(final String ymdFrom, final String ymdTo, final String keyDate) {
		// All three dates here use the separated format.
		Date dateFrom = DateUtil.toDate(ymdFrom, DateUtil.Format.FORMAT_YYYYMMDD_WITH_SEPARATE);
		Date dateTo = DateUtil.toDate(ymdTo, DateUtil.Format.FORMAT_YYYYMMDD_WITH_SEPARATE);
		Date dateKey = DateUtil.toDate(keyDate, DateUtil.Format.FORMAT_YYYYMMDD_WITH_SEPARATE);

		dateFrom = DateUtils.addSeconds(dateFrom, -1);

		return DateUtil.isBetween(dateFrom, DateUtils.addSeconds(dateTo, 1), dateKey);
	}
}
