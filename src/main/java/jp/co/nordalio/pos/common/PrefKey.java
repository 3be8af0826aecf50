/*
 * Defines the application's preference keys and attaches to each one a default value stored as
 * text, a display label, an editable flag and a value class. Reads and writes go through a
 * PosActivity. Getters call getPrefValue and fall back to the key's default when it returns null.
 * They then parse the text with commons-lang NumberUtils or BooleanUtils. Setters turn values into
 * text and pass them to setPrefValue. The enum holds only fixed metadata, and current values live
 * behind the activity.
 */
package jp.co.nordalio.pos.common;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.PrinterSearchTimeType;
import jp.co.nordalio.pos.common.constant.ProductRegistType;
import jp.co.nordalio.pos.common.constant.TermType;
import jp.co.nordalio.pos.common.web.CustomerDisplayAccessPoint;
import jp.co.nordalio.pos.printer.CustomerDisplayType;
import jp.co.nordalio.pos.printer.PrinterType;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * The constants hold no mutable state, so they can be shared freely; the same key reads whatever
 * the passed activity currently stores.
 */
public enum PrefKey {


	/**
	 * Arguments are, in order: default value as text, display label, editable flag and value
	 * class; boolean keys default to "true" or "false" so getBoolean can parse them.
	 */
	DEBUG("false","デバッグモード",false,Boolean.class),
	FIRST_STARTUP("true","初回起動",false,Boolean.class),

	SHOP_ID("0","店舗ID",false,Long.class),
	/**
	 * Typed as String so leading zeros survive: reading this default through getInt would give 2
	 * instead of "00002".
	 */
	SHOP_CODE("00002","店コード",true,String.class),
	REGISTER_NO("1","レジ番号",true,Integer.class),

	MAC_ADDRESS("00:00:00:00:00:00","MACアドレス",true,String.class),

	RESERVE_MONEY_DETAIL_INPUT("true","ドロア現金入力方式",false,Boolean.class),

	START_SERVICE_DATE("0","開局日",false,Integer.class),
	BG_IMAGE("false","背景画像表示",false,Boolean.class),

	TAX_RATE("0","消費税",true,Integer.class),
	PRINTER_SEARCH_TIME("10","プリンタ検索時間",true,PrinterSearchTimeType.class),
	/**
	 * The default is PrinterType NOT_USE's value converted with String.valueOf, so an unset
	 * printer type reads back the same as an explicitly stored NOT_USE.
	 */
	PRINTER_TYPE(String.valueOf(PrinterType.NOT_USE.getValue()),"レシートプリンタタイプ",true,PrinterType.class),
	PRINTER_ACCESS_POINT("なし","プリンタ接続先",true,String.class),

	CUSTOMER_DISPLAY_TYPE(String.valueOf(CustomerDisplayType.DEFAULT.getValue()),"カスタマーディスプレイタイプ",true,CustomerDisplayType.class),
	/**
	 * Unlike the display type above, this default is a display name rather than a value, so an
	 * unset entry reads back as CustomerDisplayAccessPoint NOT_USE's name.
	 */
	CUSTOMER_DISPLAY_ACCESS_POINT(CustomerDisplayAccessPoint.NOT_USE.getDispName(),"カスタマーディスプレイ接続先",true,String.class),
	START_SERVICE_UPDATE("0","開局時管理データ更新",false,Integer.class),
	ROUND_OPT("0","端数処理",false,Integer.class),
	/**
	 * Held as text and parsed on read: getInt on this default yields 180.
	 */
	DATA_KEEP_TERM("180","会計データをレジに残す日数",true,TermType.class),
	PRODUCT_REGIST_TYPE("0","商品の登録方法",true,ProductRegistType.class),


	SELLER_SELECT("true","販売担当者選択必須",false,Boolean.class),

	CUSTOMER_MANAGEMENT("false","顧客管理機能",false,Boolean.class),
	POINT_START_PRICE("0","ポイント付与最低金額",false,Integer.class),
	SALE_INCLUDE_FLG("1","ポイント付与最低金額",false,Integer.class),

	APPLY_UNIT_PRICE("0","1ポイントの金額",false,Integer.class),
	SALE_POINT_USE("false","セール品ポイント使用",false,Boolean.class),
	POINT_ROUND_OPT("false","ポイント計算の端数処理",false,Integer.class),

	SALE_PERCENTAGE("0","セール品",false,Integer.class),
	MULTI_DISCOUNT("0","割引併用可否",false,Integer.class),
	POINT_ADD_TYPE("0","ポイント付与タイプ",false,Integer.class),
	DISCOUNT_ROUND_OPT("4","値引額端数処理",false,Integer.class),

	/** レシート2枚印刷 */
	TWO_RECEIPT_PRINT("false","レシート2枚印刷",true,Boolean.class),

	/** AMC連携フラグ */
	AMC_FLG("false","AMC連携",false,Boolean.class),

	/** 付与ポイント算出API */
	AMC_ADD_POINT_URL("null","付与ポイント算出API",false,String.class),

	/** 顧客保有ポイント照会API */
	AMC_SELECT_CUST_URL("null","顧客保有ポイント参照API",false,String.class),

	/** 商品QR情報参照API */
	AMC_QR_CODE_URL("null","商品QR情報参照API",false,String.class),

	/** 会計商品QR情報参照API */
	AMC_BILL_QR_CODE_URL("null","会計商品QR情報参照API",false,String.class),

	/** クーポン発行API */
	AMC_ISSURE_COUPON_URL("null","クーポン発行API",false,String.class),

	/** 社員コード桁数 */
	EMPLOYEE_CODE_DIGITS("4","社員コード桁数",false,Integer.class),

	/** 顧客カードNo桁数 */
	CUST_CARD_NO_DIGITS("16","顧客カードNo桁数",false,Integer.class),

	/** 顧客カードNoバリデーションチェックフラグ */
	CUST_CARD_NO_VALIDATE_FLG("false","顧客カードNoバリデーションチェックフラグ",false,Boolean.class),

	/** 顧客カードNoバリデーションチェック区分 */
	CUST_CARD_NO_VALIDATE_TYPE("3","顧客カードNoバリデーションチェック区分",false,Integer.class),

	/** 単価設定オプション */
	PRICE_SETTING_OPTION("false","単価設定オプション",false,Boolean.class),

	/** 税抜部門別集計 */
	DIVISION_SUM_TAXOUT("false","税抜部門別集計",false,Boolean.class),

	/** 消費税計算の対象となる会計値引の範囲 */
	TIMING_MULTIPLY_TAX("false","消費税計算の対象となる会計値引の範囲",false,Boolean.class),

	/** 利用ポイントの刻み幅 */
	USEABLE_POINT_EACH("1","利用ポイントの刻み幅",false,Integer.class),

	/** ポイント利用時のエラーメッセージ */
	ERR_MSG_POINT_USE("null","ポイント利用時のエラーメッセージ",false,Integer.class),

	/** 利用ポイントの刻み幅(STORES用) */
	USEABLE_POINT_EACH_STORES("1","【STORES】利用ポイントの刻み幅",false,Integer.class),

	/** ポイント利用時のエラーメッセージ(STORES用) */
	ERR_MSG_POINT_USE_STORES("null","【STORES】ポイント利用時のエラーメッセージ",false,Integer.class),

	/** ポイント値引とクーポン値引の併用 */
	USE_BOTH_POINT_COUPON("false","ポイント値引とクーポン値引の併用",false,Boolean.class),

	/** 消費税計算単位設定 */
	TAX_CLAC_UNIT("false","消費税計算単位",false,Boolean.class),
	
	/** レシート出力 税抜部門別集計 */
    RECEIPT_INCLUDE_DISCOUNT_INFOS("false","税抜部門別集計",false,Boolean.class),
    
    /** レシート出力 販売担当者印字制御 */
    RECEIPT_INCLUDE_SELLER_INFOS("1","レシートへの販売担当者の印字を制御する",false,Integer.class),
	
    /** 商品削除時のメッセージを表示するかどうかを制御 */
    CONFIRM_DELETE_PRODUCT("true","商品削除時のメッセージ表示",true,Boolean.class),

    /** 軽減税率の使用 */
    USE_REDUCED_TAX("false","軽減税率の使用",false,Boolean.class),
    /** レシート表示用の軽減税率記号 */
    SYMBOL_OF_REDUCED_TAX("null","レシート表示用の軽減税率記号",false,String.class),
    
    /** 初期設定の標準税率の色 */
    DEFAULT_HEX_COLOR("null","標準税率ボタンのデフォルト色",false,String.class),

    /** 切り替え基準日 */
    NEW_CALC_START_DATE("2017/03/02","切り替え基準日",false,String.class),

    /** お客様確認画面表示フラグ */
    CUSTOMER_VIEW_FLG("0","お客様確認画面表示フラグ",false,Integer.class),

    /** 商品未登録時の部門ID */
    NO_DATA_PRODUCT_DIVISION_ID("1","未登録商品部門ID",false,Long.class),

    /** ビジコム連携フラグ */
    BCP_FLG("false","ビジコム連携",false,Boolean.class),

    /** 売上除外フラグ */
    SALES_EXCLUSION_FLG("false","売上除外フラグ",false,Boolean.class),

    /** CV画面の自動支払いID */
    CUSTOMER_VIEW_PAYMENT_ID("1","CV画面の自動支払いID",false,Long.class),

    /** ポイント付与画面使用フラグ */
    ADD_POINT_VIEW_FLG("false","ポイント付与画面使用フラグ",false,Boolean.class),

    /** ポイント不正利用防止フラグ */
    POINT_ELLEGAL_PROTECT_FLG("false","ポイント不正利用防止フラグ",false,Boolean.class),

    /** レシート出力可否フラグ(true:出力する false:出力しない) */
    RECEIPT_PRINT_FLG("true","レシート出力フラグ",false,Boolean.class),

    /** ポイントレシート有効期限(月単位) */
    POINT_RECEIPT_TERM("3","ポイントレシート有効期限(月単位)",false,Integer.class),

    /** ILNDフラグ */
    ILND_FLG("false","ILNDフラグ",false,Boolean.class),

    /** レシート個別印字機能フラグ */
    RECEIPT_PRINT_DISCRETE_FLG("false","領収書個別印字機能使用フラグ",false,Boolean.class),

    /** 消費税 */
    TAX_RATE_TMP("null","消費税",false,Integer.class),

    /** 端数処理 */
    ROUND_OPT_TMP("null","端数処理",false,Integer.class),


    /**
     * 【オンワードポイント】
     */
    /** オンワード店舗CD */
    OM_SHOP_CODE("null","オンワード店舗CD",false,String.class),

    /** オンワード会社CD */
    OM_COMPANY_CODE("1006","オンワード会社CD",false,String.class),

    /** オンワード会社システムCD */
    OM_COMPANY_SYSTEM_CODE("ISLAND","オンワード会社システムCD",false,String.class),

    /** オンワードポイント利用フラグ */
    OM_FLG("false","オンワード利用フラグ",false,Boolean.class),

    /** オンワード会員切替使用フラグ */
    OM_EXCHANGE_FLG("false","オンワード会員切替使用フラグ",false,Boolean.class),

    /** OM会員仮登録 */
    OM_REG_TMP_URL("null","OM会員仮登録API",false,String.class),

    /** OM会員情報照会 */
    OM_CUST_INFO_URL("null","OM会員情報照会API",false,String.class),

    /** OM電話番号検索 */
    OM_SEARCH_PHONE_URL("null","OM電話番号検索API",false,String.class),

    /** OM会員切替 */
    OM_EXCHANGE_CUSTOMER_URL("null","OM会員切替API",false,String.class),

    /** OM顧客ポイント情報 */
    OM_CUST_POINT_URL("null","OM顧客ポイント情報API",false,String.class),

    /** OMポイント照会 */
    OM_CURRENT_POINT_URL("null","OMポイント照会API",false,String.class),

    /** OMポイント計算 */
    OM_CALC_POINT_URL("null","OMポイント計算API",false,String.class),

    /** 初期キャンペーンNo */
    OM_DEFAULT_CAMPAIGN("null","OM初期キャンペーンNo",false,String.class),

    /** ポイント利用票印刷 */
    POINT_VOTE_RECEIPT("true","ポイント利用票印刷",true,Boolean.class),

    /** OMポイント利用票印刷 */
    OM_POINT_VOTE_RECEIPT("true","ポイント利用票印刷",true,Boolean.class),

    /** OMポイント明細印刷 */
    OM_POINT_DETAIL_RECEIPT("false","ポイント明細印刷",true,Boolean.class),

    /** クーポン利用票印刷 */
    COUPON_VOTE_RECEIPT("true","クーポン利用票印刷",true,Boolean.class),

    /** オンワードグリーンキャンペーン利用フラグ */
    OM_GREEN_CAMPAIGN_FLG("false","オンワードグリーンキャンペーン利用フラグ",false,Boolean.class),

    /** オンワードグリーンキャンペーン上限点数 */
    OM_GREEN_CAMPAIGN_MAX("10","オンワードグリーンキャンペーン上限点数",false,Integer.class),

    /** オンワードグリーンポイント利用可能単位金額 */
    OM_GREEN_CAMPAIGN_POINT_USE_MONEY("2500","オンワードグリーンポイント利用可能単位金額",false,Integer.class),

    /** オンワードグリーンポイント利用可能単位ポイント */
    OM_GREEN_CAMPAIGN_POINT_USABLE("500","オンワードグリーンポイント利用可能単位ポイント",false,Integer.class),

    /** 会社名 */
    COMPANY_NAME("null","会社名",false,String.class),

    /** ポイント後付時の会社名 */
    ADD_POINT_COMPANY_NAME("null","ポイント後付時の会社名",false,String.class),

    /** ポイント機能利用フラグ */
    POINT_USE_FLG("true","ポイント機能利用フラグ",false,Boolean.class),

    /** 電話検索時 ポイント機能利用フラグ */
    TEL_POINT_USE_FLG("true","電話検索時 ポイント機能利用フラグ",false,Boolean.class),

    /**
     * 【簡易ディスプレイ】
     */
    /** 簡易ディスプレイメッセージ */
    CUSTOMER_DISPLAY_MSG("いらっしゃいませ！","簡易ディスプレイメッセージ",false,String.class),

    /** 小計値引区分 */
    SUBTOTAL_DISCOUNT_TYPE("1","小計値引区分",false,Integer.class),

    /** 内税税率変更価格タイプ（1：本体、2：税込） */
    TAX_IN_RATE_CHANGE_TYPE("1"," 内税税率変更価格タイプ（1：本体、2：税込）",false,Integer.class),

    /** 領収書タイプ(1:縦型 2:横型) */
    VOUCHER_PRINT_TYPE("2"," 領収書タイプ(1:縦型 2:横型)",false,Integer.class),

    /**
     * STORES決済
     */
     /** STORES利用フラグ */
     STORES_USE_FLG("false","STORES利用フラグ",false,Boolean.class),

     /** STORES用店舗ID */
     STORES_ID("null"," STORES用店舗ID",false,Long.class),

     /** 顧客参照API*/
     STORES_SELECT_CUST_URL("null","顧客参照API",false,String.class),

     /** クーポン利用フラグ */
     COUPON_USE_FLG("false","クーポン利用フラグ",false,Boolean.class);


	/** 設定値初期値 */
	private final String defaultValue;

	/** 画面表示名 */
	private final String dispName;

	/** 編集可否 */
	private final boolean editable;

	/** 入力タイプ */
	private final Class<?> inputType;

	/**
	 * コンストラクタ
	 * @param defaultValue 設定値初期値
	 * @param dispName 画面表示名
	 * @param editable 編集可否
	 * @param inputType 入力タイプ
	 */
	PrefKey(String defaultValue, String dispName, boolean editable, Class<?> inputType){

		// Each field is assigned once here; defaultValue stays text and is only parsed when a
		// typed getter reads it.
		this.defaultValue = defaultValue;
		this.dispName = dispName;
		this.editable = editable;
		this.inputType = inputType;

	}

	/**
	 * 文字列の設定値を取得する
	 * @param activity
	 * @return 文字列の設定値
	 */
	public String getString(PosActivity activity){

		// The lookup is delegated to the activity with this constant as the key.
		String value = activity.getPrefValue(this);

		// Only null triggers the default; an empty or unparsable stored string is returned as is,
		// and defaults written as the text "null" also come back unchanged.
		if(null == value){
			value = defaultValue;
		}

		return value;

	}

	/**
	 * The default is applied first through getString; NumberUtils.toLong yields 0 for null or
	 * unparsable text, so a stored "abc" or a "null" default gives 0, and the boxed result is
	 * never null.
	 */
	public Long getLong(PosActivity activity){

		String value = getString(activity);
		return NumberUtils.toLong(value);

	}

	/**
	 * Same path as getLong using NumberUtils.toInt: "180" gives 180, while non-numeric text or a
	 * number beyond int range gives 0.
	 */
	public int getInt(PosActivity activity){

		String value = getString(activity);
		return NumberUtils.toInt(value);

	}

	/**
	 * BooleanUtils.toBoolean returns true for words such as "true", "on" or "yes" in any letter
	 * case and false otherwise, so "1" or "null" read as false.
	 */
	public boolean getBoolean(PosActivity activity){

		String value = getString(activity);
		return BooleanUtils.toBoolean(value);

	}

	/**
	 * Stores "true" or "false", which getBoolean reads back to the same flag.
	 */
	public void setBoolean(PosActivity activity, boolean flag){

		setString(activity, String.valueOf(flag));

	}

	/**
	 * String.valueOf on a null Long stores the text "null", which getLong later reads as 0.
	 */
	public void setLong(PosActivity activity, Long value){

		setString(activity, String.valueOf(value));

	}

	/**
	 * For example 10 is stored as "10" and getInt returns 10.
	 */
	public void setInt(PosActivity activity, int value){

		setString(activity, String.valueOf(value));

	}

	/**
	 * 文字列で設定値を登録或いは更新する
	 * @param activity
	 * @param value 新しい設定値
	 */
	public void setString(PosActivity activity, String value){

		// Every typed setter ends here, so how values are kept is up to the activity alone.
		activity.setPrefValue(this, value);

	}

	/**
	 * 画面表示名を取得する
	 * @return 画面表示名
	 */
	public String getDispName(){
		return dispName;
	}

	/**
	 * 編集可否を取得する
	 * @return 編集可否
	 */
	public boolean isEditable(){
		// Metadata only: setString writes whether or not this flag is set.
		return editable;
	}

	/**
	 * Returns the class given at construction; no getter here consults it, so the parsing applied
	 * depends only on which getter the caller picks.
	 */
	public Class<?> getInputType(){

		return inputType;
	}


}
