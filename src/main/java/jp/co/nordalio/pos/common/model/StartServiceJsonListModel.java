/*
 * Binds JsonListModel's element type to StartServiceModel with no added members.
 */
package jp.co.nordalio.pos.common.model;

public class StartServiceJsonListModel extends JsonListModel<StartServiceModel>{}
