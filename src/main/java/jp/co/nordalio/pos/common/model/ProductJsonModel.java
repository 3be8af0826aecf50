/*
 * Product record with codes, names, three classification ids, division, pricing, tax and image
 * references plus audit columns; it holds no logic.
 */
package jp.co.nordalio.pos.common.model;

import java.sql.Timestamp;

public class ProductJsonModel {
    public Long productId;
    public String janCode;
    public String productName;
    public String productNameKana;
    public Long classification1;
    public Long classification2;
    public Long classification3;
    public Long divisionId;
    public int ps;
    /**
     * The only field given a non-zero initial value, so a new instance carries 1 here unless it is
     * overwritten.
     */
    public int exPointTargetType = 1;
    // 店内品番
    public String instoreCode;
    // 商品サイズ
    public String size;
    // 商品色
    public String color;
    // その他分類
    public String category;
    // 割引可用
    public int discountType;
    // 売価
    public int sellingPrice;
    // 税種別
    public int taxType;
    // 軽減税率ID
    public Long reducedTaxId;
    // 画像ID
    public Long imgId;


    public Timestamp registerDatetime;
    public Timestamp updateDatetime;
    public String registerUser;
    public String updateUser;
    public Long versionNo;
    public int delFlg;
}
