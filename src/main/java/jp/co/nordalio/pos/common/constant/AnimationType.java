package jp.co.nordalio.pos.common.constant;

/**
 * Screen transition styles. DEFAULT applies no slide.
 */
public enum AnimationType {
    DEFAULT,   // 設定なし
    SLIDE_FRONT,  // 前面にスライド
    SLIDE_BACK,  // 背面にスライド
    SLIDE_UP,  // 上にスライド
    SLIDE_DOWN  // 下にスライド
}
