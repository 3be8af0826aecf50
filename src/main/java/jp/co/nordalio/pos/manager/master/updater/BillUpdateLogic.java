/*
 * Copies bill header rows into t_bill, the widest of these tables, with forty-three columns named
 * in setCols and bound from a BillingModel by setStatment in the same order. Most values are
 * copied as they are. Two timestamps are formatted through DateUtil first, and four columns
 * receive fixed numbers instead of model fields. The constructor pairs the table with
 * BillJsonListModel, and getParams returns the inherited params unchanged.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.BillJsonListModel;
import jp.co.nordalio.pos.common.model.BillingModel;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

/**
 * 会計情報更新ロジッククラス
 */
public class BillUpdateLogic extends MasterUpdateLogic<BillingModel, BillJsonListModel> {

    public BillUpdateLogic(PosActivity activity) {
        super(activity, BillJsonListModel.class);
        this.tableName = "t_bill";
    }

    @Override
    public Map<String, ?> getParams() {
        return this.params;
    }

    @Override
    public void setStatment(SQLiteStatement stmt, int columnNo, BillingModel b) throws Exception {
        // Each setVal takes the current slot and then advances it. From a start of 1, billDatetime
        // fills slot 11, detailReceiptCount slot 22 and storesTotalPrice slot 43, so the lines
        // must stay in setCols order.
        setVal(stmt, columnNo++, b.receiptNo);
        // This value is not read from the model: each row is written with 1, as are pointRate and
        // pointUseFlg below, while detailReceiptCount gets 0.
        setVal(stmt, columnNo++, 1); // sendServer
        setVal(stmt, columnNo++, b.totalItemCount);
        setVal(stmt, columnNo++, b.totalSaleAmount);
        setVal(stmt, columnNo++, b.taxRate);
        setVal(stmt, columnNo++, b.taxAmount);
        setVal(stmt, columnNo++, b.taxInAmount);
        setVal(stmt, columnNo++, b.taxOutAmount);
        setVal(stmt, columnNo++, b.taxOutAmountBfr);
        setVal(stmt, columnNo++, b.taxExemption);
        // Both dates go through getTime() and DateUtil.format with the
        // FORMAT_YYYYMMDDHHMMSSMS_WITH_HYPHEN pattern rather than being bound directly. A null
        // billDatetime or receiptDate throws here, before the remaining slots are bound.
        setVal(stmt, columnNo++, DateUtil.format(b.billDatetime.getTime(), DateUtil.Format.FORMAT_YYYYMMDDHHMMSSMS_WITH_HYPHEN));
        setVal(stmt, columnNo++, DateUtil.format(b.receiptDate.getTime(), DateUtil.Format.FORMAT_YYYYMMDDHHMMSSMS_WITH_HYPHEN));
        setVal(stmt, columnNo++, b.registerEmployeeId);
        setVal(stmt, columnNo++, b.registerEmployeeCode);
        setVal(stmt, columnNo++, b.registerEmployeeName);
        // Fills the column that setCols calls receiptDispName, taking the value from the model
        // field spelled receipitDispName.
        setVal(stmt, columnNo++, b.receipitDispName);
        setVal(stmt, columnNo++, b.sellerId);
        setVal(stmt, columnNo++, b.sellerCode);
        setVal(stmt, columnNo++, b.seller);
        setVal(stmt, columnNo++, b.billType);
        setVal(stmt, columnNo++, b.relatedReceiptNo);
        setVal(stmt, columnNo++, 0); // detailReceiptCount
        setVal(stmt, columnNo++, b.receiptCount);
        setVal(stmt, columnNo++, b.registerDatetime);
        setVal(stmt, columnNo++, b.registerUser);
        setVal(stmt, columnNo++, b.shopId);
        setVal(stmt, columnNo++, b.shopCode);
        setVal(stmt, columnNo++, b.shopName);
        setVal(stmt, columnNo++, b.registerNo);
        setVal(stmt, columnNo++, b.custCardNo);
        setVal(stmt, columnNo++, b.addPoint);
        setVal(stmt, columnNo++, b.usePoint);
        setVal(stmt, columnNo++, b.totalPoint);
        setVal(stmt, columnNo++, b.depositPoint);
        setVal(stmt, columnNo++, b.lossPoint);
        setVal(stmt, columnNo++, 1); // pointRate
        setVal(stmt, columnNo++, b.pointUseAmount);
        setVal(stmt, columnNo++, b.theChange);
        // The column named versionNo in setCols takes createVersionNo from the model.
        setVal(stmt, columnNo++, b.createVersionNo);
        setVal(stmt, columnNo++, 1); // pointUseFlg
        setVal(stmt, columnNo++, b.storesId);
        setVal(stmt, columnNo++, b.storesFlg);
        setVal(stmt, columnNo++, b.storesTotalPrice);
    }

    @Override
    public void setCols() {
        this.cols.add("receiptNo");
        this.cols.add("sendServer");
        this.cols.add("totalItemCount");
        this.cols.add("totalSaleAmount");
        this.cols.add("taxRate");
        this.cols.add("taxAmount");
        this.cols.add("taxInAmount");
        this.cols.add("taxOutAmount");
        this.cols.add("taxOutAmountBfr");
        this.cols.add("taxExemption");
        this.cols.add("billDatetime");
        this.cols.add("receiptDate");
        this.cols.add("registerEmployeeId");
        this.cols.add("registerEmployeeCode");
        this.cols.add("registerEmployeeName");
        this.cols.add("receiptDispName");
        this.cols.add("sellerId");
        this.cols.add("sellerCode");
        this.cols.add("seller");
        this.cols.add("billType");
        this.cols.add("relatedReceiptNo");
        this.cols.add("detailReceiptCount");
        this.cols.add("receiptCount");
        this.cols.add("registerDatetime");
        this.cols.add("registerUser");
        this.cols.add("shopId");
        this.cols.add("shopCode");
        this.cols.add("shopName");
        this.cols.add("registerNo");
        this.cols.add("custCardNo");
        this.cols.add("addPoint");
        this.cols.add("usePoint");
        this.cols.add("totalPoint");
        this.cols.add("depositPoint");
        this.cols.add("lossPoint");
        this.cols.add("pointRate");
        this.cols.add("pointUseAmount");
        this.cols.add("theChange");
        this.cols.add("versionNo");
        this.cols.add("pointUseFlg");
        this.cols.add("storesId");
        this.cols.add("storesFlg");
        this.cols.add("storesTotalPrice");
    }

    @Override
    public boolean isTargetModel(Class<?> clazz) {
        // True for BillJsonListModel and any of its supertypes, because isAssignableFrom is called
        // on clazz.
        return clazz.isAssignableFrom(BillJsonListModel.class);
    }
}
