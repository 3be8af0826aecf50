package jp.co.nordalio.pos.common.model;

/**
 * List wrapper binding JsonListModel to PointDetailDivisionJsonModel elements; it adds no members.
 */
public class PointDetailDivisionListJsonModel extends JsonListModel<PointDetailDivisionJsonModel> {
}
