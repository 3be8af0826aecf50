/*
 * Turns one transfer record into the values a customer-facing display line needs: a label, bill
 * type, item count, price, running total and change. Callers set the send type first and then call
 * setData, which picks one converter for that type. Each converter overwrites only the fields it
 * handles and leaves the rest as they were. Numeric text that is null falls back to "0" before
 * CommaUtil parses it, and getBillType maps the mode code to a bill type.
 */
package jp.co.nordalio.pos.model;

import jp.co.nordalio.pos.common.constant.CustomerDisplaySendType;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.model.DataTransferJsonModel;
import jp.co.nordalio.pos.common.util.CommaUtil;

import org.apache.commons.lang3.StringUtils;

public class CustomerDisplayModel {

    /**
     * Selects the converter setData runs, so it must be set before setData; switching on a null
     * enum throws NullPointerException.
     */
    private CustomerDisplaySendType type;

    private String name;

    private PosBillType billType;

    private int itemCount;

    /**
     * Its meaning depends on type: the net unit price for products, the amount received for bills,
     * and the discount or points used for the discount kinds.
     */
    private int price;

    private long amount;

    private int change;

    public void setData(DataTransferJsonModel data) {
        switch (this.type) {
            case PRODUCT:
                this.convertProduct(data);
                break;
            case BILL:
                this.convertBill(data);
                break;
            case DISCOUNT:
                this.convertDiscount(data);
                break;
            case SUBTOTAL_DISCOUNT:
                this.convertSubtotalDiscount(data);
                break;
            case POINT:
                this.convertPoint(data);
                break;
            case SUBTOTAL:
                this.convertSubtotal(data);
                break;
            // Any other send type leaves every field unchanged.
            default:
                break;
        }
    }

    private void convertProduct(DataTransferJsonModel data) {
        name = data.productName;
        billType = this.getBillType(data.mode);
        // A null product count counts as 0 rather than failing; every numeric field below is
        // defaulted the same way.
        itemCount = CommaUtil.intValue(StringUtils.defaultString(data.productNum, "0"));
        // [単価]-[値引き]の値を表示する
        price = CommaUtil.intValue(StringUtils.defaultString(data.price, "0")) -
                CommaUtil.intValue(StringUtils.defaultString(data.discountPrice, "0"));
        amount = CommaUtil.longValue(StringUtils.defaultString(data.totalAmount, "0"));
    }

    private void convertBill(DataTransferJsonModel data) {
        // Bills get a fixed label, and itemCount is not touched, so it keeps whatever an earlier
        // product conversion set.
        name = "合計";
        billType = this.getBillType(data.mode);
        // [預かり金]を表示する
        price = CommaUtil.intValue(StringUtils.defaultString(data.keep, "0"));
        // Change is read straight from the record, not computed from the amount received minus the
        // total.
        change = CommaUtil.intValue(StringUtils.defaultString(data.change, "0"));
        amount = CommaUtil.longValue(StringUtils.defaultString(data.totalAmount, "0"));
    }

    private void convertDiscount(DataTransferJsonModel data) {
        name = "商品値引";
        billType = this.getBillType(data.mode);
        // Discount lines show the discount value itself as the price, with a fixed label for each
        // discount kind.
        price = CommaUtil.intValue(StringUtils.defaultString(data.discountPrice, "0"));
        amount = CommaUtil.longValue(StringUtils.defaultString(data.totalAmount, "0"));
    }

    private void convertSubtotalDiscount(DataTransferJsonModel data) {
        name = "小計値引";
        billType = this.getBillType(data.mode);
        price = CommaUtil.intValue(StringUtils.defaultString(data.discountPrice, "0"));
        amount = CommaUtil.longValue(StringUtils.defaultString(data.totalAmount, "0"));
    }

    private void convertPoint(DataTransferJsonModel data) {
        name = "ポイント値引";
        billType = this.getBillType(data.mode);
        // Points used are shown in the price slot.
        price = CommaUtil.intValue(StringUtils.defaultString(data.usePoint, "0"));
        amount = CommaUtil.longValue(StringUtils.defaultString(data.totalAmount, "0"));
    }

    private void convertSubtotal(DataTransferJsonModel data) {
        // Subtotal sets only the bill type and the total, so name, price, count and change carry
        // over from the previous conversion on this instance.
        billType = this.getBillType(data.mode);
        amount = CommaUtil.longValue(StringUtils.defaultString(data.totalAmount, "0"));
    }

    /**
     * Maps the mode code to a bill type: "10" gives RETURNED and "11" gives CANCEL, while null,
     * empty, "12" or any other code gives SALE.
     */
    private PosBillType getBillType(final String mode) {
        if (StringUtils.isEmpty(mode)) return PosBillType.SALE;
        switch (mode) {
            case "12":
                return PosBillType.SALE;
            case "10":
                return PosBillType.RETURNED;
            case "11":
                return PosBillType.CANCEL;
            default:
                return PosBillType.SALE;
        }
    }

    public CustomerDisplaySendType getType() {
        return type;
    }

    public void setType(CustomerDisplaySendType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PosBillType getBillType() {
        return billType;
    }

    public void setBillType(PosBillType billType) {
        this.billType = billType;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public int getChange() {
        return change;
    }

    public void setChange(int change) {
        this.change = change;
    }
}
