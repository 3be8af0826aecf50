package jp.co.nordalio.pos.common.model;

/**
 * List wrapper binding JsonListModel to PointApplicationJsonModel elements; it adds no members.
 */
public class PointApplicationListJsonModel extends JsonListModel<PointApplicationJsonModel> {
}
