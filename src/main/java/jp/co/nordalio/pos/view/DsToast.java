/*
 * Builds toasts from a custom layout whose message text size can be set, defaulting to 20 sp.
 * Every overload ends in the CharSequence version with an explicit size, and the caller must call
 * show() on the result.
 */
package jp.co.nordalio.pos.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.nordalio.pos.R;

/**
 * 文字サイズを指定できるトースト
 * R.layout.toast を表示に使用する。
 */
public class DsToast {

    /** 文字サイズ指定が無い場合の文字サイズ */
    private static final float DEFAULT_TEXT_SIZE = 20f;

    /**
     * Static helpers only; no instances are made.
     */
    private DsToast() {
    }

    public static Toast makeText(Context context, int resId, int duration) {
        // Resource ids are resolved to text first, so all overloads share one inflation step.
        return makeText(context, context.getResources().getText(resId), duration, DEFAULT_TEXT_SIZE);
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return makeText(context, text, duration, DEFAULT_TEXT_SIZE);
    }

    public static Toast makeText(Context context, int resId, int duration, float textSize) {
        return makeText(context, context.getResources().getText(resId), duration, textSize);
    }

    /**
     * トーストを作成します。表示は呼び出し元でshow()を呼ぶ。
     * @param context コンテキスト
     * @param text 表示するメッセージ
     * @param duration Toast.LENGTH_SHORT / Toast.LENGTH_LONG
     * @param textSize 文字サイズ(sp)
     * @return トースト
     */
    public static Toast makeText(Context context, CharSequence text, int duration, float textSize) {
        // Inflated without a parent because the Toast takes the view; the layout must contain a
        // TextView with id toast_message.
        View view = LayoutInflater.from(context).inflate(R.layout.toast, null);
        TextView message = (TextView) view.findViewById(R.id.toast_message);
        message.setText(text);
        message.setTextSize(textSize);

        // Only the view and duration are set, so the toast keeps its default position.
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        return toast;
    }
}
