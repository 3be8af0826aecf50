/*
 * Sale unit prices keyed by JAN code in five int slots, each 0 when unset, plus audit columns.
 */
package jp.co.nordalio.pos.common.model;

import java.sql.Timestamp;

public class ProductSaleUnitPriceJsonModel {
    public String janCode;
    public int saleUnitPrice1;
    public int saleUnitPrice2;
    public int saleUnitPrice3;
    public int saleUnitPrice4;
    public int saleUnitPrice5;

    public Timestamp registerDatetime;
    public Timestamp updateDatetime;
    public String registerUser;
    public String updateUser;
    public Long versionNo;
    public int delFlg;
}
