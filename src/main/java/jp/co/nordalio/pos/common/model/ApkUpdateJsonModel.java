package jp.co.nordalio.pos.common.model;

/**
 * Check APK Update JsonModel
 *
 * アプリ更新確認Jsonモデル
 */
public class ApkUpdateJsonModel extends JsonModel {
	
    /** 更新サイズ */
    public long size;

    /** アプリ最新バージョン */
    public String latestVersion;
}
