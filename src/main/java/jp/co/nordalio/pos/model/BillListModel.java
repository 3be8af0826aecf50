/*
 * Serializable holder for a named list of BillModel; setBillList stores the given list reference
 * as is, and billList is also public.
 */
package jp.co.nordalio.pos.model;

import java.io.Serializable;
import java.util.List;

/**
 * 伝票の一覧情報モデル
 *
 */
public class BillListModel implements Serializable{

	/** Serial ID */
	private static final long serialVersionUID = 1L;

	/** 伝票の情報リスト */
	public List<BillModel> billList;
	/** 卓番名 */
	public String name;
	
	public void setBillList(List<BillModel> billList) {
		this.billList = billList;
	}

}
