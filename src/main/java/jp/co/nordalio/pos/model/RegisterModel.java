/*
 * Serializable holder for one register's id, shop id, register number, last open time and state
 * code. Its fields are public and also have matching getters and setters.
 */
package jp.co.nordalio.pos.model;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * レジ情報の内部保持モデル
 */
public class RegisterModel implements Serializable {

	/**
	 * Fixed at 1L so serialized instances stay readable; changing it makes older serialized data
	 * fail to load.
	 */
	private static final long serialVersionUID = 1L;
	/** レジID */
	public Long registerId;
	/** 店舗ID */
	public Long shopId;
	/** レジ番号 */
	public Long registerNo;
	/** 最終開局日時 */
	public Timestamp lastOpenDatetime;
	/** 状態区分 */ 
	public int stateType;

	public Long getRegisterId() {
		return registerId;
	}
	public void setRegisterId(Long registerId) {
		this.registerId = registerId;
	}
	public Long getShopId() {
		return shopId;
	}
	public void setShopId(Long shopId) {
		this.shopId = shopId;
	}
	public Long getRegisterNo() {
		return registerNo;
	}
	public void setRegisterNo(Long registerNo) {
		this.registerNo = registerNo;
	}
	public Timestamp getLastOpenDatetime() {
		return lastOpenDatetime;
	}
	public void setLastOpenDatetime(Timestamp lastOpenDatetime) {
		this.lastOpenDatetime = lastOpenDatetime;
	}
	public int getStateType() {
		return stateType;
	}
	public void setStateType(int stateType) {
		this.stateType = stateType;
	}
}
