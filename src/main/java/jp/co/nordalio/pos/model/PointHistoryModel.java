/*
 * Serializable holder for one point-history record: customer ID, member card number, point amount,
 * update type, receipt number and sequence number. Every field is a reference type, so an unset
 * value stays null, and each setter stores its argument without any check or conversion.
 */
package jp.co.nordalio.pos.model;

import java.io.Serializable;

/**
 * ポイント履歴(t_point_history)の情報モデル
 * <p>
 * Carries the point history of the original bill into a cancel (PurchaseCancelModel).
 */
public class PointHistoryModel implements Serializable {

    /**
     * Kept at 1L, so Java serialization still accepts older forms after fields change, leaving any
     * field absent from the stream null.
     */
    private static final long serialVersionUID = 1L;

    /** 顧客ID */
    private Long custId;

    /** 会員カード番号 */
    private String custCardNo;

    /** ポイント */
    private Integer point;

    /** 更新区分 */
    private Integer updateType;

    /** レシート番号 */
    private String receiptNo;

    /** 連番 */
    private Integer seqNo;

    public Long getCustId() {
        return custId;
    }

    public void setCustId(Long custId) {
        this.custId = custId;
    }

    public String getCustCardNo() {
        return custCardNo;
    }

    public void setCustCardNo(String custCardNo) {
        this.custCardNo = custCardNo;
    }

    public Integer getPoint() {
        return point;
    }

    public void setPoint(Integer point) {
        this.point = point;
    }

    public Integer getUpdateType() {
        return updateType;
    }

    public void setUpdateType(Integer updateType) {
        this.updateType = updateType;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public Integer getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(Integer seqNo) {
        this.seqNo = seqNo;
    }
}
