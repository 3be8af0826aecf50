/*
 * Lists the kinds of operation, each with a numeric code from 1 to 15, a short Japanese name and a
 * Japanese message sentence. fetchOperationDescription turns a stored code back into that message
 * sentence.
 */
package jp.co.nordalio.pos.common.constant;

/**
 * 操作種類
 */
public enum OperationType {

    CANCEL(1,"取消","会計が取り消されました"),
    RETURNED(2,"返品","商品が返品されました"),
    BACK(3,"戻る","会計画面から戻りました"),
    ADDITIONAL_POINT_CHANGE(4,"付与ポイント変更","付与ポイントが変更されました"),
    DRAWER_OPEN(5,"ドロアオープン","ドロアが開かれました"),
    PRODUCT_DISCOUNT(6,"商品値引","商品値引された会計が決済されました"),
    SUBTOTAL_DISCOUNT(7,"小計値引","小計値引された会計が決済されました"),
    REISSUE_DETAIL_RECEIPT(8,"レシート再発行","レシート再発行されました"),
    REISSUE_RECEIPT(9,"領収書再発行","領収書再発行されました"),
    MODIFIED_PRICE(10,"単価修正","単価修正された会計が決済されました"),
    POINT_RECEIPT(11,"ポイントレシート発行","ポイントレシートが発行されました"),
    REISSUE_POINT_RECEIPT(12,"ポイントレシート再発行","ポイントレシートが再発行されました"),
    TAX_RATE_CHANGE(13,"消費税変更","標準消費税が変更されました"),
    REISSUE_POINT_VOTE_RECEIPT(14,"ポイント利用票再発行","ポイント利用票が再発行されました"),
    REISSUE_COUPON_VOTE_RECEIPT(15,"クーポン利用票再発行","クーポン利用票が再発行されました"),
    ;

    //変数 値
    private String description;
    /**
     * Holds the sentence-style message, which is the third constructor argument and what
     * fetchOperationDescription returns; description holds the short name.
     */
    private String dispDescription;
    private int value;

    OperationType(int value,String description, String dispDescription) {
        this.setValue(value);
        this.setDescription(description);
        this.setDispDescription(dispDescription);
    }

    public int getValue() {
        return value;
    }

    /**
     * Constants are shared singletons, so these setters change the code or text seen by every user
     * of the constant, including fetchOperationDescription.
     */
    public void setValue(int value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDispDescription() {
        return dispDescription;
    }

    public void setDispDescription(String dispDescription) {
        this.dispDescription = dispDescription;
    }

    /**
     * Returns the message sentence, not the short name: for example, 5 gives DRAWER_OPEN's
     * drawer-opened sentence. A code with no constant, such as 0 or 16, gives null.
     */
    public static String fetchOperationDescription(int value) {
        for(OperationType otype : OperationType.values()) {
            if(value == otype.value) return otype.dispDescription;
        }
        return null;
    }

}
