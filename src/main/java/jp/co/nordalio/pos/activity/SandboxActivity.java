/*
 * Developer menu screen with four buttons: one sends unsent billing data through SendDataManager
 * for BillingService, and the other three share one listener that logs the tapped button's label
 * and shows it in a toast.
 */
package jp.co.nordalio.pos.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.manager.SendDataManager;
import jp.co.nordalio.pos.service.BillingService;
import jp.co.nordalio.pos.view.DsToast;

/**
 * 開発者メニュー画面
 */
public class SandboxActivity extends PosActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sandbox);
        setPosTitle(R.string.slide_development);
        addPublicBackBtn();

        // 会計送信テスト：未送信の会計をサーバーへ送信する
        q.id(R.id.billTestBtn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new SendDataManager is built on every tap with this activity as its context,
                // so repeated taps each start their own send.
                new SendDataManager(SandboxActivity.this).send(BillingService.class);
            }
        });

        // テスト用ボタン：押されたボタンを表示するだけ
        View.OnClickListener testListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes every view given this listener is a Button; any other view
                // would throw ClassCastException here.
                String text = ((Button) v).getText().toString();
                Log.d("SandboxActivity", text);
                DsToast.makeText(SandboxActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        };
        q.id(R.id.test1).clicked(testListener);
        q.id(R.id.test2).clicked(testListener);
        q.id(R.id.test3).clicked(testListener);
    }

    @Override
    protected boolean isRegisterPrinter() {
        // Returning false tells PosActivity not to register a printer for this screen.
        return false;
    }
}
