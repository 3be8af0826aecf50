package jp.co.nordalio.pos.common.model;

/**
 * Classification ListJsonModel
 *
 * Classification Listモデル
 */
public class ClassificationListJsonModel extends JsonListModel<ClassificationJsonModel> {
}
