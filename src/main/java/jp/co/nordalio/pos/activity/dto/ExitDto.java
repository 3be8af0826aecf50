/*
 * Transition parameter for the exit screen carrying one public exit flag; the no-argument
 * constructor leaves it false.
 */
package jp.co.nordalio.pos.activity.dto;

import jp.co.nordalio.pos.common.activity.ActivityTransitionDto;

/**
 * 終了画面への遷移パラメータ.
 *
 */
public class ExitDto extends ActivityTransitionDto {
    /** serialVersionUID. */
    private static final long serialVersionUID = 1L;
    /**
     * 管理者認証を行うかどうか.
     */
    public boolean exit;

    public ExitDto() {

    }

    public ExitDto(boolean exit) {
        this.exit = exit;
    }
}
