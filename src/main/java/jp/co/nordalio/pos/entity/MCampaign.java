/*
 * Maps the m_campaign table for ORMLite and exposes each row to master-update code through
 * MasterUpdateResultModel. The string constants serve as column names in the annotations and as
 * keys callers can pass to query builders, so changing a constant's value renames the column
 * everywhere it is used. The interface methods map the generic code to planningNo and the name to
 * campaignName, and they box the primitive timestamps.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;
import java.util.List;

import jp.co.nordalio.pos.model.MasterUpdateResultModel;

@DatabaseTable(tableName = MCampaign.TABLE_NAME)
public class MCampaign implements MasterUpdateResultModel {
  public static final String TABLE_NAME = "m_campaign";

  public static final String CAMPAIGN_ID = "campaignId";
  public static final String PLANNING_NO = "planningNo";
  public static final String CAMPAIGN_NAME = "campaignName";
  public static final String CAMPAIGN_DISP_NAME = "campaignDispName";
  public static final String APPLY_START_DATE = "applyStartDate";
  public static final String APPLY_END_DATE = "applyEndDate";
  public static final String TARGET_SHOP_FLG = "targetShopFlg";
  public static final String ILND_USE_FLG = "ilndUseFlg";
  public static final String REGISTER_DATETIME = "registerDatetime";
  public static final String REGISTER_USER = "registerUser";
  public static final String UPDATE_DATETIME = "updateDatetime";
  public static final String UPDATE_USER = "updateUser";
  public static final String VERSION_NO = "versionNo";
  public static final String DEL_FLG = "delFlg";

  /**
   * Holds thirteen column names in declaration order, without ILND_USE_FLG. Arrays.asList gives a
   * fixed-size list: add or remove throws UnsupportedOperationException, while set writes through
   * to the backing array.
   */
  public static final List<String> COLUMS = Arrays.asList(CAMPAIGN_ID, PLANNING_NO
      , CAMPAIGN_NAME, CAMPAIGN_DISP_NAME, APPLY_START_DATE, APPLY_END_DATE
      , TARGET_SHOP_FLG, REGISTER_DATETIME, REGISTER_USER, UPDATE_DATETIME
      , UPDATE_USER, VERSION_NO, DEL_FLG);

  /**
   * id = true makes this the primary key that ORMLite uses for id-based calls. It is not
   * generated, so a row is stored with whatever the field holds, which is 0 if it was never set.
   */
  @DatabaseField(id = true, columnName = CAMPAIGN_ID)
  protected long campaignId;                    // キャンペーンID

  @DatabaseField(columnName = PLANNING_NO)
  protected String planningNo;                  // 企画番号

  @DatabaseField(columnName = CAMPAIGN_NAME)
  protected String campaignName;                // キャンペーン名

  @DatabaseField(columnName = CAMPAIGN_DISP_NAME)
  protected String campaignDispName;            // キャンペーン表示名

  /**
   * Nothing in this class checks that the start falls before applyEndDate.
   */
  @DatabaseField(columnName = APPLY_START_DATE)
  protected long applyStartDate;                // 適用開始日

  @DatabaseField(columnName = APPLY_END_DATE)
  protected long applyEndDate;                  // 適用終了日

  @DatabaseField(columnName = TARGET_SHOP_FLG)
  protected int targetShopFlg;                  // 対象店フラグ

  @DatabaseField(columnName = ILND_USE_FLG)
  protected int ilndUseFlg;

  @DatabaseField(columnName = REGISTER_DATETIME)
  protected long registerDatetime;              // 登録日時

  @DatabaseField(columnName = REGISTER_USER)
  protected String registerUser;                // 登録ユーザ

  @DatabaseField(columnName = UPDATE_DATETIME)
  protected long updateDatetime;                // 更新日時

  @DatabaseField(columnName = UPDATE_USER)
  protected String updateUser;                  // 最終更新ユーザ

  /**
   * Unlike the other numeric fields it is a Long, so it can be null instead of defaulting to 0.
   */
  @DatabaseField(columnName = VERSION_NO)
  protected Long versionNo;                     // バージョン

  @DatabaseField(columnName = DEL_FLG)
  protected int delFlg;                         // 削除フラグ

  public long getCampaignId() {
    return campaignId;
  }

  public void setCampaignId(long campaignId) {
    this.campaignId = campaignId;
  }

  public String getPlanningNo() {
    return planningNo;
  }

  public void setPlanningNo(String planningNo) {
    this.planningNo = planningNo;
  }

  public String getCampaignName() {
    return campaignName;
  }

  public void setCampaignName(String campaignName) {
    this.campaignName = campaignName;
  }

  public String getCampaignDispName() {
    return campaignDispName;
  }

  public void setCampaignDispName(String campaignDispName) {
    this.campaignDispName = campaignDispName;
  }

  public long getApplyStartDate() {
    return applyStartDate;
  }

  public void setApplyStartDate(long applyStartDate) {
    this.applyStartDate = applyStartDate;
  }

  public long getApplyEndDate() {
    return applyEndDate;
  }

  public void setApplyEndDate(long applyEndDate) {
    this.applyEndDate = applyEndDate;
  }

  public int getTargetShopFlg() {
    return targetShopFlg;
  }

  public void setTargetShopFlg(int targetShopFlg) {
    this.targetShopFlg = targetShopFlg;
  }

  public int getIlndUseFlg() {
    return ilndUseFlg;
  }

  public void setIlndUseFlg(int ilndUseFlg) {
    this.ilndUseFlg = ilndUseFlg;
  }

  /**
   * Reports planningNo, not campaignId, as the generic code.
   */
  @Override
  public String getCode() {
    return this.getPlanningNo();
  }

  /**
   * Reports campaignName; campaignDispName is not exposed through the interface.
   */
  @Override
  public String getName() {
    return this.getCampaignName();
  }

  /**
   * Autoboxes the primitive field, so the result is never null, and an unset value reads as 0.
   */
  @Override
  public Long getRegisterDatetime() {
    return this.registerDatetime;
  }

  /**
   * Takes a primitive while the getter returns Long, so passing a null Long here throws
   * NullPointerException on unboxing.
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
   * Boxed the same way as getRegisterDatetime, so it is never null.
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
