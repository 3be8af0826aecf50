/*
 * Transition parameter for master updates that pairs a public updated flag with the
 * MasterUpdateResult; both are set together in the only constructor.
 */
package jp.co.nordalio.pos.activity.dto;

import jp.co.nordalio.pos.common.activity.ActivityTransitionDto;
import jp.co.nordalio.pos.manager.master.MasterUpdateResult;

/**
 * マスタ更新処理へ渡すパラメータ.
 *
 */
public class MasterUpdateDto extends ActivityTransitionDto {
    /** serialVersionUID. */
    private static final long serialVersionUID = 1L;
    /**
     * マスタ更新を行うかどうか.
     */
    public boolean updated;
    /**
     * マスタ更新処理の結果.
     */
    public MasterUpdateResult result;

    /**
     * result is stored as given, null included.
     */
    public MasterUpdateDto(boolean updated, MasterUpdateResult result) {
        this.updated = updated;
        this.result = result;
    }
}
