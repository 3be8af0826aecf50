/*
 * Carries one line of a bill: receipt keys, the looked-up product record, display names, price,
 * quantity, discount and tax data, and point eligibility. It has getters and setters but no logic.
 * Every numeric field except pointTargetFlg is a wrapper type (Integer or Long), so unset values
 * are null, and unboxing them in int arithmetic throws NullPointerException. pointTargetFlg is a
 * primitive and defaults to 0. Because the class is Serializable, serializing an instance with a
 * non-null mProduct also needs MProduct to be serializable.
 */
package jp.co.nordalio.pos.model;

import java.io.Serializable;

import jp.co.nordalio.pos.entity.MProduct;

/**
 * 伝票明細データ Model
 *
 */
public class BillDetailDataModel implements Serializable {

	/** Serial ID */
	private static final long serialVersionUID = 1L;

	/** 伝票番号 */
	private String receiptNo;
	/** 伝票明細枝番 */
	private Long seqNo;
	/** 取得した商品マスタ情報 */
	private MProduct mProduct;
	/** JAN */
	private String janCode;
	/** 商品名 */
	private String productName;
	/** 商品価格（税抜／税込） */
	private Integer price;
	/** 原価 */
	private Integer unitPrice;
	/** 数量 */
	private Integer itemCount;
	/** 商品分類コード(PS) */
	private Integer ps;
	/** 値引金額 */
	private Integer discountAmount;
	/** 値引後税抜金額 */
	private Integer subtotalDiscountedAmount;
	/** 値引後税込金額 */
	private Integer subtotalDiscountedAmountTaxout;
	/** 税区分 */
	private Integer taxType;
	/** 購入対象者ID */
	private Long salesEmployeeId;
	/** レシート表示名 */
	private String receiptDispName;
	/** 部門ID */
	private Long divisionId;
	/** 部門名 */
	private String divisionName;
	/** 公開フラグ */
	private Integer salesFlg;
	/** 価格区分 */
	private Integer priceSegment;
	/** 商品情報-社員コード */
	private String employeeCode;
	/** 商品情報-社員名 */
	private String employeeName;
	/** 軽減税率マスタ */
	private Long reducedTaxId;
	/**
	 * This field has no doc comment and, like the others, is only stored and returned, with no
	 * link here to price, unitPrice or itemCount.
	 */
	private Integer sellAmount;
	/** ポイント対象フラグ */
    private int pointTargetFlg;

	public String getReceiptNo() {
		return receiptNo;
	}
	public void setReceiptNo(String receiptNo) {
		this.receiptNo = receiptNo;
	}
	public Long getSeqNo() {
		return seqNo;
	}
	public void setSeqNo(Long seqNo) {
		this.seqNo = seqNo;
	}
	/**
	 * The accessor pair keeps the field's lower-case m prefix, so bean-style tools derive the
	 * property name mProduct from getmProduct.
	 */
	public MProduct getmProduct() {
		return mProduct;
	}
	public void setmProduct(MProduct mProduct) {
		this.mProduct = mProduct;
	}
	public String getJanCode() {
		return janCode;
	}
	public void setJanCode(String janCode) {
		this.janCode = janCode;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	/**
	 * This object records whether price is tax-exclusive or tax-inclusive only through the
	 * separate taxType field, which callers must read alongside it.
	 */
	public Integer getPrice() {
		return price;
	}
	public void setPrice(Integer price) {
		this.price = price;
	}
	public Integer getUnitPrice() {
		return unitPrice;
	}
	public void setUnitPrice(Integer unitPrice) {
		this.unitPrice = unitPrice;
	}
    public Integer getSellAmount() {
        return sellAmount;
    }
    public void setSellAmount(Integer sellAmount) {
        this.sellAmount = sellAmount;
    }
	/**
	 * May return null when no count was set, so check it before multiplying by price.
	 */
	public Integer getItemCount() {
		return itemCount;
	}
	public void setItemCount(Integer itemCount) {
		this.itemCount = itemCount;
	}
	public Integer getPs() {
		return ps;
	}
	public void setPs(Integer ps) {
		this.ps = ps;
	}
	public Integer getDiscountAmount() {
		return discountAmount;
	}
	public void setDiscountAmount(Integer discountAmount) {
		this.discountAmount = discountAmount;
	}
	/**
	 * These setters store values as given; nothing here recomputes subtotals from price, itemCount
	 * and discountAmount, so callers must keep them consistent.
	 */
	public Integer getSubtotalDiscountedAmount() {
		return subtotalDiscountedAmount;
	}
	public void setSubtotalDiscountedAmount(Integer subtotalDiscountedAmount) {
		this.subtotalDiscountedAmount = subtotalDiscountedAmount;
	}
	public Integer getSubtotalDiscountedAmountTaxout() {
		return subtotalDiscountedAmountTaxout;
	}
	public void setSubtotalDiscountedAmountTaxout(Integer subtotalDiscountedAmountTaxout) {
		this.subtotalDiscountedAmountTaxout = subtotalDiscountedAmountTaxout;
	}
	public Integer getTaxType() {
		return taxType;
	}
	public void setTaxType(Integer taxType) {
		this.taxType = taxType;
	}
	public Long getSalesEmployeeId() {
		return salesEmployeeId;
	}
	public void setSalesEmployeeId(Long salesEmployeeId) {
		this.salesEmployeeId = salesEmployeeId;
	}
	public String getReceiptDispName() {
		return receiptDispName;
	}
	public void setReceiptDispName(String receiptDispName) {
		this.receiptDispName = receiptDispName;
	}
	public Long getDivisionId() {
		return divisionId;
	}
	public void setDivisionId(Long divisionId) {
		this.divisionId = divisionId;
	}
	public String getDivisionName() {
		return divisionName;
	}
	public void setDivisionName(String divisionName) {
		this.divisionName = divisionName;
	}
	public Integer getSalesFlg() {
		return salesFlg;
	}
	public void setSalesFlg(Integer salesFlg) {
		this.salesFlg = salesFlg;
	}
    public String getEmployeeCode() {
        return employeeCode;
    }
    public void setEmployeeCode(String employeeCode) {
        this.employeeCode = employeeCode;
    }
    public String getEmployeeName() {
        return employeeName;
    }
    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }
    public Integer getPriceSegment() {
        return priceSegment;
    }
    public void setPriceSegment(Integer priceSegment) {
        this.priceSegment = priceSegment;
    }
    public Long getReducedTaxId() {
        return reducedTaxId;
    }
    public void setReducedTaxId(Long reducedTaxId) {
        this.reducedTaxId = reducedTaxId;
    }
    /**
     * Returns 0 when never set, since the field is a primitive int.
     */
    public int getPointTargetFlg() {
        return pointTargetFlg;
    }
    public void setPointTargetFlg(int pointTargetFlg) {
        this.pointTargetFlg = pointTargetFlg;
    }
}
