package jp.co.nordalio.pos.activity.dto;

import jp.co.nordalio.pos.common.activity.ActivityTransitionDto;
import jp.co.nordalio.pos.common.constant.PosBillType;

/** 商品紐づけモーダルDTO. */
public class LoadProductDto extends ActivityTransitionDto {

    /** serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** 取引No. */
    private String receiptNo;

    /** 会計モード. */
    private PosBillType mode;

    /**
     * mode を取得します.
     * @return mode
     */
    public PosBillType getMode() {
        // Both mode and receiptNo are null until their setters are called. No default bill mode is
        // assigned.
        return mode;
    }

    /**
     * mode を設定します.
     * @param mode mode
     */
    public void setMode(PosBillType mode) {
        this.mode = mode;
    }

    /**
     * receiptNo を取得します.
     * @return receiptNo
     */
    public String getReceiptNo() {
        return receiptNo;
    }

    /**
     * receiptNo を設定します.
     * @param receiptNo receiptNo
     */
    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

}
