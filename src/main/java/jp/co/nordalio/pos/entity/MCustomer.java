/*
 * Maps m_customer for ORMLite; with no columnName given, each column takes its field's name, and
 * the class has no accessors.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName =  MCustomer.TABLE_NAME )
public class MCustomer {
	public static final String TABLE_NAME = "m_customer";

	@DatabaseField(id = true)
	protected Long Id;

	@DatabaseField
	protected String name;

	@DatabaseField
	protected String cardNo;

	@DatabaseField
	protected int point;

}
