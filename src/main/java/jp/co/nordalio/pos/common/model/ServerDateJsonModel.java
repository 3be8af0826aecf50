/*
 * Extends JsonModel with a single Date field named serverDate.
 */
package jp.co.nordalio.pos.common.model;

import java.util.Date;

public class ServerDateJsonModel extends JsonModel{
	public Date serverDate;
}
