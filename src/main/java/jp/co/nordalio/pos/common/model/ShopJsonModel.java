package jp.co.nordalio.pos.common.model;

import java.sql.Timestamp;

/**
 * Shop master record. receiptImgFile and imageBytes are separate byte arrays, and this class never
 * fills one from the other.
 */
public class ShopJsonModel extends JsonModel {

	public Long shopId;							// 【店舗ID】
	public Long registrationId;					// 【法人ID】
	public String shopCode;						// 【店舗コード】
	public String shopName;						// 【店舗名】
	public String shopNameKana;					// 【店舗カナ名】
	public String shopReceiptDispName2;			// 【レシート表示店舗名２】
	public String shopZipCode1;					// 【店舗郵便番号１】
	public String shopAddress1;					// 【店舗住所１】
	public String shopZipCode2;					// 【店舗郵便番号２】
	public String shopAddress2;					// 【店舗住所２】
	public String tel;							// 【店舗電話番号】
	public String fax;							// 【店舗FAX番号】
	public int customerViewFlg;					// 【客面表示フラグ】
	public String shopEmployeeName;				// 【店舗担当者名】
	public int sellerFlg;	// 【卸売業有無】
	public int receiptPrintFlg;	// 【レシートロゴ印刷】
	public String receiptFooterComment;	// 【レシートフッターコメント】
	public String receiptImgFilename;			// 【ファイル名】
	public String receiptImgContentType;		// 【コンテンツタイプ】
	public byte[] receiptImgFile;				// 【画像】

	public String omShopCode;					// 【OM店舗コード】
	public String macAddress;					// 【MACアドレス】
	public Long olStoresId;						// 【OLストアID】
	/**
	 * Declared as Integer, not int, so a missing value stays null instead of 0, unlike
	 * pointUseFlg.
	 */
	public Integer outerLimitsUseFlg;			// 【OL使用フラグ】
	public int pointUseFlg;						// 【ポイント利用フラグ】
	/**
	 * Also boxed. Unboxing it while it is null throws NullPointerException.
	 */
	public Integer telPointUseFlg;				// 【電話ポイント利用フラグ】
	public int delFlg;							// 【削除フラグ】

	public Long versionNo;				// 【バージョンNO】
	public String registerUser;			// 【登録ユーザーID】
	public Timestamp registerDatetime;	// 【登録日時】
	public String updateUser;			// 【更新ユーザーID】
	public Timestamp updateDatetime;	// 【更新日時】


	/** イメージバイト */
	public byte[] imageBytes;


	public String errorMessageAboutImg;
}
