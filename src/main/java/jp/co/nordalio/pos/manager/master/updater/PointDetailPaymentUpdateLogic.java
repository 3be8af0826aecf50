/*
 * Turns downloaded point-detail-payment records into rows of the local m_point_detail_payment
 * table. setCols names seven fields, setStatment binds one PointDetailPaymentJsonModel in the same
 * order, and isTargetModel matches PointDetailPaymentListJsonModel responses.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.PointDetailPaymentJsonModel;
import jp.co.nordalio.pos.common.model.PointDetailPaymentListJsonModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

public class PointDetailPaymentUpdateLogic extends MasterUpdateLogic<PointDetailPaymentJsonModel, PointDetailPaymentListJsonModel> {

    public PointDetailPaymentUpdateLogic(PosActivity activity) {
        super(activity, PointDetailPaymentListJsonModel.class);
        this.tableName = "m_point_detail_payment";
    }

    @Override
    public Map<String, ?> getParams() {
        return params;
    }

    @Override
    public void setStatment(SQLiteStatement stmt, int i, PointDetailPaymentJsonModel model) throws Exception {
        this.setVal(stmt, i++, model.id);
        this.setVal(stmt, i++, model.paymentTypeId);
        this.setVal(stmt, i++, model.applyFlg);
        // Both reduction rates are bound as their toString text rather than as numbers; a null
        // rate throws NullPointerException before anything is bound for it.
        this.setVal(stmt, i++, model.reductionRateP.toString());
        this.setVal(stmt, i++, model.reductionRateS.toString());
        this.setVal(stmt, i++, model.delFlg);
        // priority comes last, after delFlg, in both this method and setCols; with i = 1 it lands
        // at slot 7.
        this.setVal(stmt, i, model.priority);
    }

    @Override
    public void setCols() {
        cols.add("Id");
        cols.add("paymentTypeId");
        cols.add("applyFlg");
        cols.add("reductionRateP");
        cols.add("reductionRateS");
        cols.add("delFlg");
        cols.add("priority");
    }

    @Override
    public boolean isTargetModel(Class<?> responseModel) {
        return responseModel.isAssignableFrom(PointDetailPaymentListJsonModel.class);
    }
}
