/*
 * Single-field result that carries only an int result type.
 */
package jp.co.nordalio.pos.common.model.om;

public class OmVisitPointResultModel{

	/** 結果種別 */
	public int result_type;

}
