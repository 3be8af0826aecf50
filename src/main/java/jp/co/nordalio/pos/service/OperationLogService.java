/*
 * Uploads unsent operation-log rows through the shared upload flow, supplying only the endpoint
 * and the mapping from each row to the upload model; selecting up to 100 rows by id and marking
 * them sent by id come from the base class.
 */
package jp.co.nordalio.pos.service;

import java.util.ArrayList;
import java.util.List;

import jp.co.nordalio.pos.common.model.OperationLogModel;
import jp.co.nordalio.pos.common.model.OperationLogUploadJsonModel;
import jp.co.nordalio.pos.common.model.ResultJsonModel;
import jp.co.nordalio.pos.entity.TOperationLog;

/***
 * 操作ログ送信サービス
 * 未送信の操作ログ(t_operation_log)を最大100件ずつサーバーに送信し、送信済みにする。
 */
public class OperationLogService extends UnsentUploadService<TOperationLog, ResultJsonModel> {

    // 操作ログ送信完了イベント
    public static final String OPERATION_LOG_SERVICE_EVENT_KEY = "OPERATION_LOG_SERVICE_EVENT_KEY";

    public OperationLogService() {
        this("OperationLogService");
    }

    public OperationLogService(String name) {
        // The reply is read only as a ResultJsonModel; the inherited updateSent does not inspect
        // it and marks every row in the batch sent once the request succeeds.
        super(name, TOperationLog.class, ResultJsonModel.class, "/api/operationLog/upload", OPERATION_LOG_SERVICE_EVENT_KEY);
    }

    /**
     * Copies each row's fields one to one into a new model, keeping the batch order; the returned
     * object is serialized to JSON by the caller.
     */
    @Override
    protected Object createSendData(List<TOperationLog> list) {
        // 送信モデルにセット
        OperationLogUploadJsonModel sendData = new OperationLogUploadJsonModel();
        sendData.list = new ArrayList<>();
        for (TOperationLog log : list) {
            OperationLogModel model = new OperationLogModel();
            model.shopId = log.getShopId();
            model.shopName = log.getShopName();
            model.shopCode = log.getShopCode();
            model.registerId = log.getRegisterId();
            model.registerNo = log.getRegisterNo();
            model.actionType = log.getActionType();
            model.message = log.getMessage();
            model.operationDatetime = log.getOperationDatetime();
            model.registerDatetime = log.getRegisterDatetime();
            model.registerUser = log.getRegisterUser();
            model.employeeCode = log.getEmployeeCode();
            model.employeeName = log.getEmployeeName();
            sendData.list.add(model);
        }
        return sendData;
    }
}
