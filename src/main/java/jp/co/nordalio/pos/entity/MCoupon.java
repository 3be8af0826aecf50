/*
 * Maps the m_coupon table for ORMLite and serves coupon rows to master-update code through
 * MasterUpdateResultModel, with couponCode as the code and couponName as the name. CouponDao
 * builds its where clauses from the COUPON_CODE and DEL_FLG constants, so changing their values
 * changes both the mapped column and those lookups together. Timestamps are primitive longs, which
 * the interface getters box.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import jp.co.nordalio.pos.model.MasterUpdateResultModel;

@DatabaseTable(tableName = MCoupon.TABLE_NAME)
public class MCoupon implements MasterUpdateResultModel {
  public static final String TABLE_NAME = "m_coupon";

  public static final String COUPON_ID = "couponId";
  public static final String COUPON_CODE = "couponCode";
  public static final String COUPON_NAME = "couponName";
  public static final String COUPON_TYPE = "couponType";
  public static final String PRICE = "price";
  public static final String COUPON_MINIMUM_AMOUNT = "couponMinimumAmount";
  public static final String START_DATE = "startDate";
  public static final String END_DATE = "endDate";
  public static final String LIMIT_FLG = "limitFlg";
  public static final String REGISTER_DATETIME = "registerDatetime";
  public static final String REGISTER_USER = "registerUser";
  public static final String UPDATE_DATETIME = "updateDatetime";
  public static final String UPDATE_USER = "updateUser";
  public static final String VERSION_NO = "versionNo";
  /**
   * CouponDao counts and finds only rows with this column equal to 0.
   */
  public static final String DEL_FLG = "delFlg";

  /**
   * A primary key that is not generated, so a row is stored with whatever the field holds, which
   * is 0 if it was never set.
   */
  @DatabaseField(id=true, columnName = COUPON_ID)
  protected long couponId;                        // クーポンID

  /**
   * The lookup key for CouponDao.findByCode. Nothing here enforces uniqueness, and findByCode
   * returns only the first undeleted match.
   */
  @DatabaseField(columnName = COUPON_CODE)
  protected String couponCode;                    // クーポンコード

  @DatabaseField(columnName = COUPON_NAME)
  protected String couponName;                    // クーポン名

  /**
   * A bare int; the values it may take are not checked here.
   */
  @DatabaseField(columnName = COUPON_TYPE)
  protected int couponType;                       // クーポン種別

  /**
   * Held as an int, so amounts range up to Integer.MAX_VALUE (2,147,483,647).
   */
  @DatabaseField(columnName = PRICE)
  protected int price;                            // 金額・単価

  @DatabaseField(columnName = COUPON_MINIMUM_AMOUNT)
  protected int couponMinimumAmount;              // クーポン発行・利用最小金額

  /**
   * Neither CouponDao query reads startDate or endDate, so a coupon found by code may lie outside
   * this window.
   */
  @DatabaseField(columnName = START_DATE)
  protected long startDate;                       // 有効期限開始日

  @DatabaseField(columnName = END_DATE)
  protected long endDate;                         // 有効期限終了日

  @DatabaseField(columnName = LIMIT_FLG)
  protected int limitFlg;

  @DatabaseField(columnName = REGISTER_DATETIME)
  protected long registerDatetime;                // 登録日時

  @DatabaseField(columnName = REGISTER_USER)
  protected String registerUser;                  // 登録ユーザ

  @DatabaseField(columnName = UPDATE_DATETIME)
  protected long updateDatetime;                  // 更新日時

  @DatabaseField(columnName = UPDATE_USER)
  protected String updateUser;                    // 最終更新ユーザ

  /**
   * Unlike the other numeric fields it is a Long, so it can be null instead of defaulting to 0.
   */
  @DatabaseField(columnName = VERSION_NO)
  protected Long versionNo;                       // バージョン

  @DatabaseField(columnName = DEL_FLG)
  protected int delFlg;                           // 削除フラグ

  public long getCouponId() {
    return couponId;
  }

  public void setCouponId(long couponId) {
    this.couponId = couponId;
  }

  public String getCouponCode() {
    return couponCode;
  }

  public void setCouponCode(String couponCode) {
    this.couponCode = couponCode;
  }

  public String getCouponName() {
    return couponName;
  }

  public void setCouponName(String couponName) {
    this.couponName = couponName;
  }

  public int getCouponType() {
    return couponType;
  }

  public void setCouponType(int couponType) {
    this.couponType = couponType;
  }

  public int getPrice() {
    return price;
  }

  public void setPrice(int price) {
    this.price = price;
  }

  public int getCouponMinimumAmount() {
    return couponMinimumAmount;
  }

  public void setCouponMinimumAmount(int couponMinimumAmount) {
    this.couponMinimumAmount = couponMinimumAmount;
  }

  public long getStartDate() {
    return startDate;
  }

  public void setStartDate(long startDate) {
    this.startDate = startDate;
  }

  public long getEndDate() {
    return endDate;
  }

  public void setEndDate(long endDate) {
    this.endDate = endDate;
  }

  public int getLimitFlg() {
    return limitFlg;
  }

  public void setLimitFlg(int limitFlg) {
    this.limitFlg = limitFlg;
  }

  /**
   * Returns the same couponCode that findByCode matches on, so a value from this method feeds
   * straight back into that lookup.
   */
  @Override
  public String getCode() {
    return this.getCouponCode();
  }

  @Override
  public String getName() {
    return this.getCouponName();
  }

  /**
   * Autoboxes the primitive field, so the result is never null, and an unset value reads as 0.
   */
  @Override
  public Long getRegisterDatetime() {
    return this.registerDatetime;
  }

  /**
   * Passing a null Long here throws NullPointerException on unboxing.
   */
  public void setRegisterDatetime(long registerDatetime) {
    this.registerDatetime = registerDatetime;
  }

  public String getRegisterUser() {
    return registerUser;
  }

  public void setRegisterUser(String registerUser) {
    this.registerUser = registerUser;
  }

  /**
   * Boxed like getRegisterDatetime, so it is never null.
   */
  @Override
  public Long getUpdateDatetime() {
    return this.updateDatetime;
  }

  public void setUpdateDatetime(long updateDatetime) {
    this.updateDatetime = updateDatetime;
  }

  public String getUpdateUser() {
    return updateUser;
  }

  public void setUpdateUser(String updateUser) {
    this.updateUser = updateUser;
  }

  public Long getVersionNo() {
    return versionNo;
  }

  public void setVersionNo(Long versionNo) {
    this.versionNo = versionNo;
  }

  public int getDelFlg() {
    return delFlg;
  }

  public void setDelFlg(int delFlg) {
    this.delFlg = delFlg;
  }
}
