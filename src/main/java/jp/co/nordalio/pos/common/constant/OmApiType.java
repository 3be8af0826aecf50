/*
 * Lists the request kinds used with the OM side, each keyed by a one-character string code. of
 * turns a received code back into its constant.
 */
package jp.co.nordalio.pos.common.constant;

/**
 * OM側API一覧
 */
public enum OmApiType {

    BILL("0","会計"),
    ADD_POINT("1","ポイント付与"),
    USE_POINT("2","ポイント利用"),
    TMP_REG("3","仮登録"),
    EXCHANGE("4","切替"),
    GREEN_CAMPAIGN("5","グリーンキャンペーン"),
    VIST_POINT("6","来店ポイント"),
    ;

    // 連携時のタイプ
    private String type;

    // 種類名
    private String name;


    /**
     * コンストラクタ
     * @param type
     * @param name
     */
    OmApiType(String type, String name) {
        this.type = type;
        this.name = name;
    }

    /**
     * リクエストタイプ判定
     * @param type
     * @return OmApiType.INSTANCE
     */
    public static OmApiType of(String type){
        // Compares the stored code with equals, so of("2") gives USE_POINT. An unknown code or
        // null gives null rather than an exception, so callers must check the result.
        for(OmApiType omApiType : OmApiType.values()) {
            if(omApiType.getType().equals(type)) return omApiType;
        }
        return null;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
