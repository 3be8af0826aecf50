/*
 * Point application settings; every field is a boxed Integer or Long, so an unset value stays null
 * instead of 0 and must be checked before unboxing.
 */
package jp.co.nordalio.pos.common.model;

/**
 * ポイント適用（point_application）モデルクラス<br>
 */
public class PointApplicationJsonModel {
    public Long id;
    /**
     * 対象金額
     */
    public Integer applyUnitPrice;
    /**
     * 対象ptUseフラグ
     */
    public Integer salePointUseFlg;
    /**
     * 対象セール込みフラグ
     */
    public Integer saleIncludeFlg;
    /**
     * 対象税フラグ
     */
    public Integer taxApplyFlg;
    /**
     * 端数区分
     */
    public Integer roundOpt;
    /**
     * 開始金額
     */
    public Integer startPrice;
    /**
     * 機能使用フラグ
     */
    public Integer useFlg;
    /**
     * The expiration type and term have no initial values and are set independently of each other.
     */
    public Integer expirationTermType;
    public Integer expirationTerm;
}
