/*
 * Maps each BillCalculateModel in a BillCalculateJsonListModel download to one row of
 * t_bill_calculate. setCols names the eleven columns, and setStatment binds the matching record
 * fields in the same order.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.BillCalculateJsonListModel;
import jp.co.nordalio.pos.common.model.BillCalculateModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

/**
 * 
 * JSONファイルから、レシートごとの計算データを
 * テーブル「t_bill_calculate」に書き込むための更新ロジックです。
 *
 */
public class BillCalculateUpdateLogic extends
		MasterUpdateLogic<BillCalculateModel, BillCalculateJsonListModel> {

	public BillCalculateUpdateLogic(PosActivity activity) {
		super(activity, BillCalculateJsonListModel.class);
		tableName = "t_bill_calculate";
	}

	@Override
	public Map<String, ?> getParams() {
		return this.params;
	}
	
	@Override
	public void setCols() {
		// Each name pairs by position with the value bound at the same position in setStatment, so
		// the two lists must be changed together.
		cols.add("receiptNo");
		cols.add("seqNo");
		cols.add("taxRate");
		cols.add("taxOutSalesAmount");
		cols.add("taxOutAmount");
		cols.add("taxInSalesAmount");
		cols.add("taxInAmount");
		cols.add("excludeSalesAmount");
		cols.add("excludeTaxAmount");
		cols.add("registerDatetime");
		cols.add("registerUser");
	}
	
	@Override
	public void setStatment(SQLiteStatement stmt, int ind, BillCalculateModel record)
			throws Exception {
		// ind is the first bind index given by the caller and is advanced after each value, so the
		// eleven values fill ind through ind+10.
		setVal(stmt, ind++, record.receiptNo);
		setVal(stmt, ind++, record.seqNo);
		setVal(stmt, ind++, record.taxRate);
		setVal(stmt, ind++, record.taxOutSalesAmount);
		setVal(stmt, ind++, record.taxOutAmount);
		setVal(stmt, ind++, record.taxInSalesAmount);
		setVal(stmt, ind++, record.taxInAmount);
		setVal(stmt, ind++, record.excludeSalesAmount);
		setVal(stmt, ind++, record.excludeTaxAmount);
		setVal(stmt, ind++, record.registerDatetime);
		setVal(stmt, ind++, record.registerUser);
	}
	
	@Override
	public boolean isTargetModel(Class<?> modelClass) {
		// True only for BillCalculateJsonListModel or one of its supertypes, since the test runs
		// from the argument toward that class.
		return modelClass.isAssignableFrom(BillCalculateJsonListModel.class);
	}
}
