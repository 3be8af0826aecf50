package jp.co.nordalio.pos.common.model;

/**
 * Config Json List Model
 *
 * Config Json List Model
 */
public class ConfigListJsonModel extends JsonListModel<ConfigJsonModel> {
}
