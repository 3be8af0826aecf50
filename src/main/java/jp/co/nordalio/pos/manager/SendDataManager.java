/*
 * Starts background IntentServices that upload stored data. send starts one given service with no
 * extras. sendAll starts a fixed list of six services, each given the quiet flag as a boolean
 * extra under QUIET_KEY.
 */
package jp.co.nordalio.pos.manager;

import android.app.IntentService;
import android.content.Intent;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.service.BillingService;
import jp.co.nordalio.pos.service.OmCustomerExchangeService;
import jp.co.nordalio.pos.service.OmGreenCampaignService;
import jp.co.nordalio.pos.service.OperationLogService;
import jp.co.nordalio.pos.service.RegisterMoneyService;
import jp.co.nordalio.pos.service.StartServiceLogService;

/**
 * サービスを呼び出してデータ連携を行うマネージャークラス
 */
public class SendDataManager {
    private PosActivity activity;

    /**
     * Extra name under which each service started by sendAll receives the quiet flag.
     */
    public static final String QUIET_KEY = "quiet";

    public SendDataManager(PosActivity activity) {
        this.activity = activity;
    }

    /**
     * 引数のサービスに送信する
     *
     * @param intentServiceClazz サービス
     */
    public void send(Class<? extends IntentService> intentServiceClazz) {
        Intent intent = new Intent(activity, intentServiceClazz);
        // Each call adds one intent to the service's work queue.
        activity.startService(intent);
    }

    /**
     * 全ての送信サービスを起動する
     */
    public void sendAll() {
        // Defaults to quiet set to false.
        sendAll(false);
    }

    /**
     * 全ての送信サービスを起動する
     *
     * @param quiet サイレントモード
     */
    public void sendAll(boolean quiet) {
        @SuppressWarnings("unchecked")
        Class<? extends IntentService>[] sendIntentServiceList = new Class[] {
            BillingService.class,
            OperationLogService.class,
            RegisterMoneyService.class,
            StartServiceLogService.class,
            OmCustomerExchangeService.class,
            OmGreenCampaignService.class
        };
        // Services are started in array order but each runs independently, so no upload waits for
        // another.
        for (Class<? extends IntentService> intentSerice : sendIntentServiceList) {
            Intent intent = new Intent(activity, intentSerice);
            intent.putExtra(QUIET_KEY, quiet);
            activity.startService(intent);
        }
    }
}
