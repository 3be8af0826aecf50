/*
 * Register-money state with stored int values 1 for start of service, 2 for inspection and 3 for
 * adjustment, read through getValue; no lookup from an int is provided here.
 */
package jp.co.nordalio.pos.common.constant;

/**
 * レジ金登録の状態種別 (t_register_money.stateType)
 */
public enum RegisterMoneyStateType {

    START_SERVICE(1, "開局 (釣銭準備金)"),
    INSPECT(2, "点検"),
    ADJUSTMENT(3, "精算");

    // データ値
    private int value;

    // 文言
    private String description;

    RegisterMoneyStateType(int value, String description) {
        this.value = value;
        this.description = description;
    }

    public int getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }
}
