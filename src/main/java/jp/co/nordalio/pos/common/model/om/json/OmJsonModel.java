/*
 * Abstract base that gives each subclass an api_key field. It has no methods.
 */
package jp.co.nordalio.pos.common.model.om.json;

public abstract class OmJsonModel {
	/** APIキー */
	public String api_key;
}
