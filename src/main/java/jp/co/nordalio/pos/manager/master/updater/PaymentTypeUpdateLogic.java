/*
 * Turns downloaded payment-type records into rows of the local m_payment_type table. setCols lists
 * eight fields, setStatment binds one PaymentTypeJsonModel in that order onto the prepared
 * statement, and isTargetModel matches PaymentTypeListJsonModel responses.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.PaymentTypeJsonModel;
import jp.co.nordalio.pos.common.model.PaymentTypeListJsonModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

public class PaymentTypeUpdateLogic extends MasterUpdateLogic<PaymentTypeJsonModel, PaymentTypeListJsonModel> {

    public PaymentTypeUpdateLogic(PosActivity activity) {
        super(activity, PaymentTypeListJsonModel.class);
        this.tableName = "m_payment_type";
    }

    @Override
    public Map<String, ?> getParams() {
        return params;
    }

    @Override
    public void setStatment(SQLiteStatement stmt, int i, PaymentTypeJsonModel model) throws Exception {
        this.setVal(stmt, i++, model.paymentTypeId);
        this.setVal(stmt, i++, model.paymentTypeName);
        this.setVal(stmt, i++, model.securitiesFlg);
        this.setVal(stmt, i++, model.sortNo);
        this.setVal(stmt, i++, model.receiptPrintDiscreteType);
        // Dates go in as epoch milliseconds via getTime, which throws NullPointerException when a
        // datetime is null.
        this.setVal(stmt, i++, model.registerDatetime.getTime());
        this.setVal(stmt, i++, model.updateDatetime.getTime());
        this.setVal(stmt, i, model.delFlg);
    }

    @Override
    public void setCols() {
        cols.add("paymentTypeId");
        cols.add("paymentTypeName");
        cols.add("securitiesFlg");
        cols.add("sortNo");
        cols.add("receiptPrintDiscreteType");
        cols.add("registerDatetime");
        cols.add("updateDatetime");
        cols.add("delFlg");
    }

    @Override
    public boolean isTargetModel(Class<?> responseModel) {
        // Returns true for PaymentTypeListJsonModel.class itself and for any supertype of it.
        return responseModel.isAssignableFrom(PaymentTypeListJsonModel.class);
    }
}
