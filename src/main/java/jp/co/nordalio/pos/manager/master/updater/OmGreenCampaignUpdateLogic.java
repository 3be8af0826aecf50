/*
 * Turns downloaded OmGreenCampaign records into rows of the local m_om_green_campaign table.
 * setCols names twelve fields and setStatment binds one OmGreenCampaignModel in that same order,
 * running from the id through versionNo to delFlg. isTargetModel accepts
 * OmGreenCampaignListJsonModel or its supertypes, and getParams returns the inherited map
 * untouched.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.OmGreenCampaignListJsonModel;
import jp.co.nordalio.pos.common.model.OmGreenCampaignModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

public class OmGreenCampaignUpdateLogic extends MasterUpdateLogic<OmGreenCampaignModel, OmGreenCampaignListJsonModel> {

    public OmGreenCampaignUpdateLogic(PosActivity activity) {
        super(activity, OmGreenCampaignListJsonModel.class);
        this.tableName = "m_om_green_campaign";
    }

    @Override
    public Map<String, ?> getParams() {
        return params;
    }

    @Override
    public void setStatment(SQLiteStatement stmt, int i, OmGreenCampaignModel model) throws Exception {
        this.setVal(stmt, i++, model.omGreenCampaignId);
        this.setVal(stmt, i++, model.campaignNo);
        this.setVal(stmt, i++, model.addPoint);
        this.setVal(stmt, i++, model.dispFlg);
        this.setVal(stmt, i++, model.useFlg);
        this.setVal(stmt, i++, model.sortNo);
        // Unlike the employee and payment updaters, the register and update datetimes go to setVal
        // as they are, with no getTime call. Their stored form therefore depends on the field type
        // and the setVal overload it selects.
        this.setVal(stmt, i++, model.registerDatetime);
        this.setVal(stmt, i++, model.registerUser);
        this.setVal(stmt, i++, model.updateDatetime);
        this.setVal(stmt, i++, model.updateUser);
        this.setVal(stmt, i++, model.versionNo);
        this.setVal(stmt, i, model.delFlg);
    }

    @Override
    public void setCols() {
        cols.add("omGreenCampaignId");
        cols.add("campaignNo");
        cols.add("addPoint");
        cols.add("dispFlg");
        cols.add("useFlg");
        cols.add("sortNo");
        cols.add("registerDatetime");
        cols.add("registerUser");
        cols.add("updateDatetime");
        cols.add("updateUser");
        cols.add("versionNo");
        cols.add("delFlg");
    }

    @Override
    public boolean isTargetModel(Class<?> responseModel) {
        return responseModel.isAssignableFrom(OmGreenCampaignListJsonModel.class);
    }
}
