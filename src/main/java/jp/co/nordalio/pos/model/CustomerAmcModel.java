/*
 * Plain holder for one member's data, with snake_case field and accessor names. Each getter
 * returns its field unchanged and each setter stores its argument as given, with no checks. Unlike
 * the other models here, it does not implement Serializable.
 */
package jp.co.nordalio.pos.model;

import java.util.List;

/**
 * 会員情報(T_CUSTデータ)モデル
 */
public class CustomerAmcModel {
	private String cust_card_no;

	/**
	 * Integer rather than int, so it stays null until set; unboxing it to int before then throws
	 * NullPointerException.
	 */
	private Integer cust_division;

	private String cust_name;

	private String cust_name_kana;

	private String cust_address;

	private String cust_mail;

	private String cust_rank;

	private Integer cust_point;

	/**
	 * Null until setCoupon_list is called.
	 */
	private List<CouponModel> coupon_list;


	//会員の送信エリア  9:全員 1:男性 2:女性 3:ランク毎 4:指定カード
	private Integer send_type;

	//会員へのメッセージ
	private String send_msg;

	public String getCust_card_no() {
		return cust_card_no;
	}
	public void setCust_card_no(String cust_card_no) {
		this.cust_card_no = cust_card_no;
	}
	public Integer getCust_division() {
		return cust_division;
	}
	public void setCust_division(Integer cust_division) {
		this.cust_division = cust_division;
	}
	public String getCust_name() {
		return cust_name;
	}
	public void setCust_name(String cust_name) {
		this.cust_name = cust_name;
	}
	public String getCust_name_kana() {
		return cust_name_kana;
	}
	public void setCust_name_kana(String cust_name_kana) {
		this.cust_name_kana = cust_name_kana;
	}
	public String getCust_address() {
		return cust_address;
	}
	public void setCust_address(String cust_address) {
		this.cust_address = cust_address;
	}
	public String getCust_mail() {
		return cust_mail;
	}
	public void setCust_mail(String cust_mail) {
		this.cust_mail = cust_mail;
	}
	public String getCust_rank() {
		return cust_rank;
	}
	public void setCust_rank(String cust_rank) {
		this.cust_rank = cust_rank;
	}
	public Integer getCust_point() {
		return cust_point;
	}
	public void setCust_point(Integer cust_point) {
		this.cust_point = cust_point;
	}
	/**
	 * Returns the stored list itself, so a caller's changes to it are seen by this model.
	 */
	public List<CouponModel> getCoupon_list() {
		return coupon_list;
	}
	/**
	 * Keeps the passed reference, so later changes to that list by the caller show up here as
	 * well.
	 */
	public void setCoupon_list(List<CouponModel> coupon_list) {
		this.coupon_list = coupon_list;
	}

	/**
	 * @return send_type
	 */
	public Integer getSend_type() {
		// Null until set; the setter below accepts any Integer, including values outside the
		// listed codes 9, 1, 2, 3 and 4.
		return send_type;
	}
	/**
	 * @param send_type 設定する send_type
	 */
	public void setSend_type(Integer send_type) {
		this.send_type = send_type;
	}
	/**
	 * @return send_msg
	 */
	public String getSend_msg() {
		return send_msg;
	}
	/**
	 * @param send_msg 設定する send_msg
	 */
	public void setSend_msg(String send_msg) {
		this.send_msg = send_msg;
	}

}
