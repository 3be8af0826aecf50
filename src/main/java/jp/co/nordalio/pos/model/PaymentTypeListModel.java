/*
 * Holds a named set of payment types and finds a type by an id through each type's contains check,
 * falling back to the first entry.
 */
package jp.co.nordalio.pos.model;

import java.io.Serializable;
import java.util.List;

/**
 * 支払い方法の集合を保持するモデルクラスです。
 */
public class PaymentTypeListModel implements Serializable {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    public String name;

    public List<PaymentTypeModel> paymentTypeList;

    // 該当がなければ先頭の支払い方法を返す
    public PaymentTypeModel getPaymentById(long id) {

        // Scans in list order and returns the first match; if two types contain the same id, the
        // earlier one wins.
        for (PaymentTypeModel paymentType : paymentTypeList) {
            if (paymentType.contains(id)) {
                return paymentType;
            }
        }

        // An empty list makes get(0) throw IndexOutOfBoundsException, so callers need at least one
        // entry.
        return paymentTypeList.get(0);
    }

    // 該当がなければ0を返す
    public int indexOfById(long id) {

        for (int i = 0; i < paymentTypeList.size(); i++) {
            if (paymentTypeList.get(i).contains(id)) {
                return i;
            }
        }

        // A match at index 0 and no match both return 0, so the caller cannot tell the two apart.
        return 0;
    }

}
