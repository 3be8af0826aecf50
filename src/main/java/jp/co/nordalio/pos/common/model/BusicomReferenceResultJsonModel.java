package jp.co.nordalio.pos.common.model;

/**
 * ACQ顧客照会結果用JSONモデル
 */
public class BusicomReferenceResultJsonModel extends ResultJsonModel {
    /** 利用可能ポイント数 */
	public int usePoint;

    /** 顧客コード */
	public String customerCode;

	/** 顧客名 */
	public String customerName;


}
