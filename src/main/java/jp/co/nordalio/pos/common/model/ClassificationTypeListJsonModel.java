package jp.co.nordalio.pos.common.model;

/**
 * Classification Type ListJsonModel
 *
 * ClassificationType ListJsonModel
 */
public class ClassificationTypeListJsonModel extends JsonListModel<ClassificationTypeJsonModel> {
}
