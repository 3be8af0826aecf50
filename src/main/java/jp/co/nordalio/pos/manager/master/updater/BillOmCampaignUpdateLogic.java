/*
 * Copies a bill's OM campaign rows into t_bill_om_campaign in the same way. The constructor ties
 * the updater to BillOmCampaignJsonListModel and that table, setCols names eight columns, and
 * setStatment binds a BillingOmCampaignModel's fields in matching order. getParams returns the
 * inherited params as they are.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.BillOmCampaignJsonListModel;
import jp.co.nordalio.pos.common.model.BillingOmCampaignModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

/**
 * 会計OMキャンペーン情報更新ロジッククラス
 */
public class BillOmCampaignUpdateLogic extends MasterUpdateLogic<BillingOmCampaignModel, BillOmCampaignJsonListModel> {

    public BillOmCampaignUpdateLogic(PosActivity activity) {
        super(activity, BillOmCampaignJsonListModel.class);
        this.tableName = "t_bill_om_campaign";
    }

    @Override
    public Map<String, ?> getParams() {
        return this.params;
    }

    @Override
    public void setStatment(SQLiteStatement stmt, int columnNo, BillingOmCampaignModel d) throws Exception {
        // From a start of 1 the eight values fill slots 1 to 8, with receiptNo first and
        // registerUser last. The two lists are matched by position, so change this one and setCols
        // together.
        setVal(stmt, columnNo++, d.receiptNo);
        setVal(stmt, columnNo++, d.addPointBase);
        setVal(stmt, columnNo++, d.addPointBonus);
        setVal(stmt, columnNo++, d.pointTargetAmount);
        setVal(stmt, columnNo++, d.campaignNo);
        setVal(stmt, columnNo++, d.pointLimitDate);
        setVal(stmt, columnNo++, d.registerDatetime);
        setVal(stmt, columnNo++, d.registerUser);
    }

    @Override
    public void setCols() {
        this.cols.add("receiptNo");
        this.cols.add("addPointBase");
        this.cols.add("addPointBonus");
        this.cols.add("pointTargetAmount");
        this.cols.add("campaignNo");
        this.cols.add("pointLimitDate");
        this.cols.add("registerDatetime");
        this.cols.add("registerUser");
    }

    @Override
    public boolean isTargetModel(Class<?> clazz) {
        // isAssignableFrom holds when clazz is BillOmCampaignJsonListModel or any supertype of it,
        // so passing Object.class also gives true.
        return clazz.isAssignableFrom(BillOmCampaignJsonListModel.class);
    }
}
