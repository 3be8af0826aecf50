package jp.co.nordalio.pos.common.model;

/**
 * List wrapper binding JsonListModel to RegistrationNoJsonModel elements; it adds no members.
 */
public class RegistrationNoListJsonModel extends JsonListModel<RegistrationNoJsonModel> {
}
