/*
 * Writes each BillCouponModel in a BillCouponJsonListModel download into t_coupon. setCols names
 * the eight columns, and setStatment binds the matching fields in the same order.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.BillCouponJsonListModel;
import jp.co.nordalio.pos.common.model.BillCouponModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

/**
 * 
 * JSONファイルから、レシートごとのクーポン情報を
 * テーブル「t_coupon」に書き込むための更新ロジックです。
 *
 */
public class BillCouponUpdateLogic extends
		MasterUpdateLogic<BillCouponModel, BillCouponJsonListModel> {

	public BillCouponUpdateLogic(PosActivity activity) {
		super(activity, BillCouponJsonListModel.class);
		tableName = "t_coupon";
	}

	@Override
	public Map<String, ?> getParams() {
		return this.params;
	}
	
	@Override
	public void setCols() {
		// Positions must match the bind order in setStatment; for example, the third column,
		// discountRate, takes the third value bound.
		cols.add("receiptNo");
		cols.add("discountAmount");
		cols.add("discountRate");
		cols.add("couponId");
		cols.add("couponNo");
		cols.add("couponName");
		cols.add("registerDatetime");
		cols.add("registerUser");
	}
	
	@Override
	public void setStatment(SQLiteStatement stmt, int ind, BillCouponModel record)
			throws Exception {
		setVal(stmt, ind++, record.receiptNo);
		setVal(stmt, ind++, record.discountAmount);
		// A null rate is bound as 0 rather than null. Any other rate goes through intValue(), so a
		// fractional numeric type would lose its fraction.
		setVal(stmt, ind++, ((record.discountRate != null) ? record.discountRate.intValue() : 0));
		setVal(stmt, ind++, record.couponId);
		setVal(stmt, ind++, record.couponNo);
		setVal(stmt, ind++, record.couponName);
		setVal(stmt, ind++, record.registerDatetime);
		setVal(stmt, ind++, record.registerUser);
	}
	
	@Override
	public boolean isTargetModel(Class<?> modelClass) {
		return modelClass.isAssignableFrom(BillCouponJsonListModel.class);
	}
}
