/*
 * Copies bill discount rows into the t_discount table by filling in the hooks of
 * MasterUpdateLogic. The constructor fixes the payload class and the table name, setCols lists
 * eight column names, and setStatment binds one BillingDiscountModel's values in that same order.
 * getParams hands back the inherited params map unchanged, and isTargetModel reports whether a
 * given class matches BillDiscountJsonListModel.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.BillDiscountJsonListModel;
import jp.co.nordalio.pos.common.model.BillingDiscountModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

/**
 * 会計割引情報更新ロジッククラス
 */
public class BillDiscountUpdateLogic extends MasterUpdateLogic<BillingDiscountModel, BillDiscountJsonListModel> {

    public BillDiscountUpdateLogic(PosActivity activity) {
        super(activity, BillDiscountJsonListModel.class);
        this.tableName = "t_discount";
    }

    @Override
    public Map<String, ?> getParams() {
        return this.params;
    }

    @Override
    public void setStatment(SQLiteStatement stmt, int columnNo, BillingDiscountModel d) throws Exception {
        // Each setVal uses the current index and then advances it, so from a start of 1 receiptNo
        // goes to slot 1 and discountName to slot 8. Each slot must line up with the same position
        // in setCols.
        setVal(stmt, columnNo++, d.receiptNo);
        // This value is not read from the model, so every row gets 0 here.
        setVal(stmt, columnNo++, 0); // 計算区分
        setVal(stmt, columnNo++, d.amount);
        setVal(stmt, columnNo++, d.calcResultAmount);
        setVal(stmt, columnNo++, d.discountId);
        setVal(stmt, columnNo++, d.registerDatetime);
        setVal(stmt, columnNo++, d.registerUser);
        setVal(stmt, columnNo++, d.discountName);
    }

    @Override
    public void setCols() {
        this.cols.add("receiptNo");
        this.cols.add("calcType");
        this.cols.add("amount");
        this.cols.add("calcResultAmount");
        this.cols.add("discountId");
        this.cols.add("registerDatetime");
        this.cols.add("registerUser");
        this.cols.add("discountName");
    }

    @Override
    public boolean isTargetModel(Class<?> clazz) {
        return clazz.isAssignableFrom(BillDiscountJsonListModel.class);
    }
}
