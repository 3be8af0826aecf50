/*
 * Stores the arguments given at construction so that a subclass's onClick can read them back
 * through getArgs. The base onClick does nothing.
 */
package jp.co.nordalio.pos.view.listener;

import android.view.View;

/**
 * 引数を渡す事のできるOnClickListener
 */
public class CustomOnClickListener implements View.OnClickListener {

    private Object[] args;

    public CustomOnClickListener(Object... args) {
        this.args = args;
    }

    // サブクラスで実装
    @Override
    public void onClick(View view) {
    }

    // 引数を返す用
    public Object[] getArgs() {
        return args;
    }
}
