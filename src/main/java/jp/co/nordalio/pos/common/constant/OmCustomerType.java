/*
 * Maps the OM member kind number, 1 for a full member and 2 for a simple member, to its constant
 * and Japanese name.
 */
package jp.co.nordalio.pos.common.constant;

/**
 * OM会員種別種類
 */
public enum OmCustomerType {
    NORMAL(1,"本会員"),
    QUICK(2,"簡易会員")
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
    OmCustomerType(int type, String name){
        this.type = type;
        this.name = name;
    }

    /**
     * 種別判定
     * @param type
     * @return OmCustomerType.INSTANCE
     */
    public static OmCustomerType of(int type){
        // Numbering starts at 1, so of(0), or any number other than 1 and 2, returns null.
        for(OmCustomerType omCustomerType : OmCustomerType.values()) {
            if(omCustomerType.getType() == type) return omCustomerType;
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
