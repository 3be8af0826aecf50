/*
 * Data holder for data transfer messages; every value, amounts and counts included, is a String,
 * so callers parse and format numbers themselves.
 */
package jp.co.nordalio.pos.common.model;

/**
 * 通信（data_transfer）モデルクラス
 */
public class DataTransferJsonModel extends JsonModel {
    // データ連携モード
    public String mode;
    public String code;
    public String productName;
    public String productNum;
    public String price;
    public String discountPrice;
    public String totalAmount;
    public String totalItemNum;
    public String usePoint;
    public String change;
    public String keep;
}
