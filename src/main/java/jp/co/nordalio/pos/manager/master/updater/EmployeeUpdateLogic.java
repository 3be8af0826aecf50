/*
 * Turns downloaded employee records into rows of the local m_employee table. setCols names eleven
 * fields, and setStatment binds one EmployeeJsonModel onto a prepared SQLite statement in that
 * same order. isTargetModel matches response classes, and getParams returns the inherited params
 * map unchanged.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.EmployeeJsonModel;
import jp.co.nordalio.pos.common.model.EmployeeListJsonModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

public class EmployeeUpdateLogic extends MasterUpdateLogic<EmployeeJsonModel, EmployeeListJsonModel> {

    public EmployeeUpdateLogic(PosActivity activity) {
        super(activity, EmployeeListJsonModel.class);
        // Set only after super returns, so the base constructor runs before tableName holds this
        // value.
        this.tableName = "m_employee";
    }

    @Override
    public Map<String, ?> getParams() {
        return params;
    }

    @Override
    public void setStatment(SQLiteStatement stmt, int i, EmployeeJsonModel model) throws Exception {
        this.setVal(stmt, i++, model.employeeId);
        this.setVal(stmt, i++, model.employeeCode);
        this.setVal(stmt, i++, model.employeeNameKana);
        this.setVal(stmt, i++, model.employeeName);
        this.setVal(stmt, i++, model.receiptDispName);
        this.setVal(stmt, i++, model.registerType);
        this.setVal(stmt, i++, model.password);
        this.setVal(stmt, i++, model.admin);
        // getTime gives epoch milliseconds; a null registerDatetime or updateDatetime throws
        // NullPointerException here.
        this.setVal(stmt, i++, model.registerDatetime.getTime());
        this.setVal(stmt, i++, model.updateDatetime.getTime());
        this.setVal(stmt, i, model.delFlg);
    }

    @Override
    public void setCols() {
        cols.add("employeeId");
        cols.add("employeeCode");
        cols.add("employeeNameKana");
        cols.add("employeeName");
        cols.add("receiptDispName");
        cols.add("registerType");
        cols.add("password");
        cols.add("admin");
        cols.add("registerDatetime");
        cols.add("updateDatetime");
        cols.add("delFlg");
    }

    @Override
    public boolean isTargetModel(Class<?> responseModel) {
        // True when responseModel is EmployeeListJsonModel or one of its supertypes, such as
        // Object.class; false for an unrelated list model class.
        return responseModel.isAssignableFrom(EmployeeListJsonModel.class);
    }
}
