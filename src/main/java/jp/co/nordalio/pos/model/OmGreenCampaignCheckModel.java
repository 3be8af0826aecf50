/*
 * Wraps one stored green-campaign record for display, copying the entity's fields and turning the
 * timestamp and both totals into display strings. Cancel eligibility combines two inputs: the
 * add/cancel type taken from the entity and a cancelable flag that starts true and can be changed
 * only through its setter. The canceled flag likewise starts false and changes only through
 * setCanceled. Callers read cancelable() for the combined answer and isCancelable() for the raw
 * flag alone.
 */
package jp.co.nordalio.pos.model;

import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.entity.TOmGreenCampaign;

/**
 * グリーンキャンペーンの情報を保持するモデルクラスです。
 */
public class OmGreenCampaignCheckModel {

    /** キャンセル済みか否かの判断 */
    private boolean canceled = false;
    /** キャンセルが可能か否かの判断 */
    private boolean cancelable = true;
    /** 送信先サーバ*/
    private int sendServer;
    /** 添加・取消区分*/
    private int addType;
    /** 登録日時*/
    private String addDatetime;
    /** レシート番号*/
    private String receiptNo;
    /** 関連レシート番号*/
    private String relatedReceiptNo;
    /** 会員カード番号*/
    private String custCardNo;
    /** 従業員名*/
    private String employeeName;
    /** トータル回数*/
    private String totalCount;
    /** トータルポイント*/
    private String totalAddPoint;

    /**
     * コンストラクタです。
     * 
     * @param entity
     *            エンティティ
     */
    public OmGreenCampaignCheckModel(TOmGreenCampaign entity) {
        // Reads everything from the entity once; later changes to the entity do not reach this
        // model.
        this.sendServer = entity.getSendServer();
        this.addType = entity.getAddType();
        // The stored datetime becomes separated text through DateUtil.format, so getAddDatetime
        // returns a string, not a timestamp.
        this.addDatetime = DateUtil.format(entity.getAddDatetime(),
                DateUtil.Format.FORMAT_YYYYMMDDHHMMSS_WITH_SEPARATE);
        this.receiptNo = entity.getReceiptNo();
        this.relatedReceiptNo = entity.getRelatedReceiptNo();
        this.custCardNo = entity.getCustCardNo();
        this.employeeName = entity.getEmployeeName();
        // Count and points are kept as formatted strings from CommaUtil.withComma, so callers
        // cannot do arithmetic on them without parsing them again.
        this.totalCount = CommaUtil.withComma(entity.getTotalCount());
        this.totalAddPoint = CommaUtil.withComma(entity.getTotalAddPoint());
    }

    /**
     * 取消可否を返します。
     * 
     * @return 取消可否
     */
    public boolean cancelable() {
        // True only when addType is 0 and the flag is still true; for example addType 1 gives
        // false even while the flag is true, and addType 0 gives false once setCancelable(false)
        // has been called.
        return this.addType == 0 && this.cancelable;
    }

    /**
     * 送信先サーバを取得します。
     * 
     * @return 送信先サーバ
     */
    public int getSendServer() {
        return sendServer;
    }

    /**
     * 送信先サーバを設定します。
     * 
     * @param sendServer
     *            送信先サーバ
     */
    public void setSendServer(int sendServer) {
        this.sendServer = sendServer;
    }

    /**
     * 添加・取消区分を取得します。
     * 
     * @return 添加・取消区分
     */
    public int getAddType() {
        // Drives cancelable(): only the value 0 can allow a cancel.
        return addType;
    }

    /**
     * 添加・取消区分を設定します。
     * 
     * @param addType
     *            添加・取消区分
     */
    public void setAddType(int addType) {
        // Changing the type here also changes the result of cancelable().
        this.addType = addType;
    }

    /**
     * 登録日時を取得します。
     * 
     * @return 登録日時
     */
    public String getAddDatetime() {
        return addDatetime;
    }

    /**
     * 登録日時を設定します。
     * 
     * @param addDatetime
     *            登録日時
     */
    public void setAddDatetime(String addDatetime) {
        this.addDatetime = addDatetime;
    }

    /**
     * レシート番号を取得します。
     * 
     * @return レシート番号
     */
    public String getReceiptNo() {
        return receiptNo;
    }

    /**
     * レシート番号を設定します。
     * 
     * @param receiptNo
     *            レシート番号
     */
    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    /**
     * 関連レシート番号を取得します。
     * 
     * @return 関連レシート番号
     */
    public String getRelatedReceiptNo() {
        return relatedReceiptNo;
    }

    /**
     * 関連レシート番号を設定します。
     * 
     * @param relatedReceiptNo
     *            関連レシート番号
     */
    public void setRelatedReceiptNo(String relatedReceiptNo) {
        this.relatedReceiptNo = relatedReceiptNo;
    }

    /**
     * 従業員名を取得します。
     * 
     * @return 従業員名
     */
    public String getEmployeeName() {
        return employeeName;
    }

    /**
     * 従業員名を設定します。
     * 
     * @param employeeName
     *            従業員名
     */
    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    /**
     * 会員カード番号を取得します。
     * 
     * @return 会員カード番号
     */
    public String getCustCardNo() {
        return custCardNo;
    }

    /**
     * 会員カード番号を設定します。
     * 
     * @param custCardNo
     *            会員カード番号
     */
    public void setCustCardNo(String custCardNo) {
        this.custCardNo = custCardNo;
    }

    /**
     * トータル回数を取得します。
     * 
     * @return トータル回数
     */
    public String getTotalCount() {
        return totalCount;
    }

    /**
     * トータル回数を設定します。
     * 
     * @param totalCount
     *            トータル回数
     */
    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * トータルポイントを取得します。
     * 
     * @return トータルポイント
     */
    public String getTotalAddPoint() {
        return totalAddPoint;
    }

    /**
     * トータルポイントを設定します。
     * 
     * @param totalAddPoint
     *            トータルポイント
     */
    public void setTotalAddPoint(String totalAddPoint) {
        this.totalAddPoint = totalAddPoint;
    }

    /**
     * キャンセル済みか否かを取得します。
     * 
     * @return キャンセル済みか否か
     */
    public boolean isCanceled() {
        // Starts false; nothing in this class sets it except setCanceled.
        return canceled;
    }

    /**
     * キャンセル済みか否を設定します。
     * 
     * @param canceled
     *            キャンセル済みか否か
     */
    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    /**
     * キャンセルが可能か否かの判断を取得します。
     * 
     * @return キャンセルが可能か否か
     */
    public boolean isCancelable() {
        // Returns the raw flag only, without the addType check that cancelable() applies.
        return cancelable;
    }

    /**
     * キャンセルが可能か否を設定します。
     * 
     * @param cancelable
     *            キャンセルが可能か否か
     */
    public void setCancelable(boolean cancelable) {
        // Affects cancelable() as well, since that method ANDs this flag with addType being 0.
        this.cancelable = cancelable;
    }
}
