package jp.co.nordalio.pos.common.model;

/**
 * Update APK ListJsonModel
 *
 * APKアップデートListモデル
 */
public class ApkUpdateListJsonModel extends JsonListModel<ApkUpdateJsonModel> {
	
}
