/*
 * Point campaign record holding a rate type, a start and end date, a shop code and audit columns,
 * with no logic.
 */
package jp.co.nordalio.pos.common.model;

import java.sql.Timestamp;
import java.util.Date;

/**
 * ポイントキャンペーンモデルクラス
 */
public class PointCampaignModel {
    public int pointRateType;
    public Date startDate;
    public Date endDate;
    public String shopCode;
    
    public Timestamp registerDatetime;
    public Timestamp updateDatetime;
    public String registerUser;
    public String updateUser;
    public Long versionNo;
    public int delFlg;
}
