/*
 * Writes each BillingDiscountModel in a BillDiscountDetailJsonListModel download into
 * t_detail_discount, eight columns per row. The columns are in the order setCols names them and
 * setStatment binds them.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.BillDiscountDetailJsonListModel;
import jp.co.nordalio.pos.common.model.BillingDiscountModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

/**
 * 
 * JSONから商品に設定された明細値引データテーブル「t_detail_discount」に書き込むための更新ロジックです。
 * 
 */
public class BillDiscountDetailUpdateLogic extends
		MasterUpdateLogic<BillingDiscountModel, BillDiscountDetailJsonListModel> {

	public BillDiscountDetailUpdateLogic(PosActivity activity) {
		super(activity, BillDiscountDetailJsonListModel.class);
		tableName = "t_detail_discount";
	}

	@Override
	public Map<String, ?> getParams() {
		return this.params;
	}

	@Override
	public void setStatment(SQLiteStatement stmt, int ind,
			BillingDiscountModel record) throws Exception {
		setVal(stmt, ind++, record.receiptNo);
		setVal(stmt, ind++, (record.seqNo.longValue() - 1L));
		setVal(stmt, ind++, record.amount);
		setVal(stmt, ind++, record.calcResultAmount);
		setVal(stmt, ind++, record.discountId);
		setVal(stmt, ind++, record.registerDatetime);
		setVal(stmt, ind++, record.registerUser);
		// discountName is bound last because it is last in setCols, not next to discountId;
		// reordering either list alone would pair the wrong value with a column.
		setVal(stmt, ind++, record.discountName);
	}

	@Override
	public void setCols() {
		cols.add("receiptNo");
		cols.add("seqNo");
		cols.add("amount");
		cols.add("calcResultAmount");
		cols.add("discountId");
		cols.add("registerDatetime");
		cols.add("registerUser");
		cols.add("discountName");
	}

	@Override
	public boolean isTargetModel(Class<?> modelClass) {
		// Accepts BillDiscountDetailJsonListModel or any of its supertypes.
		return modelClass
				.isAssignableFrom(BillDiscountDetailJsonListModel.class);
	}
}
