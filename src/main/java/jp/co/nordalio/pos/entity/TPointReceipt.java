/*
 * Maps a point receipt in t_point_receipt through ORMLite, using a caller-supplied point receipt
 * number as the primary key instead of a generated one. Each row links back to a receipt number
 * and records the receipt date, the shop as id, code and name, the point-up and added-point
 * values, and the registering user.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * ポイントレシート
 *
 * One row per point receipt, keyed by its own number. receiptDate is a Date, stored by ORMLite
 * as text, the same form BillPointReceiptUpdateLogic binds.
 */
@DatabaseTable(tableName = TPointReceipt.TABLE_NAME)
public class TPointReceipt {

    public static final String TABLE_NAME = "t_point_receipt";

    /** ポイント票番号 */
    @DatabaseField(id = true)
    protected String pointReceiptNo;

    /** 表番号 */
    @DatabaseField
    protected String receiptNo;

    /**
     * The getter returns the same Date object that the setter received, so changing that object
     * also changes this entity.
     */
    @DatabaseField
    protected Date receiptDate;

    @DatabaseField
    protected Long shopId;

    @DatabaseField
    protected String shopCode;

    @DatabaseField
    protected String shopName;

    /** ポイントアップ率 */
    @DatabaseField
    protected int pointUp;

    /** ポイント加算率 */
    @DatabaseField
    protected int addPoint;

    @DatabaseField
    protected String registerUser;

    public String getPointReceiptNo() {
        return pointReceiptNo;
    }

    /**
     * Because the key is not generated, this must be set before the row is created; ORMLite uses
     * it to find the row for update and delete.
     */
    public void setPointReceiptNo(String pointReceiptNo) {
        this.pointReceiptNo = pointReceiptNo;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public Date getReceiptDate() {
        return receiptDate;
    }

    public void setReceiptDate(Date receiptDate) {
        this.receiptDate = receiptDate;
    }

    public Long getShopId() {
        return shopId;
    }

    public void setShopId(Long shopId) {
        this.shopId = shopId;
    }

    public void setShopCode(String shopCode) {
        this.shopCode = shopCode;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    /**
     * Primitive int, so it never reads back null: an unset value is 0, the same as an explicit
     * zero.
     */
    public int getPointUp() {
        return pointUp;
    }

    public void setPointUp(int pointUp) {
        this.pointUp = pointUp;
    }

    public int getAddPoint() {
        return addPoint;
    }

    public void setAddPoint(int addPoint) {
        this.addPoint = addPoint;
    }

    public String getRegisterUser() {
        return registerUser;
    }

    public void setRegisterUser(String registerUser) {
        this.registerUser = registerUser;
    }
}
