package jp.co.nordalio.pos.common.model;

/**
 * List wrapper binding JsonListModel to RegisterJsonModel elements; it adds no members.
 */
public class RegisterListJsonModel extends JsonListModel<RegisterJsonModel> {
}
