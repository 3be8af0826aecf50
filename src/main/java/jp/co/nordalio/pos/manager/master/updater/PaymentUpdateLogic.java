/*
 * Turns downloaded payment records into rows of the local m_payment table. setCols names nine
 * fields, setStatment binds one PaymentJsonModel in that same order, and isTargetModel accepts
 * PaymentListJsonModel responses.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.PaymentJsonModel;
import jp.co.nordalio.pos.common.model.PaymentListJsonModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

public class PaymentUpdateLogic extends MasterUpdateLogic<PaymentJsonModel, PaymentListJsonModel> {

    public PaymentUpdateLogic(PosActivity activity) {
        super(activity, PaymentListJsonModel.class);
        this.tableName = "m_payment";
    }

    @Override
    public Map<String, ?> getParams() {
        return params;
    }

    @Override
    public void setStatment(SQLiteStatement stmt, int i, PaymentJsonModel model) throws Exception {
        this.setVal(stmt, i++, model.paymentId);
        this.setVal(stmt, i++, model.paymentName);
        this.setVal(stmt, i++, model.paymentChangeType);
        this.setVal(stmt, i++, model.paymentTypeId);
        this.setVal(stmt, i++, model.sortNo);
        this.setVal(stmt, i++, model.registerDatetime.getTime());
        this.setVal(stmt, i++, model.updateDatetime.getTime());
        this.setVal(stmt, i++, model.delFlg);
        // cashType comes after delFlg both here and in setCols; a field added to one list needs
        // the same position in the other to keep the two sequences aligned.
        this.setVal(stmt, i++, model.cashType);
    }

    @Override
    public void setCols() {
        cols.add("paymentId");
        cols.add("paymentName");
        cols.add("paymentChangeType");
        cols.add("paymentTypeId");
        cols.add("sortNo");
        cols.add("registerDatetime");
        cols.add("updateDatetime");
        cols.add("delFlg");
        cols.add("cashType");
    }

    @Override
    public boolean isTargetModel(Class<?> responseModel) {
        return responseModel.isAssignableFrom(PaymentListJsonModel.class);
    }
}
