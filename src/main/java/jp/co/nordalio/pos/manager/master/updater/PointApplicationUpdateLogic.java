/*
 * Turns downloaded point-application settings into rows of the local m_point_application table.
 * setCols names ten fields and setStatment binds one PointApplicationJsonModel in the same order.
 * isTargetModel accepts PointApplicationListJsonModel or its supertypes, and getParams returns the
 * inherited params map as it is.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.PointApplicationJsonModel;
import jp.co.nordalio.pos.common.model.PointApplicationListJsonModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

public class PointApplicationUpdateLogic extends MasterUpdateLogic<PointApplicationJsonModel, PointApplicationListJsonModel> {
    public PointApplicationUpdateLogic(PosActivity activity) {
        super(activity, PointApplicationListJsonModel.class);
        this.tableName = "m_point_application";
    }


    @Override
    public Map<String, ?> getParams() {
        return params;
    }

    @Override
    public void setStatment(SQLiteStatement stmt, int i, PointApplicationJsonModel model) throws Exception {
        this.setVal(stmt, i++, model.id);
        this.setVal(stmt, i++, model.useFlg);
        this.setVal(stmt, i++, model.expirationTermType);
        this.setVal(stmt, i++, model.expirationTerm);
        this.setVal(stmt, i++, model.startPrice);
        this.setVal(stmt, i++, model.saleIncludeFlg);
        this.setVal(stmt, i++, model.taxApplyFlg);
        this.setVal(stmt, i++, model.applyUnitPrice);
        this.setVal(stmt, i++, model.roundOpt);
        this.setVal(stmt, i, model.salePointUseFlg);
    }

    @Override
    public void setCols() {
        // The column is named Id while the model field is id; setCols and setStatment both keep it
        // in first position.
        cols.add("Id");
        cols.add("useFlg");
        cols.add("expirationTermType");
        cols.add("expirationTerm");
        cols.add("startPrice");
        cols.add("saleIncludeFlg");
        cols.add("taxApplyFlg");
        cols.add("applyUnitPrice");
        cols.add("roundOpt");
        cols.add("salePointUseFlg");
    }

    @Override
    public boolean isTargetModel(Class<?> responseModel) {
        return responseModel.isAssignableFrom(PointApplicationListJsonModel.class);
    }
}
