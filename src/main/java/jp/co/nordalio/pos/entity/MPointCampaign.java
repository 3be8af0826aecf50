package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * ポイントキャンペーンマスタ
 *
 * The server sends no key, so rows get a generated id; shopCode and startDate together are
 * unique, so a download replaces the campaign of the same shop and start. The dates are Date
 * fields, stored as text in the form PointCampaignUpdateLogic binds.
 */
@DatabaseTable(tableName = MPointCampaign.TABLE_NAME)
public class MPointCampaign {

    public static final String TABLE_NAME = "m_point_campaign";

    @DatabaseField(generatedId = true)
    protected Long id;

    @DatabaseField(uniqueCombo = true)
    protected String shopCode;

    @DatabaseField(uniqueCombo = true)
    protected Date startDate;

    @DatabaseField
    protected Date endDate;

    /** ポイント倍率区分 */
    @DatabaseField
    protected int pointRateType;

    @DatabaseField
    protected Long registerDatetime;

    @DatabaseField
    protected Long updateDatetime;

    @DatabaseField
    protected Integer delFlg;

    public int getPointRateType() {
        return pointRateType;
    }
}
