/*
 * Copies the OM details of each bill into t_bill_om_info through the MasterUpdateLogic hooks.
 * setCols names eighteen columns, and setStatment binds them from a BillOmInfoModel in the same
 * order. The constructor pairs the table with BillOmInfoJsonListModel, and getParams returns the
 * inherited params unchanged.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.BillOmInfoJsonListModel;
import jp.co.nordalio.pos.common.model.BillOmInfoModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

/**
 * 会計OM情報更新ロジッククラス
 */
 public class BillOmInfoUpdateLogic extends MasterUpdateLogic<BillOmInfoModel, BillOmInfoJsonListModel> {

    public BillOmInfoUpdateLogic(PosActivity activity) {
        super(activity, BillOmInfoJsonListModel.class);
        this.tableName = "t_bill_om_info";
    }

    @Override
    public Map<String, ?> getParams() {
        return this.params;
    }

    @Override
    public void setStatment(SQLiteStatement stmt, int columnNo, BillOmInfoModel d) throws Exception {
        // Slots run in setCols order, so from a start of 1 receiptNo is slot 1,
        // pointTargetAmountWithTax is slot 12, pointCalcDate is slot 15 and registerUser is slot
        // 18. An added column needs a line at the same position in both methods.
        setVal(stmt, columnNo++, d.receiptNo);
        setVal(stmt, columnNo++, d.transactionKey);
        setVal(stmt, columnNo++, d.omShopCode);
        setVal(stmt, columnNo++, d.billType);
        setVal(stmt, columnNo++, d.rankId);
        setVal(stmt, columnNo++, d.transactionNo);
        setVal(stmt, columnNo++, d.omCustomerType);
        setVal(stmt, columnNo++, d.lastTotalPoint);
        setVal(stmt, columnNo++, d.addPointBase);
        setVal(stmt, columnNo++, d.addPointBonus);
        setVal(stmt, columnNo++, d.pointTargetAmount);
        setVal(stmt, columnNo++, d.pointTargetAmountWithTax);
        setVal(stmt, columnNo++, d.campaignNo);
        setVal(stmt, columnNo++, d.pointLimitDate);
        // The model is not consulted for pointCalcDate; each row gets the constant 0.
        setVal(stmt, columnNo++, 0); // pointCalcDate
        setVal(stmt, columnNo++, d.pointUseFlg);
        setVal(stmt, columnNo++, d.registerDatetime);
        setVal(stmt, columnNo++, d.registerUser);
    }

    @Override
    public void setCols() {
        // This list holds only the column names; the values come from setStatment, and the two
        // lists are kept in the same order.
        this.cols.add("receiptNo");
        this.cols.add("transactionKey");
        this.cols.add("omShopCode");
        this.cols.add("billType");
        this.cols.add("rankId");
        this.cols.add("transactionNo");
        this.cols.add("omCustomerType");
        this.cols.add("lastTotalPoint");
        this.cols.add("addPointBase");
        this.cols.add("addPointBonus");
        this.cols.add("pointTargetAmount");
        this.cols.add("pointTargetAmountWithTax");
        this.cols.add("campaignNo");
        this.cols.add("pointLimitDate");
        this.cols.add("pointCalcDate");
        this.cols.add("pointUseFlg");
        this.cols.add("registerDatetime");
        this.cols.add("registerUser");
    }

    @Override
    public boolean isTargetModel(Class<?> clazz) {
        // True for BillOmInfoJsonListModel and for each of its supertypes, since the check asks
        // whether the model class can be assigned to clazz.
        return clazz.isAssignableFrom(BillOmInfoJsonListModel.class);
    }
}
