/*
 * Maps one row of m_product_unit_price through ORMLite, keyed by product id and holding a single
 * unit price plus audit fields, a version number and a delete flag. Column names come from public
 * constants used in each @DatabaseField, so queries elsewhere can use the same strings as the
 * mapping. Every field is a primitive or a String, so numeric values start at 0 on a new object
 * and never come back as null.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = MProductUnitPrice.TABLE_NAME)
public class MProductUnitPrice {

	/** テーブル名 */
	public static final String TABLE_NAME = "m_product_unit_price";
	/** 商品ID */
	public static final String PRODUCT_ID = "product_id";
	/** 単価 */
	public static final String UNIT_PRICE = "unit_price";
	/** 登録日時 */
	public static final String REGISTER_DATETIME = "register_datetime";
	/** 登録者 */
	public static final String REGISTER_USER = "register_user";
	/** 更新日時 */
	public static final String UPDATE_DATETIME = "update_datetime";
	/** 更新者 */
	public static final String UPDATE_USER = "update_user";
	/** バージョン番号 */
	public static final String VERSION_NO = "version_no";
	/** 削除フラグ */
	public static final String DEL_FLG  = "del_flg";

	/** 商品ID */
	@DatabaseField(columnName = PRODUCT_ID, id = true)
	protected long productId;
	/** 単価 */
	@DatabaseField(columnName = UNIT_PRICE)
	protected int unitPrice;
	/** 登録日時 */
	@DatabaseField(columnName = REGISTER_DATETIME)
	protected long registerDatetime;
	/** 登録者 */
	@DatabaseField(columnName = REGISTER_USER)
	protected String registerUser;
	/** 更新日時 */
	@DatabaseField(columnName = UPDATE_DATETIME)
	protected long updateDatetime;
	/** 更新者 */
	@DatabaseField(columnName = UPDATE_USER)
	protected String updateUser;
	/** バージョン番号 */
	@DatabaseField(columnName = VERSION_NO)
	protected long versionNo;
	/** 削除フラグ */
	@DatabaseField(columnName = DEL_FLG)
	protected int delFlg;


	/**
	 * productId is the primary key, and since it is a primitive long, an object whose id was never
	 * set has id 0.
	 */
	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public int getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(int unitPrice) {
		this.unitPrice = unitPrice;
	}

	/**
	 * Boxes the long field, so the result is never null. The setter below unboxes its argument and
	 * throws NullPointerException when passed null.
	 */
	public Long getRegisterDatetime() {
		return registerDatetime;
	}

	public void setRegisterDatetime(Long registerDatetime) {
		this.registerDatetime = registerDatetime;
	}

	public String getRegisterUser() {
		return registerUser;
	}

	public void setRegisterUser(String registerUser) {
		this.registerUser = registerUser;
	}

	/**
	 * Uses the same boxing as the register datetime: the getter never returns null, and passing
	 * null to the setter throws NullPointerException.
	 */
	public Long getUpdateDatetime() {
		return updateDatetime;
	}

	public void setUpdateDatetime(Long updateDatetime) {
		this.updateDatetime = updateDatetime;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public long getVersionNo() {
		return versionNo;
	}

	public void setVersionNo(long versionNo) {
		this.versionNo = versionNo;
	}

	public int getDelFlg() {
		return delFlg;
	}

	public void setDelFlg(int delFlg) {
		this.delFlg = delFlg;
	}

}
