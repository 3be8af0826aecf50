/*
 * Upload payload wrapping a list of RegisterMoneyModel entries.
 */
package jp.co.nordalio.pos.common.model;

import java.util.List;

/**
 * 釣銭登録アップロードモデルクラス
 */
public class RegisterMoneyUploadJsonModel {
    public List<RegisterMoneyModel> list;
}
