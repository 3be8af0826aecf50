package jp.co.nordalio.pos.common.model;

import java.sql.Timestamp;

/**
 * 操作ログモデルクラス
 */
public class OperationLogModel {
    // 店舗ID
    public Long shopId;
    // 店舗名
    public String shopName;
    // 店舗コード
    public String shopCode;
    // レジID
    public Long registerId;
    // レジ番号
    public String registerNo;
    // アクションタイプ
    public Integer actionType;
    // メッセージ
    public String message;

    // 操作日時
    public Timestamp operationDatetime;
    // 履歴登録日時
    public Timestamp registerDatetime;
    // 登録者
    public String registerUser;

    // キャッシャーのコード
    public String employeeCode;
    // キャッシャーの名前
    public String employeeName;
}
