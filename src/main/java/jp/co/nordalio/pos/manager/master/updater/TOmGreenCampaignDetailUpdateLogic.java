/*
 * Describes how green-campaign detail rows are written into the t_om_green_campaign_detail table
 * through the MasterUpdateLogic base class. The constructor names the list model class and the
 * table, setCols lists column names, and setStatment binds one model's values. The bind order in
 * setStatment must match the order of names in setCols, since each value goes to the next
 * statement index.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.om.OmGreenCampaignDetailAddListModel;
import jp.co.nordalio.pos.common.model.om.OmGreenCampaignDetailAddModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

public class TOmGreenCampaignDetailUpdateLogic extends
        MasterUpdateLogic<OmGreenCampaignDetailAddModel, OmGreenCampaignDetailAddListModel> {

    @SuppressWarnings("unchecked")
    public TOmGreenCampaignDetailUpdateLogic(PosActivity act) {
        super(act, OmGreenCampaignDetailAddListModel.class);

        tableName = "t_om_green_campaign_detail";
    }

    @Override
    public Map<String, ?> getParams() {
        return params;
    }

    @Override
    public void setStatment(SQLiteStatement statement, int num, OmGreenCampaignDetailAddModel model) throws Exception {
        // num is the first bind index for this row and each call uses one index, so the eight
        // values fill num through num+7.
        setVal(statement, num++, model.receiptNo);
        setVal(statement, num++, model.seqNo);
        setVal(statement, num++, model.omGreenCampaignId);
        setVal(statement, num++, model.campaignNo);
        setVal(statement, num++, model.addPoint);
        setVal(statement, num++, model.cnt);
        setVal(statement, num++, model.registerDatetime);
        setVal(statement, num++, model.registerUser);
    }

    @Override
    public void setCols() {
        cols.add("receiptNo");
        cols.add("seqNo");
        cols.add("omGreenCampaignId");
        cols.add("campaignNo");
        cols.add("addPoint");
        cols.add("cnt");
        cols.add("registerDatetime");
        cols.add("registerUser");
    }

    @Override
    public boolean isTargetModel(Class<?> clazz) {
        // True when clazz is the detail list model class or one of its supertypes.
        return clazz.isAssignableFrom(OmGreenCampaignDetailAddListModel.class);
    }

}
