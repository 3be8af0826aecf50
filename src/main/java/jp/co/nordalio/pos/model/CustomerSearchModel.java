/*
 * Lighter customer search result holding id, card number, name, point balance, coupons, and a send
 * type and message. The CustomerJsonModel constructor copies only id, card number, name and point,
 * leaving coupons and send fields null. The CustomerAmcModel constructor copies those as well,
 * sets id to 0 and maps a missing point to 0.
 */
package jp.co.nordalio.pos.model;

import java.util.List;

import jp.co.nordalio.pos.common.model.CustomerJsonModel;

import org.apache.commons.lang3.ObjectUtils;

public class CustomerSearchModel {

    public Long id;

    public String cardNo;

    public String customerName;

    public int point;

    public List<CouponModel> coupon_list;

    /**
     * Boxed, so it is null whenever the source has no send type or the CustomerJsonModel
     * constructor was used.
     */
    private Integer send_type;

    private String send_msg;

    public CustomerSearchModel() {}

    public CustomerSearchModel(CustomerJsonModel json) {
        this.id = json.id;
        this.cardNo = json.cardNo;
        this.customerName = json.name;
        this.point = json.point;
    }

    public CustomerSearchModel(CustomerAmcModel custModel) {
        // The id is always 0 for this source.
        this.id = 0L;
        this.cardNo = custModel.getCust_card_no();
        this.customerName = custModel.getCust_name();
        // A null point becomes 0 before it is unboxed into the int field; without the default,
        // unboxing null would throw NullPointerException.
        this.point = ObjectUtils.defaultIfNull(custModel.getCust_point(), 0);
        this.coupon_list = custModel.getCoupon_list();
        this.send_type = custModel.getSend_type();
        this.send_msg = custModel.getSend_msg();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public List<CouponModel> getCoupon_list() {
        return coupon_list;
    }

    public void setCoupon_list(List<CouponModel> coupon_list) {
        this.coupon_list = coupon_list;
    }

    public Integer getSend_type() {
        return send_type;
    }

    public void setSend_type(Integer send_type) {
        this.send_type = send_type;
    }

    public String getSend_msg() {
        return send_msg;
    }

    public void setSend_msg(String send_msg) {
        this.send_msg = send_msg;
    }
}
