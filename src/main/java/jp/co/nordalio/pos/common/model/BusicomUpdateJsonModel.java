/*
 * Payload for adding or cancelling points; every value is a String, including point, kbn and the
 * yyyymmdd date.
 */
package jp.co.nordalio.pos.common.model;

/**
 * ACQポイント加算・取消連携用JSONモデル
 */
public class BusicomUpdateJsonModel extends JsonModel implements BusicomModel{

	/** ACQ企業コード */
	public String company;

	/** REDACS店舗コード */
	public String shopCode;

	/** ACQ店舗コード */
	public String shop;

	/** 伝票番号 */
	public String denpyo;

	/** 顧客コード */
	public String kcode;

	/** ポイント数 */
	public String point;

	/** 加算取消区分 */
	public String kbn;

	/** 処理日付 */
	public String yyyymmdd;

    public String getCompanyCode()
    {
        return company;
    }

    /**
     * Returns shopCode, not shop, so BusicomModel callers never see the shop field.
     */
    public String getShopCode()
    {
        return shopCode;
    }
}
