package jp.co.nordalio.pos.model;

import java.io.Serializable;

/**
 * 値引き(小計値引き・商品値引き)情報のモデルクラス
 * <p>
 * Amounts are kept as text: discountPrice is the calculated discount amount, discountPercent the
 * rate (null when the discount is a fixed amount). seqNo is the bill line of a line discount.
 */
public class DiscountModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 値引きID */
    private String discountId;

    /** 値引き名称 */
    private String discountName;

    /** 値引率 */
    private String discountPercent;

    /** 値引き金額 */
    private String discountPrice;

    /** 明細連番 */
    private Long seqNo;

    /** 計算区分 */
    private int calcType;

    public String getDiscountId() {
        return discountId;
    }

    public void setDiscountId(String discountId) {
        this.discountId = discountId;
    }

    public String getDiscountName() {
        return discountName;
    }

    public void setDiscountName(String discountName) {
        this.discountName = discountName;
    }

    public String getDiscountPercent() {
        return discountPercent;
    }

    public void setDiscountPercent(String discountPercent) {
        this.discountPercent = discountPercent;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public Long getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(Long seqNo) {
        this.seqNo = seqNo;
    }

    public int getCalcType() {
        return calcType;
    }
}
