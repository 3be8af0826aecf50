/*
 * Carries point data for a receipt: receipt number, user and two int point values.
 */
package jp.co.nordalio.pos.common.model;

/**
 * ポイントの受け渡しクラス
 */
public class PointReceiptModel {
    public String pointReceiptNo;
    public String registerUser;
    public int pointUp;
    public int addPoint;
}
