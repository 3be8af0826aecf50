package jp.co.nordalio.pos.common.model.om;

/**
 * Amounts are plain ints. last_sales_amt is stored as given and is not derived from plu_amt and
 * the three discount fields.
 */
public class OmTransactionInfoDetailModel {
	/** 明細番号 */
	public int tran_line_no;
	
	/** 品単価 */
	public int plu_price;
	
	/** 値下げ額 */
	public int price_chg_amt;
	
	/** 同時購入割引額 */
	public int discount_amt1;
	
	/** 併売割引 */
	public int discount_amt2;
	
	/** 割引割（他） */
	public int discount_amt3;
	
	/** 個数 */
	public int item_cnt;
	
	/** 金額 */
	public int plu_amt;
	
	/** 品種コード */
	public String brand;
	
	/** 種別コード */
	public String category;
	
	/** 商品（子）コード */
	public String division;
	
	/** 素材コード */
	public String material_name;
	
	/** ＰＳタイプ */
	public String ps_type;

	public String md_internal;
	public String md_name;
	
	public int last_sales_amt; // 最終売上金額
}
