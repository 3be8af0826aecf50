/*
 * Binds JsonListModel's element type to SalesTaxJsonModel with no added members.
 */
package jp.co.nordalio.pos.common.model;

public class SalesTaxListJsonModel extends JsonListModel<SalesTaxJsonModel>{

}
