package jp.co.nordalio.pos.common.model;

/**
 * Same layout as BillOmInfoModel, but pointTargetAmountWithTax is Integer and may be null. The
 * 14-digit YYYYMMDDHHmmss value exceeds int range, so it needs a long.
 */
public class BillingOmInfoModel {

	/** 表番号 */
	public String receiptNo;
	/** 取引伝票No  */
	public String transactionNo;
	/** 取引区分　1：キャンセル、2：留保、3：通常　 ⇒　 amgptPluQueryでは1通常-1キャンセル*/
	public int billType;
	/** 取引日時　YYYYMMDDHHmmss */
	public long registerDatetime;
	/** 取引キー 取引伝票Noを数値変換して使用 */
	public String transactionKey;
	/** キャンペーン 初期値 */
	public String campaignNo;
	/** 店舗コード OMの7桁 */
	public String omShopCode;
	/** ポイント計算対象金額 */
	public int pointTargetAmount;
	/** ポイント計算対象金額（消費税加算） */
	public Integer pointTargetAmountWithTax;
	/** 計算基礎 */
	public int addPointBase;
	/** ポイントボーナス */
	public int addPointBonus;
	/** 有効期限日数 */
	public Integer pointLimitDate;
	/** 元帳取引データ繰り返しフラグ */
	public Integer pointUseFlg;
	/** お客様区分、会員区分 */
	public Integer omCustomerType;
	/** 現在所有ポイント */
	public int lastTotalPoint;
	/** カードランクID */
	public Integer rankId;

	/** 登録者ID */
	public String registerUser;
}
