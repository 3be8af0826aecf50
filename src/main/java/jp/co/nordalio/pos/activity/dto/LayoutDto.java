/*
 * Transition parameter with one public int layoutId field, which stays 0 until the caller assigns
 * it.
 */
package jp.co.nordalio.pos.activity.dto;

import jp.co.nordalio.pos.common.activity.ActivityTransitionDto;

public class LayoutDto extends ActivityTransitionDto {
    /** serialVersionUID. */
    private static final long serialVersionUID = 1L;
    /**
     * タグとして割り当てるレイアウトID.
     */
    public int layoutId;
}
