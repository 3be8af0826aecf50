/*
 * Describes how green-campaign header rows are written into the t_om_green_campaign table through
 * the MasterUpdateLogic base class. setCols names 27 columns and setStatment binds 27 values for
 * one model in the same order, so adding or removing a column means editing both lists at the same
 * position. Two columns are not taken from the model: sendServer is always bound to the SENT send
 * type and adjustment to the constant 1.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.SendType;
import jp.co.nordalio.pos.common.model.om.OmGreenCampaignAddListModel;
import jp.co.nordalio.pos.common.model.om.OmGreenCampaignAddModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

public class TOmGreenCampaignUpdateLogic extends
        MasterUpdateLogic<OmGreenCampaignAddModel, OmGreenCampaignAddListModel> {

    @SuppressWarnings("unchecked")
    public TOmGreenCampaignUpdateLogic(PosActivity act) {
        super(act, OmGreenCampaignAddListModel.class);

        // Assigned after super returns, so the base constructor cannot see this value.
        tableName = "t_om_green_campaign";
    }

    @Override
    public Map<String, ?> getParams() {
        return params;
    }

    @Override
    public void setStatment(SQLiteStatement statement, int num, OmGreenCampaignAddModel model) throws Exception {
        setVal(statement, num++, model.receiptNo);
        // Fills the sendServer column, so every row written here is recorded as already sent
        // rather than taking a value from the model.
        setVal(statement, num++, SendType.SENT.getValue());
        // Fills the adjustment column with a fixed 1 for every row.
        setVal(statement, num++, 1);
        setVal(statement, num++, model.transactionKey);
        setVal(statement, num++, model.omShopCode);
        setVal(statement, num++, model.addType);
        setVal(statement, num++, model.shopOpenDate);
        setVal(statement, num++, model.addDatetime);
        setVal(statement, num++, model.relatedReceiptNo);
        setVal(statement, num++, model.custCardNo);
        setVal(statement, num++, model.rankId);
        setVal(statement, num++, model.transactionNo);
        setVal(statement, num++, model.shopId);
        setVal(statement, num++, model.shopCode);
        setVal(statement, num++, model.shopName);
        setVal(statement, num++, model.registerId);
        setVal(statement, num++, model.registerNo);
        setVal(statement, num++, model.totalCount);
        setVal(statement, num++, model.totalPoint);
        setVal(statement, num++, model.totalOwnPoint);
        setVal(statement, num++, model.totalAddPoint);
        setVal(statement, num++, model.pointLimitDate);
        setVal(statement, num++, model.employeeId);
        setVal(statement, num++, model.employeeCode);
        setVal(statement, num++, model.employeeName);
        setVal(statement, num++, model.registerDatetime);
        setVal(statement, num++, model.registerUser);
    }

    @Override
    public void setCols() {
        // Column order here is the bind order in setStatment: receiptNo at num, sendServer at
        // num+1, adjustment at num+2, and so on up to registerUser at num+26.
        cols.add("receiptNo");
        cols.add("sendServer");
        cols.add("adjustment");
        cols.add("transactionKey");
        cols.add("omShopCode");
        cols.add("addType");
        cols.add("shopOpenDate");
        cols.add("addDatetime");
        cols.add("relatedReceiptNo");
        cols.add("custCardNo");
        cols.add("rankId");
        cols.add("transactionNo");
        cols.add("shopId");
        cols.add("shopCode");
        cols.add("shopName");
        cols.add("registerId");
        cols.add("registerNo");
        cols.add("totalCount");
        cols.add("totalPoint");
        cols.add("totalOwnPoint");
        cols.add("totalAddPoint");
        cols.add("pointLimitDate");
        cols.add("employeeId");
        cols.add("employeeCode");
        cols.add("employeeName");
        cols.add("registerDatetime");
        cols.add("registerUser");
    }

    @Override
    public boolean isTargetModel(Class<?> clazz) {
        // True when clazz is the header list model class or one of its supertypes.
        return clazz.isAssignableFrom(OmGreenCampaignAddListModel.class);
    }

}
