/*
 * Per-payment-type point setting with two BigDecimal reduction rates and a priority; all fields
 * are boxed and may be null.
 */
package jp.co.nordalio.pos.common.model;

import java.math.BigDecimal;

/**
 * 支払区分から適用可能設定（point_detail_payment）モデルクラス<br>
 */
public class PointDetailPaymentJsonModel {
    public Long id;
    public Integer applyFlg;
    public Integer delFlg;
    public Long paymentTypeId;
    public BigDecimal reductionRateP;
    public BigDecimal reductionRateS;
    public Integer priority;
}
