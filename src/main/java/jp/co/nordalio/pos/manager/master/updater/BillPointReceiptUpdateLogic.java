/*
 * Copies point receipt rows into t_point_receipt through the MasterUpdateLogic hooks. setCols
 * names nine columns, and setStatment binds a BillPointReceiptModel's fields in that order. The
 * constructor pairs the table with BillPointReceiptJsonListModel, and getParams returns the
 * inherited params as they stand.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.BillPointReceiptJsonListModel;
import jp.co.nordalio.pos.common.model.BillPointReceiptModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

/**
 * ポイントレシート情報更新ロジッククラス
 */
public class BillPointReceiptUpdateLogic extends MasterUpdateLogic<BillPointReceiptModel, BillPointReceiptJsonListModel> {

    public BillPointReceiptUpdateLogic(PosActivity activity) {
        super(activity, BillPointReceiptJsonListModel.class);
        this.tableName = "t_point_receipt";
    }

    @Override
    public Map<String, ?> getParams() {
        return this.params;
    }

    @Override
    public void setStatment(SQLiteStatement stmt, int columnNo, BillPointReceiptModel p) throws Exception {
        // Unlike the other bill tables here, pointReceiptNo comes first and receiptNo second. From
        // a start of 1, receiptNo sits in slot 2 and registerUser in slot 9, and setCols keeps the
        // same order.
        setVal(stmt, columnNo++, p.pointReceiptNo);
        setVal(stmt, columnNo++, p.receiptNo);
        setVal(stmt, columnNo++, p.receiptDate);
        setVal(stmt, columnNo++, p.shopId);
        setVal(stmt, columnNo++, p.shopCode);
        setVal(stmt, columnNo++, p.shopName);
        setVal(stmt, columnNo++, p.pointUp);
        setVal(stmt, columnNo++, p.addPoint);
        setVal(stmt, columnNo++, p.registerUser);
    }

    @Override
    public void setCols() {
        this.cols.add("pointReceiptNo");
        this.cols.add("receiptNo");
        this.cols.add("receiptDate");
        this.cols.add("shopId");
        this.cols.add("shopCode");
        this.cols.add("shopName");
        this.cols.add("pointUp");
        this.cols.add("addPoint");
        this.cols.add("registerUser");
    }

    @Override
    public boolean isTargetModel(Class<?> clazz) {
        // Matches BillPointReceiptJsonListModel itself and any of its supertypes.
        return clazz.isAssignableFrom(BillPointReceiptJsonListModel.class);
    }
}
