/*
 * Turns downloaded point-campaign records into rows of the local m_point_campaign table. Unlike
 * the other updaters here, getParams first writes the stored shop code into the shared params map,
 * so the returned map carries it. setCols and setStatment then line up seven fields in one order.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.PointCampaignListJsonModel;
import jp.co.nordalio.pos.common.model.PointCampaignModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

public class PointCampaignUpdateLogic  extends MasterUpdateLogic<PointCampaignModel,PointCampaignListJsonModel> {

    public PointCampaignUpdateLogic(PosActivity activity) {
        super(activity, PointCampaignListJsonModel.class);
        this.tableName = "m_point_campaign";
    }

    @Override
    public Map<String, ?> getParams() {
        // パラメータ生成 (店舗コードを追加)
        String shopCode = PrefKey.SHOP_CODE.getString(activity);
        // put replaces any earlier shopCode entry, so repeated calls leave one current value in
        // the same map object, which is returned itself.
        params.put("shopCode", shopCode);
        return params;
    }

    @Override
    public void setStatment(SQLiteStatement stmt, int i, PointCampaignModel model) throws Exception {
        this.setVal(stmt, i++, model.shopCode);
        this.setVal(stmt, i++, model.startDate);
        this.setVal(stmt, i++, model.endDate);
        this.setVal(stmt, i++, model.pointRateType);
        this.setVal(stmt, i++, model.registerDatetime.getTime());
        this.setVal(stmt, i++, model.updateDatetime.getTime());
        this.setVal(stmt, i, model.delFlg);
    }

    @Override
    public void setCols() {
        this.cols.add("shopCode");
        this.cols.add("startDate");
        this.cols.add("endDate");
        this.cols.add("pointRateType");
        this.cols.add("registerDatetime");
        this.cols.add("updateDatetime");
        this.cols.add("delFlg");
    }

    @Override
    public boolean isTargetModel(Class<?> responseModel) {
        return responseModel.isAssignableFrom(PointCampaignListJsonModel.class);
    }
}
