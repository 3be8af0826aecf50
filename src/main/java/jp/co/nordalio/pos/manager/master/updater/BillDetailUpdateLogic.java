/*
 * Loads BillingDetailModel records from a BillDetailJsonListModel download into t_bill_detail,
 * twenty-six columns per row. The constructor reads the STORES_USE_FLG preference once, and
 * setStatment uses it for the final column. When the flag is on, the record's pointTargetFlg is
 * stored; when it is off, every row gets 1.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.BillDetailJsonListModel;
import jp.co.nordalio.pos.common.model.BillingDetailModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

/**
 * JSONデータから売上明細データをローカルDBに登録する為のロジックです。
 * 
 *
 */
public class BillDetailUpdateLogic extends
		MasterUpdateLogic<BillingDetailModel, BillDetailJsonListModel> {

	// ストア機能有効フラグ
	boolean storesFlg = false;
	
	/**
	 * コンストラクタ。
	 * 
	 * <p>
	 * 各種設定を行います。また、ストア機能有効フラグをここで設定しておきます。
	 * </p>
	 * 
	 * @param activity
	 */
	public BillDetailUpdateLogic(PosActivity activity) {
		super(activity, BillDetailJsonListModel.class);
		tableName = "t_bill_detail";
		// Read only here, so the flag stays as it was when this logic was constructed for every
		// later call to setStatment.
		storesFlg = PrefKey.STORES_USE_FLG.getBoolean(activity);
	}
	
	@Override
	public Map<String, ?> getParams() {
		return this.params;
	}
	
	
	@Override
	public void setStatment(SQLiteStatement stmt, int ind, BillingDetailModel record)
			throws Exception {
		setVal(stmt, ind++, record.receiptNo);
		// seqNo is boxed, so a record without one throws NullPointerException here. Otherwise the
		// server's one-based value is stored zero-based, for example 5 becomes 4.
		setVal(stmt, ind++, (record.seqNo.longValue() - 1L));   // サーバーとseq_noは1から始まるので1引いて登録
		setVal(stmt, ind++, record.janCode);
		setVal(stmt, ind++, record.productName);
		// productPrice goes into the column named price, which is the fifth entry in setCols.
		setVal(stmt, ind++, record.productPrice);
		setVal(stmt, ind++, record.unitPrice);
		setVal(stmt, ind++, record.sellAmount);
		setVal(stmt, ind++, record.itemCount);
		setVal(stmt, ind++, record.ps);
		setVal(stmt, ind++, record.discountAmount);
		setVal(stmt, ind++, record.subtotalDiscountedAmount);
		setVal(stmt, ind++, record.subtotalDiscountedAmountTaxout);
		setVal(stmt, ind++, record.taxType);
		setVal(stmt, ind++, record.reducedTaxId);
		setVal(stmt, ind++, record.salesEmployeeId);
		setVal(stmt, ind++, record.receiptDispName);
		setVal(stmt, ind++, record.registerDatetime);
		setVal(stmt, ind++, record.registerUser);
		setVal(stmt, ind++, record.divisionId);
		setVal(stmt, ind++, record.divisionName);
		setVal(stmt, ind++, record.salesFlg);
		setVal(stmt, ind++, record.employeeCode);
		setVal(stmt, ind++, record.employeeName);
		setVal(stmt, ind++, record.priceSegment);
		// productId is stored in the mProduct_id column, which is the twenty-fifth name in
		// setCols.
		setVal(stmt, ind++, record.productId);
		
		
		// This binds the twenty-sixth value, at the starting index plus 25, and pairs with
		// pointTargetFlg, the last name in setCols.
		if (storesFlg){
			setVal(stmt, ind++, record.pointTargetFlg);
		} else {
			// With the store feature off, the downloaded flag is ignored and every detail row is
			// recorded as a point target.
			setVal(stmt, ind++, 1);
		}
	}
	
	@Override
	public void setCols() {
		cols.add("receiptNo");
		cols.add("seqNo");
		cols.add("janCode");
		cols.add("productName");
		// The bind order in setStatment must follow this list exactly; adding a column means
		// adding its value at the same position there.
		cols.add("price");
		cols.add("unitPrice");
		cols.add("sellAmount");
		cols.add("itemCount");
		cols.add("ps");
		cols.add("discountAmount");
		cols.add("subtotalDiscountedAmount");
		cols.add("subtotalDiscountedAmountTaxout");
		cols.add("taxType");
		cols.add("reducedTaxId");
		cols.add("salesEmployeeId");
		cols.add("receiptDispName");
		cols.add("registerDatetime");
		cols.add("registerUser");
		cols.add("divisionId");
		cols.add("divisionName");
		cols.add("salesFlg");
		cols.add("employeeCode");
		cols.add("employeeName");
		cols.add("priceSegment");
		cols.add("mProduct_id");
		cols.add("pointTargetFlg");
	}

	@Override
	public boolean isTargetModel(Class<?> modelClass) {
		return modelClass.isAssignableFrom(BillDetailJsonListModel.class);
	}
}
