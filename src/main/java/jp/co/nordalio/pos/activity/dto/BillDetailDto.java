/*
 * Carries one flag, the conflict-list-back flag, in the transition parameters for the bill
 * confirmation screen; it stays false unless setConflictListBack(true) is called.
 */
package jp.co.nordalio.pos.activity.dto;

import jp.co.nordalio.pos.common.activity.ActivityTransitionDto;

/**
 * 会計確認画面への遷移パラメータ.
 *
 */
public class BillDetailDto extends ActivityTransitionDto {

    /** serialVersionUID. */
    private static final long serialVersionUID = -7247898829266208750L;

    /** コンフリクトリスト戻るフラグ. */
    private boolean isConflictListBack = false;

    public boolean isConflictListBack() {
        return isConflictListBack;
    }

    public void setConflictListBack(boolean isConflictListBack) {
        this.isConflictListBack = isConflictListBack;
    }

}
