package jp.co.nordalio.pos.common.model;

/**
 * List wrapper binding JsonListModel to EmployeeJsonModel elements; it adds no members.
 */
public class EmployeeListJsonModel extends JsonListModel<EmployeeJsonModel> {
}
