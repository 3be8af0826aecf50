/*
 * Uploads unsent shop-opening records, which hold both the opening and the adjustment employee and
 * time, through the shared upload flow. Selecting up to 100 rows by id and marking them sent on
 * success come from the base class.
 */
package jp.co.nordalio.pos.service;

import java.util.ArrayList;
import java.util.List;

import jp.co.nordalio.pos.common.model.StartServiceModel;
import jp.co.nordalio.pos.common.model.StartServiceUploadJsonModel;
import jp.co.nordalio.pos.common.model.ResultJsonModel;
import jp.co.nordalio.pos.entity.TStartService;

/***
 * 開局情報送信サービス
 * 未送信の開局・精算情報(t_start_service)を最大100件ずつサーバーに送信し、送信済みにする。
 */
public class StartServiceLogService extends UnsentUploadService<TStartService, ResultJsonModel> {

    // 送信完了イベント
    public static final String START_SERVICE_LOG_SERVICE_EVENT_KEY = "START_SERVICE_LOG_SERVICE_EVENT_KEY";

    public StartServiceLogService() {
        this("StartServiceLogService");
    }

    public StartServiceLogService(String name) {
        // Posts to the start-service endpoint; the reply is only parsed as ResultJsonModel, and a
        // successful reply marks the whole batch sent by id.
        super(name, TStartService.class, ResultJsonModel.class, "/api/startService/upload", START_SERVICE_LOG_SERVICE_EVENT_KEY);
    }

    /**
     * Maps each row one to one in batch order. The entity's start and adjustment datetime getters
     * feed the model's startDateTime and adjustmentDateTime fields, whose names differ only in
     * capitalization, so a rename on either side must keep each pair in step.
     */
    @Override
    protected Object createSendData(List<TStartService> list) {
        // 送信モデルにセット
        StartServiceUploadJsonModel sendData = new StartServiceUploadJsonModel();
        sendData.list = new ArrayList<>();
        for (TStartService startService : list) {
            StartServiceModel model = new StartServiceModel();
            model.receiptDate = startService.getReceiptDate();
            model.registerNo = startService.getRegisterNo();
            model.shopId = startService.getShopId();
            model.shopCode = startService.getShopCode();
            model.shopName = startService.getShopName();
            model.registerId = startService.getRegisterId();
            model.employeeCode = startService.getEmployeeCode();
            model.employeeName = startService.getEmployeeName();
            model.startDateTime = startService.getStartDatetime();
            model.adjustmentEmployeeCode = startService.getAdjustmentEmployeeCode();
            model.adjustmentEmployeeName = startService.getAdjustmentEmployeeName();
            model.adjustmentDateTime = startService.getAdjustmentDatetime();
            model.registerUser = startService.getRegisterUser();
            sendData.list.add(model);
        }
        return sendData;
    }
}
