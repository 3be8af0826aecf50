/*
 * Maps each row of the t_om_exchange_history table to an object through ORMLite annotations. A row
 * records one customer card change as the card number before and after, with when, by whom, and a
 * server-send status. The getters and setters only copy values and check nothing.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/** OM交換履歴テーブル */
@DatabaseTable(tableName = TOmExchangeHistory.TABLE_NAME)
public class TOmExchangeHistory {

    public static final String TABLE_NAME = "t_om_exchange_history";

    //カラム名一覧
    public static final String ID = "id";
    /**
     * Column names here are snake_case, unlike the camelCase fields, so queries must name columns
     * with these constants.
     */
    public static final String CUST_CARD_NO_BEFORE = "cust_card_no_before";
    public static final String CUST_CARD_NO_AFTER = "cust_card_no_after";
    public static final String REGISTER_DATETIME = "register_datetime";
    public static final String REGISTER_USER = "register_user";

    //主キー
    @DatabaseField(generatedId = true)
    protected Long id;

    /** 変更前顧客カード番号. */
    @DatabaseField(columnName = CUST_CARD_NO_BEFORE)
    protected String custCardNoBefore;

    /** 変更後顧客カード番号. */
    @DatabaseField(columnName = CUST_CARD_NO_AFTER)
    protected String custCardNoAfter;

    /** 交換日時. */
    @DatabaseField(columnName = REGISTER_DATETIME)
    protected Date registerDatetime;

    /** ユーザID */
    @DatabaseField(columnName = REGISTER_USER)
    protected String registerUser;

    /** サーバ送信状態 */
    @DatabaseField
    protected Integer sendServer;


    /**
     * No columnName is given for id, so ORMLite uses the field name, which equals ID.
     */
    public void setId(Long id) {
        this.id = id;
    }
    public Long getId() {
        return id;
    }
    public void setCustCardNoBefore(String custCardNoBefore) {
        this.custCardNoBefore = custCardNoBefore;
    }
    public String getCustCardNoBefore() {
        return this.custCardNoBefore;
    }
    public void setCustCardNoAfter(String custCardNoAfter) {
        this.custCardNoAfter = custCardNoAfter;
    }
    public String getCustCardNoAfter() {
        return this.custCardNoAfter;
    }
    /**
     * Returns the stored Date object itself, so changing the returned Date also changes this
     * entity before it is saved.
     */
    public Date getRegisterDatetime() {
        return registerDatetime;
    }
    public void setRegisterDatetime(Date registerDatetime) {
        this.registerDatetime = registerDatetime;
    }
    public String getRegisterUser() {
        return registerUser;
    }
    public void setRegisterUser(String registerUser) {
        this.registerUser = registerUser;
    }
    /**
     * sendServer has no column constant and no columnName, so its column is named sendServer.
     * Being boxed, an unset status reads as null.
     */
    public Integer getSendServer() {
        return sendServer;
    }
    public void setSendServer(Integer sendServer) {
        this.sendServer = sendServer;
    }

}
