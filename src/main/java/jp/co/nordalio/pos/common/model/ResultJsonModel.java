package jp.co.nordalio.pos.common.model;

import java.util.Date;

/**
 * POSの各種処理結果のモデルクラス
 */
public class ResultJsonModel extends JsonModel {
    /**
     * 処理結果
     */
    public int resultType;
    /**
     * メッセージ
     */
    public String message;
    /**
     * 実行日時
     */
    public Date executeDate;
}
