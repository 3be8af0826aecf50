/*
 * Extends BillModel with the register, staff, totals, tax breakdown, detail, payment, customer and
 * coupon data of one journal record, all held as public fields with no logic.
 */
package jp.co.nordalio.pos.model;

import java.util.List;

public class JournalModel extends BillModel {

    private static final long serialVersionUID = 1L;

    public String sellerCode;

    public String registerNo;

    public String registerEmpCode;

    public String registerEmpName;

    public int subtotalAmount;

    public int taxAmount;

    public int taxoutAmount;

    public int couponDiscount;

    public List<ReducedTaxReceiptModel> taxList;

    public List<BillDetailModel> billDetailList;

    public List<PaymentModel> paymentList;

    public CustomerModel custModel;

    public List<CouponDataModel> couponList;

    /**
     * Both flags default to false until set.
     */
    public boolean oldBill;

    public boolean taxFree;

    // 小計値引名称
    public String subtotalDiscountName;

    // 小計値引
    public int subtotalDiscount;
}
