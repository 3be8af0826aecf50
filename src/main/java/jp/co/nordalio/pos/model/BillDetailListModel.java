package jp.co.nordalio.pos.model;

import java.io.Serializable;
import java.util.List;

/**
 * 伝票詳細の情報モデル
 *
 */
public class BillDetailListModel implements Serializable {

	/** Serial ID */
	private static final long serialVersionUID = 1L;

	/** 伝票詳細の情報リスト */
	public List<BillDetailModel> billDetailList;
	/** 伝票名 */
	public String name;

}
