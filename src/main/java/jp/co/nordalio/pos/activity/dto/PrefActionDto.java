/*
 * Transition parameter from the settings transaction-management screen carrying one public
 * noCancel flag; it is set through the only constructor but, being public, can still be written
 * afterwards.
 */
package jp.co.nordalio.pos.activity.dto;

import jp.co.nordalio.pos.common.activity.ActivityTransitionDto;

/**
 * 設定メニュー取引管理画面からの遷移時に渡すパラメータ.
 *
 */
public class PrefActionDto extends ActivityTransitionDto {
    /** serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /**
     * 取消し操作を禁止するか.
     */
    public boolean noCancel;

    public PrefActionDto(boolean noCancel) {
        this.noCancel = noCancel;
    }
}
