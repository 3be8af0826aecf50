/*
 * Combined response that nests a customer lookup result and a point lookup result under one set of
 * status fields.
 */
package jp.co.nordalio.pos.common.model.om.json;

/**
 * Unlike its sibling results, it declares no api_key field.
 */
public class OmCustomerPointReferenceResultJsonModel extends OmResultJsonModel {
	/** 結果コード */
	public int result;
	/** エラーコード */
	public String error_code;
	/** エラー説明 */
	public String error_info;
	/** 会員情報API応答 */
	public OmCustomerCodeReferenceResultJsonModel customerInfo;
	/** ポイント情報API応答 */
	public OmPointReferenceResultJsonModel pointInfo;
}
