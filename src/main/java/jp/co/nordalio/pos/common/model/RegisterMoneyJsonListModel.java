package jp.co.nordalio.pos.common.model;

/**
 * 釣銭レジ情報リストクラス
 */
public class RegisterMoneyJsonListModel extends JsonListModel<RegisterMoneyModel> {
}
