/*
 * Loads BillingDetailTaxModel records from a BillDetailTaxJsonListModel download into
 * t_detail_tax, one row per record. setCols and setStatment list the ten columns in the same
 * order, and the sequence number is shifted to zero-based on the way in.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.BillDetailTaxJsonListModel;
import jp.co.nordalio.pos.common.model.BillingDetailTaxModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

/**
 * JSONデータから消費税合計データをローカルDBに登録する為のロジックです。
 * 
 *
 */
public class BillDetailTaxUpdateLogic extends
		MasterUpdateLogic<BillingDetailTaxModel, BillDetailTaxJsonListModel> {
	
	/**
	 * コンストラクタ。
	 * 
	 * <p>
	 * 各種設定を行います。
	 * </p>
	 * 
	 * @param activity
	 */
	public BillDetailTaxUpdateLogic(PosActivity activity) {
		super(activity, BillDetailTaxJsonListModel.class);
		tableName = "t_detail_tax";
	}
	
	@Override
	public Map<String, ?> getParams() {
		return this.params;
	}
	
	@Override
	public void setCols() {
		// Only receiptNo is camelCase here, while the rest are snake_case; each name pairs by
		// position with the value bound in setStatment.
		cols.add("receiptNo");
		cols.add("seq_no");
		cols.add("discount_type");
		cols.add("tax_sell_price");
		cols.add("before_tax_sell_price");
		cols.add("tax_price");
		cols.add("before_tax_price");
		cols.add("tax_unit_price");
		cols.add("register_datetime");
		cols.add("register_user");
	}
	
	@Override
	public void setStatment(SQLiteStatement stmt, int ind, BillingDetailTaxModel record)
			throws Exception {
		setVal(stmt, ind++, record.receiptNo);
		// For example, a server seqNo of 1 is stored as 0 and 3 as 2. The bill detail and discount
		// detail logics apply the same shift, so these tables share one zero-based numbering.
		setVal(stmt, ind++, (record.seqNo - 1L));   // サーバーとseq_noは1から始まるので1引いて登録
		setVal(stmt, ind++, record.discount_type);
		setVal(stmt, ind++, record.taxSellPrice); 
		setVal(stmt, ind++, record.beforeTaxSellPrice);
		setVal(stmt, ind++, record.taxPrice);
		setVal(stmt, ind++, record.beforeTaxPrice);
		setVal(stmt, ind++, record.taxUnitPrice);
		setVal(stmt, ind++, record.registerDatetime);
		setVal(stmt, ind++, record.registerUser);
	}

	@Override
	public boolean isTargetModel(Class<?> modelClass) {
		// Matches BillDetailTaxJsonListModel or its supertypes, which is how the factory picks
		// this logic.
		return modelClass.isAssignableFrom(BillDetailTaxJsonListModel.class);
	}
}
