package jp.co.nordalio.pos.model;

import java.util.List;

/**
 * 商品IDからJSONの情報を格納するモデルクラスです。
 */
public class QRCodeItemResultJsonModel extends ResultJsonModel {

    /** message */
    public String message;

    /** Description */
    public String description;

    /** Status */
    public String status;

    /** Members ID */
    public String memberId;

    /** Receipt No. */
    public String receiptNo;

    /** Items */
    public List<InstoreCodeModel> items;

    /** 販売者コード */
    public String sellerCd;

    /** 店舗コード */
    public String shopCd;

    /** 日付 */
    public String date;

}
