package jp.co.nordalio.pos.common.model;

/**
 * List wrapper binding JsonListModel to PointNaProductJsonModel elements; it adds no members.
 */
public class PointNaProductListJsonModel extends JsonListModel<PointNaProductJsonModel> {
}
