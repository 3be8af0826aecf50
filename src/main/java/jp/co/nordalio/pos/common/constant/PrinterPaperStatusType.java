package jp.co.nordalio.pos.common.constant;

/**
 * プリンタの用紙状態
 */
public enum  PrinterPaperStatusType {

    /**
     * Paper states from most to least remaining. Reordering changes ordinal().
     */
    OK, // 余裕あり
    NEAR_END, // 要補充
    EMPTY; // 紙切れ
}
