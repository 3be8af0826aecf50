/*
 * Copies campaign master rows into m_campaign. This is the one updater here whose request
 * parameters depend on the device: getParams adds the stored OM shop code to the inherited params
 * before handing them on. setCols names fourteen columns, setStatment binds a CampaignModel's
 * fields in the same order, and the constructor pairs the table with CampaignListJsonModel.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.CampaignListJsonModel;
import jp.co.nordalio.pos.common.model.CampaignModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

/**
 * キャンペーン情報更新ロジッククラス
 */
public class CampaignUpdateLogic extends MasterUpdateLogic<CampaignModel, CampaignListJsonModel> {

    public CampaignUpdateLogic(PosActivity activity) {
        super(activity, CampaignListJsonModel.class);
        this.tableName = "m_campaign";
    }

    @Override
    public Map<String, ?> getParams() {
        // The shop code is read again on each call. The put replaces any earlier shopCode entry in
        // the inherited map rather than adding a second one.
        String shopCode = PrefKey.OM_SHOP_CODE.getString(this.activity);
        this.params.put("shopCode", shopCode);
        return this.params;
    }

    @Override
    public void setStatment(SQLiteStatement stmt, int columnNo, CampaignModel p) throws Exception {
        setVal(stmt, columnNo++, p.campaignId);
        setVal(stmt, columnNo++, p.planningNo);
        setVal(stmt, columnNo++, p.campaignName);
        setVal(stmt, columnNo++, p.campaignDispName);
        // startDate and endDate are bound as whatever getTime() returns, into the columns that
        // setCols names applyStartDate and applyEndDate. A null date throws here.
        setVal(stmt, columnNo++, p.startDate.getTime());
        setVal(stmt, columnNo++, p.endDate.getTime());
        setVal(stmt, columnNo++, p.targetShopFlg);
        setVal(stmt, columnNo++, p.ilndUseFlg);
        setVal(stmt, columnNo++, p.registerDatetime);
        setVal(stmt, columnNo++, p.registerUser);
        setVal(stmt, columnNo++, p.updateDatetime);
        setVal(stmt, columnNo++, p.updateUser);
        setVal(stmt, columnNo++, p.versionNo);
        setVal(stmt, columnNo++, p.delFlg);
    }

    @Override
    public void setCols() {
        this.cols.add("campaignId");
        this.cols.add("planningNo");
        this.cols.add("campaignName");
        this.cols.add("campaignDispName");
        this.cols.add("applyStartDate");
        this.cols.add("applyEndDate");
        this.cols.add("targetShopFlg");
        this.cols.add("ilndUseFlg");
        this.cols.add("registerDatetime");
        this.cols.add("registerUser");
        this.cols.add("updateDatetime");
        this.cols.add("updateUser");
        this.cols.add("versionNo");
        this.cols.add("delFlg");
    }

    @Override
    public boolean isTargetModel(Class<?> clazz) {
        // True for CampaignListJsonModel and each of its supertypes.
        return clazz.isAssignableFrom(CampaignListJsonModel.class);
    }
}
