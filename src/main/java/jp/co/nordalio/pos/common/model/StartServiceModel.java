/*
 * Holds one register session record: transaction date, register number and id, and shop id, code
 * and name. It also names the starting employee with a start timestamp, and carries a separate
 * employee code, name and timestamp for the adjustment step. Every field is a reference type, so
 * any of them may be null.
 */
package jp.co.nordalio.pos.common.model;

import java.sql.Timestamp;
import java.util.Date;

public class StartServiceModel {

	public Date receiptDate; // 【取引日】
	public String registerNo;// 【端末番号】

	public Long shopId;              // 【店舗ID】
	public String shopCode;          // 【店舗コード】
	public String shopName;          // 【店舗名】

	public Long registerId;          // 【端末ID】
	public String employeeCode;      // 【担当者コード】
	public String employeeName;      // 【担当者名】
	public Timestamp startDateTime;             // 【開始日時】

	public String adjustmentEmployeeCode; // 【精算担当者コード】
	public String adjustmentEmployeeName; // 【精算担当者名】
	public Timestamp adjustmentDateTime;             // 【精算日時】

	public String registerUser;     // 【登録ユーザ】
}
