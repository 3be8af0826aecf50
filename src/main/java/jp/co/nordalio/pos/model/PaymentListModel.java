/*
 * Names a group of payment methods and holds them in public fields, with no accessors.
 */
package jp.co.nordalio.pos.model;

import java.io.Serializable;
import java.util.List;

/**
 * 支払い方法の集合を保持するモデルクラスです。
 */
public class PaymentListModel implements Serializable {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    public String name;

    public List<PaymentModel> paymentList;

}
