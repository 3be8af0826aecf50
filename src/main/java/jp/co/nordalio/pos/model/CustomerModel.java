/*
 * Serializable customer record shared by several lookup sources, each with its own constructor
 * that fills a different subset of fields. The CustomerJsonModel and OmCustomerInfoModel
 * constructors set type, status, expiration date and point limit to fixed literals. The
 * point-reference constructor instead takes type, status and expiration date from an
 * OmCustomerModel that it builds first. Fields a constructor does not set keep Java defaults,
 * except that customerKanaName starts as an empty string and usePointFlg starts as true.
 */
package jp.co.nordalio.pos.model;

import java.io.Serializable;
import java.util.List;

import jp.co.nordalio.pos.common.model.BusicomReferenceResultJsonModel;
import jp.co.nordalio.pos.common.model.CustomerJsonModel;
import jp.co.nordalio.pos.common.model.om.OmCustomerInfoModel;
import jp.co.nordalio.pos.common.model.om.json.OmCustomerCodeReferenceResultJsonModel;
import jp.co.nordalio.pos.common.model.om.json.OmCustomerPointReferenceResultJsonModel;
import jp.co.nordalio.pos.common.model.om.json.OmPointReferenceResultJsonModel;
import jp.co.nordalio.pos.common.model.stores.StoresCustomerReferenceResultJsonModel;
import jp.co.nordalio.pos.common.util.CommaUtil;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class CustomerModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public Long id;

    public String cardNo;

    public String customerName;

    /**
     * Starts empty rather than null; only the CustomerAmcModel constructor or the setter replaces
     * it.
     */
    public String customerKanaName = "";

    public int point;

    /**
     * Filled only by the CustomerAmcModel constructor, and null otherwise until set.
     */
    public List<CouponModel> coupon_list;

    /**
     * Boxed, so it stays null for every constructor except the CustomerAmcModel one, and also when
     * that source returns null.
     */
    private Integer send_type;

    private String send_msg;

    private int type;

    private int status;

    private String expirationDate;

    private int limitedPointAmount;
    /**
     * おまかせ情報
     */
    private OmCustomerModel omInfo;

    /**
     * True only after the OmCustomerInfoModel constructor or setOmPhone(true).
     */
    private boolean isOmPhone = false;

    /**
     * Defaults to true; only the setter turns it off.
     */
    private boolean usePointFlg = true;

    public CustomerModel() {}

    /**
     * The id is forced to 0 and the balance comes from the response's usePoint; type, status and
     * omInfo stay at their defaults.
     */
    public CustomerModel(BusicomReferenceResultJsonModel json) {
        this.id = 0L;
        this.cardNo = json.customerCode;
        this.customerName = json.customerName;
        this.point = json.usePoint;
    }

    public CustomerModel(CustomerJsonModel json) {
        this.id = json.id;
        this.cardNo = json.cardNo;
        this.customerName = json.name;
        this.point = json.point;
        this.type = 1;
        this.status = 1;
        this.expirationDate = "2020/03/01";
        this.limitedPointAmount = 1000;
        // omInfo is built from the same json, so the model carries both the flat fields and the OM
        // view of that customer.
        this.omInfo = new OmCustomerModel(json);
    }

    /**
     * id stays null, point stays 0 and omInfo stays null; this is the only constructor that sets
     * isOmPhone to true.
     */
    public CustomerModel(OmCustomerInfoModel omCustomer) {
        this.cardNo = omCustomer.kaiin_no;
        this.customerName = omCustomer.name_kj;
        this.type = 1;
        this.status = 1;
        this.expirationDate = "2020/03/01";
        this.limitedPointAmount = 1000;
        this.isOmPhone = true;
    }

    public CustomerModel(OmCustomerPointReferenceResultJsonModel json) {
        OmCustomerCodeReferenceResultJsonModel customerInfo = json.customerInfo;
        OmPointReferenceResultJsonModel pointInfo = json.pointInfo;
        // omInfo must be assigned first, because type, status and expiration date below are read
        // from it; reading them earlier would throw NullPointerException.
        this.omInfo = new OmCustomerModel(customerInfo, pointInfo);
        this.cardNo = customerInfo.kaiin_no;
        // Both name parts pass through defaultString, so a null part becomes empty; for example,
        // parts "Yamada" and null give "Yamada". customerInfo.rs_get_cus_kaiin_info itself is
        // dereferenced, so it must be non-null.
        this.customerName = StringUtils.defaultString(customerInfo.rs_get_cus_kaiin_info.name_kj_1)
                + StringUtils.defaultString(customerInfo.rs_get_cus_kaiin_info.name_kj_2);
        this.type = omInfo.getType();
        this.status = omInfo.getStatus();
        // ポイント
        this.point = pointInfo.total_point;
        this.expirationDate = omInfo.getExpirationDate();
        this.limitedPointAmount = 1000;
    }

    public CustomerModel(StoresCustomerReferenceResultJsonModel json) {
        this.id = 0L;
        // The name is set to empty, and the point balance text is parsed with CommaUtil.intValue.
        this.cardNo = json.user_identifier;
        this.customerName = "";
        this.point = CommaUtil.intValue(json.valid_points);
    }

    public CustomerModel(CustomerAmcModel custModel) {
        this.id = 0L;
        this.cardNo = custModel.getCust_card_no();
        this.customerName = custModel.getCust_name();
        this.customerKanaName = custModel.getCust_name_kana();
        // A null point from the source becomes 0 before it is unboxed into the int field.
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

    public String getCustomerKanaName() {
        return customerKanaName;
    }

    public void setCustomerKanaName(String customerKanaName) {
        this.customerKanaName = customerKanaName;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public int getLimitedPointAmount() {
        return limitedPointAmount;
    }

    public void setLimitedPointAmount(int limitedPointAmount) {
        this.limitedPointAmount = limitedPointAmount;
    }

    public OmCustomerModel getOmInfo() {
        return omInfo;
    }

    public void setOmInfo(OmCustomerModel omInfo) {
        this.omInfo = omInfo;
    }

    public boolean isOmPhone() {
        return isOmPhone;
    }

    public void setOmPhone(boolean omPhone) {
        isOmPhone = omPhone;
    }

    /**
     * おまかせ顧客ポイント利用フラグ
     */
    public boolean isUsePointFlg() {
        return usePointFlg;
    }

    /**
     * おまかせ顧客ポイント利用フラグ
     */
    public void setUsePointFlg(boolean usePointFlg) {
        this.usePointFlg = usePointFlg;
    }
}
