package jp.co.nordalio.pos.model;

/**
 * QRコードプリントモデルです。
 */
public class QRCodePrintModel {

    /** left */
    private InstoreCodeModel left;

    /** right */
    private InstoreCodeModel right;

    /**
     * leftを取得します。
     * @return left
     */
    public InstoreCodeModel getLeft() {
        // Either side may be null. Nothing here requires both codes of a pair to be set.
        return left;
    }

    /**
     * leftを設定します。
     * @param left left
     */
    public void setLeft(InstoreCodeModel left) {
        this.left = left;
    }

    /**
     * rightを取得します。
     * @return right
     */
    public InstoreCodeModel getRight() {
        return right;
    }

    /**
     * rightを設定します。
     * @param right right
     */
    public void setRight(InstoreCodeModel right) {
        this.right = right;
    }

}
