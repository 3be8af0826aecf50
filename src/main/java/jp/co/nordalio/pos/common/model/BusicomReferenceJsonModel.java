/*
 * Lookup request whose two getters return company and shopCode; the code field is left out of
 * both.
 */
package jp.co.nordalio.pos.common.model;

/**
 * ACQ顧客照会連携用JSONモデル
 */
public class BusicomReferenceJsonModel extends JsonModel implements BusicomModel {
    public String code;
    public String company;
    public String shopCode;

    public String getCompanyCode()
    {
        return company;
    }

    public String getShopCode()
    {
        return shopCode;
    }
}
