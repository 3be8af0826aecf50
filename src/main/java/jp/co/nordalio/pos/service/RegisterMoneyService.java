/*
 * Uploads unsent register-money rows through the shared upload flow, mapping each row to the
 * upload model; selecting up to 100 rows by id and marking them sent come from the base class.
 */
package jp.co.nordalio.pos.service;

import java.util.ArrayList;
import java.util.List;

import jp.co.nordalio.pos.common.model.RegisterMoneyModel;
import jp.co.nordalio.pos.common.model.RegisterMoneyUploadJsonModel;
import jp.co.nordalio.pos.common.model.ResultJsonModel;
import jp.co.nordalio.pos.entity.TRegisterMoney;

/***
 * レジ金送信サービス
 * 未送信のレジ金データ(t_register_money)を最大100件ずつサーバーに送信し、送信済みにする。
 */
public class RegisterMoneyService extends UnsentUploadService<TRegisterMoney, ResultJsonModel> {

    // 送信完了イベント
    public static final String REGISTER_MONEY_SERVICE_EVENT_KEY = "REGISTER_MONEY_SERVICE_EVENT_KEY";

    public RegisterMoneyService() {
        this("RegisterMoneyService");
    }

    public RegisterMoneyService(String name) {
        // Any successful reply marks the whole batch sent by id, since the inherited updateSent
        // does not look at the ResultJsonModel.
        super(name, TRegisterMoney.class, ResultJsonModel.class, "/api/registerMoney/upload", REGISTER_MONEY_SERVICE_EVENT_KEY);
    }

    /**
     * Copies each row into a new model in batch order.
     */
    @Override
    protected Object createSendData(List<TRegisterMoney> list) {
        // 送信モデルにセット
        RegisterMoneyUploadJsonModel sendData = new RegisterMoneyUploadJsonModel();
        sendData.list = new ArrayList<>();
        for (TRegisterMoney registerMoney : list) {
            RegisterMoneyModel model = new RegisterMoneyModel();
            model.registerUser = registerMoney.getRegisterUser();
            model.shopId = registerMoney.getShopId();
            model.shopCode = registerMoney.getShopCode();
            model.shopName = registerMoney.getShopName();
            model.shopOpenDate = registerMoney.getShopOpenDate();
            model.registerId = registerMoney.getRegisterId();
            model.registerNo = registerMoney.getRegisterNo();
            model.stateType = registerMoney.getStateType();
            model.adjustmentId = registerMoney.getAdjustmentId();
            model.amount = registerMoney.getAmount();
            model.diffAmount = registerMoney.getDiffAmount();
            // Unlike the other fields, the registration datetime is sent as the value of its
            // getTime() call rather than as the object itself. Every row therefore needs one: a
            // null value throws here, and the batch is not sent on that run.
            model.registerDatetime = registerMoney.getRegisterDatetime().getTime();
            sendData.list.add(model);
        }
        return sendData;
    }
}
