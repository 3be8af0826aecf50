/*
 * Serializable staff record holding a name, a changed display name, a code, a boxed employee id
 * and a receipt display name, each with a plain getter and setter; every field starts null.
 */
package jp.co.nordalio.pos.model;

import java.io.Serializable;

public class PicModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 店員名
	 */
	private String name;

	/**
	 * 店員表示名(変更後名称)
	 */
	private String changedEmployeeName;

	/**
	 * 店員コード
	 */
	private String code;

	/**
	 * 従業員ID
	 */
	private Long EmployeeId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getChangedEmployeeName() {
		return changedEmployeeName;
	}

	public void setChangedEmployeeName(String changedEmployeeName) {
		this.changedEmployeeName = changedEmployeeName;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Returns the value stored by setEmployeeId, which is null until that setter is called.
	 */
	public Long getEmloyeeId() {
		return EmployeeId;
	}

	public void setEmployeeId(Long EmployeeId) {
		this.EmployeeId = EmployeeId;
	}

	/**
	 * レシート表記用PIC
	 */
	private String receiptDispName;

	public String getReceiptDispName() {
		return receiptDispName;
	}

	public void setReceiptDispName(String receiptDispName) {
		this.receiptDispName = receiptDispName;
	}

}
