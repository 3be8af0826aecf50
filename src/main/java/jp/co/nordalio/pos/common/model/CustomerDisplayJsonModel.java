/*
 * Data holder for a shop's customer display message; id and shopId are boxed and may be null,
 * while both flags default to 0.
 */
package jp.co.nordalio.pos.common.model;

/**
 * 通信（customer_display）モデルクラス
 */
public class CustomerDisplayJsonModel {
    public Long id;
    public Long shopId;
    public String message;
    public int commonFlg;
    public int delFlg;
}
