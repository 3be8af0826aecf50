/*
 * Maps the m_om_green_campaign table for ORMLite and reports its rows to master-update code
 * through MasterUpdateResultModel, with campaignNo as the code and no name. The constants give
 * each column name once, for the annotations and for any query builder. Timestamps are stored as
 * primitive longs and boxed on the way out through the interface.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import jp.co.nordalio.pos.model.MasterUpdateResultModel;

@DatabaseTable(tableName = MOmGreenCampaign.TABLE_NAME)
public class MOmGreenCampaign implements MasterUpdateResultModel {
  public static final String TABLE_NAME = "m_om_green_campaign";

  /**
   * The constant's name differs from its value; omGreenCampaignId is the column name actually used
   * in SQL.
   */
  public static final String GREEN_CAMPAIGN_ID = "omGreenCampaignId";
  public static final String CAMPAIGN_NO = "campaignNo";
  public static final String ADD_POINT = "addPoint";
  public static final String DISP_FLG = "dispFlg";
  public static final String USE_FLG = "useFlg";
  public static final String SORT_NO = "sortNo";
  public static final String REGISTER_DATETIME = "registerDatetime";
  public static final String REGISTER_USER = "registerUser";
  public static final String UPDATE_DATETIME = "updateDatetime";
  public static final String UPDATE_USER = "updateUser";
  public static final String VERSION_NO = "versionNo";
  public static final String DEL_FLG = "delFlg";

  /**
   * A primary key that is not generated, so a row is stored with whatever the field holds, which
   * is 0 if it was never set.
   */
  @DatabaseField(id = true, columnName = GREEN_CAMPAIGN_ID)
  protected long omGreenCampaignId;

  @DatabaseField(columnName = CAMPAIGN_NO)
  protected String campaignNo;

  @DatabaseField(columnName = ADD_POINT)
  protected int addPoint;

  @DatabaseField(columnName = DISP_FLG)
  protected int dispFlg;

  @DatabaseField(columnName = USE_FLG)
  protected int useFlg;

  /**
   * A bare int; nothing in this class orders rows by it.
   */
  @DatabaseField(columnName = SORT_NO)
  protected int sortNo;

  @DatabaseField(columnName = REGISTER_DATETIME)
  protected long registerDatetime;

  @DatabaseField(columnName = REGISTER_USER)
  protected String registerUser;

  @DatabaseField(columnName = UPDATE_DATETIME)
  protected long updateDatetime;

  @DatabaseField(columnName = UPDATE_USER)
  protected String updateUser;

  /**
   * A Long, so it may be null where the int and long fields default to 0.
   */
  @DatabaseField(columnName = VERSION_NO)
  protected Long versionNo;

  @DatabaseField(columnName = DEL_FLG)
  protected int delFlg;

  public long getOmGreenCampaignId() {
    return omGreenCampaignId;
  }

  public void setOmGreenCampaignId(long omGreenCampaignId) {
    this.omGreenCampaignId = omGreenCampaignId;
  }

  public String getCampaignNo() {
    return campaignNo;
  }

  public void setCampaignNo(String campaignNo) {
    this.campaignNo = campaignNo;
  }

  public int getAddPoint() {
    return addPoint;
  }

  public void setAddPoint(int addPoint) {
    this.addPoint = addPoint;
  }

  public int getDispFlg() {
    return dispFlg;
  }

  public void setDispFlg(int dispFlg) {
    this.dispFlg = dispFlg;
  }

  public int getUseFlg() {
    return useFlg;
  }

  public void setUseFlg(int useFlg) {
    this.useFlg = useFlg;
  }

  public int getSortNo() {
    return sortNo;
  }

  public void setSortNo(int sortNo) {
    this.sortNo = sortNo;
  }

  /**
   * Reads the field directly instead of calling getCampaignNo; both return the same value.
   */
  @Override
  public String getCode() {
    return this.campaignNo;
  }

  /**
   * Always returns null, so a caller of the interface must handle a null name for this type.
   */
  @Override
  public String getName() {
    return null;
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
