package jp.co.nordalio.pos.view.listener;

/**
 * 結果を引数付きで呼び出し元へ返すリスナー
 * 呼び出し側はsetArgs()で結果をセットしてからgetResult()を呼び、
 * 実装側はgetResult()の中でgetArgs()から結果を取り出す。
 */
public abstract class ResultListener {

    private Object[] args;

    /**
     * 結果をセットします。
     * @param args 結果
     */
    public void setArgs(Object... args) {
        this.args = args;
    }

    /**
     * セットされた結果を返します。
     * @return 結果（未セットの場合はnull）
     */
    public Object[] getArgs() {
        return args;
    }

    // サブクラスで実装
    public abstract void getResult();
}
