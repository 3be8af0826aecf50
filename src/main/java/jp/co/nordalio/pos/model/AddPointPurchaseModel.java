package jp.co.nordalio.pos.model;

/**
 * ポイント後付け画面の購入明細モデル
 * <p>
 * type 0 is a product row; any other type is a deduction row shown in red with a minus sign.
 */
public class AddPointPurchaseModel {

    /** 名称 */
    private String name;

    /** JANコード */
    private String janCode;

    /** 金額 */
    private int price;

    /** 個数 */
    private int itemCount;

    /** 税区分 */
    private int taxType;

    /** 明細種別(0:商品) */
    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJanCode() {
        return janCode;
    }

    public void setJanCode(String janCode) {
        this.janCode = janCode;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public int getTaxType() {
        return taxType;
    }

    public void setTaxType(int taxType) {
        this.taxType = taxType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
