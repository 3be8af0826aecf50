package jp.co.nordalio.pos.model;

import java.io.Serializable;
import java.util.List;

/**
 * 購入明細データ
 */
public class PurchaseModel implements Serializable, AmcApiModel {

	/** Serial Version UID */
	private static final long serialVersionUID = 1L;

    /** 商品ID */
    private Long productId;

    /** 商品名 */
    private String productName;

    /** 単価 */
    private int unitPrice;

    /** 商品数 */
    private int productNum;

    /** 小計 */
    private int price;

    /** 消費税合計(税込から逆算) */
    private int taxPrice;

    /** 商品登録単価 */
    private int productMasterUnitPrice;

    /** 消費税合計(商品マスタの単価計算) */
    private int taxMasterPrice;

    /** 商品単価(税抜) */
    private int taxUnitPrice;

    /** 商品分類 */
    private String division;

    /** 画像 */
    private String pic;

    /** 画像キー */
    private String key;

    /** Java2D用ヘキサカラー(デフォルトカラー) */
    private String hexColor;

    /** 値引き可能リスト */
    private List<DiscountModel> discountList;

    /** 値引き率 */
    private int discount = 0;

    /** 値引き単価 */
    private int discountPrice = -1;

    /** JANコード */
    private String janCode;

    /** 店内商品コード */
    private String instoreCode;

    /** 販売時消費税率 */
    private int taxType;

    /** 軽減税率ID */
    private Long reducedTaxId;

    /** 軽減税率 */
    private Integer reducedTaxRate;

    /** 価格区分 */
    private int priceSegment;

    /** 消費税名 */
    private String taxName;

    /** 分類ID */
    private Long divisionId;

    /** 分類名 */
    private String divisionName;

    /** 修正したい単価 */
    private int modificationPrice = -1;

    /** 修正時の初回の消費税率 */
    private int modificationInitTax = 0;

    /** 売上区分 */
    private int salesFlg;

    /** カテゴリ名 */
    private String categoryName;

    /** 通常税率での価格 */
    private int priceForNormalTax;

    /** サイズ */
    private String size;

    /** カラー */
    private String color;

    /** 値引き区分 */
    private int discountType;

    /**
     * レシート表示商品名
     */
    private String receiptDispName;

    /**
     * 売上ポイント対象外区分<br>
     * 0.対象
     * 1.対象外
     */
    private int exPointTargetType;

    /**
     * ポイント付与対象外フラグ
     */
    private int pointTargetFlg;

    /**
     * デフォルト軽減税率ID
     */
    private Long defaultReducedTaxId;

    /** ポイント */
	private int ps;

	/** オーダーポイント */
    private Integer orgPs;

    /** 値引き後の小計 */
    private int subtotalDiscountedAmount;

    /** 値引き後の小計（税抜） */
    private int subtotalDiscountedAmountTaxout;

	/** 担当ID */
	private Long salesEmployeeId;

	/** 担当者名 */
	private String salesEmployeeName;

	/**
	 * Stored as given; nothing in this class derives it from sellingPriceWithTax or the reverse.
	 */
	private int sellingPrice;

	/** 税込販売価格 */
	private int sellingPriceWithTax;

	/**
	 * The accessors are isFraction() and setFraction(), so bean-based tools see this property as
	 * "fraction", not "isFraction".
	 */
	private boolean isFraction ;

	/**
     * @return productName
     */
    public String getProductName() {
        return productName;
    }

    /**
     * @param productName セットする productName
     */
    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * @return unitPrice
     */
    public int getUnitPrice() {
        return unitPrice;
    }

    /**
     * @param unitPrice セットする unitPrice
     */
    public void setUnitPrice(int unitPrice) {
        this.unitPrice = unitPrice;
    }

    /**
     * @return productNum
     */
    @Override
    public int getProductNum() {
        // This is the quantity. getApiPrice returns a per-unit price and never multiplies it by
        // this value.
        return productNum;
    }

    /**
     * @param productNum セットする productNum
     */
    public void setProductNum(int productNum) {
        this.productNum = productNum;
    }

    /**
     * @return price
     */
    public int getPrice() {
        return price;
    }

    /**
     * @param price セットする price
     */
    public void setPrice(int price) {
        // The subtotal is stored as given. Nothing here recomputes it from unitPrice times
        // productNum, so callers must keep the two consistent.
        this.price = price;
    }

    /**
     * @return taxPrice
     */
    public int getTaxPrice() {
        return taxPrice;
    }

    /**
     * @param taxPrice セットする taxPrice
     */
    public void setTaxPrice(int taxPrice) {
        // Held apart from taxMasterPrice. One is worked back from the tax-inclusive price, the
        // other comes from the master unit price, and nothing here keeps them equal.
        this.taxPrice = taxPrice;
    }

    /**
     * @return taxUnitPrice
     */
    public int getTaxUnitPrice() {
        return taxUnitPrice;
    }

    /**
     * @param taxUnitPrice セットする taxUnitPrice
     */
    public void setTaxUnitPrice(int taxUnitPrice) {
        this.taxUnitPrice = taxUnitPrice;
    }

    /**
     * taxMasterPriceを取得します。
     * @return taxMasterPrice
     */
    public int getTaxMasterPrice() {
        return taxMasterPrice;
    }

    /**
     * taxMasterPriceを設定します。
     * @param taxMasterPrice taxMasterPrice
     */
    public void setTaxMasterPrice(int taxMasterPrice) {
        this.taxMasterPrice = taxMasterPrice;
    }

    /**
     * @return division
     */
    public String getDivision() {
        return division;
    }

    /**
     * @param division セットする division
     */
    public void setDivision(String division) {
        this.division = division;
    }

    /**
     * @return pic
     */
    public String getPic() {
        return pic;
    }

    /**
     * @param pic セットする pic
     */
    public void setPic(String pic) {
        this.pic = pic;
    }

    /**
     * @return key
     */
    public String getKey() {
        return key;
    }

    /**
     * @param key セットする key
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * productIdを取得します。
     * @return productId
     */
    public Long getProductId() {
        return productId;
    }

    /**
     * productIdを設定します。
     * @param productId productId
     */
    public void setProductId(Long productId) {
        this.productId = productId;
    }

    /**
     * discountListを取得します。
     * @return discountList
     */
    public List<DiscountModel> getDiscountList() {
        // Returns the held list itself, which is null until set. Changes a caller makes to it
        // change this model.
        return discountList;
    }

    /**
     * discountListを設定します。
     * @param discountList discountList
     */
    public void setDiscountList(List<DiscountModel> discountList) {
        this.discountList = discountList;
    }

    /**
     * discountを取得します。
     * @return discount
     */
    public int getDiscount() {
        // The discount rate starts at 0. getApiPrice never reads it; only discountPrice changes
        // the price it returns.
        return discount;
    }

    /**
     * discountを設定します。
     * @param discount discount
     */
    public void setDiscount(int discount) {
        this.discount = discount;
    }

    /**
     * discountPriceを取得します。
     * @return discountPrice
     */
    public int getDiscountPrice() {
        // -1 means no discount price is set, and that is also the field's starting value. Any
        // other value, 0 included, overrides the price in getApiPrice.
        return discountPrice;
    }

    /**
     * discountPriceを設定します。
     * @param discountPrice discountPrice
     */
    public void setDiscountPrice(int discountPrice) {
        // Passing -1 clears the discount price, so getApiPrice falls back to modificationPrice or
        // unitPrice.
        this.discountPrice = discountPrice;
    }

    /**
     * @return janCode
     */
    @Override
    public String getJanCode() {
        return janCode;
    }

    /**
     * @param janCode セットする janCode
     */
    public void setJanCode(String janCode) {
        this.janCode = janCode;
    }

    /**
     * @return sellingPrice
     */
    public int getSellingPrice() {
        return sellingPrice;
    }

    /**
     * @param sellingPrice セットする sellingPrice
     */
    public void setSellingPrice(int sellingPrice) {
        this.sellingPrice = sellingPrice;
    }

    /**
     * @return sellingPriceWithTax
     */
    public int getSellingPriceWithTax() {
        return sellingPriceWithTax;
    }

    /**
     * @param sellingPriceWithTax セットする sellingPriceWithTax
     */
    public void setSellingPriceWithTax(int sellingPriceWithTax) {
        this.sellingPriceWithTax = sellingPriceWithTax;
    }

    /**
     * @return instoreCode
     */
    public String getInstoreCode() {
        return instoreCode;
    }

    /**
     * @param instoreCode セットする instoreCode
     */
    public void setInstoreCode(String instoreCode) {
        this.instoreCode = instoreCode;
    }

    /**
     * @return salesEmployeeId
     */
    public Long getSalesEmployeeId() {
        return salesEmployeeId;
    }

    /**
     * @param salesEmployeeId セットする salesEmployeeId
     */
    public void setSalesEmployeeId(Long salesEmployeeId) {
        this.salesEmployeeId = salesEmployeeId;
    }

    /**
     * @return salesEmployeeName
     */
    public String getSalesEmployeeName() {
        return salesEmployeeName;
    }

    /**
     * @param salesEmployeeName セットする salesEmployeeName
     */
    public void setSalesEmployeeName(String salesEmployeeName) {
        this.salesEmployeeName = salesEmployeeName;
    }

    /**
     * @return receiptDispName
     */
    public String getReceiptDispName() {
        return receiptDispName;
    }

    /**
     * @param receiptDispName セットする receiptDispName
     */
    public void setReceiptDispName(String receiptDispName) {
        this.receiptDispName = receiptDispName;
    }

    /**
     * @return ps
     */
    public int getPs() {
        return ps;
    }

    /**
     * @param ps セットする ps
     */
    public void setPs(int ps) {
        this.ps = ps;
    }

    /**
     * @return orgPs
     */
    public Integer getOrgPs() {
        // Unlike ps, this may be null, and unboxing it into an int then throws
        // NullPointerException.
        return orgPs;
    }

    /**
     * @param orgPs セットする orgPs
     */
    public void setOrgPs(Integer orgPs) {
        this.orgPs = orgPs;
    }

    /**
     * @return taxType
     */
    public int getTaxType() {
        return taxType;
    }

    /**
     * @param taxType セットする taxType
     */
    public void setTaxType(int taxType) {
        this.taxType = taxType;
    }

    /**
     * reducedTaxIdを取得します。
     * @return reducedTaxId
     */
    public Long getReducedTaxId() {
        return reducedTaxId;
    }

    /**
     * reducedTaxIdを設定します。
     * @param reducedTaxId reducedTaxId
     */
    public void setReducedTaxId(Long reducedTaxId) {
        this.reducedTaxId = reducedTaxId;
    }

    /**
     * reducedTaxRateを取得します。
     * @return reducedTaxRate
     */
    public Integer getReducedTaxRate() {
        // Null when no reduced rate is set. Assigning the result to an int throws
        // NullPointerException in that case.
        return reducedTaxRate;
    }

    /**
     * reducedTaxRateを設定します。
     * @param reducedTaxRate reducedTaxRate
     */
    public void setReducedTaxRate(Integer reducedTaxRate) {
        this.reducedTaxRate = reducedTaxRate;
    }

    /**
     * hexColorを取得します。
     * @return hexColor
     */
    public String getHexColor() {
        return hexColor;
    }

    /**
     * hexColorを設定します。
     * @param hexColor hexColor
     */
    public void setHexColor(String hexColor) {
        this.hexColor = hexColor;
    }

    /**
     * taxNameを取得します。
     * @return taxName
     */
    public String getTaxName() {
        return taxName;
    }

    /**
     * taxNameを設定します。
     * @param taxName taxName
     */
    public void setTaxName(String taxName) {
        this.taxName = taxName;
    }

    /**
     * discountTypeを取得します。
     * @return discountType
     */
    public int getDiscountType() {
        return discountType;
    }

    /**
     * discountTypeを設定します。
     * @param discountType discountType
     */
    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    /**
     * divisionIdを取得します。
     * @return divisionId
     */
    public Long getDivisionId() {
        return divisionId;
    }

    /**
     * divisionIdを設定します。
     * @param divisionId divisionId
     */
    public void setDivisionId(Long divisionId) {
        this.divisionId = divisionId;
    }

    /**
     * divisionNameを取得します。
     * @return divisionName
     */
    public String getDivisionName() {
        return divisionName;
    }

    /**
     * divisionNameを設定します。
     * @param divisionName divisionName
     */
    public void setDivisionName(String divisionName) {
        this.divisionName = divisionName;
    }

    /**
     * modificationPriceを取得します。
     * @return modificationPrice
     */
    public int getModificationPrice() {
        // -1 means the price has not been modified, and that is the starting value. getApiPrice
        // uses this value only while discountPrice is -1.
        return modificationPrice;
    }

    /**
     * modificationPriceを設定します。
     * @param modificationPrice modificationPrice
     */
    public void setModificationPrice(int modificationPrice) {
        // Passing -1 puts unitPrice back in effect for getApiPrice, unless a discount price is
        // set.
        this.modificationPrice = modificationPrice;
    }

    /**
     * modificationInitTaxを取得します。
     * @return modificationInitTax
     */
    public int getModificationInitTax() {
        // Starts at 0 until a modification records the first tax rate.
        return modificationInitTax;
    }

    /**
     * modificationInitTaxを設定します。
     * @param modificationInitTax modificationInitTax
     */
    public void setModificationInitTax(int modificationInitTax) {
        this.modificationInitTax = modificationInitTax;
    }

    /**
     * subtotalDiscountedAmountを取得します。
     * @return subtotalDiscountedAmount
     */
    public int getSubtotalDiscountedAmount() {
        return subtotalDiscountedAmount;
    }

    /**
     * subtotalDiscountedAmountを設定します。
     * @param subtotalDiscountedAmount subtotalDiscountedAmount
     */
    public void setSubtotalDiscountedAmount(int subtotalDiscountedAmount) {
        this.subtotalDiscountedAmount = subtotalDiscountedAmount;
    }

    /**
     * subtotalDiscountedAmountTaxoutを取得します。
     * @return subtotalDiscountedAmountTaxout
     */
    public int getSubtotalDiscountedAmountTaxout() {
        return subtotalDiscountedAmountTaxout;
    }

    /**
     * subtotalDiscountedAmountTaxoutを設定します。
     * @param subtotalDiscountedAmountTaxout subtotalDiscountedAmountTaxout
     */
    public void setSubtotalDiscountedAmountTaxout(
        int subtotalDiscountedAmountTaxout) {
        this.subtotalDiscountedAmountTaxout = subtotalDiscountedAmountTaxout;
    }

    public boolean isFraction() {
		return isFraction;
	}

	public void setFraction(boolean isFraction) {
		this.isFraction = isFraction;
	}

	public int getPriceSegment() {
        return priceSegment;
    }

    public void setPriceSegment(int priceSegment) {
        this.priceSegment = priceSegment;
    }

    /**
     * @return the productMasterUnitPrice
     */
    public int getProductMasterUnitPrice() {
        return productMasterUnitPrice;
    }

    /**
     * @param productMasterUnitPrice the productMasterUnitPrice to set
     */
    public void setProductMasterUnitPrice(int productMasterUnitPrice) {
        this.productMasterUnitPrice = productMasterUnitPrice;
    }

    /**
     * @return the priceForNormalTax
     */
    public int getPriceForNormalTax() {
        return priceForNormalTax;
    }

    /**
     * @param priceForNormalTax the priceForNormalTax to set
     */
    public void setPriceForNormalTax(int priceForNormalTax) {
        this.priceForNormalTax = priceForNormalTax;
    }

    /**
     * @return the salesFlg
     */
    public int getSalesFlg() {
        return salesFlg;
    }

    /**
     * @param salesFlg the salesFlg to set
     */
    public void setSalesFlg(int salesFlg) {
        this.salesFlg = salesFlg;
    }

    /**
     * @return the exPointTargetType
     */
    public int getExPointTargetType() {
        return exPointTargetType;
    }

    /**
     * @param exPointTargetType the exPointTargetType to set
     */
    public void setExPointTargetType(int exPointTargetType) {
        this.exPointTargetType = exPointTargetType;
    }

    /**
     * @return the pointTargetFlg
     */
    public int getPointTargetFlg() {
        return pointTargetFlg;
    }

    /**
     * @param pointTargetFlg the pointTargetFlg to set
     */
    public void setPointTargetFlg(int pointTargetFlg) {
        this.pointTargetFlg = pointTargetFlg;
    }

    /**
     * デフォルト軽減税率IDを取得します。
     * @return defaultReducedTaxId
     */
    public Long getDefaultReducedTaxId() {
        return defaultReducedTaxId;
    }

    /**
     * デフォルト軽減税率IDを設定します。
     * @param defaultReducedTaxId defaultReducedTaxId
     */
    public void setDefaultReducedTaxId(Long defaultReducedTaxId) {
        this.defaultReducedTaxId = defaultReducedTaxId;
    }

    /**
     * categoryNameを取得します。
     * @return categoryName
     */
    public String getCategoryName() {
        return categoryName;
    }

    /**
     * categoryNameを設定します。
     * @param categoryName categoryName
     */
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * colorを取得します。
     * @return color
     */
    public String getColor() {
        return color;
    }

    /**
     * colorを設定します。
     * @param color color
     */
    public void setColor(String color) {
        this.color = color;
    }

    /**
     * sizeを取得します。
     * @return size
     */
    public String getSize() {
        return size;
    }

    /**
     * sizeを設定します。
     * @param size size
     */
    public void setSize(String size) {
        this.size = size;
    }

    /* (非 Javadoc)
     * @see jp.co.nordalio.pos.model.AmcApiModel#getApiPrice()
     */
    @Override
    public int getApiPrice() {
        // Precedence is discountPrice, then modificationPrice, then unitPrice, with -1 meaning
        // unset. Example: unitPrice 1000, modificationPrice 800, discountPrice -1 gives 800.
        // Setting discountPrice to 700 gives 700 whatever the modification. A real price of -1
        // cannot be expressed.
        int result = 0;
        // The discount is checked first, so a discount price hides any modified price.
        if (getDiscountPrice() == -1) {
            if (getModificationPrice() == -1) {
                result = getUnitPrice();
            }
            else {
                result = getModificationPrice();
            }
        }
        else {
            result = getDiscountPrice();
        }
        return result;
    }

}
