/*
 * Copies bill payment rows into t_payment. The constructor ties the updater to
 * BillPaymentJsonListModel and that table, setCols names eleven columns, and setStatment binds one
 * BillPaymentModel, here called p, in the same order. getParams passes the inherited params
 * through untouched.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.BillPaymentJsonListModel;
import jp.co.nordalio.pos.common.model.BillPaymentModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

/**
 * 会計支払情報更新ロジッククラス
 */
public class BillPaymentUpdateLogic extends MasterUpdateLogic<BillPaymentModel, BillPaymentJsonListModel> {
    public BillPaymentUpdateLogic(PosActivity activity) {
        super(activity, BillPaymentJsonListModel.class);
        this.tableName = "t_payment";
    }

    @Override
    public Map<String, ?> getParams() {
        return this.params;
    }

    @Override
    public void setStatment(SQLiteStatement stmt, int columnNo, BillPaymentModel p) throws Exception {
        // From a start of 1, receiptNo and seqNo take slots 1 and 2, and paymentName takes slot
        // 11. The order must stay in step with setCols.
        setVal(stmt, columnNo++, p.receiptNo);
        setVal(stmt, columnNo++, p.seqNo);
        setVal(stmt, columnNo++, p.paymentTypeId);
        setVal(stmt, columnNo++, p.paymentId);
        setVal(stmt, columnNo++, p.amount);
        setVal(stmt, columnNo++, p.keep);
        setVal(stmt, columnNo++, p.paymentChangeType);
        // adjustment is never read from p; each payment row is written with 1.
        setVal(stmt, columnNo++, 1); // adjustment
        setVal(stmt, columnNo++, p.registerDatetime);
        setVal(stmt, columnNo++, p.registerUser);
        setVal(stmt, columnNo++, p.paymentName);
    }

    @Override
    public void setCols() {
        this.cols.add("receiptNo");
        this.cols.add("seqNo");
        this.cols.add("paymentTypeId");
        this.cols.add("paymentId");
        this.cols.add("amount");
        this.cols.add("keep");
        this.cols.add("paymentChangeType");
        this.cols.add("adjustment");
        this.cols.add("registerDatetime");
        this.cols.add("registerUser");
        this.cols.add("paymentName");
    }

    @Override
    public boolean isTargetModel(Class<?> clazz) {
        // Also true for any supertype of BillPaymentJsonListModel, because clazz is the side being
        // assigned to.
        return clazz.isAssignableFrom(BillPaymentJsonListModel.class);
    }
}
