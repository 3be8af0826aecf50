/*
 * Builds fixed-layout identifiers that start with "OM", followed by a process type, a formatted
 * timestamp and zero-padded shop, register and sequence numbers.
 */
package jp.co.nordalio.pos.common.util;

import org.apache.commons.lang3.StringUtils;

public class OnwardUtil {

	public static String createGuid(final String processType, final long timeMill, final String shopCode,
			final String registerNo, final String seqNo) {

		// When each input fits its width, the result is 2+2+14+6+3+4 = 31 characters. leftPad
		// never cuts, so a longer processType, shopCode or registerNo makes it longer.
		StringBuilder guid = new StringBuilder();

		//		固定プレフィックス
		guid.append("OM");

		//		処理区分
		guid.append(StringUtils.leftPad(processType, 2, '0'));

		//		送信日時
		guid.append(DateUtil.format(timeMill, DateUtil.Format.FORMAT_YYYYMMDDHHMMSS));

		//		ショップID
		guid.append(StringUtils.leftPad(shopCode, 6, '0'));

		//		管理用レジNo
		guid.append(StringUtils.leftPad(registerNo, 3, '0'));

		//		連番（4桁を超える場合は下4桁）
		if (StringUtils.length(seqNo) <= 4) {
			guid.append(StringUtils.leftPad(seqNo, 4, '0'));
		} else {
			// Keeps only the last four characters: "123456" becomes "3456".
			guid.append(StringUtils.substring(seqNo, seqNo.length() - 4));
		}

		return guid.toString();
	}

	public static String createGuid(final String processType, final long timeMill, final String shopCode) {
		// Uses millisecond precision and leaves out the register and sequence parts, giving
		// 2+2+17+6 = 27 characters.
		return "OM"
				+ StringUtils.leftPad(processType, 2, '0')
				+ DateUtil.format(timeMill, DateUtil.Format.FORMAT_YYYYMMDDHHMMSSMS)
				+ StringUtils.leftPad(shopCode, 6, '0')
		;
	}

}
