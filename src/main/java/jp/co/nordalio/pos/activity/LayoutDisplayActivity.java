/*
 * Shows whatever layout resource ID arrives in the transition LayoutDto, under the start title,
 * and does not register a printer.
 */
package jp.co.nordalio.pos.activity;

import android.os.Bundle;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.LayoutDto;
import jp.co.nordalio.pos.common.activity.PosActivity;

/**
 * layoutのみを表示します
 */
public class LayoutDisplayActivity extends PosActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setPosTitle(R.string.start_title);

        // 遷移パラメータを取得
        LayoutDto dto = getTransitionDto(LayoutDto.class);
        // 画面表示
        setContentView(dto.layoutId);
    }

    @Override
    protected boolean isRegisterPrinter() {
        return false;
    }
}
