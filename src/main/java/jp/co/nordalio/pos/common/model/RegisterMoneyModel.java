/*
 * Change fund entry for one register on a shop open date, with state type, adjustment id, amount
 * and difference; registerDatetime is a Long here, not a Timestamp.
 */
package jp.co.nordalio.pos.common.model;

/**
 * 釣銭登録モデルクラス
 */
public class RegisterMoneyModel {
    public String registerUser;
    public Long shopId;
    public String shopCode;
    public String shopName;
    public String shopOpenDate;
    public Long registerId;
    public String registerNo;
    public Integer stateType;
    public Integer adjustmentId;
    public Integer amount;
    public Integer diffAmount;
    public Long registerDatetime;
}
