/*
 * Maps the OM member status number 0 to 3 to a constant with its Japanese name.
 */
package jp.co.nordalio.pos.common.constant;

/**
 * OM会員ステータス種類
 */
public enum OmCustomerStatus {

    NO_REGISTER(0,"個人情報未登録"),
    REGISTER(1,"個人情報登録済"),
    UNSUBSCRIBED(2,"退会"),
    EXCHANGED(3,"カード切替済")
    ;

    // 連携時のタイプ
    private int type;

    // 種類名
    private String name;

    /**
     * コンストラクタ
     * @param type
     * @param name
     */
    OmCustomerStatus(int type, String name){
        this.type = type;
        this.name = name;
    }

    /**
     * ステータスタイプ判定
     * @param type
     * @return OmCustomerStatus.INSTANCE
     */
    public static OmCustomerStatus of(int type){
        // Scans values() in order. KaiinStatusType holds the same four numbers, but here an
        // undeclared number yields null instead of throwing, so callers must check the result.
        for(OmCustomerStatus omCustomerStatus : OmCustomerStatus.values()) {
            if(omCustomerStatus.getType() == type) return omCustomerStatus;
        }
        return null;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
