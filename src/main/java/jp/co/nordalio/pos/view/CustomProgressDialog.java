/*
 * Builds a title-less dialog whose window background is transparent, so only the progress layout's
 * own drawing shows; callers simply show and dismiss it.
 */
package jp.co.nordalio.pos.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import jp.co.nordalio.pos.R;

/**
 * 通信中などに表示するタイトル無しの処理中ダイアログ
 * レイアウトは R.layout.dialog_custom_progress
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context) {
        super(context);
        // タイトルバーを消す（setContentViewより前に行う）
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_progress);
        // 背景はレイアウト側で描画するため透過にする
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
