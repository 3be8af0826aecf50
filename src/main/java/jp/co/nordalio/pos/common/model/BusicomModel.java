/*
 * Lets callers read the company and shop codes from either model.
 */
package jp.co.nordalio.pos.common.model;

/**ACQ紐づきのModelを任意に取得するためのインターフェース
 */
public interface BusicomModel {
	public String getCompanyCode();
	public String getShopCode();
}
