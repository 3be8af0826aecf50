package jp.co.nordalio.pos.common.model;

/**
 * ACQポイント加算・取消連携用結果JSONモデル
 */
public class BusicomUpdateResultJsonModel extends ResultJsonModel {

}
