package jp.co.nordalio.pos.common.model;

import java.util.List;

/**
 * Totals for one sales report. Boxed Long fields start as null, while int and long fields start as
 * 0, so only the Long ones can mark a total as absent. Unboxing a null Long throws
 * NullPointerException. The int fields wrap negative past 2,147,483,647.
 */
public class SalesJsonModel {
	/** Goods sales amount */
	public int salesWithTax;
	/** Non-tax item sales amount */
	public long salesInAmount;

	/** Sale of goods */
	public long salesOutAmount;
	/** Consumption tax */
	public int tax;
	/** total */
	public int total;
	/** Amount of special discount */
	public int discountAmount;
	/** Special discount sales */
	public int sales;
	/** Sales count */
	public int salesCount;
	/** Points used - points discount */
	public int usePoint;

	public int billCount;
	/** Payment amount */
	public Long paymentAmount;
	/** Return count */
	public int returnCount;

	/** 値引き　*/
	public Long discountAsBill ;
	/* 消費税 */
	public Long taxAmount;
	/* 課税品 */
	public Long taxationTotalSaleAmount;
	/* 免除品 */
	public Long taxExemptionTotalSaleAmount;
	/* 総点数 */
	public Long totalItemCount;
	/* キャンセル金額 */
	public Long totalAnnulmentAmount;
	/* 返品金額 */
	public Long totalReturnedAmount;
	/* 分類別金額 */
	public Long divisionAmount;

	/** キャンセル */
	public int cancel;

	/** 税抜き非課税品売上額 */
	public Long taxInAmount;
	/** 返品件数 */
	public Long totalReturnedCount;

	/** 取引数 */
	public Long totalSaleCount;
	/** 税抜き課税品売上額 */
	public Long taxOutAmount;
	/** キャンセル件数 */
	public Long totalAnnulmentCount ;
	/** 免除品売上 */
	public int taxExemptionSales;
	/** 総売上 */
	public int toalSaleAmount;
	/** 総売上額 */
	public Long totalSaleAmount;
	/** 値引き前総売上額 */
	public Long beforeDiscountTotalSaleAmount;
	/** 総点数 */
	public int toalItemCount;
	/** 点数 */
	public int itemCount;
	/** 単価変更額 */
	public Long unitChangeAmount;
	/** 小計値引き */
	public Long subtotalDiscountAmount;
	/** 単価変更回数 */
	public Long unitChangeCount;
	/**
	 * This field has no doc comment of its own. It is a boxed Long, so it is null until it is set.
	 */
	public Long subtotalDiscountCount;
	/** 税抜き総売上額 */
	public Long totalSaleAmountTaxOut;
	/** 商品値引き */
	public int detailDiscountAmount;
	public Long totalDiscountAmount;   //合計値引き
	/** 課税品値引き */
	public Long taxOutDiscountAmount;
	/** 課税品値引き回数　*/
	public Long taxOutDiscountCount ;
	/** 免除品値引き　*/
	public Long taxExemptionDiscountAmount;
	/** 免除品値引き回数　*/
	public Long taxExemptionDiscountCount ;
	/**非課税品値引き*/
	public Long taxInDiscountAmount ;
	/**非課税品値引き回数*/
	public Long taxInDiscountCount;
	/** 税抜き分類別金額 */
	public Long divisionAmountTaxOut  ;
	/** 売上除外額（税抜き） */
	public Long excludeFromSalesWithoutTax;
	/** 分類別点数 */
	public Long divisionItemCount  ;
	/** 売上除外額（税込み）  */
	public Long excludeFromSalesWithTax  ;
	/** 分類別消費税  */
	public Long divisionTaxAmount;
	/** 店舗名  */
	public String shopName ;
	/** 免除品売上件数  */
	public int taxExemptionSalesCount;

	/** 店舗ID */
	public long shopId;

	/** 総客数 */
	public Long totalCustomers;
	/** 来店客数 */
	public Long totalVisiters;

	/**
	 * Each row is a bare String[] array. This class does not fix the column order, so readers must
	 * index rows the same way the code that fills them does.
	 */
	public List<String[]> discountList;			// 値引き一覧
	public List<String[]> detailDiscountList ;				// 商品値引き一覧
	public List<String[]> paymentList ;			// 決済分類別一覧
	public List<String[]> divisionList ;			// 商品分類別一覧

	/**
	 * These lists are typed and stay null until assigned. Check them separately from the String[]
	 * lists above.
	 */
	public List<SalesDivisionJsonModel> divisionSummaryList ;
	public List<SettleAccountsPaymentJsonModel> paymentSummaryList ;
	public List<SettleAccountsCouponJsonModel> couponList ;

	/** 値引額 */
	public Long couponDiscountTotalAmount ;


	/** 値引回数 */
	public Long couponDiscountCount ;

	/** 値引額 */
	public int couponDiscountAmount;


	/** 表示タイプ */
	public int couponDispType;

	/** 合計付与ポイント */
	public Long totalAddPoint ;

	/** 合計付与ポイント回数 */
	public Long totalAddPointCount ;

	/** ポイント使用回数 */
	public Long totalUsePointCount ;

	/** ポイント使用数 */
	public Long totalUsePoint ;

	/** 合計ポイント支払 */
	public Long totalPaymentPoint ;

	/** 合計ポイント支払回数 */
	public Long totalPaymentPointCount ;

	/** 外税 */
	public int outTax;
	/** 軽減税率レシート一覧　*/
	public List<ReducedTaxReceiptJsonModel> reducedTaxReceiptModelList;
}
