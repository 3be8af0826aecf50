/*
 * Binds JsonListModel's element type to SalesJsonModel and adds no members of its own.
 */
package jp.co.nordalio.pos.common.model;

public class SalesListJsonModel extends JsonListModel<SalesJsonModel> {

}
