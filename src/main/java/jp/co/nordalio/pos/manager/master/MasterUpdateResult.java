package jp.co.nordalio.pos.manager.master;

/**
 * マスター更新結果
 */
public class MasterUpdateResult {

    /** エラー有無 */
    private final boolean error;

    /** メッセージ */
    private final String message;

    /**
     * コンストラクタ
     * @param error true:エラーあり
     * @param message メッセージ
     */
    public MasterUpdateResult(boolean error, String message) {
        this.error = error;
        this.message = message;
    }

    public boolean isError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
