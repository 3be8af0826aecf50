/*
 * Maps t_bill_detail through ORMLite. Each row is one line item of a bill, identified by receiptNo
 * with seqNo and keyed by a generated id. The product is a foreign reference with
 * foreignAutoRefresh, so loading a detail also fetches its MProduct row. discountType,
 * categoryName, exPointTargetType, color and size carry no @DatabaseField. They are held only in
 * memory: they are never written, and they come back as 0 or null after a load. pointTargetFlg
 * starts at 1 on new objects. registerDatetime is kept in milliseconds and converted to Timestamp
 * as in TBill.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.Timestamp;

/**
 * 伝票明細情報
 */
@DatabaseTable(tableName = "t_bill_detail")
public class TBillDetail{

    public static final String TABLE_NAME = "t_bill_detail";

    /** ID */
    @DatabaseField(generatedId = true)
    protected Long id;

    /** レシートNo */
    @DatabaseField(uniqueCombo = true)
    protected String receiptNo;

    /** 項番 */
    @DatabaseField(uniqueCombo = true)
    protected Long seqNo;

    /** 商品ID */
    @DatabaseField(foreign = true, foreignAutoRefresh=true)
    protected MProduct mProduct;

    /** JANCODE */
    @DatabaseField
    protected String janCode;

    /** 商品名 */
    @DatabaseField
    protected String productName;

    /** 商品単価 */
    @DatabaseField
    protected Integer price;

    /** 定価 */
    @DatabaseField
    protected Integer unitPrice;

    /** 販売金額 */
    @DatabaseField
    protected Integer sellAmount;

    /** 数量 */
    @DatabaseField
    protected Integer itemCount;

    /** Ps */
    @DatabaseField
    protected Integer ps;

    /** 割引額 */
    @DatabaseField
    protected Integer discountAmount;

    /** 割引後小計 */
    @DatabaseField
    protected Integer subtotalDiscountedAmount;

    /** 割引後小計（外税） */
    @DatabaseField
    protected Integer subtotalDiscountedAmountTaxout;

    /** 消費税区分 */
    @DatabaseField
    protected Integer taxType;

    /** 軽減税率対象ID */
    @DatabaseField
    protected Long reducedTaxId;

    /** 売上従業員ID */
    @DatabaseField
    protected Long salesEmployeeId;

    /** 伝票表示名 */
    @DatabaseField
    protected String receiptDispName;

    /** 登録日時 */
    @DatabaseField
    protected Long registerDatetime;

    /** 登録ユーザ */
    @DatabaseField
    protected String registerUser;

    /** division_id */
    @DatabaseField
    protected Long divisionId;

    /** division_name */
    @DatabaseField
    protected String divisionName;

    /** sales_flg */
    @DatabaseField
    protected Integer salesFlg;

    /** 従業員コード */
    @DatabaseField
    protected String employeeCode;

    /** 従業員名 */
    @DatabaseField
    protected String employeeName;

    /** 価格区分 */
    @DatabaseField
    protected Integer priceSegment;

    /** 割引区分 */
    private int discountType;

    /** カテゴリ */
    private String categoryName;

    /** ポイント対象商品1:対象、2:対象外　ポイント使用のみ（3:対象） */
    private int exPointTargetType;

    /** 色 */
    private String color;

    /** サイズ */
    private String size;

    /** ポイント対象商品1:対象、2:対象外　共通 */
    @DatabaseField
    private int pointTargetFlg = 1;

    /**
     * A new object starts at 1, which the field's comment gives as "target", so a detail that
     * never calls the setter is persisted as point-eligible. A row read back takes the stored
     * column value.
     */
    public int getPointTargetFlg() {
        return pointTargetFlg;
    }

    /**
     * Stored as given; nothing limits the value to the 1 or 2 listed in the field comment.
     */
    public void setPointTargetFlg(int pointTargetFlg) {
        this.pointTargetFlg = pointTargetFlg;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    /**
     * Boxed Long here, while TBillCalculate uses a primitive int for its sequence number. It can
     * be null, and unboxing null throws.
     */
    public Long getSeqNo() {
        return seqNo;
    }

    /**
     * Part of the uniqueCombo with receiptNo, so two details of the same receipt must not share a
     * sequence number when created.
     */
    public void setSeqNo(Long seqNo) {
        this.seqNo = seqNo;
    }

    /**
     * Only the product's id is stored in this table. Because foreignAutoRefresh is on, each detail
     * ORMLite loads triggers an extra query to fill the full product, which adds one lookup per
     * row when reading many details.
     */
    public MProduct getMProduct() {
        return mProduct;
    }

    /**
     * On save, only the id of the given product is written. A null product stores a null reference
     * column.
     */
    public void setMProduct(MProduct mProduct) {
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

    /**
     * sellAmount, subtotalDiscountedAmount and the tax-out subtotal are separate columns, and this
     * class does not derive any of them from price, itemCount or discountAmount.
     */
    public Integer getSellAmount() {
        return sellAmount;
    }

    public void setSellAmount(Integer sellAmount) {
        this.sellAmount = sellAmount;
    }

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

    public Long getReducedTaxId() {
        return reducedTaxId;
    }

    public void setReducedTaxId(Long reducedTaxId) {
        this.reducedTaxId = reducedTaxId;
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

    /**
     * Same conversion as in TBill: null stays null, and other values are wrapped in a fresh
     * Timestamp built from the stored milliseconds.
     */
    public Timestamp getRegisterDatetime() {
        if (registerDatetime == null) {
            return null;
        }
        return new Timestamp(registerDatetime);
    }

    /**
     * Keeps only whole milliseconds from the Timestamp, so nanosecond detail below one millisecond
     * is dropped.
     */
    public void setRegisterDatetime(Timestamp registerDatetime) {
        if (registerDatetime == null) {
            this.registerDatetime = null;
        } else {
            this.registerDatetime = registerDatetime.getTime();
        }
    }

    /**
     * Raw-millisecond overload; a literal null can only reach the Timestamp version.
     */
    public void setRegisterDatetime(long registerDatetime) {
        this.registerDatetime = registerDatetime;
    }

    public String getRegisterUser() {
        return registerUser;
    }

    public void setRegisterUser(String registerUser) {
        this.registerUser = registerUser;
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

    /**
     * discountType is not a mapped column, so it is lost when the detail is saved and is 0 on any
     * detail loaded from the table.
     */
    public int getDiscountType() {
        return discountType;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    /**
     * Held in memory only; it is null on a loaded detail unless the caller sets it after the
     * query.
     */
    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * color and size are not persisted; they exist only on objects whose creator filled them in.
     */
    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * Not mapped, unlike pointTargetFlg. Per its field comment it has a third value, 3, for point
     * use only. It reads 0 after a load.
     */
    public int getExPointTargetType() {
        return exPointTargetType;
    }

    public void setExPointTargetType(int exPointTargetType) {
        this.exPointTargetType = exPointTargetType;
    }
}
