/*
 * Wraps an activity's whole window content in a frame that slides sideways to uncover a left or
 * right menu placed underneath it. The constructor moves the existing content into the sliding
 * layer. Each open call shows one menu, hides the other and animates the layer by that menu's
 * width; closing animates it back and hides both menus once the slide ends. A single state field
 * records which side is open and drives both the touch handling and the repeat-call checks.
 */
package jp.co.nordalio.pos.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 画面の左右から引き出すサイドメニュー
 * アクティビティの画面全体を包み、画面の下に左右のメニュー(behind)を置く。
 * メニューを開くと画面がメニューの幅だけ横にずれる。開いている間に画面に触れるとメニューを閉じる。
 * メニューのViewはアクティビティの画面に含まれるため、findViewByIdで取得できる。
 */
public class SimpleSideDrawer extends FrameLayout {

    /** アニメーション時間(ms) */
    private static final int DURATION = 250;

    /**
     * Exactly one of these is held in state; closeLeftSide returns to CLOSED from either open
     * side.
     */
    private static final int CLOSED = 0;
    private static final int LEFT_OPENED = 1;
    private static final int RIGHT_OPENED = 2;

    private final Activity activity;

    /** 左メニューの入れ物 */
    private final FrameLayout leftBehind;

    /** 右メニューの入れ物 */
    private final FrameLayout rightBehind;

    /** 元の画面 */
    private final FrameLayout above;

    private int state = CLOSED;

    public SimpleSideDrawer(Activity activity) {
        super(activity);
        this.activity = activity;

        leftBehind = new FrameLayout(activity);
        rightBehind = new FrameLayout(activity);
        leftBehind.setVisibility(View.INVISIBLE);
        rightBehind.setVisibility(View.INVISIBLE);
        // While a menu is open, the sliding layer intercepts every touch so its children get none,
        // and the gesture's ACTION_UP closes whichever menu is open.
        above = new FrameLayout(activity) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // メニューを開いている間は画面の操作を受け付けず、メニューを閉じる
                if (!isClosed()) {
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        closeLeftSide();
                    }
                    // Returning true for down and move as well keeps the rest of the gesture
                    // coming to this layer, so the close happens on release.
                    return true;
                }
                return super.onInterceptTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                // Handles the events that follow an interception, and touches landing on the layer
                // itself, in the same way.
                if (!isClosed()) {
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        closeLeftSide();
                    }
                    return true;
                }
                return super.onTouchEvent(ev);
            }
        };

        // アクティビティの画面をこのViewで包む
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor's first child is the window's content, which moves intact into the sliding
        // layer, so views already set remain reachable.
        View content = decor.getChildAt(0);
        decor.removeView(content);
        above.addView(content);

        // Menus are added before the sliding layer, so FrameLayout draws the layer on top of them.
        // The left menu hugs the left edge and the right menu the right edge, each as wide as its
        // content.
        addView(leftBehind, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        addView(rightBehind, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 左メニューのレイアウトを設定します。
     * @param layoutId レイアウトID
     */
    public void setLeftBehindContentView(int layoutId) {
        setBehindContentView(leftBehind, layoutId);
    }

    /**
     * 右メニューのレイアウトを設定します。
     * @param layoutId レイアウトID
     */
    public void setRightBehindContentView(int layoutId) {
        setBehindContentView(rightBehind, layoutId);
    }

    private void setBehindContentView(FrameLayout behind, int layoutId) {
        // Replaces any earlier menu layout; the inflated views are attached to the container, so
        // findViewById on the activity finds them.
        behind.removeAllViews();
        LayoutInflater.from(activity).inflate(layoutId, behind, true);
    }

    /** 左メニューを開きます。 */
    public void openLeftSide() {
        // A positive shift moves the content right to uncover the left menu; openRightSide uses -1
        // to move it left.
        open(leftBehind, rightBehind, LEFT_OPENED, 1);
    }

    /** 右メニューを開きます。 */
    public void openRightSide() {
        open(rightBehind, leftBehind, RIGHT_OPENED, -1);
    }

    private void open(FrameLayout behind, FrameLayout other, int openState, int direction) {
        // Repeated opens of the same side do nothing; opening the other side switches directly
        // without closing first.
        if (state == openState) {
            return;
        }
        other.setVisibility(View.INVISIBLE);
        behind.setVisibility(View.VISIBLE);
        int width = behind.getWidth();
        // Before the first layout pass the menu's width is 0, so it is measured at most as wide as
        // this view and exactly as tall. A menu wanting 300 px in a 1280 px wide drawer gives a
        // shift of 300.
        if (width == 0) {
            // まだレイアウトされていない場合は計測した幅を使う
            behind.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            width = behind.getMeasuredWidth();
        }
        state = openState;
        // Cancelling first lets the new slide start from wherever a running one had reached.
        above.animate().cancel();
        above.animate().translationX(direction * width).setDuration(DURATION);
    }

    /** 開いているメニューを閉じます。 */
    public void closeLeftSide() {
        if (state == CLOSED) {
            return;
        }
        // State changes before the animation starts, so touches pass through to the content while
        // it slides back.
        state = CLOSED;
        above.animate().cancel();
        above.animate().translationX(0).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                // 閉じている間に再度開かれた場合はメニューを隠さない
                if (state == CLOSED) {
                    leftBehind.setVisibility(View.INVISIBLE);
                    rightBehind.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * @return メニューが閉じていればtrue
     */
    public boolean isClosed() {
        return state == CLOSED;
    }
}
