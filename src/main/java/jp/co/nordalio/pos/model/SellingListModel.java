/*
 * One row of a sales listing holding a title, a count and an amount, all as display strings;
 * nothing here parses or adds them, so formatting must be done before the setters are called.
 */
package jp.co.nordalio.pos.model;

/**
 * 売上一覧の1行(項目名・回数・金額)モデル
 */
public class SellingListModel {

    /** 項目名 */
    private String itemTitle;

    /** 回数・点数 */
    private String itemSum;

    /** 金額 */
    private String itemValue;

    public String getItemTitle() {
        return itemTitle;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public String getItemSum() {
        return itemSum;
    }

    public void setItemSum(String itemSum) {
        this.itemSum = itemSum;
    }

    public String getItemValue() {
        return itemValue;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }
}
