package jp.co.nordalio.pos.common.model;

/**
 * Config Json Model
 *
 *  Config Json Model
 */
public class ConfigJsonModel {
	/** ID */
	public String id;
	/** VALUE */
	public String value;
	/** VALUE2 */
	public String value2;
	/** DELFG */
	public int delFlg;
	/** HowTo用Col */
	public String howto;
}
