/*
 * Maps one row of t_om_green_campaign_detail for ORMLite. Each row carries a campaign number,
 * added points and a count, identified by receipt number and sequence number. The
 * omGreenCampaignId column is a plain long, not an ORMLite foreign field. Loading a detail
 * therefore never loads or checks another row, and the value is only what the caller stored. The
 * accessors do no checking.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = TOmGreenCampaignDetail.TABLE_NAME)
public class TOmGreenCampaignDetail {

    public static final String TABLE_NAME ="t_om_green_campaign_detail";

    public static final String ID = "id";
    /**
     * The constant's name lacks the om prefix, but its value, which is the real column name, keeps
     * it.
     */
    public static final String GREEN_CAMPAIGN_ID = "omGreenCampaignId";
    public static final String REGISTER_DATETIME = "registerDatetime";
    public static final String REGISTER_USER = "registerUser";
    public static final String SEQ_NO = "seqNo";
    public static final String RECEIPT_NO = "receiptNo";
    public static final String CAMPAIGN_NO = "campaignNo";
    public static final String ADD_POINT = "addPoint";
    public static final String CNT = "cnt";


    /**
     * Null on a new object until the database assigns the key on insert.
     */
    @DatabaseField(generatedId = true, columnName = ID) protected
    Long id;


    /**
     * receiptNo and seqNo share one unique combination. For example, "R1"/1 and "R1"/2 can both
     * exist, but inserting a second "R1"/1 fails.
     */
    @DatabaseField(columnName = RECEIPT_NO, uniqueCombo = true)
    protected String receiptNo;

    @DatabaseField(columnName = SEQ_NO, uniqueCombo = true)
    protected int seqNo;
    @DatabaseField(columnName = GREEN_CAMPAIGN_ID)
    protected long omGreenCampaignId;
    @DatabaseField(columnName = CAMPAIGN_NO)
    protected String campaignNo;
    /**
     * addPoint and cnt are primitive ints, so they are 0 on a new object and never null.
     */
    @DatabaseField(columnName = ADD_POINT)
    protected int addPoint;
    @DatabaseField(columnName = CNT)
    protected int cnt;

    /**
     * A raw long, like registerDatetime in TOmGreenCampaign, with no conversion in its accessors.
     */
    @DatabaseField(columnName = REGISTER_DATETIME)
    protected long registerDatetime;
    @DatabaseField(columnName = REGISTER_USER)
    protected String registerUser;

    // getter, setter methods


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }


    public String getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }


    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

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

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public long getRegisterDatetime() {
        return registerDatetime;
    }

    public void setRegisterDatetime(long registerDatetime) {
        this.registerDatetime = registerDatetime;
    }

    public String getRegisterUser() {
        return registerUser;
    }

    public void setRegisterUser(String registerUser) {
        this.registerUser = registerUser;
    }
}
